package tv.athena.klog.api;

import tv.athena.core.axis.AxisProvider;
import tv.athena.klog.hide.LogService;

/**
 * Found by AxisCenter by name: builds the ILogService implementation.
 */
public final class ILogService$$AxisBinder implements AxisProvider {
    @Override
    public Object buildAxisPoint(Class<?> serviceInterface) {
        return new LogService();
    }
}
