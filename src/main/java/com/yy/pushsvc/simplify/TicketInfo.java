package com.yy.pushsvc.simplify;

/**
 * An account to bind: its uid, the type of the app's ticket for it, and that ticket.
 */
public class TicketInfo {
    public String uid;
    public int tickType;
    public String appTicket;

    public TicketInfo(String uid, int tickType, String appTicket) {
        this.uid = uid;
        this.tickType = tickType;
        this.appTicket = appTicket;
    }

    @Override
    public String toString() {
        return "TicketInfo{uid=" + uid + ", tickType=" + tickType + ", appTicket=" + appTicket + "}";
    }
}
