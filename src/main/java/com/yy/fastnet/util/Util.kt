package com.yy.fastnet.util

import java.net.InetAddress
import java.util.UUID

object Util {
    private val IPV4 = Regex("^\\d{1,3}(\\.\\d{1,3}){3}$")

    /**
     * IP literals to addresses, without a DNS lookup: entries that are no IP literal are skipped.
     */
    fun textualIp2InetAddress(ips: List<String>): List<InetAddress> {
        val addresses = ArrayList<InetAddress>(ips.size)
        for (ip in ips) {
            if (!IPV4.matches(ip) && !ip.contains(':')) {
                continue
            }
            try {
                addresses.add(InetAddress.getByName(ip))
            } catch (e: Exception) {
                // not a valid literal
            }
        }
        return addresses
    }

    /**
     * A new trace id for one request: the header name and its value.
     */
    fun traceid(): Pair<String, String> {
        return Pair("x-traceid", UUID.randomUUID().toString().replace("-", ""))
    }
}
