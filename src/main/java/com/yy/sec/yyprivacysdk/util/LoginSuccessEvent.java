package com.yy.sec.yyprivacysdk.util;

/**
 * Posted on the event bus when the host reports a signed-in user
 * (PrvControlManager.triggerReportWhenLoginSuccess).
 */
public class LoginSuccessEvent {
}
