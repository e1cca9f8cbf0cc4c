/*
 * Turns UI actions into analytics events tagged with the active account's uid. Each report method
 * prints the action label to standard output, then passes the action's statKey and, if given, the
 * ActionResult value to the HiidoSDK singleton. Plain and formatted reports use reportTimesEvent,
 * while numbered ones use reportCountEvent.
 */
package com.yy.yyudbsec.report;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.db.AccountData;

/**
 * 用户行为上报工具
 *
 */
public class ActionReporter {

    /**
     * Looked up on every report, so events follow account switches; with no active account they
     * carry uid 0.
     */
    public static long getActiveUid() {
        AccountData activeData = GalneDexApplication.accountHelper.getActivedAccount();
        if(activeData != null) {
            return activeData.mYYUid;
        }
        return 0;
    }

    /**
     * 通过Statis上报用户动作
     *
     * @param action {@link UserAction}
     */
    public static void reportAction(UserAction action) {
        reportActionResult(action, null);
    }

    /**
     * 上报动作 动作携带数值
     *
     * @param action {@link UserAction}
     * @param num    上报的数值
     */
    public static void reportActionWithNumber(UserAction action,double num){
        reportActionResultWithNumber(action,null,num);
    }

    /**
     * 上报动作 携带结果
     *
     * @param action        {@link UserAction}
     * @param actionResult  {@link ActionResult}
     */
    public static void reportActionResult(UserAction action, ActionResult actionResult) {
        // A null action throws NullPointerException here before anything is sent; a null result
        // sends null as the event's result argument.
        System.out.println("上报操作:[" + action.getLabel()+"]");
        if(actionResult != null){
            System.out.println("操作结果[" + actionResult.getValue() +"]");
        }

        HiidoSDK.instance().reportTimesEvent(getActiveUid(),action.getStatKey(), actionResult == null ? null : actionResult.getValue());

    }

    /**
     * 上报动作 携带结果和数值
     *
     * @param action        {@link UserAction}
     * @param actionResult  {@link ActionResult}
     * @param num           上报的数值
     */
    public static void reportActionResultWithNumber(UserAction action,ActionResult actionResult,double num) {
        System.out.println("上报操作带数据:[" + action.getLabel()+"]"+",number["+num+"]");
        if(actionResult != null){
            System.out.println("操作结果[" + actionResult.getValue() +"]");
        }

        // Unlike reportActionResult this calls reportCountEvent, with num placed between the key
        // and the result value.
        HiidoSDK.instance().reportCountEvent(getActiveUid(),action.getStatKey(),num,actionResult == null ? null : actionResult.getValue());

    }

    /**
     * 上报动作 携带扩展数据
     *
     * @param action    {@link UserAction}
     * @param result    {@link ActionResult}
     * @param replace   替换符
     */
    public static void reportActionResultFormatted(UserAction action,ActionResult result,Object...replace) {
        // Both label and statKey act as format patterns: for ACTION_Lockpage_game_set_o with
        // argument "abc" the key becomes "lock_game[abc]_set_open". Extra arguments are ignored,
        // but a %s with no argument throws MissingFormatArgumentException.
        System.out.println("上报操作:[" + String.format(action.getLabel(),replace)+"]");
        if(result != null){
            System.out.println("操作结果[" + result.getValue() +"]");
        }
        HiidoSDK.instance().reportTimesEvent(getActiveUid(),String.format(action.getStatKey(),replace),result == null ? null : result.getValue());
    }

    /**
     * Bypasses UserAction and the console logging; key and id go to the SDK as given.
     */
    public static void reportEvent(String eventKey, String eventId){
        HiidoSDK.instance().reportTimesEvent(getActiveUid(), eventKey, eventId);
    }

}
