/*
 * Immutable message holding an optional context, a header map and a Data body, with null context
 * and headers exposed as empty values.
 */
package com.renvaza;

import java.util.HashMap;
import java.util.Map;

public class Message {
    private String context;
    private Map<String, String> headers;
    private Data body;

    public Message(Data body) {
        this.body = body;
    }

    public Message(String context, Map<String, String> headers, Data body) {
        this.context = context;
        this.headers = headers;
        this.body = body;
    }

    public Message(Map<String, String> headers, Data body) {
        this.headers = headers;
        this.body = body;
    }

    public Data getBody() {
        return body;
    }

    public String getContext() {
        return (this.context) == null ? "" : this.context;
    }

    /**
     * A missing map yields a new empty HashMap each call, so entries put into it are not kept on
     * the message.
     */
    public Map<String, String> getHeaders() {
        return this.headers == null ? new HashMap<String, String>(4) : this.headers;
    }
}
