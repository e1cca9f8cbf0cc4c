/*
 * Reads one game entry from a JSON object; status becomes 1 only when the "status" value is the
 * string "1", otherwise 0.
 */
package com.yy.yyudbsec.db;

import org.json.JSONException;
import org.json.JSONObject;

public class GameInfoStatus {
    public int status;
    public String gameAppId;
    public String serviceName;
    public int highlight;
    public String imgurl;

    public GameInfoStatus(JSONObject json)throws JSONException {
        status = ((String) json.get("status")).equals("1") ? 1:0;
        gameAppId = json.getString("appid");
        serviceName = json.getString("service_name");
        // A non-numeric highlight throws NumberFormatException, not JSONException.
        highlight = Integer.parseInt(json.getString("highlight"));
        imgurl = json.getString("url");
        
    }
}
