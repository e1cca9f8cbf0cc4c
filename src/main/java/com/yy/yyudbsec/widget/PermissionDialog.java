/*
 * Builds a full-width, centred dialog that asks for a permission. Its message is chosen by mode: 0
 * for camera scanning, 1 for face recognition, 2 for appeal photos and 3 for storage. Both buttons
 * notify the optional listener, onCancel or onOpen, and then dismiss the dialog. Building the
 * dialog also hides the soft keyboard of the focused view in the context activity.
 */
package com.yy.yyudbsec.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.yy.android.udbsec.R;

public class PermissionDialog extends Dialog {
	private Context mContext;
	/**
	 * initViews reads this, so it is assigned before initViews runs. Any value other than 0 to 3
	 * leaves the layout's default text.
	 */
	private int mode;
	private TextView tv_forbid, tv_open;
	private TextView tv_content;
	private String cameraScanPermissionStr = "获取您的相机权限：需要相机权限用于扫码登录功能";
	private String cameraFacePermissionStr = "获取您的相机权限：需要相机权限用于人脸识别功能";
	private String cameraAppealPermissionStr = "获取您的相机权限：需要相机权限用于拍摄申诉资料功能";
	private String storagePermissionStr = "获取您的本地文件访问：需要相册权限用于账号申诉上传资料";

	private OnPermissionClickListener onPermissionClickListener;

	public void setOnPermissionClickListener(OnPermissionClickListener onPermissionClickListener) {
		this.onPermissionClickListener = onPermissionClickListener;
	}

	/**
	 * When the input method is active, initViews casts the context to Activity, so callers pass an
	 * Activity.
	 */
	public PermissionDialog(Context context, int mode) {
		super(context, R.style.Dialog);
		this.mContext = context;
		this.mode = mode;
		initViews();
		Window window = getWindow();
		LayoutParams params = window.getAttributes();
		params.width = LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
		getWindow().setGravity(Gravity.CENTER);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// Back presses and outside taps cannot close the dialog; only the two buttons dismiss it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawable(dw);
	}

	private void initViews() {
		setContentView(R.layout.dialog_permission);
		tv_forbid = findViewById(R.id.tv_forbid);
		tv_open = findViewById(R.id.tv_open);
		tv_content = findViewById(R.id.tv_content);
		if (mode == 0){
			tv_content.setText(cameraScanPermissionStr);
		}
		if (mode == 1){
			tv_content.setText(cameraFacePermissionStr);
		}
		if (mode == 2){
			tv_content.setText(cameraAppealPermissionStr);
		}
		if (mode == 3){
			tv_content.setText(storagePermissionStr);
		}

		tv_forbid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss. Without a listener, the button only closes the
				// dialog.
				if (onPermissionClickListener != null) {
					onPermissionClickListener.onCancel();
				}
				dismiss();
			}
		});
		tv_open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onPermissionClickListener != null) {
					onPermissionClickListener.onOpen();
				}
				dismiss();
			}
		});
		// Hides the keyboard that belongs to the view currently focused in the activity, so it
		// does not stay open over the dialog.
		final InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			View focusView = ((Activity) mContext).getCurrentFocus();
			if (focusView != null) {
				imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
			}
		}

	}

	public interface OnPermissionClickListener {
		void onOpen();
		void onCancel();
	}

}
