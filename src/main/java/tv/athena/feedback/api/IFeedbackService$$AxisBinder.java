package tv.athena.feedback.api;

import tv.athena.core.axis.AxisProvider;
import tv.athena.feedback.hide.FeedbackService;

/**
 * Found by AxisCenter by name: builds the IFeedbackService implementation.
 */
public final class IFeedbackService$$AxisBinder implements AxisProvider {
    @Override
    public Object buildAxisPoint(Class<?> serviceInterface) {
        return new FeedbackService();
    }
}
