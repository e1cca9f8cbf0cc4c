package com.yy.pushsvc.template;

import android.view.View;
import android.widget.RemoteViews;

/**
 * A rendered template: the view for the in-app banner and the remote views for the system
 * notification.
 */
public class ViewEntity {
    public View mView;
    public RemoteViews mRemoteView;
}
