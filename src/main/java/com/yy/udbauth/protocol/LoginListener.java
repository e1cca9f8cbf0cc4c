/*
 * Registration interface for packet listeners, implemented by LoginImpl.
 */
package com.yy.udbauth.protocol;

import com.yy.udbauth.core.base.PacketListener;

public interface LoginListener {
    void addListener(PacketListener l);
}
