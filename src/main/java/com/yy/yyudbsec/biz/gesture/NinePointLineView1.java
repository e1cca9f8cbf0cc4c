/*
 * Draws a 3 by 3 grid of lock nodes and turns a touch stroke across them into a string of node
 * keys 0 to 8. Touch events build that string in password, and onDraw draws the connecting lines
 * and the touched nodes. On touch-up the string goes to a ShowControllerListener. Its
 * checkPassword result decides whether the view clears itself after a delay, and its isValid picks
 * normal or error images. Every draw rereads sizes through loadAttributes and rebuilds the nodes,
 * so positions follow the current view size.
 */
package com.yy.yyudbsec.biz.gesture;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.yy.android.udbsec.R;

public class NinePointLineView1 extends View {

    /**
     * These defaults hold until loadAttributes reads styled values. Styled indices 0 to 7 map in
     * order to line width, normal colour, selected colour, reset delay in seconds, scale, x
     * spacing, y spacing and line style.
     */
    private float lineWidth = 28;
    private int normalColor = Color.parseColor("#8F2D30");
    private int selectedColor = Color.parseColor("#3FA7FE");
    private int resetDelay = 1;
    /**
     * Applied to all three bitmaps and to the dp spacing, so 0.75 with a 30 dp gap gives 22.5 dp.
     */
    private float scale = 0.75f;
    private int lineStyle = 0;
    private float spacingXDp = 30;
    private float spacingYDp = 30;

    private int viewWidth;
    private int viewHeight;


    Paint linePaint = new Paint();
    Paint selectedLinePaint = new Paint();
    /**
     * Decoded at construction with the default scale. loadAttributes decodes them again with the
     * styled scale on every draw.
     */
    Bitmap nodeBitmap = scaleBitmap(
            BitmapFactory.decodeResource(getResources(), R.drawable.lock), scale, scale);
    Bitmap areaBitmap = scaleBitmap(
            BitmapFactory.decodeResource(getResources(), R.drawable.indicator_lock_area), scale, scale);
    Bitmap errorBitmap = scaleBitmap(
            BitmapFactory.decodeResource(getResources(), R.drawable.indicator_lock_error), scale, scale);
    /**
     * Taken from the first areaBitmap and refreshed by loadAttributes after each re-decode, so hit
     * boxes and centres follow the drawn size.
     */
    int areaSize = areaBitmap.getWidth();
    /**
     * Half the hit box, added to a node's corner to get its centre for line ends; a 100-pixel area
     * gives 50.
     */
    int areaHalf = areaSize / 2;
    int touchX;
    int touchY;
    /**
     * Holds the entered node keys as digits in touch order, for example "0125" for top-left, top,
     * top-right, right. A node is appended only while it is unselected.
     */
    StringBuffer password = new StringBuffer();

    Node[] nodes = new Node[9];
    Node lastNode = null;
    /**
     * Set on touch-up and cleared only by the delayed reset. While true, onTouchEvent drops every
     * event, so after an accepted stroke the view stays inert.
     */
    boolean finished = false;
    boolean touching = false;
    boolean hadStart = false;
    /**
     * Blocks down, move and up handling from resetAfterDelay until its delayed runnable runs.
     */
    boolean locked = false;
    TypedArray styleAttrs;


    private int lastX = 0;
    private int lastY = 0;
    /**
     * Key of the latest node added during a move. Touch-up falls back to it when the finger lifts
     * outside any unselected node.
     */
    private int lastIndex = 0;
    private Handler handler = new Handler();
    private boolean resultState = true;

    public NinePointLineView1(Context context) {
        super(context, null);
    }

    /**
     * Styled attributes stay open until the first loadAttributes reads and recycles them. The
     * one-argument constructor leaves them null, so the defaults stay.
     */
    public NinePointLineView1(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        styleAttrs = context.obtainStyledAttributes(attrs, R.styleable.NinePointLineView);
    }

    public NinePointLineView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        styleAttrs = context.obtainStyledAttributes(attrs, R.styleable.NinePointLineView);
    }

    private Bitmap scaleBitmap(Bitmap source, float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Lines are drawn first so node images sit on top. A node whose key is in password gets the
     * area image, or the error image when the listener reports the stroke invalid. The other nodes
     * get the plain lock image.
     */
    private void drawNodes(Canvas canvas) {
        boolean valid = true;
        if (listener != null) {
            valid = listener.isValid();
        }
        if (lastNode != null) {
            drawPassword(canvas, lastNode, valid);
        }
        try {
            if (nodes == null || nodes.length == 0)
                return;
            for (int i = 0; i < nodes.length; i++) {
                boolean isTouched = false;
                Bitmap bmp = null;
                int x = 0;
                int y = 0;
                Node node = nodes[i];
                if (node != null && containsIndex(node.getKey())) {
                    // 显示选中区域
                    isTouched = true;
                    node.setSelected(isTouched);
                    bmp = valid ? areaBitmap : errorBitmap;
                    x = node.getX();
                    y = node.getY();
                } else {
                    // 显示锁
                    isTouched = false;
                    node.setSelected(isTouched);
                    bmp = nodeBitmap;
                    x = node.getOriginX();
                    y = node.getOriginY();
                }
                canvas.drawBitmap(bmp, x, y, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void drawLine(Canvas canvas, float startX, float startY, float endX, float endY, boolean isValid) {
        Paint paint = isValid ? selectedLinePaint : linePaint;
        canvas.drawLine(startX, startY, endX, endY, paint);
    }

    /**
     * Joins consecutive keys with segments between node centres. For "048" it draws 0 to 0, 0 to 4
     * and 4 to 8, the first being zero length. Fewer than two keys draw nothing.
     */
    private void drawPassword(Canvas canvas, Node lastNode, boolean isValid) {
        char[] values = password.toString().toCharArray();
        if (values.length <= 1)
            return;
        for (int i = 0; i < values.length; i++) {
            Node node = null;
            // Each char is one digit because keys run 0 to 8.
            int index = Integer.parseInt("" + values[i]);
            node = nodes[index];
            Node lastN = null;
            int lastIndex = Integer.parseInt("" + values[0]);
            if (i > 0) {
                lastIndex = Integer.parseInt("" + values[i - 1]);
            }
            lastN = nodes[lastIndex];
            drawLine(canvas, lastN.getCenterX(), lastN.getCenterY(), node.getCenterX(), node.getCenterY(), isValid);
            node.getCenterX();
            node.getCenterY();
        }
    }

    /**
     * Turns down, move and up events into password edits. Other actions and up return before the
     * redraw at the end; after up, redrawing comes from resetAfterDelay or from the activity
     * finishing.
     */
    private void handleTouch(MotionEvent event) {
        int action = event.getAction();
        Node node;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (locked)
                    return;
                if (listener != null) {
                    // Called before the hit test, so the listener marks the new stroke valid even
                    // when the touch lands between nodes.
                    listener.reset();
                }

                int x = (int) event.getX();
                int y = (int) event.getY();
                touching = false;
                // A stroke that starts between nodes leaves password empty, and move then appends
                // from the first node entered.
                password.delete(0, password.length());

                for (int i = 0; i < nodes.length; i++) {
                    node = nodes[i];
                    if (node.contains(x, y)) {
                        touching = true;
                        node.setSelected(true);
                        this.lastNode = node;
                        lastX = node.getCenterX();
                        lastY = node.getCenterY();

                        password.append(node.getKey());
                        break;
                    }
                }
            }
            break;

            case MotionEvent.ACTION_UP: {
                if (locked)
                    return;
                // A stroke that touched no node is dropped without calling the listener or
                // locking.
                if (password.length() <= 0) {
                    return;
                }
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                node = null;
                for (Node n : nodes) {
                    if (n.contains(touchX, touchY)
                            && n.isUnselected()) {
                        node = n;
                        break;
                    }
                }
                // When no fresh node is under the lifted finger, the trailing line end snaps to
                // the centre of the last node added by a move.
                if (node == null) {
                    node = nodes[lastIndex];
                    touchX = node.getCenterX();
                    touchY = node.getCenterY();
                }
                hadStart = touching;
                finished = true;
                if (listener != null) {
                    // A result of 1 means accepted, and the view stays finished with no reset. Any
                    // other result locks the view and clears it after resetDelay seconds.
                    if (listener.checkPassword(password.toString()) == 1) {
                        return;
                    }
                }
                resetAfterDelay(resetDelay, true);
            }
            return;

            case MotionEvent.ACTION_MOVE: {
                if (locked) {
                    return;
                }

                touchX = (int) event.getX();
                touchY = (int) event.getY();

                // Only the first unselected node under the finger is taken per event. lastX and
                // lastY move to its centre so the rubber-band line starts there.
                for (int i = 0; i < nodes.length; i++) {
                    node = nodes[i];
                    if (node.contains(touchX, touchY)
                            && node.isUnselected()) {
                        node.setSelected(true);
                        lastX = node.getCenterX();
                        lastY = node.getCenterY();
                        password.append(node.getKey());
                        lastIndex = node.getKey();
                        break;
                    }
                }
            }
            break;

            default:
                return;
        }

        // Redraws only the bottom square with side viewWidth. On a 1080 by 1920 view that is x 0
        // to 1080 and y 840 to 1920.
        invalidate(0, viewHeight - viewWidth, viewWidth, viewHeight);
    }

    private boolean containsIndex(int index) {
        char[] values = password.toString().toCharArray();
        for (int i = 0; i < values.length; i++) {
            int idx = Integer.parseInt("" + values[i]);
            if (index == idx) {
                return true;
            }
        }
        return false;
    }

    /**
     * Centres node 4 in the view and places the others one spacing step away in each direction.
     * With a 1080 by 1920 view and an 80-pixel node image, node 4 sits at 500, 920.
     */
    private void initNodes() {
        viewHeight = getHeight();
        viewWidth = getWidth();

        int ox3 = viewWidth / 2 - nodeBitmap.getWidth() / 2;
        int oy3 = viewHeight / 2 - nodeBitmap.getWidth() / 2;

        nodes[4] = new Node(4, ox3, oy3);//中
        nodes[3] = new Node(3, nodes[4].getOriginX() - getSpacingX(), nodes[4].getOriginY());//左
        nodes[0] = new Node(0, nodes[3].getOriginX(), nodes[3].getOriginY() - getSpacingY());//左上
        nodes[1] = new Node(1, nodes[0].getOriginX() + getSpacingX(), nodes[0].getOriginY());//上
        nodes[2] = new Node(2, nodes[1].getOriginX() + getSpacingX(), nodes[1].getOriginY());//右上

        nodes[6] = new Node(6, nodes[3].getOriginX(), nodes[3].getOriginY() + getSpacingY());//左下
        nodes[7] = new Node(7, nodes[6].getOriginX() + getSpacingX(), nodes[6].getOriginY());//下
        nodes[8] = new Node(8, nodes[7].getOriginX() + getSpacingX(), nodes[7].getOriginY());//右下

        nodes[5] = new Node(5, nodes[4].getOriginX() + getSpacingX(), nodes[4].getOriginY());//右
    }

    private int getSpacingX() {
        // One step is the node image width plus the scaled dp gap in pixels. With a 90-pixel
        // image, 30 dp, scale 0.75 and density 2, it is 90 + 45 = 135.
        return nodeBitmap.getWidth() + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingXDp * scale, getContext().getResources().getDisplayMetrics());
    }

    private int getSpacingY() {
        return nodeBitmap.getWidth() + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingYDp * scale, getContext().getResources().getDisplayMetrics());
    }

    /**
     * Runs on every onDraw. It reads the styled attributes on the first call, rebuilds paints and
     * bitmaps, and recreates all nodes from the current size, dropping their selected flags.
     */
    public void loadAttributes() {

        // Styled attributes are read once, then recycled and nulled, so later calls reuse the
        // stored values.
        if (styleAttrs != null) {
            lineWidth = styleAttrs.getDimension(0, 28);
            normalColor = styleAttrs.getColor(1, Color.parseColor("#8F2D30"));
            selectedColor = styleAttrs.getColor(2, Color.parseColor("#3FA7FE"));
            resetDelay = styleAttrs.getInteger(3, 1);
            scale = styleAttrs.getFloat(4, 0.75f);
            lineStyle = styleAttrs.getInteger(7, 1);
            float density = getResources().getDisplayMetrics().density;
            // Spacing is read in pixels and divided back to dp because getSpacingX converts it
            // again with scale. The y spacing defaults to the x value, and x defaults to 28 dp
            // here.
            spacingXDp = styleAttrs.getDimension(5, 28 * density) / density;
            spacingYDp = styleAttrs.getDimension(6, spacingXDp * density) / density;
            styleAttrs.recycle();
            styleAttrs = null;
        }
        linePaint.setColor(normalColor);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        selectedLinePaint.setColor(selectedColor);
        selectedLinePaint.setStrokeWidth(lineWidth);
        selectedLinePaint.setAntiAlias(true);
        selectedLinePaint.setStyle(Paint.Style.FILL);
        selectedLinePaint.setStrokeCap(Paint.Cap.ROUND);

        nodeBitmap = scaleBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.lock), scale, scale);
        areaBitmap = scaleBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.indicator_lock_area), scale, scale);
        errorBitmap = scaleBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.indicator_lock_error), scale, scale);
        // Hit boxes and centres follow the area image, while the grid step uses nodeBitmap.
        areaSize = areaBitmap.getWidth();
        areaHalf = areaSize / 2;

        // Rebuilt nodes start unselected. drawNodes restores their selection from password in the
        // same draw.
        initNodes();
    }

    /**
     * Locks touch handling and redraws to show the result. After the given seconds, or at once if
     * no keys were entered, it clears selection, password and line ends and unlocks. With the
     * default delay of 1, the pattern stays for 1000 ms.
     */
    public void resetAfterDelay(final long seconds, final boolean state) {
        resultState = state;
        locked = true;
        invalidate();
        // keep the entered pattern on screen for the delay before clearing it
        handler.postDelayed(new Runnable() {
                         @Override
                         public void run() {
                             for (Node node : nodes) {
                                 node.setSelected(false);
                             }

                             password.delete(0, password.length());
                             finished = false;
                             locked = false;
                             // Zeroed ends make onDraw skip the trailing line until the next move.
                             touchX = touchY = lastX = lastY = 0;
                             invalidate();
                         }
                     }, password.length() > 0 ? seconds * 1000 : 0
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {

        loadAttributes();

        // The line from the last node to the finger is drawn only once two keys exist, always with
        // the normal paint. Any zero coordinate hides it.
        if (touchX != 0 && touchY != 0
                && lastX != 0 && lastY != 0
                && password.length() > 1) {
            drawLine(canvas, lastX, lastY, touchX, touchY, false);
        }
        drawNodes(canvas);

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!finished) {
            try {
                handleTouch(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returning true even while finished keeps this view the target of the whole gesture.
        // Exceptions from handling are printed and swallowed.
        return true;
    }


    private class Node {
        private int x;
        private int y;
        private int originX;
        private int originY;

        private boolean selected;
        private int key;

        public Node(int key, int x, int y) {
            this.key = key;
            this.originX = x;
            this.originY = y;
            this.x = x;
            this.y = y;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isSelected() {
            return this.selected;
        }

        public boolean contains(int x, int y) {
            // Strict bounds: the box is areaSize square from the node's corner, and a point
            // exactly on its edge counts as outside.
            boolean xContains = (x > this.x && x < this.x + areaSize);
            boolean yContains = (y > this.y && y < this.y + areaSize);
            return xContains && yContains;
        }

        public boolean isUnselected() {
            return !isSelected();
        }

        public int getKey() {
            return this.key;
        }

        public int getOriginX() {
            return this.originX;
        }

        public int getOriginY() {
            return this.originY;
        }

        public int getX() {
            return this.x;
        }

        public int getY() {
            return this.y;
        }

        public int getCenterX() {
            return this.x + areaHalf;
        }

        public int getCenterY() {
            return this.y + areaHalf;
        }

    }

    // password validation listener
    interface ShowControllerListener {

        // password validation
        int checkPassword(String password);

        /**
         * Called on each touch-down, before hit testing.
         */
        void reset();

        /**
         * Read on every draw to choose area or error images.
         */
        boolean isValid();
    }

    /**
     * May be null. Strokes are then never checked, each one is cleared after the delay, and nodes
     * always draw as valid.
     */
    ShowControllerListener listener;

    public void setShowControllerListener(
            ShowControllerListener listener) {
        this.listener = listener;
    }

}
