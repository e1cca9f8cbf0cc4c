package tv.athena.util.cache;

/**
 * Listener notified when a stored value is oversize.
 */
public interface OversizeListener {

    /**
     * On Oversize
     *
     * @param key           cache key
     * @param largeValue    value, longer than 300
     * @param configuration name of the preferences file
     */
    void onOversizeValue(String key, String largeValue, String configuration);
}
