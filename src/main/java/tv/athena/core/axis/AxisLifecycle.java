package tv.athena.core.axis;

/**
 * Optional for a service built through Axis: init runs once before the instance is handed out,
 * unInit when Axis.destroyService drops it.
 */
public interface AxisLifecycle {
    void init();

    void unInit();
}
