package com.yy.hiidostatis.inner.util;

import java.util.TimerTask;

/**
 * A task for the SDK's one shared timer ({@link ThreadPool#getTimer()}).
 */
public abstract class SharedTimerTask extends TimerTask {
}
