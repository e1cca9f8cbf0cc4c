package com.webank.facelight.net.model.result;

/**
 * The decrypted body of the login answer (LoginResponse.enMsg). code "0" is a successful login.
 */
public class LoginResult {
    public String code;
    public String msg;
    public String protocolCorpName;
    public String authProtocolVersion;
    public String testMsg;
    public String needLogReport;
    public String needAuth;
    public String popupWarnSwitch;
    public String activeType;
    public String gradeCompareType;
    public String optimalGradeType;
    public String colorData;
    public String csrfToken;
}
