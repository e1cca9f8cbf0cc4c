/*
 * Fetches the grade config with a GET through the SDK's shared HTTP client and maps its JSON onto
 * public fields, so field names must match the JSON keys. Most values arrive as strings; the
 * high-pixel threshold is an int.
 */
package com.webank.facelight.net;

import com.webank.facelight.verify.FaceVerifySdk;
import com.webank.mbank.b.r;

import java.util.List;

/**
 * The cloud grade config (GradeInfo.json): thresholds and times of the face check, globally and
 * for listed app ids. Every value is optional; FaceVerifySdk keeps its defaults for those absent.
 */
public class GetCdnGradeInfo {

    /**
     * execute parses the answer into GetGradeInfoResponse and hands it, or the failure, to the
     * callback.
     */
    public static void requestExec(String url, r.a_2<GetGradeInfoResponse> callback) {
        FaceVerifySdk.getInstance().getHttpClient().get(url).execute(GetGradeInfoResponse.class, callback);
    }

    public static class GetGradeInfoResponse {
        public String outOfTime;
        public String turingTime;
        public String recordTime;
        public String authBackVisibleTime;
        public String verifyBackVisibleTime;
        public String encodeOutOfTime;
        public String authType;
        public String dialogType;
        public String isDetectCloseEye;
        public String androidLightScore;
        public String androidLuxDefault;
        public String androidFaceAreaMax;
        public String androidFaceAreaMin;
        public String androidFaceYawMax;
        public String androidFaceYawMin;
        public String androidFacePitchMax;
        public String androidFacePitchMin;
        public String androidFaceRollMax;
        public String androidFaceRollMin;
        public String androidFacePointsVis;
        public String androidFacePointsPercent;
        public List<String> recordList;
        /**
         * An int, so a key the parser leaves unset stays 0 rather than null and cannot be told
         * apart from a configured 0.
         */
        public int androidHighPixelThreshold;
        public String androidUseHighPixelNew;
        /**
         * Each entry overrides global values for its app ids; an absent key leaves the array null.
         */
        public specialSet[] specialAppIdSet;
    }

    /** The values that override the global ones for the app ids in appIdSet. */
    public static class specialSet {
        /**
         * The entry applies to these ids. The light, lux, points, record list, encode timeout and
         * high-pixel-new values have no per-app override here.
         */
        public List<String> appIdSet;
        public String outOfTime;
        public String turingTime;
        public String recordTime;
        public String authBackVisibleTime;
        public String verifyBackVisibleTime;
        public String authType;
        public String dialogType;
        public String isDetectCloseEye;
        public String androidFaceAreaMax;
        public String androidFaceAreaMin;
        public String androidFaceYawMax;
        public String androidFaceYawMin;
        public String androidFacePitchMax;
        public String androidFacePitchMin;
        public String androidFaceRollMax;
        public String androidFaceRollMin;
        /**
         * Same int rule as the global threshold: unset means 0.
         */
        public int androidHighPixelThreshold;
    }
}
