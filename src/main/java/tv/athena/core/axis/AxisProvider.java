package tv.athena.core.axis;

/**
 * Implemented by the {@code <interface>$$AxisBinder} class that AxisCenter loads by name: builds
 * the implementation of the interface it is asked for.
 */
public interface AxisProvider {
    /**
     * @param serviceInterface the interface being looked up
     * @return a new instance implementing it
     */
    Object buildAxisPoint(Class<?> serviceInterface);
}
