/*
 * Writes a record's act and fields into record.content as one URL-encoded form line, and always
 * lets the chain continue. With needSign set, it appends the MD5 of the line built so far, so the
 * signature covers act and every field but not itself. Fields appear in the map's iteration order.
 */
package com.yy.hiidostatis.message.handler;

import com.yy.hiidostatis.api.Record;
import com.yy.hiidostatis.message.MessageChain;
import com.yy.hiidostatis.message.MessageHandler;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * Encodes a message as one form line: act=…&amp;key=value…, URL-encoded; a message that asks for
 * a signature gets sign=&lt;MD5 of the line&gt; at the end.
 */
public class EncodeHandler implements MessageHandler {
    @Override
    public boolean handle(MessageChain chain, Record record) {
        try {
            // URLEncoder turns a space into '+'. For example, act "a b" with field x=1 encodes as
            // "act=a+b&x=1".
            StringBuilder sb = new StringBuilder("act=").append(URLEncoder.encode(record.act, "UTF-8"));
            for (Map.Entry<String, String> e : record.fields.entrySet()) {
                sb.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            if (record.needSign) {
                byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
                // BigInteger drops leading zero bytes, so %032x pads the digest back to 32 hex
                // digits.
                sb.append("&sign=").append(String.format("%032x", new BigInteger(1, md5)));
            }
            record.content = sb.toString();
            return true;
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
