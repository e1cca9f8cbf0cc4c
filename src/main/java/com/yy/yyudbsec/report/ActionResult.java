/*
 * Fixed set of outcome tags; ActionReporter sends the lowercase string from getValue, for example
 * "fail" for ACTION_FAIL, as the event's last argument.
 */
package com.yy.yyudbsec.report;

/**
 * 动作结果
 *
 */
public enum ActionResult {

    ACTION_SUCCESS("success"),
    ACTION_FAIL("fail"),
    ACTION_SUBMIT("submit"),
    ACTION_CANCEL("cancel"),
    ACTION_LONGNESS("longness"),
    ACTION_NOTFORMAT("notformat");

    private String value;

    private ActionResult(String value){
        this.value = value;
    }

    public String getValue(){
        return value;
    }
}
