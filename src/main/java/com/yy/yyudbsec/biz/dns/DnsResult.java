/*
 * Outgoing record for one domain lookup, built by DnsScanner and serialized by Gson under the
 * annotated keys. Only setters exist. A resolved domain gets status 1 with its address; a failed
 * lookup gets status 0 with UnknownHost.
 */
package com.yy.yyudbsec.biz.dns;

import com.google.gson.annotations.SerializedName;

public class DnsResult {
	
	@SerializedName("type")
	private int type;

	@SerializedName("domain")
	private String domain;
	
	@SerializedName("uid")
	private String uid;
	
	@SerializedName("status")
	private int status;
	
	@SerializedName("networkType")
	private String networkType;
	
	@SerializedName("dnsResult")
	private String dnsResult;
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public void setDnsResult(String dnsResult) {
		this.dnsResult = dnsResult;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}
}
