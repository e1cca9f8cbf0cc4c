/*
 * Request carrying an account and a numeric yyuid, sent as command 0x65BC to the service named
 * lgmobagent; write and read handle the same two fields in the same order.
 */
package com.yy.yyudbsec.protocol.pack;

import java.util.Locale;

public class GetUserResourceReq extends BaseReq {

    private String account;
    private long yyuid;

    @Override
    public int getCommand() {
        return 0x65BC;
    }

    @Override
    public String getAccount() {
        return account;
    }

    public void setYyuid(long yyuid) {
        this.yyuid = yyuid;
    }

    @Override
    public void write(PacketWriter writer) {
        // Wire layout is a length-prefixed account string followed by the eight-byte yyuid, both
        // little-endian through PacketWriter.
        writer.writeString(account)
                .writeLong(yyuid);
    }

    @Override
    public void read(PacketReader reader) {
        account = reader.readString();
        yyuid = reader.readLong();
    }

    @Override
    public void setAccount(String account) {
        this.account = account;
    }

    @Override
    public String getService() {
        return "lgmobagent";
    }

    @Override
    public String getDescription() {
        return String.format(Locale.getDefault(), "yyuid=%s", yyuid);
    }
}
