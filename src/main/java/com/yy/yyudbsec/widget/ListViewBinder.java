/*
 * Finds a ListView by id in the activity and, if it exists, gives it the adapter, fading
 * scrollbars and this object as its item click listener.
 */
package com.yy.yyudbsec.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

@SuppressLint("NewApi")
public class ListViewBinder  implements AdapterView.OnItemClickListener {
	private ListView listView = null;
	public ListViewBinder(Activity activity, int id,GroupedAdapter<?> adapter) {
		this.listView = (ListView) activity.findViewById(id);
		// A missing id leaves listView null and skips all setup without error.
		if(this.listView!=null){
			this.listView.setScrollbarFadingEnabled(true);
			this.listView.setAdapter(adapter);
			this.listView.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}

}
