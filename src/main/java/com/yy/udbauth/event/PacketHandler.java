package com.yy.udbauth.event;

import android.os.Handler;
import android.os.Looper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yy.udbauth.core.base.Packet;
import com.yy.udbauth.core.base.PacketListener;
import com.yy.udbauth.protocol.Type3Messages;
import com.yy.udbauth.protocol.UdbMessages;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;

/**
 * Base of an app's packet handler: registered as a PacketListener, it runs each packet on its
 * looper in the public methods marked @OnPacket with the packet's result code
 * (UdbMessages.toResultCode for source 0, Type3Messages.toResultCode for source 3) and a parameter
 * that accepts the packet.
 */
public class PacketHandler extends Handler implements PacketListener {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface OnPacket {
        int value();
    }

    public PacketHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handlePacket(final Packet packet) {
        final int code = packet.getSource() == 3
                ? Type3Messages.toResultCode(packet.getType())
                : UdbMessages.toResultCode(packet.getType());
        post(new Runnable() {
            @Override
            public void run() {
                for (Method m : PacketHandler.this.getClass().getMethods()) {
                    OnPacket mark = m.getAnnotation(OnPacket.class);
                    if (mark == null || mark.value() != code || m.getParameterTypes().length != 1
                            || !m.getParameterTypes()[0].isInstance(packet)) {
                        continue;
                    }
                    try {
                        m.invoke(PacketHandler.this, packet);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        });
    }
}
