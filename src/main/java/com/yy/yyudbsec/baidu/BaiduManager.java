/*
 * Shows a company change notice once per account uid for the active account and reports the user's
 * acceptance back to the server. tryShowCompanyChangeTips sends a query, and its callback chooses
 * a dialog flow from the change type in the response. Confirm buttons send
 * SetCompanyChangeStatusReq with step 1 or 2. Refusing the first confirmation opens a second one
 * through tryShowCompanyChangeTips2, which offers no way out other than agreeing. Both requests
 * are signed with a token built from the account's passport and stored token, and each registers
 * its response callback on AuthJNIManager before sending.
 */
package com.yy.yyudbsec.baidu;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.android.udbsec.R;
import com.yy.udbauth.DataCallback;
import com.yy.udbauth.UdbAuth;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.activity.MainActivity;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;
import com.yy.yyudbsec.protocol.pack.v2.QueryCompanyChangeInfoReq;
import com.yy.yyudbsec.protocol.pack.v2.QueryCompanyChangeInfoRes;
import com.yy.yyudbsec.protocol.pack.v2.SetCompanyChangeStatusReq;
import com.yy.yyudbsec.token.TokenGenerator;
import com.yy.yyudbsec.utils.AuthJNIManager;
import com.yy.yyudbsec.utils.DlgCtrlUtils;
import com.yy.yyudbsec.utils.ReqHeaders;

import java.util.HashMap;
import java.util.Map;

public class BaiduManager {
    private static final String TAG = "BaiduManager";

    private static BaiduManager mInstance;

    /**
     * Lazily creates the one shared instance, checking for null again inside the lock so that
     * racing threads build only one.
     */
    public static BaiduManager getInstance() {
        if (mInstance == null) {
            synchronized (BaiduManager.class) {
                if (mInstance == null) {
                    mInstance = new BaiduManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Uids already queried in this process, so each account sends the query at most once. Entries
     * are only added, never removed.
     */
    private Map<Long, AccountData> mTry = new HashMap<Long, AccountData>();

    /**
     * Reports the accepted step: 1 for the single notice, 2 for either confirmation. token carries
     * the app instance id, and companyInfo carries a token generated from the passport, uid 0 and
     * the stored token. Any throwable is swallowed, so a failed send is neither shown nor logged.
     */
    public void SetCompanyChangeStatusReq(final AccountData ad, int step) {
        try {
            SetCompanyChangeStatusReq req = new SetCompanyChangeStatusReq();
            ReqHeaders.populateHeaders(req);
            req.token = GalneDexApplication.getAppInstId();
            req.passport = String.valueOf(ad.mPassport);
            req.companyInfo = TokenGenerator.generateToken(ad.mPassport, 0L, ad.mToken);
            req.changeStatus = step;

            PacketWriter p = new PacketWriter(200);
            req.write(p);

            AuthJNIManager.instance.setHandleResCallback(new DataCallback() {
                @Override
                public void onData(int uri, byte[] data) {
                    // Only this uri is handled, and it is only logged; the response body is not
                    // parsed.
                    if (uri == 1107329001) {
                        Log.e(TAG, "SetCompanyChangeStatusRes");
                    }
                }
            });

            UdbAuth.sendToServer(req.getCommand(), p.toByteArray());
        } catch (Throwable e) {
        }
    }

    public void tryShowCompanyChangeTips(final MainActivity activity) {
        try {
            // With no active account there is nothing to query, and mTry is left unchanged.
            final AccountData ad = GalneDexApplication.accountHelper.getActivedAccount();
            if (ad == null) {
                return;
            }

            // The uid is recorded before the request is sent, so a send that fails or gets no
            // answer still blocks later queries for that uid.
            if (mTry.containsKey(ad.mYYUid)) {
                return;
            } else {
                mTry.put(ad.mYYUid, ad);
            }

            QueryCompanyChangeInfoReq req = new QueryCompanyChangeInfoReq();
            ReqHeaders.populateHeaders(req);
            req.token = GalneDexApplication.getAppInstId();
            req.passport = String.valueOf(ad.mPassport);
            // The same token scheme as the status report: passport, uid 0 and the stored token.
            req.extra2 = TokenGenerator.generateToken(ad.mPassport, 0L, ad.mToken);

            PacketWriter p = new PacketWriter(200);
            req.write(p);

            AuthJNIManager.instance.setHandleResCallback(new DataCallback() {
                @Override
                public void onData(int uri, byte[] data) {
                    if (uri == 1073774569) {
                        // The step rides in changeType and the six texts in the six strings, in
                        // wire order: notice title and text, then the first and second
                        // confirmation's title and text.
                        final QueryCompanyChangeInfoRes res = new QueryCompanyChangeInfoRes();
                        res.read(new PacketReader(data));
                        // Step 1 shows a single notice and needs its text. Any value
                        // other than 1 or 2 shows nothing.
                        if (res.changeType == 1) {
                            if (TextUtils.isEmpty(res.oldValue)) {
                                return;
                            }
                            DlgCtrlUtils.showMiddleDialog(activity, R.layout.baidu_tip1, new DlgCtrlUtils.OnViewCallback() {
                                @Override
                                public void callback(final AlertDialog dialog, final View view) {
                                    // Not cancelable, so the dialog closes only through OK, which
                                    // sends step 1.
                                    dialog.setCancelable(false);

                                    TextView titleView = (TextView) view.findViewById(R.id.titleView);
                                    TextView contentView = (TextView) view.findViewById(R.id.contentView);
                                    Button okButton = (Button) view.findViewById(R.id.okButton);

                                    // Without a company name, the title from the layout stays.
                                    if (!TextUtils.isEmpty(res.companyName)) {
                                        titleView.setText(res.companyName);
                                    }

                                    // Each {break} marker becomes a line break; for example,
                                    // "a{break}b" shows as two lines.
                                    contentView.setText(res.oldValue.replace("{break}", "\n"));

                                    okButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();

                                            SetCompanyChangeStatusReq(ad, 1);
                                        }
                                    });
                                }
                            });

                        } else if (res.changeType == 2) {
                            // Both confirmation texts are checked here, because the second dialog
                            // uses its text without checking it.
                            if (TextUtils.isEmpty(res.operator) || TextUtils.isEmpty(res.changeTime)) {
                                return;
                            }

                            // First confirmation: OK sends step 2, while cancel closes it and
                            // opens the second confirmation with the same response and account.
                            DlgCtrlUtils.showMiddleDialog(activity, R.layout.baidui_tip2_1, new DlgCtrlUtils.OnViewCallback() {
                                @Override
                                public void callback(final AlertDialog dialog, View view) {
                                    dialog.setCancelable(false);

                                    TextView titleView = (TextView) view.findViewById(R.id.titleView);
                                    TextView contentView = (TextView) view.findViewById(R.id.contentView);
                                    Button okButton = (Button) view.findViewById(R.id.okButton);
                                    Button cacelButton = (Button) view.findViewById(R.id.cacelButton);

                                    // Without newValue, the title from the layout stays.
                                    if (!TextUtils.isEmpty(res.newValue)) {
                                        titleView.setText(res.newValue);
                                    }

                                    contentView.setText(res.operator.replace("{break}", "\n"));

                                    okButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            SetCompanyChangeStatusReq(ad, 2);
                                        }
                                    });

                                    cacelButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();

                                            // Passes the same response on, so the second dialog
                                            // reads its title from remark and its text from
                                            // changeTime.
                                            tryShowCompanyChangeTips2(activity, res, ad);
                                        }
                                    });
                                }
                            });
                        }

                    }
                }
            });

            // Any throwable in building or sending is swallowed, and the uid stays in mTry.
            UdbAuth.sendToServer(req.getCommand(), p.toByteArray());
        } catch (Throwable e) {
        }
    }

    /**
     * Second confirmation. OK sends step 2 just as the first one does. Cancel only shows a toast
     * and leaves this non-cancelable dialog open, so agreeing is the only way to close it. It
     * relies on changeTime being non-empty, which the caller checks before showing the first
     * confirmation.
     */
    public void tryShowCompanyChangeTips2(final MainActivity activity, final QueryCompanyChangeInfoRes res, final AccountData ad) {
        try {
            DlgCtrlUtils.showMiddleDialog(activity, R.layout.baidui_tip2_2, new DlgCtrlUtils.OnViewCallback() {
                @Override
                public void callback(final AlertDialog dialog, View view) {
                    dialog.setCancelable(false);

                    TextView titleView = (TextView) view.findViewById(R.id.titleView);
                    TextView contentView = (TextView) view.findViewById(R.id.contentView);
                    Button okButton = (Button) view.findViewById(R.id.okButton);
                    Button cacelButton = (Button) view.findViewById(R.id.cacelButton);

                    // Without a remark, the title from the layout stays.
                    if (!TextUtils.isEmpty(res.remark)) {
                        titleView.setText(res.remark);
                    }
                    contentView.setText(res.changeTime.replace("{break}", "\n"));

                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            SetCompanyChangeStatusReq(ad, 2);
                        }
                    });

                    cacelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(activity, "不同意将无法使用APP，请前往YY客户端10频道咨询", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });

        } catch (Throwable e) {
        }
    }

}
