/*
 * Outcome tags attached to a report; getName gives the lowercase string HiidoUtil sends as the
 * result label.
 */
package com.yy.yyudbsec.report;

public enum ReportResult {
	ACTION_SUCCESS("success"),
	ACTION_FAIL("fail"),
	ACTION_SUBMIT("submit"),
	ACTION_CANCEL("cancel"),
	ACTION_LONGNESS("longness"),
	ACTION_NOTFORMAT("notformat");
	
	private String name;
	private ReportResult(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}
