/*
 * Holds a vertical stack of rows, one per app, above a grey line of text naming the log type. Each
 * refresh throws away all rows and rebuilds them from the current list, so status changes appear
 * only after refresh or setOnLineApp is called. Only rows whose status is ONLINE get a working
 * button; its click passes the row's index and entry to the kick-off listener. Every other status
 * shows a disabled button whose label depends on that status.
 */
package com.yy.yyudbsec.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.yyudbsec.biz.account.OnlineApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The header of the login records: one row per app the account is signed in to, each with a
 * button to sign it out (while it is online), then the chosen log type's name, which heads the
 * records listed below the header.
 */
public class OnlineAPPLayout extends LinearLayout {
    public interface OnKickOffClickListener {
        void onKickOffClick(int position, OnlineApp app);
    }

    private final TextView logTypeText;
    private final LinearLayout appList;
    /**
     * Never null: setOnLineApp swaps null for an empty list, so refresh can always loop over it.
     */
    private List<OnlineApp> apps = new ArrayList<OnlineApp>();
    private OnKickOffClickListener listener;

    public OnlineAPPLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 15 dp turned into pixels by hand; the log type line gets it at the sides and half of it
        // above and below, and each row gets it at the sides.
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (15 * density);

        appList = new LinearLayout(context);
        appList.setOrientation(VERTICAL);
        addView(appList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        logTypeText = new TextView(context);
        logTypeText.setPadding(padding, padding / 2, padding, padding / 2);
        logTypeText.setTextColor(0xFF767676);
        addView(logTypeText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLogTypeName(String name) {
        logTypeText.setText(name);
    }

    /** The list is kept, not copied: refresh() shows its current entries. */
    public void setOnLineApp(List<OnlineApp> apps) {
        this.apps = apps == null ? new ArrayList<OnlineApp>() : apps;
        refresh();
    }

    public void setOnKickOffClickListener(OnKickOffClickListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        appList.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (15 * density);
        for (int i = 0; i < apps.size(); i++) {
            // Final copies for the click listener; position is the index at the time of this
            // refresh.
            final int position = i;
            final OnlineApp app = apps.get(i);
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, 0, padding, 0);

            TextView name = new TextView(getContext());
            name.setTextColor(0xFF333333);
            // A null or empty terminal shows appInfo alone; otherwise appInfo "X" with terminal
            // "PC" reads "X (PC)".
            name.setText(app.terminal == null || app.terminal.isEmpty() ? app.appInfo : app.appInfo + " (" + app.terminal + ")");
            // Width 0 with weight 1 lets the name take all the width the button leaves.
            row.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

            Button kick = new Button(getContext());
            if (app.status == OnlineApp.Status.ONLINE) {
                kick.setText("下线");
                kick.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so one set after refresh still gets
                        // the clicks.
                        if (listener != null) {
                            listener.onKickOffClick(position, app);
                        }
                    }
                });
            } else {
                // WAITING has its own label; any status that is neither ONLINE nor WAITING gets
                // the other one.
                kick.setText(app.status == OnlineApp.Status.WAITING ? "下线中" : "已下线");
                kick.setEnabled(false);
            }
            row.addView(kick, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            appList.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
