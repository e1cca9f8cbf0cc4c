/*
 * Defines the common contract for one item of the account health check. A subclass is built with
 * its Activity and its position in the list. It receives the raw check outcome through
 * setCheckResult and then answers the result screen's questions about status, deduction, tip text
 * and button action. The index and deductionScore fields are shared with subclasses, which fill
 * deductionScore from the result and decide in getDeductionScore whether it applies.
 */
package com.yy.yyudbsec.biz.bodyCheck;

import android.app.Activity;
import android.view.View;

/**
 * 体检小项基类
 */
public abstract class AbstractBodyCheckContent {
	public static final String tag = "AbstractBodyCheckContent";
	public View ctl = null;									//控制列表项view
	protected Activity act = null;	
	protected int index = 0;								//体检在体检列表中的索引
	protected int deductionScore = 0;						//扣分
	
	/**
	 * Values returned by getBccType: the binding, password and login-protect items report the
	 * problem type, and the four log items report the warning-log type.
	 */
	public static final int bcc_type_problem = 1;			//bcc类型，问题
	public static final int bcc_type_warning_log = 2;		//bcc类型，告警日志
	
	public static final int bcc_index_phone_bind = 0;		//绑定手机与动态校验索引
	public static final int bcc_index_email_bind = 1;		//绑定邮箱索引
	public static final int bcc_index_pwd_safe = 2;			//修改密码
	public static final int bcc_index_login_protect = 3;	//其它登录保护
	public static final int bcc_index_behavior_log = 4;		//异地行为日志
	public static final int bcc_index_login_log = 5;		//异地登录日志
	public static final int bcc_index_payment_log = 6;		//异地支付日志
	public static final int bcc_index_consumption_log = 7;	//异地消费记录
	
	public AbstractBodyCheckContent(Activity act, int index) {
		this.act = act;
		this.index = index;
	}
	
	public abstract int getBccType();
	public abstract String getResultTipTxt();
	public abstract int getProgressStr();
	public abstract String getResultBtnTxt();
	public abstract boolean getCheckStatus();
	public abstract boolean getPutInResult();
	public abstract void setCheckResult(Object result);
	public abstract void setCheckStatus(boolean result);
	public abstract void doBtnOperation(Activity act);
	public abstract int getDeductionScore();
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
}
