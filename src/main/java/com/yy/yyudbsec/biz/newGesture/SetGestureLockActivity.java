/*
 * Lets the user create a gesture password by drawing it twice. patternListener classifies each
 * drawing using the state field. The first drawing of four or more cells is copied into
 * firstPattern and shown in the preview grid; the next valid drawing must equal it, or it counts
 * as a mismatch. showStage applies each result to the texts, the preview, the reset link and the
 * reports, and on a match saves the pattern string through SettingsPrefs and finishes. Five
 * mismatches in a row force a restart through a dialog that cannot be cancelled, and both back
 * paths ask for confirmation before leaving.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.activity.SupperBaseActivity;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.ActionResult;
import com.yy.yyudbsec.report.UserAction;
import com.yy.yyudbsec.utils.SettingsPrefs;
import com.yy.yyudbsec.widget.AppBar;
import com.yy.yyudbsec.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class SetGestureLockActivity extends SupperBaseActivity {

	/**
	 * Tracks the step. It holds ChoiceBegin while the first pattern is awaited and
	 * FirstChoiceValid while the confirmation is awaited; only showStage for those two stages
	 * writes it.
	 */
	private SetStage state = SetStage.ChoiceBegin;
	private int target = 0;
	/**
	 * Consecutive mismatched confirmations. It is zeroed only when showStage leaves its switch
	 * through break, which happens after FirstChoiceValid or ChoiceConfirmed.
	 */
	private int failCount = 0;
	private int maxFails = 5;
	protected String title = "绘制手势锁";
	private TextView messageView;
	private TextView errorView;
	protected List<GestureLockView.Cell> firstPattern = null;
	private GestureLockView gestureLockView;
	private TextView resetView;
	private float errorWidth;
	private float errorHeight;
	private GestureGridAdapter modelAdapter;
	private ArrayList<Integer> modelCells;
	private GridView modelGrid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_set_gesture_lock);
		AppBar appBar = (AppBar) this.findViewById(R.id.app_bar);
		// App-bar back asks for confirmation and finishes on OK without reporting, unlike the
		// back-key path through showCancelDialog.
		appBar.setOnBackClickListener(new AppBar.OnBackClickListener() {
			@Override
			public void onBackClick(AppBar appBar, View view) {
				CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(SetGestureLockActivity.this);
				builder.setTitleRes(R.string.set_set_gueste);
				builder.setMessageRes(R.string.set_set_gueste_confirm);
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
								SetGestureLockActivity.this.finish();
							}
						});
				builder.create().show();
			}
		});

		// Read with default 0. Only 3 changes anything here: on success the lock key is then
		// stored as 2 instead of 1.
		target = getIntent().getIntExtra("target",0);
		messageView = (TextView) findViewById(R.id.tvMsg);
		errorView = (TextView) findViewById(R.id.showErrorMsg);
		modelGrid = (GridView) findViewById(R.id.gestureLockView_model);

		// Nine zero entries back the preview grid. The adapter is later given firstPattern, or
		// null, through setPattern.
		modelCells = new ArrayList<Integer>();
		for (int i =0;i<9;i++){
			modelCells.add(0);
		}
		modelAdapter = new GestureGridAdapter(modelCells, this,true);
		modelGrid.setAdapter(modelAdapter);

		resetView = (TextView) findViewById(R.id.set_reset);
		// Hidden until a first pattern is accepted; OK in its dialog returns to ChoiceBegin.
		resetView.setVisibility(View.INVISIBLE);
		resetView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 showResetDialog();				
			}
		});
		
		errorWidth = errorView.getWidth();
		errorHeight = errorView.getHeight();
		
		gestureLockView = (GestureLockView) findViewById(R.id.gestureLockView_create);
        // 设置手势解锁视图 解锁回调监听器
        gestureLockView.setOnPatternListener(patternListener);
        gestureLockView.setTactileFeedbackEnabled(true);
        IntentFilter closeDialog = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(closeDialogReceiver, closeDialog);
        showStage(SetStage.ChoiceBegin);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeDialogReceiver);
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event){
		// Back opens the cancel dialog; OK there reports the cancel and finishes.
		if(keyCode ==android.view.KeyEvent.KEYCODE_BACK){
			showCancelDialog();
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
			SetStage stage;
			if (pattern.size() < 4) {
				stage = SetStage.ChoiceTooShort;
			} else {
				// A drawing is taken as the first pattern or as the confirmation depending on
				// state. For example, after a five-cell first pattern, the same five cells in the
				// same order give ChoiceConfirmed, and any other drawing gives ConfirmWrong.
				if (state == SetStage.FirstChoiceValid) {
					if (firstPattern.equals(pattern)) {
						stage = SetStage.ChoiceConfirmed;
					} else {
						stage = SetStage.ConfirmWrong;
					}
				} else {
					// Copied so that firstPattern does not share the list instance the view passes
					// in.
					firstPattern = new ArrayList<GestureLockView.Cell>(pattern);
					stage = SetStage.FirstChoiceValid;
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
			// Cancels a pending clear so the new stroke is not wiped while it is being drawn.
			gestureLockView.removeCallbacks(resetRunnable);
			SetStage stage = SetStage.ChoiceInProgress;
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
	private void showStage(SetStage stage) {
		// The error line is set and colored before the switch for every stage, including
		// ChoiceInProgress; through errorColor, shaking stages also animate it.
		if (stage.errorRes == 0) {
			errorView.setText(null);
		} else {
			errorView.setText(stage.errorRes);
		}

		errorView.setTextColor(errorColor(stage.shake));
		UserAction userAction = null;
		switch (stage) {
		case ChoiceBegin:
			state = SetStage.ChoiceBegin;
			if (stage.titleRes == 0) {
				messageView.setText(null);
			} else {
				messageView.setText(stage.titleRes);
			}
			resetView.setVisibility(View.INVISIBLE);
			scheduleReset();
			// firstPattern is emptied rather than set to null, and state goes back to ChoiceBegin,
			// so the next valid drawing becomes the new first pattern.
			modelAdapter.setPattern((List<GestureLockView.Cell>)null);
			if(firstPattern!=null){
				firstPattern.clear();
			}
			return;
		case ChoiceInProgress:
		
			return;
		case ChoiceTooShort:
			// Too-short drawings are reported as a step 1 or step 2 failure according to state.
			// They leave state and firstPattern unchanged.
			if(state == SetStage.ChoiceBegin) {
				userAction = UserAction.ACTION_GesturePass_CREATE_STEP1;
				ActionReporter.reportActionResultWithNumber(userAction, ActionResult.ACTION_LONGNESS, 1.0);
			} else if(state == SetStage.FirstChoiceValid){
				userAction = UserAction.ACTION_GesturePass_CREATE_STEP2;
				ActionReporter.reportActionResultWithNumber(userAction, ActionResult.ACTION_LONGNESS, 1.0);
			}
			gestureLockView.setDisplayMode(GestureLockView.DisplayMode.Wrong);
			scheduleReset();
			return;
		case FirstChoiceValid:
			ActionReporter.reportActionResultWithNumber(UserAction.ACTION_GesturePass_CREATE_STEP1, ActionResult.ACTION_SUCCESS, 1.0);
			state = SetStage.FirstChoiceValid;
			if (stage.titleRes == 0) {
				messageView.setText(null);
			} else {
				messageView.setText(stage.titleRes);
			}
			// Shows the accepted first pattern in the preview grid and reveals the reset link.
			modelAdapter.setPattern(firstPattern);
			resetView.setVisibility(View.VISIBLE);
			scheduleReset();
			break;
		case ConfirmWrong:
			ActionReporter.reportActionResultWithNumber(UserAction.ACTION_GesturePass_CREATE_STEP2, ActionResult.ACTION_NOTFORMAT, 1.0);
			gestureLockView.setDisplayMode(GestureLockView.DisplayMode.Wrong);
			scheduleReset();
			// With maxFails at 5, the fifth mismatch in a row opens the dialog. state stays
			// FirstChoiceValid, so until then the user can retry the confirmation.
			failCount++;
			if (failCount >= maxFails) {
				showTooManyFailsDialog();
				return;
			}
			return;
		case ChoiceConfirmed:
			ActionReporter.reportActionResultWithNumber(UserAction.ACTION_GesturePass_CREATE_STEP2, ActionResult.ACTION_SUCCESS, 1.0);
			// Lock key 1 and the pattern's string form are saved; with target 3 the key is
			// overwritten with 2 right after.
			SettingsPrefs.INSTANCE.setGestureLockKey(1);
			SettingsPrefs.INSTANCE.setGesturePassword(
					gestureLockView.patternToString(firstPattern));
			if(target==3){
				SettingsPrefs.INSTANCE.setGestureLockKey(2);
			}
			finish();
			break;
		}
		// Reached only after FirstChoiceValid or ChoiceConfirmed; every other case returns early.
		failCount = 0;
	}
	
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
				// Unlike the verify screen, needLock is set for any system-dialog close reason,
				// and recent apps also sets longHome.
				SettingsPrefs.INSTANCE.setNeedLock(true);
				if(TextUtils.equals(reason,SYSTEM_DIALOG_REASON_HOME_KEY)){
					return;
				}else if(TextUtils.equals(reason,SYSTEM_DIALOG_REASON_RECENT_APPS)){
					SettingsPrefs.INSTANCE.setLongHome(true);
				}
			}
		}
	};
	/**
	 * titleRes is the message line, written for ChoiceBegin and FirstChoiceValid. errorRes is the
	 * error line, and 0 clears it. shake selects the red color and the animation.
	 */
	protected enum SetStage{
		ChoiceBegin(R.string.set_test_gesturelock_set_msg,0,0, false, true),
		ChoiceInProgress(0,R.string.set_show_mmshow,0, false, true),
		ChoiceTooShort(0,R.string.set_show_time_notime_1,0, true, true),
		FirstChoiceValid(R.string.set_show_time_confirm,R.string.set_show_time_right,R.string.set_reset,false, false),
		ConfirmWrong(R.string.set_show_time_confirm,R.string.set_show_lasttime_notime,R.string.set_reset,true, true),

		ChoiceConfirmed(0,0,0, false, true);
		final int titleRes;
		final int errorRes;
		final int hintRes;
		final boolean shake;
		final boolean enabled;
		
		SetStage(int hintTitleRes, int errorRes, int resetRes, boolean shake, boolean enabled) {
			this.titleRes = hintTitleRes;
			this.errorRes = errorRes;
			this.hintRes = resetRes;
			this.shake = shake;
			this.enabled = enabled;
		}
		
	}

	
	 /**
	  * OK sends the screen back to ChoiceBegin, which discards the first pattern and hides this
	  * link again.
	  */
	 private void showResetDialog() {
	        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);

	        builder.setTitleRes(R.string.set_reset);
	        builder.setMessageRes(R.string.set_reset_confirm);
	        builder.setPositiveButtonRes(R.string.comm_btn_cancel,
	        		new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							dialog.dismiss();
						}
					});
	        builder.setNegativeButtonRes(R.string.comm_btn_ok,
	        		new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							showStage(SetStage.ChoiceBegin);
							
						}
					});

	        builder.create().show();
	 }
	 
	 /**
	  * The dialog cannot be cancelled, so only OK closes it, and OK restarts from ChoiceBegin,
	  * discarding the first pattern.
	  */
	 private void showTooManyFailsDialog() {
	        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);

	        builder.setTitleRes(R.string.set_reset);
	        builder.setMessageRes(R.string.set_reset_fail5time);
	        builder.setNegativeButtonRes(R.string.comm_btn_ok,
	        		new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							showStage(SetStage.ChoiceBegin);
							
						}
					});
	        builder.setCancelable(false);
	        builder.create().show();
	 }
	 
	 public void initGestureDetector(){
		    Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);//shake为要执行的动画  
		    shake.setDuration(700);
		    errorView.startAnimation(shake);
		}

    private void showCancelDialog(){
	    CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
	    builder.setTitleRes(R.string.set_set_gueste);
	    builder.setMessageRes(R.string.set_set_gueste_confirm);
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
					ActionReporter.reportActionResult(UserAction.ACTION_GesturePass_CREATE, ActionResult.ACTION_CANCEL);
					SetGestureLockActivity.this.finish();
				}
			});
	    
	    builder.create().show();  
	    	     
	}

	/**
	 * Removing first keeps at most one clear pending, and each result restarts the 500 ms delay.
	 */
	private void scheduleReset() {
		gestureLockView.removeCallbacks(resetRunnable);
		gestureLockView.postDelayed(resetRunnable, 500);
	}
}
