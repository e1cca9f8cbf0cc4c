/*
 * Checks a drawn gesture against the password saved in SettingsPrefs before the user may continue.
 * Each finished drawing from GestureLockView reaches patternListener, which classifies it as too
 * short, wrong or matching, and hands that stage to showStage. showStage updates the message and
 * error lines, reports the outcome through ActionReporter, counts down remainingTries and picks
 * the next step from the target extra. scheduleReset and resetRunnable clear the drawing half a
 * second after a result. While the screen exists, a receiver for system-dialog closes records home
 * and recent-apps presses in SettingsPrefs.
 */
package com.yy.yyudbsec.biz.newGesture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.UdbAgentCallback;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.activity.GestureLoginActivity;
import com.yy.yyudbsec.activity.MainActivity;
import com.yy.yyudbsec.activity.SetActivity;
import com.yy.yyudbsec.activity.SystemBarTintActivity;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.image.AsyncImageView;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.ActionResult;
import com.yy.yyudbsec.report.UserAction;
import com.yy.yyudbsec.utils.SettingsPrefs;
import com.yy.yyudbsec.widget.CustomDialog;

import java.util.List;

public class InputGestureLockActivity extends SystemBarTintActivity {
	/**
	 * Attempts left. Each too-short or wrong pattern takes one, so after five failures in a row
	 * the value is 0 and the forget dialog replaces the count message.
	 */
	private int remainingTries = 5;
	protected String title = "验证手势锁";
	private TextView messageView;
	private TextView errorView;
	private TextView forgetView;
	private GestureLockView gestureLockView;
	private float errorWidth;
	private float errorHeight;
	/**
	 * The caller's "target" extra, read in onCreate with -1 when it is absent. The values 2, 3 and
	 * 4 change back-key handling and what a successful unlock does.
	 */
	private int target = 0;
	private AsyncImageView avatarImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_input_gesture_lock);
		GalneDexApplication.addActivity(this);
		target = getIntent().getIntExtra("target",-1);
		messageView = (TextView) findViewById(R.id.tvMsg);
		errorView = (TextView) findViewById(R.id.showErrorMsg);
		avatarImage = (AsyncImageView) findViewById(R.id.dynamic_avatar);
		forgetView = (TextView) findViewById(R.id.forget_ps);
		forgetView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showForgetDialog(false);
			}
		});

		errorWidth = errorView.getWidth();
		errorHeight = errorView.getHeight();

		

		// create lock view
		gestureLockView = (GestureLockView) findViewById(R.id.gestureLockView_input);

		gestureLockView.setOnPatternListener(patternListener);
		gestureLockView.setTactileFeedbackEnabled(true);
		// When the stored hide setting reads 1, the drawn line is not shown; any other value shows
		// it.
		if (SettingsPrefs.INSTANCE.getGestureLockHideKey(2) == 1) {
			gestureLockView.setDisplayLine(false);
		} else {
			gestureLockView.setDisplayLine(true);
		}
		loadAvatar();
		// Paired with SettingsPrefs.INSTANCE.resume() in onDestroy, so the two calls bracket this
		// screen's lifetime.
		SettingsPrefs.INSTANCE.pause();
		// Registered here and unregistered in onDestroy; the receiver only writes flags to
		// SettingsPrefs.
		IntentFilter closeDialog = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(closeDialogReceiver, closeDialog);
		showStage(InputStage.ChoiceBegin);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GalneDexApplication.removeActivity(this);
		SettingsPrefs.INSTANCE.resume();
		unregisterReceiver(closeDialogReceiver);
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event){
		// With target 2, every key, not only back, is consumed and opens the modify dialog. With
		// target 3, keys get default handling, so back just closes this screen. In all other cases
		// back exits the app.
		if(target == 2){
			showModifyDialog();
			return true;
		}
		if(target ==3){
			return super.onKeyDown(keyCode,event);
		}
		if(keyCode ==android.view.KeyEvent.KEYCODE_BACK){
			exitApp();
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}

	protected GestureLockView.PatternListener patternListener = new GestureLockView.PatternListener() {

		@Override
		public void onPatternDetected(List<GestureLockView.Cell> pattern) {
			if (pattern == null) {
				return;
			}
			InputStage stage;
			// Patterns under four cells count as a failed try without being compared. Longer ones
			// are compared as strings: the view's string form of the pattern against the stored
			// password, which is read with an empty-string default.
			if (pattern.size() < 4) {
				stage = InputStage.ChoiceTooShort;
			} else {
				String password = SettingsPrefs.INSTANCE
						.getGesturePassword("");
				if (password.equals(gestureLockView.patternToString(pattern))) {
					stage = InputStage.ChoiceConfirmed;
				} else {
					stage = InputStage.ConfirmWrong;
				}
			}
			showStage(stage);
		}

		@Override
		public void onPatternCleared() {
			gestureLockView.removeCallbacks(resetRunnable);
		}

		@Override
		public void onPatternStart() {
			// Cancels a pending clear so a new stroke is not wiped while it is being drawn.
			gestureLockView.removeCallbacks(resetRunnable);
			InputStage stage = InputStage.ChoiceInProgress;
			showStage(stage);
		}

		@Override
		public void onPatternCellAdded(List<GestureLockView.Cell> pattern) {

		}
	};

	private Runnable resetRunnable = new Runnable() {
		@Override
		public void run() {
			gestureLockView.clearPattern();
		}
	};
	/**
	 * Only ChoiceBegin writes the message line. Stages that do not return early then set the error
	 * line from errorRes and color it, and failing stages also shake it.
	 */
	private void showStage(InputStage stage) {
		switch (stage) {
		case ChoiceBegin:
			if (stage.messageRes == 0) {
				messageView.setText(null);
			} else {
				messageView.setText(stage.messageRes);
			}
			scheduleReset();
			break;
		case ChoiceInProgress:
		
			break;
		case ChoiceTooShort:
			remainingTries--;
			ActionReporter.reportActionResultWithNumber(UserAction.ACTION_GesturePass_validate, ActionResult.ACTION_LONGNESS, 1.0);
			gestureLockView.setDisplayMode(GestureLockView.DisplayMode.Wrong);
			scheduleReset();
			break;
		case ConfirmWrong:
			remainingTries--;
			ActionReporter.reportActionResultWithNumber(UserAction.ACTION_GesturePass_validate, ActionResult.ACTION_NOTFORMAT, 1.0);
			gestureLockView.setDisplayMode(GestureLockView.DisplayMode.Wrong);
			scheduleReset();
			break;
		case ChoiceConfirmed:
			ActionReporter.reportActionResultWithNumber(UserAction.ACTION_GesturePass_validate, ActionResult.ACTION_SUCCESS, 1.0);
			// target 4 hands the stored key back to the caller as "auth_login_key" with RESULT_OK.
			// It skips everything below, including the needLock change.
			if(target == 4){
				Intent resultIntent = new Intent();
				resultIntent.putExtra("auth_login_key", UdbAgentCallback.getStoredKey());
				setResult(RESULT_OK,resultIntent);
				finish();
				return;
			}

			SettingsPrefs.INSTANCE.setNeedLock(false);

			// Back from the recent-apps list, the unlock returns to the main page.
			if (SettingsPrefs.INSTANCE.isLongHome()) {
				startActivity(new Intent(this, MainActivity.class));
			}
			if(target == 2){
				startActivity(new Intent(this,SetGestureLockActivity.class));
			}else if (target == 3){
				// target 3 stores lock key 2 and clears the saved password once the user has drawn
				// it correctly.
				SettingsPrefs.INSTANCE.setGestureLockKey(2);
				SettingsPrefs.INSTANCE.setGesturePassword(null);
			}
			finish();

			break;
		}
		// ChoiceInProgress also carries an errorRes, so starting a stroke shows that text with the
		// remaining count; ChoiceBegin and ChoiceConfirmed clear the line. The count is passed to
		// String.format as a String, for example "3" after two failures.
		if (stage.errorRes != 0) {
			if(remainingTries != 0 ){
				errorView.setText(String.format(getString(stage.errorRes), remainingTries + ""));
			}else {
				// With target 4, running out of tries ends with RESULT_CANCELED and shows no
				// dialog.
				if(target == 4){
					setResult(RESULT_CANCELED);
					finish();
					return;
				}
				ActionReporter.reportActionResultWithNumber(UserAction.ACTION_GesturePass_validate, ActionResult.ACTION_FAIL, 1.0);
				errorView.setText(getString(R.string.validation_show_error));
				SettingsPrefs.INSTANCE.setNeedLock(false);
				// Passing true selects the exhausted mode: the dialog is built with
				// createHidingPositive, and its cancel button also exits the app.
				showForgetDialog(true);
			}

		} else {
			errorView.setText(null);
		}

		errorView.setTextColor(errorColor(stage.shake));
		
	}

	/**
	 * Chooses the error-line color. For shaking stages it also starts the shake animation as a
	 * side effect, so this call is what animates the error line.
	 */
	private int errorColor(boolean shake){
		int color = 0;
		if (shake) {
			initGestureDetector();
			color = Color.parseColor("#8F2D30");
		} else {
			color = Color.parseColor("#3FA7FE");
		}
		return color;
	}

	private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
		String SYSTEM_DIALOG_REASON_KEY = "reason";
		String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
		String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				// The home key sets needLock. Recent apps sets longHome, which showStage reads on
				// success to reopen MainActivity.
				if(TextUtils.equals(reason,SYSTEM_DIALOG_REASON_HOME_KEY)){
					SettingsPrefs.INSTANCE.setNeedLock(true);
				}else if(TextUtils.equals(reason,SYSTEM_DIALOG_REASON_RECENT_APPS)){
					SettingsPrefs.INSTANCE.setLongHome(true);
				}
			}
		}
	};

	/**
	 * messageRes is shown only for ChoiceBegin. errorRes is the format for the error line, and 0
	 * clears it. shake selects the red color and the animation.
	 */
	protected enum InputStage {
		
		ChoiceBegin(R.string.gesture_input_msg,0, false, true),
		ChoiceInProgress(0,R.string.set_show_mmshow, false, true),
		ChoiceTooShort(0,R.string.validation_show_time, true, true),
		ConfirmWrong(0,R.string.validation_show_lasttime, true, true),
		ChoiceConfirmed(0,0, false, true);

		final int messageRes;
		final int errorRes;
		final boolean shake;
		final boolean enabled;
		
		InputStage(int messageId, int errorRes, boolean shake, boolean enabled) {
			this.messageRes = messageId;
			this.errorRes = errorRes;
			this.shake = shake;
			this.enabled = enabled;
		}
	}

	public void initGestureDetector(){
	    Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);//shake为要执行的动画  
	    shake.setDuration(700);
		errorView.startAnimation(shake);
	}

	/**
	 * isf is true only when tries have run out. The OK button, registered as the negative one,
	 * reports the forget action, clears needLock, opens GestureLoginActivity with target 1 and
	 * closes this screen.
	 */
	private void showForgetDialog(final boolean isf){
		CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
		builder.setTitleRes(R.string.comm_dlg_title_info);
		builder.setMessageRes(R.string.gesture_gorget_confirm);
		builder.setPositiveButtonRes(R.string.comm_btn_cancel,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (isf) {
					GalneDexApplication.handleExitPress();
				}
			}
		});
		builder.setNegativeButtonRes(R.string.comm_btn_ok,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ActionReporter.reportAction(UserAction.ACTION_GesturePass_forget);
				Intent intent = new Intent(InputGestureLockActivity.this,GestureLoginActivity.class);
				intent.putExtra("target",1);
				SettingsPrefs.INSTANCE.setNeedLock(false);
				startActivity(intent);
				finish();
			}
		});
		CustomDialog dialog;
		if(isf){
			dialog = builder.createHidingPositive();
		}else{
			dialog =  builder.create();
		}
		dialog.show();
	}

    /**
     * Removing first keeps at most one clear pending, so each new result restarts the 500 ms
     * delay.
     */
    private void scheduleReset() {
        gestureLockView.removeCallbacks(resetRunnable);
        gestureLockView.postDelayed(resetRunnable, 500);
    }
	
	private void showModifyDialog(){
	    CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
	    builder.setTitleRes(R.string.set_modify_gueste);
	    builder.setMessageRes(R.string.set_modify_gueste_confirm);
	    builder.setPositiveButtonRes(R.string.comm_btn_cancel, 
	    		new DialogInterface.OnClickListener() {				
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();					
				}
			});
	    
	    builder.setNegativeButtonRes(R.string.comm_btn_ok, 
	    		new DialogInterface.OnClickListener() {				
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(InputGestureLockActivity.this,SetActivity.class);
					InputGestureLockActivity.this.startActivity(intent);
				}
			});
	    
	    builder.create().show();  	     
	}

	public void exitApp() {
		GalneDexApplication.handleExitPress();
	}

	@Override
	protected void onResume() {
		// Reloads the avatar each time the screen returns; loadAvatar does nothing when there is
		// no active account or its image URL is blank.
		loadAvatar();
		super.onResume();
	}

	private void loadAvatar() {
		AccountData defaultAccount = GalneDexApplication.accountHelper.getActivedAccount();
		if(defaultAccount!= null && avatarImage!=null  ){
			if(defaultAccount.mImageUrl!=null && defaultAccount.mImageUrl.trim().length()>0){
				avatarImage.setUrl(defaultAccount.mImageUrl);
			}
		}
	}
}
