/*
 * Runnable that fetches a list of domain rules over HTTP GET, resolves each domain with
 * InetAddress, and posts the results as JSON in a form field named data. Each result carries the
 * active account's uid, or -1, and the network type. The lookups and HTTP calls block, so run is
 * meant for a background thread.
 */
package com.yy.yyudbsec.biz.dns;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.yyudbsec.HttpUploader;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.utils.LogUtils2;
import com.yy.yyudbsec.utils.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import app.mask.StreamUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DnsScanner implements Runnable {
	private String queryUrl = "https://telemetry.example/intf/out/optimizeUserExperience.jsp"; 
	private String reportUrl = "https://telemetry.example/intf/out/putOptimizeUserExperienceData.jsp";
	
	/**
	 * Returns the response body, or an empty string on any exception, a non-200 status included,
	 * so callers never receive null. A new client is created for each call and its connection
	 * manager is shut down in finally.
	 */
	private String fetchUrl(String urlString) {
		HttpClient client = null;
		try {

			client = new DefaultHttpClient();

			HttpResponse response;
			LogUtils2.debug(this, "ScanRunner Create AndroidHttpClient 3:" +  urlString);
			HttpGet get = new HttpGet(urlString);
			response = client.execute(get);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("Http Error");
			}

			InputStream in = response.getEntity().getContent();
			return StreamUtils.readText(in);
		} catch (Exception e) {
			LogUtils2.logException(this, e);
		} finally {
			if(client != null) {
				client.getConnectionManager().shutdown();
			}
			LogUtils2.debug(this, "ScanRunner Close AndroidHttpClient finally");
		}
		return "";
	}
	
	@Override
	public void run() {
		try {
			LogUtils2.debug(this, "ScanRunner run() start");
			String json = fetchUrl(queryUrl);
			// fetchUrl never returns null, so a failed fetch arrives as an empty string. Gson
			// parses that to null rules, and nothing is posted.
			if(json != null) {
				Gson gson = new Gson();
				List<DomainRule> rules = gson.fromJson(json, 
						new TypeToken<List<DomainRule>>() { 
				
					}.getType());
				
				List<DnsResult> list = new ArrayList<DnsResult>();
				
				if(rules != null) {
					// These defaults apply when no account is active or when the network type is
					// neither of the values checked below.
					String uid = "-1";
					String networkType = "unknown";;
					
					if(GalneDexApplication.accountHelper.getActivedAccount() != null) {
						uid = String.valueOf(GalneDexApplication.accountHelper.getActivedAccount().mYYUid);
					}
					// 1 is Wi-Fi, 0 is mobile data
					int nType = NetworkUtils.getNetworkType(GalneDexApplication.instance);
					if(nType == 1) {
						networkType = "wifi";
					} else if(nType == 0) {
						networkType = "mobile";
					} 
					
					// Rules without a domain are skipped. Every other rule yields one result, even
					// when resolution fails.
					for(DomainRule rule : rules) {
						InetAddress addr = null;
						String domain = null;
						int type = -1;
						if(rule.getDomain() != null) {
							domain = rule.getDomain();
							type = rule.getType();
							try {
								// Resolves to a single address, and getHostAddress below gives its
								// text form.
								addr = InetAddress.getByName(domain);
							} catch (Exception e) {
								// Unresolved domains are reported as "UnknownHost".
							}
							
							DnsResult result = new DnsResult();
							result.setDomain(domain);
							result.setType(type);
							result.setUid(uid);
							result.setNetworkType(networkType);
							
							if(addr != null) {
								result.setStatus(1);
								result.setDnsResult(addr.getHostAddress());
							} else {
								result.setStatus(0);
								result.setDnsResult("UnknownHost");
							}
							
							list.add(result);
						}
					}
					
					// list is never null here, so an empty rule array still posts an empty JSON
					// array.
					if(list != null) {
						String jsonText = gson.toJson(list);
						Hashtable<String, String> params = new Hashtable<String, String>();
						params.put("data", jsonText);
						HttpUploader uploader = new HttpUploader();
						boolean posted = uploader.postFormParams(reportUrl, params);
						LogUtils2.debug(this, "ScanRunner run() end, posted:" + posted);
					}
				}
			}
		} catch(Exception e) {
			// Any failure in parsing, lookup setup or posting ends the run with only a logged
			// message.
			LogUtils2.error(this, "ScanRunner run() error:" + e.getMessage());
		}
	}
}
