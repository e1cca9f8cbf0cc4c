/*
 * Response paired with GetUserResourceReq: its wire body carries account, yyuid, nickname and
 * avatar, and read consumes them in exactly the order write emits them. Code, message and status
 * are not part of the body, so they keep their defaults unless a caller sets them after decoding.
 */
package com.yy.yyudbsec.protocol.pack;

import java.util.Locale;

public class GetUserResourceRes extends BaseRes {

    private String account;
    /**
     * Defaults describe a successful result: code 0 and the default message. Status has no setter,
     * so it is always success.
     */
    private int code = 0;
    private String message = "成功";
    private String status = "success";

    private long yyuid;
    private String nickname;
    private String avatar;

    @Override
    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public void write(PacketWriter writer) {
        writer.writeString(account)
            .writeLong(yyuid)
            .writeString(nickname)
            .writeString(avatar);
    }

    @Override
    public void read(PacketReader reader) {
        account = reader.readString();
        yyuid = reader.readLong();
        nickname = reader.readString();
        avatar = reader.readString();
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public void setAccount(String account) {
        this.account = account;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public String getDescription() {
        // Only the nickname appears in the description; a null nickname prints as null.
        return String.format(Locale.getDefault(), "nickname=%s", nickname);
    }

    public String getAvatar() {
        return avatar;
    }

    public long getYyuid() {
        return yyuid;
    }

    public String getNickname() {
        return nickname;
    }


}
