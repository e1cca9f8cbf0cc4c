package com.yy.yyudbsec.biz.newGesture;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.yy.android.udbsec.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern lock. The finger joins cells; the listener hears when a drawing starts, each cell
 * added, the finished pattern and a clear. A pattern is stored as the string of its cell numbers
 * (row * 3 + column), e.g. "0124".
 */
public class GestureLockView extends View {

	public static final class Cell {
		private final int row;
		private final int column;

		public Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
		}

		@Override
		public int hashCode() {
			return row * 3 + column;
		}

		@Override
		public String toString() {
			return "(" + row + "," + column + ")";
		}
	}

	public interface PatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	public enum DisplayMode {
		Correct, Animate, Wrong
	}

	private final List<Cell> pattern = new ArrayList<Cell>();
	private final boolean[][] selected = new boolean[3][3];
	private PatternListener listener;
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean tactileFeedback = false;
	private boolean displayLine = true;
	private boolean inProgress = false;
	private float touchX;
	private float touchY;
	private float aspect = 1.0f;
	private int lineColor;

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GestureLockView(Context context) {
		this(context, null);
	}

	public GestureLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		lineColor = Color.rgb(0x3b, 0xa8, 0xf0);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GestureLockView);
			aspect = a.getFloat(R.styleable.GestureLockView_aspect, 1.0f);
			lineColor = a.getColor(R.styleable.GestureLockView_line, lineColor);
			a.recycle();
		}
		circlePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		setClickable(true);
	}

	public void setOnPatternListener(PatternListener listener) {
		this.listener = listener;
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		tactileFeedback = enabled;
	}

	/** false hides the joining lines and the chosen cells while drawing (hidden pattern). */
	public void setDisplayLine(boolean displayLine) {
		this.displayLine = displayLine;
		invalidate();
	}

	public void setDisplayMode(DisplayMode mode) {
		displayMode = mode;
		invalidate();
	}

	public void clearPattern() {
		pattern.clear();
		for (boolean[] row : selected) {
			java.util.Arrays.fill(row, false);
		}
		displayMode = DisplayMode.Correct;
		inProgress = false;
		invalidate();
	}

	public String patternToString(List<Cell> cells) {
		if (cells == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (Cell cell : cells) {
			builder.append(cell.getRow() * 3 + cell.getColumn());
		}
		return builder.toString();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && aspect > 0) {
			height = (int) (width * aspect);
		}
		setMeasuredDimension(width, height);
	}

	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + cellWidth() * (column + 0.5f);
	}

	private float centerY(int row) {
		return getPaddingTop() + cellHeight() * (row + 0.5f);
	}

	private float radius() {
		return Math.min(cellWidth(), cellHeight()) * 0.3f;
	}

	private Cell hitCell(float x, float y) {
		float r = radius();
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				float dx = x - centerX(column);
				float dy = y - centerY(row);
				if (dx * dx + dy * dy <= r * r) {
					return new Cell(row, column);
				}
			}
		}
		return null;
	}

	private void addCell(Cell cell) {
		if (cell == null || selected[cell.getRow()][cell.getColumn()]) {
			return;
		}
		selected[cell.getRow()][cell.getColumn()] = true;
		pattern.add(cell);
		if (tactileFeedback) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
		if (listener != null) {
			listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				clearPattern();
				if (listener != null) {
					listener.onPatternCleared();
				}
				Cell first = hitCell(touchX, touchY);
				if (first != null) {
					inProgress = true;
					if (listener != null) {
						listener.onPatternStart();
					}
					addCell(first);
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				Cell hit = hitCell(touchX, touchY);
				if (hit != null && !inProgress) {
					inProgress = true;
					if (listener != null) {
						listener.onPatternStart();
					}
				}
				addCell(hit);
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
				if (inProgress) {
					inProgress = false;
					if (listener != null) {
						listener.onPatternDetected(new ArrayList<Cell>(pattern));
					}
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_CANCEL:
				clearPattern();
				if (listener != null) {
					listener.onPatternCleared();
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = radius();
		int activeColor = displayMode == DisplayMode.Wrong ? Color.rgb(0xf0, 0x4b, 0x3b) : lineColor;
		circlePaint.setStrokeWidth(Math.max(2f, r * 0.06f));
		linePaint.setStrokeWidth(Math.max(2f, r * 0.15f));
		linePaint.setColor(activeColor);
		boolean showChosen = displayLine || displayMode == DisplayMode.Wrong;

		if (showChosen && !pattern.isEmpty()) {
			Path path = new Path();
			Cell first = pattern.get(0);
			path.moveTo(centerX(first.getColumn()), centerY(first.getRow()));
			for (int i = 1; i < pattern.size(); i++) {
				Cell c = pattern.get(i);
				path.lineTo(centerX(c.getColumn()), centerY(c.getRow()));
			}
			if (inProgress) {
				path.lineTo(touchX, touchY);
			}
			canvas.drawPath(path, linePaint);
		}

		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				boolean chosen = showChosen && selected[row][column];
				circlePaint.setColor(chosen ? activeColor : Color.GRAY);
				canvas.drawCircle(centerX(column), centerY(row), r, circlePaint);
				dotPaint.setColor(chosen ? activeColor : Color.GRAY);
				canvas.drawCircle(centerX(column), centerY(row), r * (chosen ? 0.35f : 0.15f), dotPaint);
			}
		}
	}
}
