package com.webank.facelight.types;

public class VerifyTypes {

    /**
     * How finely the face is checked; GRADE is the liveness grade check.
     */
    public enum FaceVerifyLevel {
        GRADE
    }
}
