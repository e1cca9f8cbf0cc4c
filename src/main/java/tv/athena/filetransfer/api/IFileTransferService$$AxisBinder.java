package tv.athena.filetransfer.api;

import tv.athena.core.axis.AxisProvider;
import tv.athena.filetransfer.impl.FileTransferService;

/**
 * Found by AxisCenter by name: builds the IFileTransferService implementation.
 */
public final class IFileTransferService$$AxisBinder implements AxisProvider {
    @Override
    public Object buildAxisPoint(Class<?> serviceInterface) {
        return new FileTransferService();
    }
}
