/*
 * Shows the trusted devices of the active account and lets the user remove one. loadTrustDevices
 * sends a QueryTrustDeviceReq carrying a token built from the account's passport, yyuid and stored
 * token. On uiStatus 0 the JSON device list in the reply is parsed with Gson into devices, the
 * list TrustDeviceAdapter draws. Tapping or long-pressing a row opens a one-item action sheet
 * whose choice sends a RemoveTrustDeviceReq; a successful reply drops the device locally and then
 * reloads the whole list. In both requests uiStatus 1 shows the server's message, 8 opens the exit
 * dialog, and other values are ignored.
 */
package com.yy.yyudbsec.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.biz.account.AppRecord;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.logging.LogEntry;
import com.yy.yyudbsec.net.ProtoManager;
import com.yy.yyudbsec.net.ResultCallback;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.v2.QueryTrustDeviceReq;
import com.yy.yyudbsec.protocol.pack.v2.QueryTrustDeviceRes;
import com.yy.yyudbsec.protocol.pack.v2.RemoveTrustDeviceReq;
import com.yy.yyudbsec.protocol.pack.v2.RemoveTrustDeviceRes;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.UserAction;
import com.yy.yyudbsec.token.TokenGenerator;
import com.yy.yyudbsec.utils.LogUtils2;
import com.yy.yyudbsec.utils.ReqHeaders;
import com.yy.yyudbsec.utils.ToastUtils;
import com.yy.yyudbsec.widget.ActionSheetDialog;
import com.yy.yyudbsec.widget.AppBar;
import com.yy.yyudbsec.widget.a.TrustDeviceAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ManageTrustDeviceActivity extends BaseActivity {

    /**
     * Shared with TrustDeviceAdapter; changed in place by updateDeviceList and onDeviceRemoved, so
     * the adapter's reference stays valid.
     */
    private List<AppRecord> devices = new ArrayList<AppRecord>();
    private ListView deviceListView;
    private AppBar appBar;
    private TrustDeviceAdapter deviceAdapter = null;
    private String selectedDeviceId = null;
    /**
     * Context of the in-flight removal; cleared when the progress dialog is cancelled, so
     * removeDevice's callback drops a reply arriving later.
     */
    private String pendingRequestId = null;

    /**
     * The sheet has a single action: position 0 removes the device, and cancelling does nothing.
     */
    private void showDeviceMenu(final AppRecord device) {
        String[] items = new String[]{getString(R.string.trust_device_delete)};
        int[] drawableId = new int[]{R.id.trust_device_delete_id};
        ActionSheetDialog dlg = new ActionSheetDialog(this);
        dlg.addItems(items, drawableId);
        dlg.setCancelText(R.string.manage_account_cancel);
        dlg.setListener(new ActionSheetDialog.OnActionItemClickListener() {
            @Override
            public void onItemClick(DialogInterface dialog, int position) {
                if (position == 0) {
                    removeDevice(device);
                }
            }
        });
        dlg.show();
    }

    /**
     * Drops the removed device from the local list at once, then reloads the full list from the
     * server. Any exception during the local removal is caught and passed to ThrowableExtension.printStackTrace.
     */
    private void onDeviceRemoved(RemoveTrustDeviceRes removeTrustDeviceRes) {
        //确认删除
        ToastUtils.showShort(R.string.trust_device_delete_success_tips);
        try {
            Iterator<AppRecord> iterator = devices.iterator();
            while (iterator.hasNext()) {
                AppRecord appRecord = iterator.next();
                // Matches on the device id in the reply's result field, not on the row that was
                // tapped; the break right after devices.remove keeps the iterator from being used
                // once the list has changed.
                if (removeTrustDeviceRes.result.equals(appRecord.deviceId)) {
                    devices.remove(appRecord);
                    if (deviceAdapter != null) {
                        deviceAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        loadTrustDevices();
    }

    /**
     * Cancelling the progress dialog only stops the reply from being acted on; the request has
     * already been sent.
     */
    private void removeDevice(final AppRecord device) {
        ActionReporter.reportAction(UserAction.ACTION_trustdev_delete_click);
        final AccountData accountData = GalneDexApplication.accountHelper.getActivedAccount();

        RemoveTrustDeviceReq req = new RemoveTrustDeviceReq();
        ReqHeaders.populateHeaders(req);
        req.token = GalneDexApplication.getAppInstId();
        req.deviceInfo = TokenGenerator
                .generateToken(accountData.mPassport, accountData.mYYUid, accountData.mToken);
        req.user = accountData.mPassport;
        req.removeId = device.deviceId;
        pendingRequestId = req.context;

        showProgress("", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestId = null;
            }
        });

        ProtoManager.getInstance().send(req, new ResultCallback() {
            @Override
            public void onResult(BaseReq baseReq, BaseRes res, LogEntry logEntry) {
                logEntry.activity = ManageTrustDeviceActivity.class.getSimpleName();
                // Runs before the cancel check, so the progress dialog is handled whatever the
                // outcome.
                showProgress(null, null);

                if (pendingRequestId == null) {
                    return;
                }

                RemoveTrustDeviceRes removeTrustDeviceRes = (RemoveTrustDeviceRes) res;
                if (removeTrustDeviceRes.uiStatus == 0) {
                    onDeviceRemoved(removeTrustDeviceRes);
                } else if (removeTrustDeviceRes.uiStatus == 1) {
                    ToastUtils.showShort(
                            removeTrustDeviceRes.getMessage(getApplicationContext()));
                } else if (removeTrustDeviceRes.uiStatus == 8) {
                    showExitDialog();
                }
            }
        });
    }

    /**
     * An empty or null string clears the list. If fromJson throws, the error is logged and the old
     * entries stay, since clear runs only after parsing returns. The adapter is notified in every
     * case.
     */
    private void updateDeviceList(String json_devicelist) {
        if (!TextUtils.isEmpty(json_devicelist)) {
            List<AppRecord> temp = null;
            try {
                Gson gson = new Gson();
                java.lang.reflect.Type type = new TypeToken<List<AppRecord>>() {
                }.getType();
                temp = gson.fromJson(json_devicelist, type);
                devices.clear();
                devices.addAll(temp);
            } catch (Exception e) {
                LogUtils2.error(this, " gson.fromJson error device_list:" + json_devicelist);
            }
        } else {
            devices.clear();
        }
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Without an active account nothing is sent and the list keeps its contents. The app-bar
     * spinner is shown until a reply arrives; there is no cancel path here, so every reply is
     * applied.
     */
    private void loadTrustDevices() {
        AccountData accountData = GalneDexApplication.accountHelper.getActivedAccount();
        if (accountData == null) {
            LogUtils2.error(this, "manage devicde -- accountData is null");
            return;
        }
        QueryTrustDeviceReq req = new com.yy.yyudbsec.protocol.pack.v2.QueryTrustDeviceReq();
        ReqHeaders.populateHeaders(req);
        req.token = GalneDexApplication.getAppInstId();
        req.deviceInfo = TokenGenerator
                .generateToken(accountData.mPassport, accountData.mYYUid, accountData.mToken);
        req.user = accountData.mPassport;
        // Hidden again in the callback before the reply is examined, whatever uiStatus it carries.
        appBar.showProgress();
        ProtoManager.getInstance().send(req, new ResultCallback() {
            @Override
            public void onResult(BaseReq baseReq, BaseRes res, LogEntry logEntry) {
                logEntry.activity = ManageTrustDeviceActivity.class.getSimpleName();
                appBar.hideProgress();
                QueryTrustDeviceRes queryTrustDeviceRes = (QueryTrustDeviceRes) res;
                if (queryTrustDeviceRes.uiStatus == 0) {
                    updateDeviceList(queryTrustDeviceRes.deviceList);
                } else if (queryTrustDeviceRes.uiStatus == 1) {
                    ToastUtils.showShort(
                            queryTrustDeviceRes.getMessage(getApplicationContext()));
                } else if (queryTrustDeviceRes.uiStatus == 8) {
                    showExitDialog();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_trustdevice);
        setFinishEnabled(true);

        appBar = (AppBar) findViewById(R.id.app_bar);
        deviceListView = (ListView) findViewById(R.id.manage_trustdevice_lv_list);
        deviceAdapter = new TrustDeviceAdapter(this, devices);
        deviceListView.setAdapter(deviceAdapter);

        //no data
        View noDataView = getLayoutInflater().inflate(R.layout.layout_empty_device, (ViewGroup) deviceListView.getParent(), false);
        ((ViewGroup)deviceListView.getParent()).addView(noDataView);
        // The empty view is added to the list's parent so the list can swap it in whenever the
        // adapter has no rows.
        deviceListView.setEmptyView(noDataView);

        View addFootView = getLayoutInflater()
                .inflate(R.layout.layout_manage_trustdevice_tips, null);
        addFootView.setLayoutParams(
                new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        // The footer counts as a row: tapping it gives position equal to devices.size(), which
        // both click handlers below reject.
        deviceListView.addFooterView(addFootView);
        deviceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position >= devices.size()) return false;
                final AppRecord device = devices.get((int) id);
                showDeviceMenu(device);
                return true;
            }
        });
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                if (position >= devices.size()) return;
                AppRecord appRecord = devices.get((int)id);
                showDeviceMenu(appRecord);
            }
        });
        // The first load happens here; later reloads come from onDeviceRemoved.
        loadTrustDevices();
    }
}
