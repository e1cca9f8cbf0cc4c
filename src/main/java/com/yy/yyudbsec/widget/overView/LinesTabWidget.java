/*
 * TabWidget subclass that adds only a context-only constructor and no behavior.
 */
package com.yy.yyudbsec.widget.overView;

import android.content.Context;
import android.widget.TabWidget;

public class LinesTabWidget extends TabWidget {

    public LinesTabWidget(Context context) {
        super(context);
    }
}
