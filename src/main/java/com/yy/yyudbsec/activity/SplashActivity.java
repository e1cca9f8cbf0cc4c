/*
 * Shows the launch screen and, on first run, a privacy consent dialog, then opens MainActivity.
 * onCreate checks the stored "IS_PRIVATE_ALLOW" flag: if it is missing it shows the consent
 * dialog, whose accept buttons store the flag, run the application's post-consent setup and call
 * initGestureDetector. If the flag is already set, onCreate calls initGestureDetector directly.
 * initGestureDetector hands off to openMainActivity, which may switch the active account first.
 * The statistics SDK's pause and resume calls run only once consent is stored.
 */
package com.yy.yyudbsec.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.net.ProtoManager;
import com.yy.yyudbsec.utils.DialogUtils;
import com.yy.yyudbsec.utils.ToastUtils;

public class SplashActivity extends SystemBarTintActivity
{
	/**
	 * Opens MainActivity, switching accounts first when the launching intent names a different
	 * one, then closes the splash screen. For example, an extra of 5 while the active account's
	 * uid is 3 makes account 5 active if it is stored locally. If account 5 is not stored,
	 * MainActivity gets "needbuild" instead.
	 */
	private void openMainActivity()
	{
		Intent intent = new Intent(this, MainActivity.class);
		Intent i = getIntent();
		if (i != null && i.getExtras() != null)
		{
			// getLong gives 0 when the extra is absent, so a plain launch skips the account check
			// below.
			long yyUid = i.getExtras().getLong("yy.intent.extra.YYUID");
			if (yyUid > 0 && GalneDexApplication.accountHelper.getActivedAccount().mYYUid != yyUid)
			{
				AccountData acdata = GalneDexApplication.accountHelper.getAccountByUid(yyUid);
				if (acdata == null)
				{
					// Account 5 is not stored locally, so the active account stays as it is and
					// MainActivity is told through this flag.
					intent.putExtra("needbuild", true);
				}
				else
				{
					// Moves the active mark from the current uid to the requested one before
					// MainActivity reads the account.
					GalneDexApplication.accountHelper.changeActiveAccount(GalneDexApplication.accountHelper.getActivedAccount().mYYUid, yyUid);
				}

			}
		}
		startActivity(intent);

		// Finishing here keeps the splash screen out of the back stack, so Back from MainActivity
		// does not return to it.
		this.finish();
	}

	void initGestureDetector()
	{
		// If the activity sits above others in its task and came from a launcher MAIN intent, it
		// finishes at once without opening MainActivity. This leaves the activities already in the
		// task in place.
		if (!SplashActivity.this.isTaskRoot())
		{
			Intent intent = SplashActivity.this.getIntent();
			String action = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN))
			{
				SplashActivity.this.finish();
				return;
			}
		}

		// This is called on the UI thread (from onCreate or a button click), so runOnUiThread runs
		// the Runnable at once. MainActivity is therefore requested and finish() called before the
		// layout below is set.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				openMainActivity();
			}
		});
		View view = View.inflate(this.getApplicationContext(), R.layout.activity_splash, null);
		setContentView(view);
		// Fades the splash layout from half to full opacity over 500 ms; the listener's callbacks
		// do nothing.
		AlphaAnimation aam = new AlphaAnimation(0.5f, 1.0f);
		aam.setDuration(500);
		view.startAnimation(aam);
		aam.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation anim)
			{

			}

			@Override
			public void onAnimationRepeat(Animation anim)
			{

			}

			@Override
			public void onAnimationEnd(Animation anim)
			{

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			// The flag defaults to false, so a first run, or a run after preferences are cleared,
			// always goes through the consent dialog.
			if (!preferences.getBoolean("IS_PRIVATE_ALLOW", false))
			{
				DialogUtils.showDialog(this, R.layout.private_tips, new DialogUtils.DialogInitializer()
				{
					@Override
					public void initView(final AlertDialog dialog, View dialogView)
					{
						// Both consent dialogs are non-cancelable, so only their buttons can close
						// them and the flow cannot stop half way.
						dialog.setCancelable(false);
						TextView contentView = (TextView) dialogView.findViewById(R.id.contentView);

						// LinkMovementMethod is what routes taps on the text to the ClickableSpan
						// set below; without it the link would not react.
						contentView.setMovementMethod(LinkMovementMethod.getInstance());
						String urlString = "";
						String tencent_url = "<<\u4f7f\u7528\u6761\u6b3e\u548c\u9690\u79c1\u653f\u7b56>>";
						int startIndext = urlString.lastIndexOf(tencent_url);
						int endIndex = startIndext + "".length();

						SpannableStringBuilder style = new SpannableStringBuilder(urlString);
						// The link is marked only where the text holds it.
						if (startIndext >= 0)
						{
							style.setSpan(new ClickableSpan()
							{

								@Override
								public void onClick(View view)
								{
									WebActivity.openSafeCenter(SplashActivity.this);
								}

								@Override
								public void updateDrawState(TextPaint ds)
								{
									super.updateDrawState(ds);
									// Draws the link in the paint's link color with no underline;
									// the ForegroundColorSpan added next sets the visible color
									// over the same range.
									ds.setColor(ds.linkColor);
									ds.setUnderlineText(false);
								}
							}, startIndext, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

							style.setSpan(new ForegroundColorSpan(Color.rgb(253, 200, 70)), startIndext, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						}

						contentView.setText(style);

						Button okButton = (Button) dialogView.findViewById(R.id.okButton);
						Button cancelButton = (Button) dialogView.findViewById(R.id.cacelButton);


						okButton.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								dialog.dismiss();
								// apply() updates the in-memory preferences at once and writes to
								// disk later, so onPause and onResume already see the new value.
								PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit().putBoolean("IS_PRIVATE_ALLOW", true).apply();

								// The application's consent-gated setup runs before
								// initGestureDetector, so it is done before MainActivity is
								// started.
								GalneDexApplication.instance.initAfterPrivacyGrant();

								initGestureDetector();
							}
						});

						cancelButton.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								dialog.dismiss();
								// Declining once shows a second dialog; its accept path repeats
								// the first dialog's accept steps and its decline path closes the
								// activity.
								DialogUtils.showDialog(SplashActivity.this, R.layout.private_second_tips, new DialogUtils.DialogInitializer()
								{
									@Override
									public void initView(final AlertDialog dialog, View dialogView)
									{
										dialog.setCancelable(false);
										final Button okButton = (Button) dialogView.findViewById(R.id.okButton);
										Button cancelButton = (Button) dialogView.findViewById(R.id.cacelButton);
										okButton.setOnClickListener(new View.OnClickListener()
										{
											@Override
											public void onClick(View v)
											{
												dialog.dismiss();
												PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit().putBoolean("IS_PRIVATE_ALLOW", true).apply();
												GalneDexApplication.instance.initAfterPrivacyGrant();
												initGestureDetector();
											}
										});

										cancelButton.setOnClickListener(new View.OnClickListener()
										{
											@Override
											public void onClick(View v)
											{
												dialog.dismiss();
												// A second refusal finishes the splash without
												// opening MainActivity or storing the flag, so the
												// next launch asks again.
												finish();
											}
										});
									}
								});
							}
						});


					}
				});
				// Returns so that initGestureDetector waits for a button click in the dialog
				// instead of running now.
				return;
			}

			initGestureDetector();
		}
		catch (Exception e)
		{

		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Page reporting to the statistics SDK is skipped until consent is stored; onResume below
		// uses the same check.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GalneDexApplication.instance);
		if (preferences.getBoolean("IS_PRIVATE_ALLOW", false))
		{
			HiidoSDK.instance().onPause(this, HiidoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GalneDexApplication.instance);
		if (preferences.getBoolean("IS_PRIVATE_ALLOW", false))
		{
			HiidoSDK.instance().onResume(0L, this);
		}
	}
}
