/*
 * Exposes a row's content view and its delete button to callers.
 */
package com.yy.yyudbsec.widget.interf;

import android.view.View;
import android.widget.Button;

public interface IDeleteItem {
	
	
	public View getItemView();
	
	public void setItemView(View view);
	
	public Button getDeleteButton();
	
}
