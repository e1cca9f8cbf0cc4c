/*
 * Runs one process-wide face verification session: a lazily created singleton gathers the caller's
 * parameters, remote thresholds and login results, then opens the verification screens.
 * Initialization follows a fixed order: crash reporting and native libraries, then the log and
 * ipv6 flags, the shared q instance, a reset of defaults, and finally parameter checks. Those
 * checks start analytics, send an asynchronous CDN configuration request and, once every parameter
 * passes, log in. Login builds a signed relative URL, sends an encrypted copy of a fresh random
 * key, decrypts the reply with the plain key, and on network failure retries across up to three
 * base hosts. Errors reach the caller through ErrorListener.onError and success through its
 * onLoginSuccess, after which startVerify opens the guide or verify screen, which read thresholds,
 * texts and timers back through the getters and share frame, sequence and counter state through
 * the setters.
 */
package com.webank.facelight.verify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.bugly.webank.crashreport.CrashReport;
import com.tencent.turingcam.TuringFaceDefender;
import com.tencent.youtu.liveness.YTCommonInterface;
import com.tencent.youtu.ytagreflectlivecheck.jni.model.YTImageInfo;
import com.webank.facelight.net.GetCdnGradeInfo;
import com.webank.facelight.net.LoginRequest;
import com.webank.facelight.net.model.Param;
import com.webank.facelight.net.model.result.LoginResult;
import com.webank.facelight.tools.DeviceUtils;
import com.webank.facelight.tools.crypto.RandomKeyGenerator;
import com.webank.facelight.tools.crypto.ResponseDecryptor;
import com.webank.facelight.types.VerifyTypes.FaceVerifyLevel;
import com.webank.facelight.ui.FaceGuideActivity;
import com.webank.facelight.ui.FaceVerifyActivity;
import com.webank.facelight.verify.error.FaceErrorInfo;
import com.webank.facelight.verify.listener.ErrorListener;
import com.webank.facelight.verify.listener.ResultListener;
import com.webank.mbank.b.o;
import com.webank.mbank.b.q;
import com.webank.mbank.b.r;
import com.webank.normal.tools.WLogger;
import com.webank.simple.wbanalytics.WBSimpleAnalyticsConfig;
import com.webank.simple.wbanalytics.WBSimpleAnalyticsService;
import com.webank.simple.wbanalytics.WBSimpleStartParam;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * All state lives in instance fields of the one shared instance, so a second initCommonSdk call
 * reuses the same object. resetConfigDefaults restores the counters and remote thresholds, while
 * fields it skips, such as the caller's display settings, the video flags and the frames, keep
 * their old values until readSdkConfig or a setter overwrites them.
 */
public class FaceVerifySdk {

    /**
     * 用户闭眼功能设置  安卓侧默认为开启,
     * 云控 默认为1
     */
    private String closeEyeDefault = "1";

    // 亮度一致性判别阈值
    private String lightScore = "150";
    /**
     * Like the other thresholds below, this is kept as text exactly as the CDN sends it and is
     * handed out unparsed by its getter. resetConfigDefaults writes these same literals back
     * before every initialization, so one session's CDN values do not carry into the next.
     */
    private String luxDefault = "150";
    // 远屏幅度判别阈值
    private String faceAreaMin = "0.2";
    // 近屏幅度判别阈值
    private String faceAreaMax = "0.5";

    /**
     * Angle limits are held as signed decimal text. The CDN can overwrite each min and max on its
     * own, so nothing here keeps a min below its max.
     */
    private String faceYawMin = "-25";
    private String faceYawMax = "25";

    private String facePitchMin = "-25";
    private String facePitchMax = "25";

    private String faceRollMin = "-20";
    private String faceRollMax = "20";
    /**
     * Only the general CDN fields update the two point settings. The per-appId overrides never
     * touch them, and they never touch lightScore or luxDefault either.
     */
    private String facePointsPercent = "0.5";
    private String facePointsVis = "0.5";

    /**
     * Written only through setPageState and cleared to 0 by resetConfigDefaults. Its meaning is up
     * to the callers that set and read it.
     */
    private int pageState = 0;
    /**
     * Raised only by increaseLoginAttemptCount and cleared by resetConfigDefaults. The
     * host-fallback retries in startLogin do not count through it.
     */
    private int loginAttemptCount = 0;
    /**
     * An Android API level compared with Build.VERSION.SDK_INT when the CDN asks for the 720p
     * decision. A CDN value of 0 is treated as absent, so 21 stays.
     */
    private int highPixelThreshold = 21;

    /**
     * Driven by increase, decrease and resetInProgressCount. Nothing here sets a lower bound, so
     * more decreases than increases take it below zero.
     */
    private int inProgressCount = 0;
    /**
     * Built one character at a time: appendOne, appendZero, appendOne gives "101". It is emptied
     * by clearSequence and by resetConfigDefaults.
     */
    private String sequenceCode = "";
    private boolean isVerifyActive = false;
    private boolean isAwaitingResult = false;
    /**
     * Set true as soon as startLogin begins, before the nonce and sign are checked, so it records
     * that a login was attempted, not that one succeeded.
     */
    private boolean isPermissionChecked = false;

    // 是否使用ipv6，默认为ipv4
    private boolean useIpv6, isLogEnabled;
    // 是否 闭眼
    private boolean isCloseEyeEnabled;
    /**
     * Read from bundle key blinkSafety with default 1 and sent to analytics as blinkSafetyLevel.
     */
    private int blinkSafety = 1; // 眨眼安全等级
    /**
     * Only the exact text "none" selects compare mode gradelive, and it lets an empty faceId
     * through in normal mode. Any other value, including the default idCard, selects grade.
     */
    private String compareType; // "idCard" or "none"
    /**
     * True when configBaseUrl chose the first host because faceId was empty or did not start with
     * "wb". The login failure path reads it to pick the next host and clears it on the first
     * retry.
     */
    private boolean isTencentBaseUrl;

    // 是否跳过活体
    private boolean skipLiveness;

    //实名认证成功失败页面是否显示
    private boolean showSuccessPage, showFailPage;

    /**
     * videoUpload is forced false below API 18, on two listed device models, or when the CDN
     * record list matches this model. readSdkConfig clears videoCheck whenever videoUpload is
     * false at the moment it runs.
     */
    private boolean videoCheck, videoUpload;
    /**
     * Created on the first getInstance call and never replaced.
     */
    private static FaceVerifySdk sharedInstance;
    /**
     * Built by createHttpClient during initialization. configBaseUrl and the login retries pass a
     * new base URL to this same object, so getHttpClient callers share whatever host was set last.
     */
    private q httpClient;

    /**
     * Filled by the verification screens through the setters and read back through the getters.
     * This class never clears them, so they survive into the next session until overwritten.
     */
    private YTImageInfo bestFrameInfo, secondFrameInfo, thirdFrameInfo;
    /**
     * Must be non-empty after login when optimalGradeType contains the character 3. setColorData
     * can replace it afterwards.
     */
    private String colorData;

    /**
     * Copied from the login result when present and reset to null otherwise. setActiveType can
     * change it later.
     */
    private String activeType;
    /**
     * Written only by the CDN success callback on a non-null response. If that request fails, the
     * value from an earlier session stays, or false on first use.
     */
    private boolean isUse720p;

    private String optimalGradeType;

    private ResultListener resultListener;
    /**
     * Receives every parameter, login and network error, and onLoginSuccess. When it is null these
     * reports are dropped, although most analytics events are still sent.
     */
    private ErrorListener errorListener;
    /**
     * Deserialized from bundle key inputData. buildLoginUrl and getAgreementNo dereference it, so
     * they need a session in which checkParams found one.
     */
    private InputData inputData;

    private boolean cameraSwitch;
    private int uiType;
    /**
     * Caller texts that readSdkConfig cuts to at most 17, 17 and 70 characters.
     */
    private String customerTipsInLive, customerTipsInUpload, customerLongTip;
    /**
     * Cut by readSdkConfig to at most 8, 15, 5 and 5 characters.
     */
    private String dialogTitle, dialogText, dialogYesText, dialogNoText;

    /**
     * simpleMode lets a normal-mode session log in without a faceId. returnVideo is only stored
     * and handed out.
     */
    private boolean returnVideo, simpleMode;
    private String userPublicKey, userAesIv;
    /**
     * dialogType and authType start at "2" and "1" and can be replaced first by the general CDN
     * settings and then by the per-appId ones. ytModelLocation comes straight from bundle key
     * ytModelLoc.
     */
    private String colorMode, dialogType = "2", authType = "1", ytModelLocation;
    private String sdkNonce = "";
    /**
     * A login value of "1" makes startVerify open FaceGuideActivity instead of FaceVerifyActivity.
     * A missing login value falls back to "0".
     */
    private String needAuth = "0" ;
    /**
     * Reset to "0" when the login result has it empty or missing.
     */
    private String popupWarnSwitch = "0" ;
    /**
     * "1" from login turns analytics reporting on in startVerify, and any other value turns it
     * off.
     */
    private String needLogReport = "0" ;
    private boolean playVoice;

    //无感云控参数
    private String outOfTime = "30000";
    /**
     * Timer values are kept as text, with defaults 5000, 1000, 3000, 4000 and 1000 alongside
     * outOfTime's 30000. The general CDN fields may replace each one, and after them the per-appId
     * overrides, so the overrides win.
     */
    private String turingTime = "5000";
    private String recordTime = "1000";
    private String authBackVisibleTime = "3000";
    private String verifyBackVisibleTime = "4000";
    private String encodeOutOfTime = "1000";

    /**
     * Filled from the login result only when its code is "0". testMsg feeds getWebFaceParam.
     */
    private String protocolCorpName = "";
    private String authProtocolVersion = "";
    private String testMsg = "";

    private FaceVerifyLevel verifyLevel = FaceVerifyLevel.GRADE;             // 人脸精细度识别;

    /**
     * Stored by initSdk, and initCommonSdk always passes false. It must agree with the third
     * character of faceId, or checkParams rejects the session.
     */
    private boolean isPrecheckMode;
    /**
     * When true, checkParams picks the test analytics report URL instead of the production one.
     */
    private boolean isTestEnv = false;

    /**
     * Reached only after login has stored csrfToken. Both the analytics event and the callback are
     * skipped when no ErrorListener was given.
     */
    private void onLoginSuccess(Context context) {
        WLogger.d("WbCloudFaceVerifySdk", "canStartFaceVerify");
        if (errorListener != null) {
            WBSimpleAnalyticsService.trackCustomKVEvent(context, "faceservice_login_success", null, buildAnalyticsProps());
            errorListener.onLoginSuccess();
        }
    }


    /**
     * Starts the remote grade-configuration request and delivers its outcome through the callback,
     * while checkParams goes on with its own checks. Both the failure and the success callback end
     * by calling readCloseEyeSetting with the caller bundle, so the close-eye flag is always read
     * and uses the CDN default whenever one arrived.
     */
    private void fetchGradeConfig(final Context context, final Bundle strings) {
        WLogger.d("WbCloudFaceVerifySdk", "getConfigInfo");
        String url = null;
        // The two literals compared are equal, so this first URL is always the one requested.
        if ("pro".equals("pro")) {
            url = "https://cdn.example/kyc/GradeInfo.json";
        } else if ("pro".equals("sit")) {
            url = "https://cdn-test.example/kyc/GradeInfo.json";
        }
        WLogger.d("WbCloudFaceVerifySdk", "start getConfigInfo request");
        WBSimpleAnalyticsService.trackCustomKVEvent(context, "faceservice_cdn_request", null, null);

        // 无感配置
        GetCdnGradeInfo.requestExec(url, new r.a_2<GetCdnGradeInfo.GetGradeInfoResponse>() {
            @Override
            public void a(r call) {
            }

            @Override
            public void a() {
            }

            // On failure no CDN value is applied and the defaults from resetConfigDefaults stay.
            // The close-eye setting is still read, so Param still receives its blink entry.
            @Override
            public void a(r call, r.b_2 errorType, int code, String msg, IOException exception) {
                WLogger.e("WbCloudFaceVerifySdk", "cdn拉取设置信息失败，code=" + code + "; msg=" + msg);
                readCloseEyeSetting(strings);
                WBSimpleAnalyticsService.trackCustomKVEvent(context, "faceservice_cdn_response", "onFailed:type=" + errorType +
                        "code=" + code + ",msg=" + msg, null);
            }

            // A null response skips every override, but like the failure path it still reads the
            // close-eye setting and reports onSuccess with the current values.
            @Override
            public void a(r call, GetCdnGradeInfo.GetGradeInfoResponse baseResponse) {
                WLogger.d("WbCloudFaceVerifySdk", "cdn拉取设置信息 onSuccess");
                if (baseResponse != null) {
                    String outOfTime = baseResponse.outOfTime ;
                    String turingTime = baseResponse.turingTime ;
                    String recordTime = baseResponse.recordTime ;
                    String authBackVisibleTime = baseResponse.authBackVisibleTime;
                    String verifyBackVisibleTime = baseResponse.verifyBackVisibleTime;
                    String encodeOutOfTime = baseResponse.encodeOutOfTime ;
                    String authType = baseResponse.authType ;
                    String dialogType = baseResponse.dialogType ;

                    String s = baseResponse.isDetectCloseEye;
                    String androidLightScore = baseResponse.androidLightScore;
                    String androidLuxDefault = baseResponse.androidLuxDefault;
                    String androidFaceAreaMax = baseResponse.androidFaceAreaMax;
                    String androidFaceAreaMin = baseResponse.androidFaceAreaMin;
                    String androidFaceYawMax = baseResponse.androidFaceYawMax;
                    String androidFaceYawMin = baseResponse.androidFaceYawMin;
                    String androidFacePitchMax = baseResponse.androidFacePitchMax;
                    String androidFacePitchMin = baseResponse.androidFacePitchMin;

                    String androidFaceRollMax = baseResponse.androidFaceRollMax;
                    String androidFaceRollMin = baseResponse.androidFaceRollMin;
                    String androidFacePointsVis = baseResponse.androidFacePointsVis;
                    String androidFacePointsPercent = baseResponse.androidFacePointsPercent;


                    // The record list names device models that must not upload video, and a match
                    // forces videoUpload false. This write and readSdkConfig's write to
                    // videoUpload happen in separate paths, so the value left is whichever ran
                    // last.
                    List<String> recordList = baseResponse.recordList;
                    if (recordList != null) {
                        // The list is rebuilt into quoted form. For entries "AB 1" and "CD-2",
                        // toString gives "[AB 1, CD-2]", removing spaces gives "[AB1,CD-2]", and
                        // the three replacements give ["AB1","CD-2"] with each name in double
                        // quotes.
                        String trim = recordList.toString().trim().replace(" ", "");
                        trim = trim.replace("[", "[\"");
                        String replace1 = trim.replace("]", "\"]");
                        String s1 = replace1.replace(",", "\",\"");
                        String model = Build.MODEL;
                        WLogger.d("WbCloudFaceVerifySdk", "model=" + model);
                        String s2 = "\"" + model.replace(" ", "") + "\"";
                        WLogger.d("WbCloudFaceVerifySdk", "after model=" + s2);
                        // Model "AB 1" becomes "AB1" in quotes and matches the entry above. The
                        // quotes stop partial matches, so model AB1 does not match an entry AB12,
                        // because the quoted "AB1 is followed by 2, not a quote.
                        if (s1.contains(s2)) {
                            WLogger.d("WbCloudFaceVerifySdk", "match record list! ");
                            videoUpload = false;
                        } else {
                            WLogger.d("WbCloudFaceVerifySdk", "dont match record list! ");
                        }
                    } else {
                        WLogger.e("WbCloudFaceVerifySdk", "cdn cant get record list");
                    }


                    // Each block below copies one field only when the CDN text is non-empty. Null
                    // or empty leaves the value from resetConfigDefaults.
                    if (TextUtils.isEmpty(outOfTime)) {
                        WLogger.w("WbCloudFaceVerifySdk", "cdn拉取的time为空！use DEFAULT!");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的time=" + outOfTime);
                        FaceVerifySdk.this.outOfTime = outOfTime;
                    }
                    if (TextUtils.isEmpty(turingTime)) {
                        WLogger.w("WbCloudFaceVerifySdk", "cdn拉取的turingSdkTime为空！use DEFAULT!");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的turingSdkTime=" + turingTime);
                        FaceVerifySdk.this.turingTime = turingTime;
                    }
                    if (TextUtils.isEmpty(recordTime)) {
                        WLogger.w("WbCloudFaceVerifySdk", "cdn拉取的recordTime为空！use DEFAULT!");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的recordTime=" + recordTime);
                        FaceVerifySdk.this.recordTime = recordTime;
                    }
                    if (TextUtils.isEmpty(authBackVisibleTime)) {
                        WLogger.w("WbCloudFaceVerifySdk", "cdn拉取的authBackVisibleTime为空！use DEFAULT!");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的authBackVisibleTime=" + authBackVisibleTime);
                        FaceVerifySdk.this.authBackVisibleTime = authBackVisibleTime;
                    }
                    if (TextUtils.isEmpty(verifyBackVisibleTime)) {
                        WLogger.w("WbCloudFaceVerifySdk", "cdn拉取的verifyBackVisibleTime为空！use DEFAULT!");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的verifyBackVisibleTime=" + verifyBackVisibleTime);
                        FaceVerifySdk.this.verifyBackVisibleTime = verifyBackVisibleTime;
                    }
                    if (TextUtils.isEmpty(encodeOutOfTime)) {
                        WLogger.w("WbCloudFaceVerifySdk", "cdn拉取的encodeOutOfTime为空！use DEFAULT!");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的encodeOutOfTime=" + encodeOutOfTime);
                        FaceVerifySdk.this.encodeOutOfTime = encodeOutOfTime;
                    }
                    if (TextUtils.isEmpty(authType)) {
                        WLogger.w("WbCloudFaceVerifySdk", "cdn拉取的authType为空！use DEFAULT!");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取的authType=" + authType);
                        FaceVerifySdk.this.authType = authType;
                    }
                    if (TextUtils.isEmpty(dialogType)) {
                        WLogger.w("WbCloudFaceVerifySdk", "cdn拉取的dialogType为空！use DEFAULT!");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取的dialogType=" + dialogType);
                        FaceVerifySdk.this.dialogType = dialogType;
                    }
                    if (TextUtils.isEmpty(s)) {
                        WLogger.w("WbCloudFaceVerifySdk", "cdn拉取的isDetectCloseEye为空！use DEFAULT!");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取的isDetectCloseEye=" + s);
                        FaceVerifySdk.this.closeEyeDefault = s;
                    }
                    if (TextUtils.isEmpty(androidLightScore)) {
                        WLogger.w("WbCloudFaceVerifySdk", "cdn拉取的lightScore为空！use DEFAULT!");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的lightScore=" + androidLightScore);
                        FaceVerifySdk.this.lightScore = androidLightScore;
                    }
                    if (TextUtils.isEmpty(androidLuxDefault)) {
                        WLogger.w("WbCloudFaceVerifySdk", "cdn拉取的lux为空！use DEFAULT!");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的luxDefault=" + androidLuxDefault);
                        FaceVerifySdk.this.luxDefault = androidLuxDefault;
                    }
                    if (TextUtils.isEmpty(androidFaceAreaMax)) {
                        WLogger.w("WbCloudFaceVerifySdk", "cdn拉取的faceAreaMax为空！use DEFAULT!");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceAreaMax=" + androidFaceAreaMax);
                        FaceVerifySdk.this.faceAreaMax = androidFaceAreaMax;
                    }
                    if (TextUtils.isEmpty(androidFaceAreaMin)) {
                        WLogger.w("WbCloudFaceVerifySdk", "cdn拉取的faceAreaMin为空！use DEFAULT!");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceAreaMin=" + androidFaceAreaMin);
                        FaceVerifySdk.this.faceAreaMin = androidFaceAreaMin;
                    }
                    if (TextUtils.isEmpty(androidFaceYawMax)) {
                        WLogger.w("WbCloudFaceVerifySdk", "cdn拉取的faceYawMax为空！use DEFAULT!");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceYawMax=" + androidFaceYawMax);
                        FaceVerifySdk.this.faceYawMax = androidFaceYawMax;
                    }
                    if (TextUtils.isEmpty(androidFaceYawMin)) {
                        WLogger.w("WbCloudFaceVerifySdk", "cdn拉取的faceYawMin为空！use DEFAULT!");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceYawMin=" + androidFaceYawMin);
                        FaceVerifySdk.this.faceYawMin = androidFaceYawMin;
                    }
                    if (TextUtils.isEmpty(androidFacePitchMax)) {
                        WLogger.w("WbCloudFaceVerifySdk", "cdn拉取的facePitchMax为空！use DEFAULT!");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的facePitchMax=" + androidFacePitchMax);
                        FaceVerifySdk.this.facePitchMax = androidFacePitchMax;
                    }
                    if (TextUtils.isEmpty(androidFacePitchMin)) {
                        WLogger.w("WbCloudFaceVerifySdk", "cdn拉取的facePitchMin为空！use DEFAULT!");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的facePitchMin=" + androidFacePitchMin);
                        FaceVerifySdk.this.facePitchMin = androidFacePitchMin;
                    }
                    if (TextUtils.isEmpty(androidFaceRollMax)) {
                        WLogger.w("WbCloudFaceVerifySdk", "cdn拉取的faceRollMax为空！use DEFAULT!");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceRollMax=" + androidFaceRollMax);
                        FaceVerifySdk.this.faceRollMax = androidFaceRollMax;
                    }

                    if (TextUtils.isEmpty(androidFaceRollMin)) {
                        WLogger.w("WbCloudFaceVerifySdk", "cdn拉取的faceRollMin为空！use DEFAULT!");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的faceRollMin=" + androidFaceRollMin);
                        FaceVerifySdk.this.faceRollMin = androidFaceRollMin;
                    }
                    if (TextUtils.isEmpty(androidFacePointsVis)) {
                        WLogger.w("WbCloudFaceVerifySdk", "cdn拉取的facePointsVis为空！use DEFAULT!");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的facePointsVis=" + androidFacePointsVis);
                        FaceVerifySdk.this.facePointsVis = androidFacePointsVis;
                    }
                    if (TextUtils.isEmpty(androidFacePointsPercent)) {
                        WLogger.w("WbCloudFaceVerifySdk", "cdn拉取的facePointsPercent为空！use DEFAULT!");
                    } else {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的facePointsPercent=" + androidFacePointsPercent);
                        FaceVerifySdk.this.facePointsPercent = androidFacePointsPercent;
                    }


                    // A plain int, so a missing JSON field arrives as 0 and the test below treats
                    // 0 as absent.
                    int androidHighPixelThreshold = baseResponse.androidHighPixelThreshold;

                    if (androidHighPixelThreshold != 0) {
                        WLogger.d("WbCloudFaceVerifySdk", "cdn拉取到的androidHighPixelThreshold=" + androidHighPixelThreshold);
                        FaceVerifySdk.this.highPixelThreshold = baseResponse.androidHighPixelThreshold;
                    } else {
                        WLogger.w("WbCloudFaceVerifySdk", "cdn拉取的androidHighPixelThreshold为空！use DEFAULT!");
                    }
                    // The per-appId overrides run after the general fields, so they win. They
                    // compare against Param.getAppId(), which checkParams set before sending this
                    // request. Sets are visited in order, so a later matching set overwrites an
                    // earlier one field by field.
                    if (baseResponse.specialAppIdSet != null && baseResponse.specialAppIdSet.length != 0) {
                        WLogger.d("WbCloudFaceVerifySdk", "need special appId set!");
                        List<String> nowAppIdSet;
                        GetCdnGradeInfo.specialSet[] specialAppIdSet = baseResponse.specialAppIdSet;
                        for (int x = 0; x < specialAppIdSet.length; x++) {

                            nowAppIdSet = specialAppIdSet[x].appIdSet;
                            // A set without an appId list is skipped; it is not treated as
                            // matching every app.
                            if (nowAppIdSet == null || nowAppIdSet.size() <= 0) {
                                WLogger.e("WbCloudFaceVerifySdk", "no appId SET!");
                                continue;
                            }
                            for (int y = 0; y < nowAppIdSet.size(); y++) {
                                String nowAppId = nowAppIdSet.get(y);
                                // Empty entries never match, and an appId listed twice in one set
                                // just applies the same overrides again.
                                if (!TextUtils.isEmpty(nowAppId) && nowAppId.equals(Param.getAppId())) {
                                    WLogger.d("WbCloudFaceVerifySdk", "appId matched!");

                                    // 无感特殊配置
                                    if (!TextUtils.isEmpty(specialAppIdSet[x].outOfTime)) {
                                        FaceVerifySdk.this.outOfTime = specialAppIdSet[x].outOfTime;
                                        WLogger.d("WbCloudFaceVerifySdk", "update outOfTime：" + FaceVerifySdk.this.outOfTime);
                                    }
                                    if (!TextUtils.isEmpty(specialAppIdSet[x].turingTime)) {
                                        FaceVerifySdk.this.turingTime = specialAppIdSet[x].turingTime;
                                        WLogger.d("WbCloudFaceVerifySdk", "update turingTime：" + FaceVerifySdk.this.turingTime);
                                    }
                                    if (!TextUtils.isEmpty(specialAppIdSet[x].recordTime)) {
                                        FaceVerifySdk.this.recordTime = specialAppIdSet[x].recordTime;
                                        WLogger.d("WbCloudFaceVerifySdk", "update recordTime：" + FaceVerifySdk.this.recordTime);
                                    }
                                    if (!TextUtils.isEmpty(specialAppIdSet[x].authBackVisibleTime)) {
                                        FaceVerifySdk.this.authBackVisibleTime = specialAppIdSet[x].authBackVisibleTime;
                                        WLogger.d("WbCloudFaceVerifySdk", "update authBackVisibleTime：" + FaceVerifySdk.this.authBackVisibleTime);
                                    }
                                    if (!TextUtils.isEmpty(specialAppIdSet[x].verifyBackVisibleTime)) {
                                        FaceVerifySdk.this.verifyBackVisibleTime = specialAppIdSet[x].verifyBackVisibleTime;
                                        WLogger.d("WbCloudFaceVerifySdk", "update verifyBackVisibleTime：" + FaceVerifySdk.this.verifyBackVisibleTime);
                                    }
                                    if (!TextUtils.isEmpty(specialAppIdSet[x].authType)) {
                                        FaceVerifySdk.this.authType = specialAppIdSet[x].authType;
                                        WLogger.d("WbCloudFaceVerifySdk", "update authType：" + FaceVerifySdk.this.authType);
                                    }
                                    if (!TextUtils.isEmpty(specialAppIdSet[x].dialogType)) {
                                        FaceVerifySdk.this.dialogType = specialAppIdSet[x].dialogType;
                                        WLogger.d("WbCloudFaceVerifySdk", "update dialogType：" + FaceVerifySdk.this.dialogType);
                                    }

                                    if (!TextUtils.isEmpty(specialAppIdSet[x].isDetectCloseEye)) {
                                        FaceVerifySdk.this.closeEyeDefault = specialAppIdSet[x].isDetectCloseEye;
                                        WLogger.d("WbCloudFaceVerifySdk", "update isDetectCloseEye：" + closeEyeDefault);
                                    }
                                    if (!TextUtils.isEmpty(specialAppIdSet[x].androidFaceAreaMax)) {
                                        FaceVerifySdk.this.faceAreaMax = specialAppIdSet[x].androidFaceAreaMax;
                                        WLogger.d("WbCloudFaceVerifySdk", "update androidFaceAreaMax：" + faceAreaMax);
                                    }
                                    if (!TextUtils.isEmpty(specialAppIdSet[x].androidFaceAreaMin)) {
                                        FaceVerifySdk.this.faceAreaMin = specialAppIdSet[x].androidFaceAreaMin;
                                        WLogger.d("WbCloudFaceVerifySdk", "update androidFaceAreaMin：" + faceAreaMin);
                                    }
                                    if (!TextUtils.isEmpty(specialAppIdSet[x].androidFaceYawMax)) {
                                        FaceVerifySdk.this.faceYawMax = specialAppIdSet[x].androidFaceYawMax;
                                        WLogger.d("WbCloudFaceVerifySdk", "update androidFaceYawMax：" + faceYawMax);
                                    }
                                    if (!TextUtils.isEmpty(specialAppIdSet[x].androidFaceYawMin)) {
                                        FaceVerifySdk.this.faceYawMin = specialAppIdSet[x].androidFaceYawMin;
                                        WLogger.d("WbCloudFaceVerifySdk", "update androidFaceYawMin：" + faceYawMin);
                                    }
                                    if (!TextUtils.isEmpty(specialAppIdSet[x].androidFacePitchMax)) {
                                        FaceVerifySdk.this.facePitchMax = specialAppIdSet[x].androidFacePitchMax;
                                        WLogger.d("WbCloudFaceVerifySdk", "update androidFacePitchMax：" + facePitchMax);
                                    }
                                    if (!TextUtils.isEmpty(specialAppIdSet[x].androidFacePitchMin)) {
                                        FaceVerifySdk.this.facePitchMin = specialAppIdSet[x].androidFacePitchMin;
                                        WLogger.d("WbCloudFaceVerifySdk", "update androidFacePitchMin：" + facePitchMin);
                                    }
                                    if (!TextUtils.isEmpty(specialAppIdSet[x].androidFaceRollMax)) {
                                        FaceVerifySdk.this.faceRollMax = specialAppIdSet[x].androidFaceRollMax;
                                        WLogger.d("WbCloudFaceVerifySdk", "update androidFaceRollMax:" + faceRollMax);
                                    }
                                    if (!TextUtils.isEmpty(specialAppIdSet[x].androidFaceRollMin)) {
                                        FaceVerifySdk.this.faceRollMin = specialAppIdSet[x].androidFaceRollMin;
                                        WLogger.d("WbCloudFaceVerifySdk", "update androidFaceRollMin：" + faceRollMin);
                                    }


                                    // As in the general fields, 0 here means no override.
                                    if (specialAppIdSet[x].androidHighPixelThreshold != 0) {
                                        FaceVerifySdk.this.highPixelThreshold = specialAppIdSet[x].androidHighPixelThreshold;
                                        WLogger.d("WbCloudFaceVerifySdk", "update threshold：" + highPixelThreshold);
                                    }

                                }
                            }
                        }
                    }
                    // 系统版本不高于阈值的设备使用720p
                    boolean androidUseHighPixelNew = Boolean.valueOf(baseResponse.androidUseHighPixelNew);
                    // Boolean.valueOf accepts only the text true, ignoring case, so null or any
                    // other value means the 720p check is skipped and isUse720p becomes false.
                    boolean isNeed = false ;
                    if (androidUseHighPixelNew) {
                        WLogger.d("WbCloudFaceVerifySdk", "需要判断是否使用720P");

                        int androidVer = Build.VERSION.SDK_INT;
                        WLogger.d("WbCloudFaceVerifySdk", "本机androidVer =" + androidVer + ";阈值thresgold =" + highPixelThreshold);

                        // The condition holds only when SDK_INT is strictly greater than the
                        // threshold. With threshold 21, API 21 and lower use 720p, and API 22 and
                        // higher do not.
                        if (androidVer >= highPixelThreshold && androidVer != highPixelThreshold) {
                            isNeed = false;
                            WLogger.d("WbCloudFaceVerifySdk", "this devise dont use 720p");
                        } else {
                            WLogger.d("WbCloudFaceVerifySdk", "this devise use 720p");
                            isNeed = true ;
                        }
                    } else {
                        isNeed = false ;
                        WLogger.d("WbCloudFaceVerifySdk", "不需要使用720P");
                    }
                    // Written on every non-null response, so a later session can switch 720p off
                    // again.
                    FaceVerifySdk.this.isUse720p = isNeed;
                }
                // Runs after the overrides, so the CDN's isDetectCloseEye value, rather than the
                // built-in "1", becomes the fallback when the bundle has no isDetectCloseEyes key.
                readCloseEyeSetting(strings);
                WBSimpleAnalyticsService.trackCustomKVEvent(context, "faceservice_cdn_response", "onSuccess", buildConfigProps());
            }
        });
    }

    /**
     * Shared entry for both modes. Each step depends on the ones before it, and every outcome goes
     * to errorListener rather than back to the caller.
     */
    private void initSdk(Context context, Bundle extras, ErrorListener errorListener, boolean isPrecheckMode) {
        WLogger.d("WbCloudFaceVerifySdk", "initSdk");
        initCrashReport(context.getApplicationContext());
        // System.loadLibrary throws UnsatisfiedLinkError if either library is missing. That
        // happens before the listener is stored, so the caller gets an exception instead of an
        // onError.
        loadNativeLibs();
        this.isPrecheckMode = isPrecheckMode;
        this.errorListener = errorListener;
        // With null extras both flags keep whatever the previous session on this singleton left.
        if (extras != null) {
            isLogEnabled = extras.getBoolean("isEnableLog", false);
            useIpv6 = extras.getBoolean("isIpv6", false);
        }
        initTuring(context);
        // Must follow the flag reads, because setupLogging and createHttpClient both read
        // isLogEnabled.
        initLoggingAndHttp();
        // Runs before checkParams so the CDN request started there overwrites fresh defaults,
        // rather than having its results wiped by a later reset.
        resetConfigDefaults();
        checkParams(context.getApplicationContext(), extras);
    }

    /**
     * The description is always the same network-error text, whatever the code; the actual cause
     * goes into the reason.
     */
    private void reportLoginFailed(String errorCode, String errorMessage) {
        WLogger.w("WbCloudFaceVerifySdk", "LoginFailed!" + errorMessage);
        if (errorListener != null) {
            FaceErrorInfo faceErrorInfo = new FaceErrorInfo();
            faceErrorInfo.setDomain("WBFaceErrorDomainLoginServer");
            faceErrorInfo.setCode(errorCode);
            faceErrorInfo.setDesc("网络异常");
            faceErrorInfo.setReason(errorMessage);
            errorListener.onError(faceErrorInfo);
        }
    }

    /**
     * Domain WBFaceErrorDomainParams. Callers pass code 11000 for a missing or mismatched value
     * and 11001 for a rejected licence.
     */
    private void reportParamError(String errorCode, String errorDesc, String errorMessage) {
        if (errorListener != null) {
            FaceErrorInfo faceErrorInfo = new FaceErrorInfo();
            faceErrorInfo.setDomain("WBFaceErrorDomainParams");
            faceErrorInfo.setCode(errorCode);
            faceErrorInfo.setDesc(errorDesc);
            faceErrorInfo.setReason(errorMessage);
            errorListener.onError(faceErrorInfo);
        }
    }

    private void initLoggingAndHttp() {
        setupLogging();
        createHttpClient();
    }

    /**
     * Each initialization with logging on names a new local log file after the current millisecond
     * time.
     */
    private void setupLogging() {
        WLogger.setEnable(isLogEnabled, "cloud face");
        if (isLogEnabled) {
            WLogger.localLogFileName("WeCloudFaceLog_" + System.currentTimeMillis());
        }
    }


    /**
     * Builds a new q every call and replaces the field, so any base URL set on the old instance is
     * lost. When logging is on it passes o.d_2.BODY and sends each line given to the o.e_2
     * callback to WLogger under tag WeHttp; otherwise it passes o.d_2.NONE.
     */
    private q createHttpClient() {
        httpClient = new q();
        o.a_2 interceptorOf = new o.a_2()
                .a(isLogEnabled ? o.d_2.BODY : o.d_2.NONE).a(true).c(true)
                .a(new o.e_2() {
                    @Override
                    public void a(String s) {
                        WLogger.d("WeHttp", s);
                    }
                }).b(true);

        httpClient
                .a()
                .a(14L, 14L, 14L)
                .a(interceptorOf)
                .f();
        return httpClient;
    }

    /**
     * Not reset here: the display settings, videoUpload, videoCheck, isUse720p, the frames,
     * activeType, popupWarnSwitch and needLogReport. These keep their previous values until
     * rewritten.
     */
    private void resetConfigDefaults() {
        pageState = 0;
        loginAttemptCount = 0;
        inProgressCount = 0;
        sequenceCode = "";
        isVerifyActive = false;
        isAwaitingResult = false;
        isPermissionChecked = false;
        colorMode = "black";

        lightScore = "150";
        luxDefault = "150";
        faceAreaMin = "0.2";
        faceAreaMax = "0.5";

        faceYawMin = "-25";
        faceYawMax = "25";

        facePitchMin = "-25";
        facePitchMax = "25";

        faceRollMin = "-20";
        faceRollMax = "20";
        facePointsPercent = "0.5";
        facePointsVis = "0.5";
        highPixelThreshold = 21;

        outOfTime = "30000";
        turingTime = "5000";
        recordTime = "1000";
        authBackVisibleTime = "3000";
        verifyBackVisibleTime = "4000";
        encodeOutOfTime = "1000";

        dialogType = "2";
        authType = "1";
        closeEyeDefault = "1";
        needAuth = "0" ;
    }

    /**
     * A snapshot of the caller-facing switches, attached to login success and failure events.
     * Values are taken at the moment of the call, so they reflect any CDN change to videoUpload
     * made by then.
     */
    private Properties buildAnalyticsProps() {
        Properties properties = new Properties();
        properties.setProperty("isShowSuccessPage", String.valueOf(showSuccessPage));
        properties.setProperty("isShowFailPage", String.valueOf(showFailPage));
        properties.setProperty("colorMode", colorMode);
        properties.setProperty("isCheckVideo", String.valueOf(videoCheck));
        properties.setProperty("isUploadVideo", String.valueOf(videoUpload));
        properties.setProperty("isPlayVoice", String.valueOf(playVoice));
        properties.setProperty("isEnableCloseEyes", String.valueOf(isCloseEyeEnabled));
        properties.setProperty("isIpv6", String.valueOf(useIpv6));
        properties.setProperty("camSwitch", String.valueOf(cameraSwitch));
        properties.setProperty("blinkSafetyLevel", String.valueOf(blinkSafety));
        return properties;
    }
    /**
     * Reports the effective thresholds after the CDN merge. Properties rejects null values, but
     * every field here only ever takes non-empty CDN text or a literal default, so none is null.
     */
    private Properties buildConfigProps() {
        Properties properties = new Properties();

        properties.setProperty("lightDiffScore", lightScore);
        properties.setProperty("luxDefault", luxDefault);
        properties.setProperty("lightFaceAreaMin ", faceAreaMin);
        properties.setProperty("lightFaceAreaMax", faceAreaMax);
        properties.setProperty("lightFaceYawMin", faceYawMin);
        properties.setProperty("lightFaceYawMax", faceYawMax);
        properties.setProperty("lightFacePitchMin", facePitchMin);
        properties.setProperty("lightFacePitchMax", facePitchMax);
        properties.setProperty("lightFaceRollMin", faceRollMin);
        properties.setProperty("lightFaceRollMax", faceRollMax);
        properties.setProperty("lightPointsPercent", facePointsPercent);
        properties.setProperty("lightPointsVis", facePointsVis);


        properties.setProperty("outoftime", outOfTime);
        properties.setProperty("turingTime", turingTime);
        properties.setProperty("recordTime", recordTime);
        properties.setProperty("authBackVisibleTime", authBackVisibleTime);
        properties.setProperty("verifyBackVisibleTime", verifyBackVisibleTime);
        properties.setProperty("encodeOutOfTime", encodeOutOfTime);

        properties.setProperty("dialogType", dialogType);
        properties.setProperty("authType", authType);
        properties.setProperty("thresgold", String.valueOf(highPixelThreshold));
        return properties;
    }

    /**
     * Creates the instance on the first call. The second null check, made inside the lock, keeps
     * two threads that both saw null from creating two instances.
     */
    public static FaceVerifySdk getInstance() {
        if (sharedInstance == null) {
            synchronized (FaceVerifySdk.class) {
                if (sharedInstance == null) {
                    sharedInstance = new FaceVerifySdk();
                }
            }
        }
        return sharedInstance;
    }

    private static void loadNativeLibs() {
        Log.d("WbCloudFaceVerifySdk", "load yt face so");
        System.loadLibrary("YTCommonLiveness");
        System.loadLibrary("YTLiveness");
    }

    /**
     * Uses the application context, so the context passed on outlives the calling Activity.
     */
    private void initTuring(Context context) {
        TuringFaceDefender.init(context.getApplicationContext());
    }

    /**
     * Checks InputData in a fixed order and stops at the first failure: appId and agreementNo,
     * then, after analytics and the CDN fetch have started, userId, app version, licence and
     * faceId. A null bundle reports 11000, but a bundle without inputData returns silently with no
     * report at all.
     */
    private void checkParams(Context appContext, Bundle params) {
        WLogger.d("WbCloudFaceVerifySdk", "checkParams");
        if (params != null) {
            WLogger.d("WbCloudFaceVerifySdk", "start read setting");
            // getSerializable returns null for a missing key, which is handled next, and a value
            // of another type makes this cast throw ClassCastException.
            inputData = (InputData) params.getSerializable("inputData");

            if (inputData == null) {
                return;
            }

            WLogger.d("WbCloudFaceVerifySdk", "start read param");
            boolean allValid = true;

            String faceId = null;
            String errDesc = null;
            String errInfo = null;
            if (!TextUtils.isEmpty(inputData.openApiAppId)) {
                // Set before fetchGradeConfig, so the per-appId overrides in the CDN reply can
                // match against it.
                Param.setAppId(inputData.openApiAppId);
                WLogger.d("WbCloudFaceVerifySdk", "Param.setAppId");
            } else {
                allValid = false;
                WLogger.e("WbCloudFaceVerifySdk", "openApiAppId is null!");
                WBSimpleAnalyticsService.trackCustomKVEvent(appContext, "faceservice_params_invalid", "openApiAppId", null);
                faceId = "11000";
                errDesc = "传入参数为空";
                errInfo = "传入openApiAppId为空";
            }

            if (allValid) {
                if (!TextUtils.isEmpty(inputData.agreementNo)) {
                    Param.setOrderNo(inputData.agreementNo);
                    WLogger.d("WbCloudFaceVerifySdk", " Param.setOrderNo");
                } else {
                    allValid = false;
                    WLogger.e("WbCloudFaceVerifySdk", "agreementNo is null!");
                    WBSimpleAnalyticsService.trackCustomKVEvent(appContext, "faceservice_params_invalid", "agreementNo", null);
                    faceId = "11000";
                    errDesc = "传入参数为空";
                    errInfo = "传入agreementNo为空";
                }
            }


            // Reached only when appId and agreementNo are both present. Analytics and the CDN
            // fetch therefore start before the remaining checks and still run if one of those
            // checks fails.
            if(allValid){

                String reportUrl = isTestEnv ? "https://wa-test.example/rcrm-codcs/mob-data-collect" : "https://tracev6.example/rcrm-codcs/mob-data-collect" ;
                // The analytics and crash user id is appId followed directly by orderNo: appId A1
                // and order 77 give A177.
                String uploadLogNo = Param.getAppId() + Param.getOrderNo();
                CrashReport.setUserId(uploadLogNo);
                WBSimpleStartParam startParam = new WBSimpleStartParam.Builder("YOUR_WA_APP_ID", uploadLogNo, reportUrl)
                        .setSubAppId(Param.getAppId())
                        .setUnionId(inputData.openApiUserId)
                        .setAppVersion("v4.2.0")
                        .setEnableWAService(true)
                        .setLogEnable(isLogEnabled).build();
                WBSimpleAnalyticsService.startStatService(appContext, startParam);
                WBSimpleAnalyticsService.trackCustomKVEvent(appContext, "faceservice_sdk_init", null, null);

                fetchGradeConfig(appContext, params) ;
            }else{
                reportParamError(faceId, errDesc, errInfo);
                return;
            }

            // Unlike the checks around it, this one is not guarded by allValid, but it can only be
            // reached while allValid is still true.
            if (inputData.openApiUserId != null && inputData.openApiUserId.length() != 0) {
                Param.setUserId(inputData.openApiUserId);
                WLogger.d("WbCloudFaceVerifySdk", "Param.setUserId");
            } else {
                allValid = false;
                WLogger.e("WbCloudFaceVerifySdk", "openApiUserId is null!");
                WBSimpleAnalyticsService.trackCustomKVEvent(appContext, "faceservice_params_invalid", "openApiUserId", null);
                faceId = "11000";
                errDesc = "传入参数为空";
                errInfo = "传入openApiUserId为空";
            }

            if (allValid) {
                if (!TextUtils.isEmpty(inputData.openApiAppVersion)) {
                    Param.setVersion(inputData.openApiAppVersion);
                    WLogger.d("WbCloudFaceVerifySdk", " Param.setVersion");
                } else {
                    allValid = false;
                    WLogger.e("WbCloudFaceVerifySdk", "openApiAppVersion is null!");
                    WBSimpleAnalyticsService.trackCustomKVEvent(appContext, "faceservice_params_invalid", "openApiAppVersion", null);
                    faceId = "11000";
                    errDesc = "传入参数为空";
                    errInfo = "传入openApiAppVersion为空";
                }
            }

            if (allValid) {
                if (!TextUtils.isEmpty(inputData.keyLicence)) {
                    // Only a result of 0 is treated as valid. Any other number is reported with
                    // code 11001 and the number in the reason, for example keyValid 3 gives reason
                    // text ending in (3).
                    int keyValid = YTCommonInterface.a(inputData.keyLicence, "");
                    if (keyValid == 0) {
                        allValid = true;
                        WLogger.d("WbCloudFaceVerifySdk", " Param valid keyLicence");
                    } else {
                        allValid = false;
                        WLogger.e("WbCloudFaceVerifySdk", "keyLicence is not valid!keyValid=" + keyValid);
                        WBSimpleAnalyticsService.trackCustomKVEvent(appContext, "faceservice_keylicence_invalid", "keyValid=" + keyValid, null);
                        faceId = "11001";
                        errDesc = "传入keyLicence不可用";
                        errInfo = "传入keyLicence不可用(" + keyValid + ")";
                    }
                } else {
                    allValid = false;
                    WLogger.e("WbCloudFaceVerifySdk", "keyLicence is null!");
                    WBSimpleAnalyticsService.trackCustomKVEvent(appContext, "faceservice_params_invalid", "keyLicence", null);
                    faceId = "11000";
                    errDesc = "传入参数为空";
                    errInfo = "传入keyLicence为空";
                }
            }


            if (allValid) {
                // Only runs once every earlier check has passed, so a session that fails
                // validation keeps the display settings of the previous one.
                readSdkConfig(params);

                compareType = params.getString("compareType", "idCard");

                if(compareType.equals("none")){
                    WLogger.d("WbCloudFaceVerifySdk", "NONE");
                    Param.setCompareMode("gradelive");
                }else{
                    Param.setCompareMode("grade");
                }

                faceId = inputData.faceId;
                WLogger.d("WbCloudFaceVerifySdk", "Param.setFaceId");
                Param.setFaceId(faceId);

                // Runs before faceId is checked, so an empty faceId still selects the first host.
                configBaseUrl(faceId);

                if (!TextUtils.isEmpty(faceId)) {

                    // The third character is read as the mode digit: faceId wb1… gives 1, allowed
                    // only in precheck mode, and wb0… gives 0 for normal mode; any other digit is
                    // rejected. A faceId shorter than three characters throws
                    // StringIndexOutOfBoundsException, and a non-digit throws
                    // NumberFormatException; neither is caught here.
                    int label = Integer.valueOf(faceId.substring(2, 3));
                    WLogger.d("WbCloudFaceVerifySdk", "label=" + label);

                    if ((label == 1 && isPrecheckMode) || (label == 0 && !isPrecheckMode)) {
                        initDeviceInfo(appContext);
                        startLogin(appContext);

                    } else {
                        allValid = false;
                        WLogger.e("WbCloudFaceVerifySdk", "faceId is not matched!");
                        WBSimpleAnalyticsService.trackCustomKVEvent(appContext, "faceservice_params_invalid", "faceId", null);
                        faceId = "11000";
                        errDesc = "传入参数有误";
                        errInfo = "faceId不匹配";
                    }
                } else {
                    // Normal mode with compare type none, or with simple mode on, may log in
                    // without a faceId; precheck mode never can. The early return skips the error
                    // report below.
                    if (!isPrecheckMode) {
                        if (compareType.equals("none") || simpleMode) {
                            initDeviceInfo(appContext);
                            startLogin(appContext);
                            return;
                        }
                    }
                    allValid = false;
                    WLogger.e("WbCloudFaceVerifySdk", "faceId is null!");
                    WBSimpleAnalyticsService.trackCustomKVEvent(appContext, "faceservice_params_invalid", "faceId", null);
                    faceId = "11000";
                    errDesc = "传入参数为空";
                    errInfo = "传入faceId为空";
                }
            }

            // By this point only the first failing check's code and texts are held, because every
            // later check was skipped.
            if (!allValid) {
                reportParamError(faceId, errDesc, errInfo);
            }
        } else {
            WLogger.e("WbCloudFaceVerifySdk", "InputData is null!");
            WBSimpleAnalyticsService.trackCustomKVEvent(appContext, "faceservice_params_invalid", "InputData", null);
            reportParamError("11000", "传入参数为空", "传入InputData对象为空");
        }
    }

    /**
     * Called once per CDN outcome. The bundle key overrides the CDN-derived default, and Param
     * receives "1" or "0".
     */
    private void readCloseEyeSetting(Bundle bundle) {
        WLogger.d("WbCloudFaceVerifySdk", "setCloseEyeValue");
        boolean defaultValue = closeEyeDefault.equals("1");
        isCloseEyeEnabled = bundle.getBoolean("isDetectCloseEyes", defaultValue);
        WLogger.d("WbCloudFaceVerifySdk", "defV=" + defaultValue + ",isEnableClose=" + isCloseEyeEnabled);
        Param.appendBlinkInfo(isCloseEyeEnabled ? "1" : "0");
    }

    /**
     * Builds the device string in fixed key order. API 30 on model "AB 1" gives
     * di=<imei>;dt=Android;dv=30;dm=AB 1;st=<storage>;wv=v4.2.0;tsv=<version>, with spaces in the
     * model kept.
     */
    private void initDeviceInfo(Context context) {
        String imei = DeviceUtils.getImei(context);
        Param.setImei(imei);
        String androidApi = String.valueOf(Build.VERSION.SDK_INT);
        String deviceModel = Build.MODEL;
        WLogger.d("WbCloudFaceVerifySdk", "deviceModel=" + deviceModel);
        Param.setDeviceInfo("di=" + imei + ";dt=Android" + ";dv=" + androidApi + ";dm=" + deviceModel +
                ";st=" + DeviceUtils.getStorageInfo(context) + ";wv=" + "v4.2.0"
                        + ";tsv=" + TuringFaceDefender.getSDKVersion());
        WLogger.d("WbCloudFaceVerifySdk", "deviceInfo:" + Param.getDeviceInfo());
    }

    /**
     * Picks the first host for an empty faceId or one not starting with wb. A wb faceId goes to
     * the ipv6 or ipv4 host depending on useIpv6, so the isIpv6 extra only affects wb sessions at
     * this step.
     */
    private void configBaseUrl(String faceId) {
        WLogger.d("WbCloudFaceVerifySdk", "configBaseUrl");
        String baseUrl = null;
        if (TextUtils.isEmpty(faceId) || !faceId.startsWith("wb")) {
            isTencentBaseUrl = true;
            if ("pro".equals("pro")) {
                baseUrl = "https://kyc-api.example/";
            } else if ("pro".equals("sit")) {
                baseUrl = "https://kyc-api-test.example/";
            }
        } else {
            isTencentBaseUrl = false;
            if (useIpv6) {
                if ("pro".equals("pro")) {
                    baseUrl = "https://idav6.example/";
                } else if ("pro".equals("sit")) {
                    baseUrl = "https://idav6-test.example/";
                }
            } else {
                if ("pro".equals("pro")) {
                    baseUrl = "https://ida.example/";
                } else if ("pro".equals("sit")) {
                    baseUrl = "https://ida-test.example/";
                }
            }
        }
        WLogger.d("WbCloudFaceVerifySdk", "baseUrl=" + baseUrl);
        // The login path from buildLoginUrl has no host, so it depends on the base URL passed
        // here.
        httpClient.a().a(baseUrl);
    }

    /**
     * Returns null after reporting 11000 when the nonce or sign is missing, and startLogin then
     * stops quietly. Otherwise it returns, for example,
     * api/idap/v2/ssoLoginEn?app_id=A1&version=2&nonce=N&user_id=U&sign=S, with the values joined
     * unchanged.
     */
    private String buildLoginUrl(Context context) {
        WLogger.d("WbCloudFaceVerifySdk", "initLoginRequest");
        String userId = Param.getUserId();
        String gradeSign = "";
        String nonce = "";

        if (inputData.openApiNonce != null && inputData.openApiNonce.length() != 0) {
            nonce = inputData.openApiNonce;
            WLogger.d("WbCloudFaceVerifySdk", "nonce ok");
        } else {
            WLogger.e("WbCloudFaceVerifySdk", "openApiNonce is null!");
            WBSimpleAnalyticsService.trackCustomKVEvent(context, "faceservice_params_invalid", "openApiNonce", null);
            reportParamError("11000", "传入参数为空", "传入openApiNonce为空");
            return null;
        }

        if (inputData.openApiSign != null && inputData.openApiSign.length() != 0) {
            gradeSign = inputData.openApiSign;
            WLogger.d("WbCloudFaceVerifySdk", "sign ok");
        } else {
            WLogger.e("WbCloudFaceVerifySdk", "openApiSign is null!");
            WBSimpleAnalyticsService.trackCustomKVEvent(context, "faceservice_params_invalid", "openApiSign", null);
            reportParamError("11000", "传入参数为空", "传入openApiSign为空");
            return null;
        }
        WLogger.d("WbCloudFaceVerifySdk", "return url");
        return "api/idap/v2/ssoLoginEn?" + "app_id=" + Param.getAppId() + "&version=" + Param.getVersion() + "&nonce=" + nonce + "&user_id=" + userId + "&sign=" + gradeSign;
    }

    /**
     * Each call, including every host-fallback retry, rebuilds the URL and draws a new random key,
     * so every attempt has its own key pair.
     */
    private void startLogin(final Context context) {
        WLogger.d("WbCloudFaceVerifySdk", "validateAppPermission");
        isPermissionChecked = true;
        String urlPath = buildLoginUrl(context);
        if (TextUtils.isEmpty(urlPath)) {
            return;
        }

        // generateKey is called a second time only when the first result is empty; nothing checks
        // the second result.
        String aesKey = RandomKeyGenerator.generateKey();
        final String enAESKey = TextUtils.isEmpty(aesKey) ? RandomKeyGenerator.generateKey() : aesKey;

        String enKey = null;
        try {
            // If encryption throws, enKey stays null and the request is still sent with that null.
            // The analytics call in the catch passes a null context.
            enKey = DeviceUtils.encryptAesKey(enAESKey.getBytes("utf8"));
            WLogger.d("WbCloudFaceVerifySdk", "get enAESKey:" + enKey);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            WLogger.e("WbCloudFaceVerifySdk", "enAESKey failed:" + e.getLocalizedMessage());
            WBSimpleAnalyticsService.trackCustomKVEvent(null, "faceservice_encry_enkey_fail", "login enAESKey FAILED:" + e.getMessage(), null);
        }

        final String encrypKey = enKey;


        WLogger.d("WbCloudFaceVerifySdk", "start login request");
        WBSimpleAnalyticsService.trackCustomKVEvent(context, "faceservice_login_start", null, null);
        // enAESKey is captured by the callback because the reply is decrypted with the plain key;
        // encrypKey is kept only for the failure report.
        LoginRequest.requestExec(httpClient, urlPath, enAESKey, encrypKey, new r.a_2<LoginRequest.LoginResponse>() {
            @Override
            public void a() {
            }

            @Override
            public void a(r call) {
            }

            // Host fallback: the first host leads to the ipv6 host with useIpv6 set true, then to
            // the ipv4 host with useIpv6 cleared, then to error 21100. A session that starts on
            // the ipv6 host gets two attempts, and one that starts on the ipv4 host gets one.
            @Override
            public void a(r call, r.b_2 errorType, int code, String msg, IOException e) {
                WLogger.e("WbCloudFaceVerifySdk", "LoginRequest failed! type=" + errorType + ",code=" + code + ",msg=" + msg);
                WBSimpleAnalyticsService.trackCustomKVEvent(context, "faceservice_login_network_fail", code + "+" + msg, buildAnalyticsProps());
                // 请求失败，切换网络
                if (isTencentBaseUrl) {
                    WLogger.w("WbCloudFaceVerifySdk", "try again using idav6.example");
                    // The flags change before the retry, so the next failure takes the next branch
                    // instead of repeating this one.
                    isTencentBaseUrl = false;
                    useIpv6 = true;
                    String baseUrl = null;
                    if ("pro".equals("pro")) {
                        baseUrl = "https://idav6.example/";
                    } else if ("pro".equals("sit")) {
                        baseUrl = "https://idav6-test.example/";
                    }
                    WLogger.w("WbCloudFaceVerifySdk", "update baseurl=" + baseUrl);
                    httpClient.a().a(baseUrl);
                    startLogin(context);
                } else {
                    if (useIpv6) {
                        WLogger.w("WbCloudFaceVerifySdk", "try again using ida.example");
                        useIpv6 = false;
                        String baseUrl = null;
                        if ("pro".equals("pro")) {
                            baseUrl = "https://ida.example/";
                        } else if ("pro".equals("sit")) {
                            baseUrl = "https://ida-test.example/";
                        }
                        WLogger.w("WbCloudFaceVerifySdk", "update baseurl=" + baseUrl);
                        httpClient.a().a(baseUrl);
                        startLogin(context);
                    } else {
                        if (errorListener != null) {
                            FaceErrorInfo faceErrorInfo = new FaceErrorInfo();
                            faceErrorInfo.setDomain("WBFaceErrorDomainLoginNetwork");
                            faceErrorInfo.setCode("21100");
                            faceErrorInfo.setDesc("网络异常");
                            faceErrorInfo.setReason("登陆时网络异常，onFail! code=" + code + "; msg=" + msg);
                            errorListener.onError(faceErrorInfo);
                        }
                    }
                }
            }

            @Override
            public void a(r call, LoginRequest.LoginResponse baseResponse) {
                WLogger.d("WbCloudFaceVerifySdk", "login onSuccess");
                if (baseResponse != null) {
                    // An empty encrypted payload fails as 21200 with the server's plain code, msg
                    // and debugMsg in the reason.
                    if (TextUtils.isEmpty(baseResponse.enMsg)) {
                        WLogger.w("WbCloudFaceVerifySdk", "enMsg is null!" + baseResponse.code + "," + baseResponse.msg + "," + baseResponse.debugMsg);
                        WBSimpleAnalyticsService.trackCustomKVEvent(context, "faceservice_login_fail", "enMsg is null!" + baseResponse.code + "," + baseResponse.msg + "," + baseResponse.debugMsg, buildAnalyticsProps());
                        reportLoginFailed("21200", "enMsg is null!" + baseResponse.code + "," + baseResponse.msg + "," + baseResponse.debugMsg);
                        return;
                    }

                    LoginResult loginResult;
                    String enVal = baseResponse.enMsg;
                    WLogger.d("WbCloudFaceVerifySdk", "start decry response");
                    try {
                        // A decryption failure is the only login error reported as 11002, and
                        // encrypKey is attached to the analytics event when it exists.
                        loginResult = ResponseDecryptor.getInstance().decrypt(enVal, LoginResult.class, enAESKey);
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        WLogger.e("WbCloudFaceVerifySdk", "decry LoginResult failed!" + e.getMessage());
                        Properties properties = new Properties();
                        if (encrypKey != null) {
                            properties.setProperty("enKey", encrypKey);
                        }
                        WBSimpleAnalyticsService.trackCustomKVEvent(context, "faceservice_data_serialize_decry_fail", "decry LoginResult failed!" + e.getLocalizedMessage(), properties);
                        WBSimpleAnalyticsService.trackCustomKVEvent(context, "faceservice_login_fail", "decry LoginResult failed!" + e.getLocalizedMessage(), buildAnalyticsProps());
                        reportLoginFailed("11002", "decry LoginResult failed!" + e.getMessage());
                        return;
                    }

                    if (loginResult == null) {
                        WLogger.w("WbCloudFaceVerifySdk", "loginResult is null!");
                        reportLoginFailed("21200", "loginResult is null!");
                        return;
                    }

                    // A null or empty code fails as 21200. Any code other than "0" passes the
                    // server's own code and message through to the listener.
                    if (!TextUtils.isEmpty(loginResult.code)) {
                        if (loginResult.code.equals("0")) {

                            protocolCorpName = loginResult.protocolCorpName  ;
                            WLogger.d("WbCloudFaceVerifySdk", "protocolCorpName=" + protocolCorpName);

                            authProtocolVersion = loginResult.authProtocolVersion  ;
                            WLogger.d("WbCloudFaceVerifySdk", "protocolNo=" + authProtocolVersion);

                            testMsg = loginResult.testMsg ;
                            WLogger.d("WbCloudFaceVerifySdk", "testMsg=" + testMsg);

                            // needLogReport and needAuth fall back only on null, so an empty
                            // string is stored as is and, not being "1", acts like "0" in
                            // startVerify. popupWarnSwitch falls back on empty as well.
                            if(loginResult.needLogReport !=null){
                                needLogReport = loginResult.needLogReport ;
                                WLogger.d("WbCloudFaceVerifySdk", "needLogReport=" + needLogReport);
                            }else{
                                needLogReport = "0" ;
                            }
                            if(loginResult.needAuth !=null){
                                needAuth = loginResult.needAuth ;
                                WLogger.d("WbCloudFaceVerifySdk", "needAuth=" + needAuth);
                            }else{
                                needAuth = "0" ;
                            }

                            if(!TextUtils.isEmpty(loginResult.popupWarnSwitch)){
                                popupWarnSwitch = loginResult.popupWarnSwitch ;

                            }else{
                                popupWarnSwitch = "0" ;
                            }

                            if (loginResult.activeType != null) {
                                WLogger.i("WbCloudFaceVerifySdk", "loginRequest activeType =" + loginResult.activeType);
                                activeType = loginResult.activeType;
                            } else {
                                activeType = null;
                            }

                            // gradeCompareType, optimalGradeType, colorData when needed, and
                            // csrfToken are mandatory in that order. Fields copied above stay
                            // stored even when one of these fails.
                            if (loginResult.gradeCompareType != null) {
                                Param.setGradeCompareType(loginResult.gradeCompareType);
                                WBSimpleAnalyticsConfig.setFieldValue("field_y_0", loginResult.gradeCompareType);
                            } else {
                                WLogger.w("WbCloudFaceVerifySdk", "gradeCompareType is null!");
                                WBSimpleAnalyticsService.trackCustomKVEvent(context, "faceservice_login_fail", "gradeCompareType is null!", buildAnalyticsProps());
                                reportLoginFailed("21200", "gradeCompareType is null!");
                                return;
                            }

                            if (loginResult.optimalGradeType != null) {
                                optimalGradeType = loginResult.optimalGradeType;
                                WLogger.d("WbCloudFaceVerifySdk", "liveSequences =" + optimalGradeType);
                            } else {
                                WLogger.w("WbCloudFaceVerifySdk",
                                        "optimalGradeType is null!");
                                WBSimpleAnalyticsService.trackCustomKVEvent(context,
                                        "faceservice_login_fail", "optimalGradeType is null!", buildAnalyticsProps());
                                reportLoginFailed("21200", "optimalGradeType is null!");
                                return;
                            }
                            // Any optimalGradeType containing the character 3 also needs non-empty
                            // colorData, which overwrites whatever setColorData stored earlier.
                            if (optimalGradeType.contains("3")) {
                                colorData = loginResult.colorData;
                                if (TextUtils.isEmpty(colorData)) {
                                    WLogger.w("WbCloudFaceVerifySdk", "colorData is null!");
                                    WBSimpleAnalyticsService.trackCustomKVEvent(context, "faceservice_login_fail", "colorData is null!", buildAnalyticsProps());
                                    reportLoginFailed("21200", "colorData is null!");
                                    return;
                                }
                            }
                            // csrfToken is checked last, and only its presence leads to
                            // onLoginSuccess.
                            if (loginResult.csrfToken != null) {
                                Param.setCsrfToken(loginResult.csrfToken);
                                WLogger.d("WbCloudFaceVerifySdk", "isLoginOk true");
                                onLoginSuccess(context);
                            } else {
                                WLogger.w("WbCloudFaceVerifySdk", "csrfToken is null!");
                                WBSimpleAnalyticsService.trackCustomKVEvent(context, "faceservice_login_fail", "csrfToken is null!", buildAnalyticsProps());
                                reportLoginFailed("21200", "csrfToken is null!");
                            }
                        } else {
                            WLogger.w("WbCloudFaceVerifySdk", "code:" + loginResult.code + "; Msg: " + loginResult.msg);
                            WBSimpleAnalyticsService.trackCustomKVEvent(context, "faceservice_login_fail", loginResult.code + "+" + loginResult.msg, buildAnalyticsProps());
                            reportLoginFailed(loginResult.code, loginResult.msg);
                        }
                    } else {
                        WLogger.w("WbCloudFaceVerifySdk", "code is null!");
                        WBSimpleAnalyticsService.trackCustomKVEvent(context, "faceservice_login_fail", "code is null!", buildAnalyticsProps());
                        reportLoginFailed("21200", "code is null!");
                    }
                } else {
                    WLogger.w("WbCloudFaceVerifySdk", "baseResponse is null!");
                    WBSimpleAnalyticsService.trackCustomKVEvent(context, "faceservice_login_fail", "baseResponse is null!", buildAnalyticsProps());
                    reportLoginFailed("21200", "baseResponse is null!");
                }
            }
        });
    }

    /**
     * Copies the caller's display and recording settings from the same bundle that carried
     * inputData. Missing keys take the defaults shown, and caller texts are cut to fixed lengths.
     */
    private void readSdkConfig(Bundle bundle) {
        WLogger.d("WbCloudFaceVerifySdk", "readSdkConfig");
        //实名认证成功失败页面是否显示
        showSuccessPage = bundle.getBoolean("showSuccessPage", false);
        showFailPage = bundle.getBoolean("showFailPage", false);
        colorMode = bundle.getString("colorMode", "black");

        videoCheck = bundle.getBoolean("videoCheck", false);
        // Defaults to true, then the API level and device-model checks below may force it false.
        videoUpload = bundle.getBoolean("videoUpload", true);

        if (Build.VERSION.SDK_INT < 18) {
            WLogger.w("WbCloudFaceVerifySdk", "not support recording!");
            videoUpload = false;
        }

        String s = Build.MODEL;
        // Compared with the model string exactly as reported, spaces and case included.
        if (s.equals("ZUK Z2131") || s.equals("Lenovo X3c70")) {
            videoUpload = false;
        }

        playVoice = bundle.getBoolean("playVoice", true);
        ytModelLocation = bundle.getString("ytModelLoc");
        cameraSwitch = bundle.getBoolean("cameraSwitch", false);
        blinkSafety = bundle.getInt("blinkSafety", 1);
        uiType = bundle.getInt("uiType", 0);
        customerTipsInLive = bundle.getString("customerTipsInLive");
        customerTipsInUpload = bundle.getString("customerTipsInUpload");
        customerLongTip = bundle.getString("customerLongTip");
        // Lengths count UTF-16 chars, so a 20-character tip keeps its first 17. A null or empty
        // value is left unchanged.
        if (!TextUtils.isEmpty(customerTipsInLive)) {
            customerTipsInLive = customerTipsInLive.length() > 17 ? customerTipsInLive.substring(0, 17) : customerTipsInLive;
        }
        if (!TextUtils.isEmpty(customerTipsInUpload)) {
            customerTipsInUpload = customerTipsInUpload.length() > 17 ? customerTipsInUpload.substring(0, 17) : customerTipsInUpload;
        }
        if (!TextUtils.isEmpty(customerLongTip)) {
            customerLongTip = customerLongTip.length() > 70 ? customerLongTip.substring(0, 70) : customerLongTip;
        }

        dialogTitle = bundle.getString("dialogTitle");
        dialogText = bundle.getString("dialogText");
        dialogYesText = bundle.getString("dialogYes");
        dialogNoText = bundle.getString("dialogNo");

        if (!TextUtils.isEmpty(dialogTitle)) {
            dialogTitle = dialogTitle.length() > 8 ? dialogTitle.substring(0, 8) : dialogTitle;
        }
        if (!TextUtils.isEmpty(dialogText)) {
            dialogText = dialogText.length() > 15 ? dialogText.substring(0, 15) : dialogText;
        }
        if (!TextUtils.isEmpty(dialogYesText)) {
            dialogYesText = dialogYesText.length() > 5 ? dialogYesText.substring(0, 5) : dialogYesText;
        }
        if (!TextUtils.isEmpty(dialogNoText)) {
            dialogNoText = dialogNoText.length() > 5 ? dialogNoText.substring(0, 5) : dialogNoText;
        }


        WLogger.d("WbCloudFaceVerifySdk", "checkParams check isUploadVideo");
        // Checking video only makes sense with an upload, so videoCheck follows videoUpload. A
        // later CDN record-list match clears only videoUpload.
        if (!videoUpload) {
            videoCheck = false;
        }
        simpleMode = bundle.getBoolean("isSimpleMode", false);

        WLogger.d("WbCloudFaceVerifySdk", "isSimpleMode=" + simpleMode);

        returnVideo = bundle.getBoolean("returnVideo", false);
        userPublicKey = bundle.getString("userPublicKey");
        userAesIv = bundle.getString("userAESIv");
        WLogger.d("WbCloudFaceVerifySdk", "finish read setting");
    }

    /**
     * Registers crash reporting with a callback that gathers version entries from the app's
     * manifest metadata at crash time, so each report carries them.
     */
    private static void initCrashReport(Context context) {
        final Context appContext = context.getApplicationContext();
        CrashReport.setSdkExtraData(appContext, "YOUR_BUGLY_APP_ID", "v4.2.0");
        CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(appContext);
        userStrategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                Map<String, String> map = new HashMap<>();
                try {
                    final PackageManager packageManager = appContext.getPackageManager();
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(appContext.getPackageName(),
                            PackageManager.GET_META_DATA);

                    Bundle bundle = appInfo.metaData;

                    if (bundle != null) {
                        Set<String> keys = bundle.keySet();

                        for (String key: keys) {
                            if (key != null && key.startsWith("wb_version_")) {
                                map.put(key, bundle.getString(key));
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }

                return map;
            }
        });
        userStrategy.setAppChannel("pro");
        userStrategy.setAppPackageName(context.getApplicationContext().getPackageName());
        userStrategy.setAppVersion("v4.2.0");
        CrashReport.putUserData(appContext, "webank", "pro");
        CrashReport.initCrashReport(appContext, "YOUR_BUGLY_APP_ID", false, userStrategy);
    }

    public boolean isSkipLiveness() {
        return skipLiveness;
    }

    public boolean isSimpleMode() {
        return simpleMode;
    }


    public String getDialogType() {
        return dialogType;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public String getAuthType() {
        return authType;
    }

    public String getPopupWarnSwitch() {
        return popupWarnSwitch;
    }

    public String getLightScore() {
        return lightScore;
    }

    public String getLuxDefault() {

        return luxDefault;
    }

    public boolean isShowSuccessPage() {
        return showSuccessPage;
    }

    public boolean isShowFailPage() {
        return showFailPage;
    }

    public boolean isVideoUpload() {
        return videoUpload;
    }

    public boolean isVideoCheck() {
        return videoCheck;
    }

    public String getYtModelLocation() {
        return ytModelLocation;
    }
    public String getProtocolCorpName() {
        return protocolCorpName;
    }

    public String getAuthProtocolVersion() {
        return authProtocolVersion;
    }
    /**
     * Returns an empty string when login gave no testMsg; otherwise it returns the fixed literals
     * joined together with testMsg appended.
     */
    public String getWebFaceParam() {
        if(TextUtils.isEmpty(testMsg)){
            return "";
        }
        return "android" + "ios" + "app" + "Id" + "h5" + "faceId" + testMsg ;
    }

    public boolean isVerifyActive() {
        return isVerifyActive;
    }

    public boolean isUse720p() {
        return isUse720p;
    }

    public String getFaceAreaMin() {
        return faceAreaMin;
    }

    public String getFaceAreaMax() {
        return faceAreaMax;
    }

    public String getFaceYawMin() {
        return faceYawMin;
    }

    public String getFaceYawMax() {
        return faceYawMax;
    }

    public String getFacePitchMin() {
        return facePitchMin;
    }

    public String getFacePitchMax() {
        return facePitchMax;
    }

    public String getFaceRollMin() {
        return faceRollMin;
    }

    public String getFaceRollMax() {
        return faceRollMax;
    }

    /**
     * When called before initialization it creates a client lazily, and that client has had no
     * base URL passed by configBaseUrl.
     */
    public q getHttpClient() {
        if (httpClient != null) {
            return httpClient;
        }
        return createHttpClient();
    }

    public void setPageState(int i) {
        pageState = i;
    }

    /**
     * Normal-mode entry, which always passes false for precheck. Its results arrive through
     * errorListener, and startVerify should only follow onLoginSuccess.
     */
    public void initCommonSdk(Context context, Bundle extras, ErrorListener errorListener) {
        WLogger.d("WbCloudFaceVerifySdk", "initCommonSdk");
        initSdk(context, extras, errorListener, false);
    }

    /**
     * The analytics switch and the screen choice read needLogReport and needAuth as they stand
     * now, so calling this before login finishes uses defaults or the previous session's values.
     * The context must be an Activity, or the overridePendingTransition cast throws
     * ClassCastException.
     */
    public void startVerify(Context context, ResultListener resultListener) {
        if (needLogReport.equals("1")) {
            WLogger.i("WbCloudFaceVerifySdk", "enable startStatService");
            WBSimpleAnalyticsConfig.setEnableWBAService(true);
        } else {
            WLogger.i("WbCloudFaceVerifySdk", "disable startStatService");
            WBSimpleAnalyticsConfig.setEnableWBAService(false);
        }

        WBSimpleAnalyticsService.trackCustomKVEvent(context, "faceservice_startwb", Param.getCompareMode(), null);
        this.resultListener = resultListener;

        if(needAuth.equals("1")){
            Intent intent = new Intent();
            intent.setClass(context, FaceGuideActivity.class);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(0, 0);
        }else{
            Intent intent = new Intent();
            intent.setClass(context, FaceVerifyActivity.class);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    public void setBestFrameInfo(YTImageInfo ytImageInfo) {
        bestFrameInfo = ytImageInfo;
    }

    public void setColorData(String colorData2) {
        colorData = colorData2;
    }

    public void setAwaitingResult(boolean flag) {
        isAwaitingResult = flag;
    }

    public String getFacePointsPercent() {
        return facePointsPercent;
    }

    public String getFacePointsVis() {
        return facePointsVis;
    }

    public String getOutOfTime() {
        return outOfTime;
    }

    public String getTuringTime() {
        return turingTime;
    }

    public String getAuthBackVisibleTime() {
        return authBackVisibleTime;
    }

    public String getVerifyBackVisibleTime() {
        return verifyBackVisibleTime;
    }

    public String getEncodeOutOfTime() {
        return encodeOutOfTime;
    }

    public int getUiType() {
        return uiType;
    }

    public String getCustomerTipsInLive() {
        return customerTipsInLive;
    }

    public String getCustomerTipsInUpload() {
        return customerTipsInUpload;
    }

    public String getCustomerLongTip() {
        return customerLongTip;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public String getDialogText() {
        return dialogText;
    }

    public String getDialogYesText() {
        return dialogYesText;
    }

    public String getDialogNoText() {
        return dialogNoText;
    }

    public boolean isReturnVideo() {
        return returnVideo;
    }

    public String getUserPublicKey() {
        return userPublicKey;
    }

    public String getUserAesIv() {
        return userAesIv;
    }

    public boolean isPlayVoice() {
        return playVoice;
    }

    public boolean isCameraSwitch() {
        return cameraSwitch;
    }

    /**
     * Throws NullPointerException when no InputData was supplied in the current or any earlier
     * session.
     */
    public String getAgreementNo() {
        return inputData.agreementNo;
    }

    public String getSdkNonce() {
        return sdkNonce;
    }

    public String getColorMode() {
        return colorMode;
    }

    public ResultListener getResultListener() {
        return this.resultListener;
    }

    public void setSecondFrameInfo(YTImageInfo ytImageInfo) {
        secondFrameInfo = ytImageInfo;
    }

    public void setActiveType(String mActiveType) {
        activeType = mActiveType;
    }

    public void setSkipLiveness(boolean skipLiveness2) {
        skipLiveness = skipLiveness2;
    }

    public boolean isTencentBaseUrl() {
        return isTencentBaseUrl;
    }

    public int getInProgressCount() {
        return inProgressCount;
    }

    public void setThirdFrameInfo(YTImageInfo ytImageInfo) {
        thirdFrameInfo = ytImageInfo;
    }

    public void setSdkNonce(String nonce) {
        sdkNonce = nonce;
    }

    public void setVerifyActive(boolean flag) {
        isVerifyActive = flag;
    }

    public void increaseInProgressCount() {
        inProgressCount++;
    }

    /**
     * No lower bound: more decreases than increases go negative.
     */
    public void decreaseInProgressCount() {
        inProgressCount--;
    }

    public void resetInProgressCount() {
        inProgressCount = 0;
    }

    public String getSequenceCode() {
        return sequenceCode;
    }

    /**
     * Appends to the right end, so the order of calls is the order of characters.
     */
    public void appendZero() {
        sequenceCode += "0";
    }

    public void appendOne() {
        sequenceCode += "1";
    }

    public void clearSequence() {
        sequenceCode = "";
    }

    public YTImageInfo getBestFrameInfo() {
        return bestFrameInfo;
    }

    public YTImageInfo getSecondFrameInfo() {
        return secondFrameInfo;
    }

    public YTImageInfo getThirdFrameInfo() {
        return thirdFrameInfo;
    }

    public String getColorData() {
        return colorData;
    }

    public String getOptimalGradeType() {
        return optimalGradeType;
    }

    public boolean isPermissionChecked() {
        return isPermissionChecked;
    }

    public boolean isIpv6() {
        return useIpv6;
    }

    public boolean isLogEnabled() {
        return isLogEnabled;
    }

    public boolean isCloseEyeEnabled() {
        return isCloseEyeEnabled;
    }

    public int getBlinkSafety() {
        return blinkSafety;
    }

    public boolean isAwaitingResult() {
        return isAwaitingResult;
    }

    public String getCompareType() {
        return compareType;
    }

    public String getActiveType() {
        return activeType;
    }

    public int getPageState() {
        return pageState;
    }

    public int getLoginAttemptCount() {
        return loginAttemptCount;
    }

    public void increaseLoginAttemptCount() {
        loginAttemptCount++;
    }

    /**
     * Serializable so the caller can put it in the init bundle under key inputData, from which
     * checkParams reads it back. Every field except faceId is final, and checkParams reads each
     * one in its own validation step.
     */
    public static class InputData implements Serializable {
        public final String agreementNo;
        public final String openApiAppId;
        public final String openApiAppVersion;
        public final String openApiNonce;
        public final String openApiSign;
        public final String openApiUserId;
        public final String keyLicence;
        public final FaceVerifyLevel verifyMode;
        public String faceId = null;

        /**
         * The parameter order differs from the field order: openApiUserId comes before
         * openApiSign, and verifyMode comes before keyLicence, so callers must match this
         * signature, not the field list.
         */
        public InputData(String faceId, String agreementNo, String openApiAppId, String openApiAppVersion, String openApiNonce, String openApiUserId, String openApiSign, FaceVerifyLevel verifyMode, String keyLicence) {
            this.faceId = faceId;
            this.agreementNo = agreementNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }

        /**
         * Prints every field, including openApiSign, openApiNonce and keyLicence, so any log of
         * this text carries those values.
         */
        @Override
        public String toString() {
            return "InputData{" +
                    "faceId='" + faceId + '\'' +
                    ", agreementNo='" + agreementNo + '\'' +
                    ", openApiAppId='" + openApiAppId + '\'' +
                    ", openApiAppVersion='" + openApiAppVersion + '\'' +
                    ", openApiNonce='" + openApiNonce + '\'' +
                    ", openApiUserId='" + openApiUserId + '\'' +
                    ", openApiSign='" + openApiSign + '\'' +
                    ", verifyMode=" + verifyMode +
                    ", keyLicence='" + keyLicence + '\'' +
                    '}';
        }
    }
}
