package com.yy.pushsvc.facknotification;

/**
 * How the in-app banner shown in place of a blocked system notification behaves: whether it is
 * shown at all, only after the device is unlocked, also in landscape, and for how long (ms).
 */
public class FakeNotificationConfig {
    private final boolean mEnable;
    private final boolean mOnlyUnlockShow;
    private final boolean mLandscapeEnable;
    private final long mShowTime;

    public FakeNotificationConfig(boolean enable, boolean onlyUnlockShow, boolean landscapeEnable, long showTimeMs) {
        mEnable = enable;
        mOnlyUnlockShow = onlyUnlockShow;
        mLandscapeEnable = landscapeEnable;
        mShowTime = showTimeMs;
    }

    /** Off until the app turns it on; shown anytime, portrait only, for 5 s. */
    public static FakeNotificationConfig getDefault() {
        return new FakeNotificationConfig(false, false, false, 5000L);
    }

    public boolean isFakeNotificationEnble() {
        return mEnable;
    }

    public boolean isOnlyUnlockShow() {
        return mOnlyUnlockShow;
    }

    public boolean isLandscapeEnable() {
        return mLandscapeEnable;
    }

    public long getShowTime() {
        return mShowTime;
    }

    @Override
    public String toString() {
        return "FakeNotificationConfig{enable=" + mEnable + ", onlyUnlockShow=" + mOnlyUnlockShow
                + ", landscapeEnable=" + mLandscapeEnable + ", showTime=" + mShowTime + "}";
    }
}
