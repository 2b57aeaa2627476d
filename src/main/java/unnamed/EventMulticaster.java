/*
 * Fans each CopyListener callback out to every registered listener in list order, so one source
 * can report transfer progress to many listeners.
 */
package unnamed;

import java.util.EventListener;

public class EventMulticaster implements CopyListener {
    private final ListenerList listeners = new ListenerList();

    public EventMulticaster() {
    }

    @Override
    public void onBytesTransferred(TransferProgressEvent event) {
        // The cast holds because addListener accepts only CopyListener, and it is the only way
        // into this private list.
        for (EventListener listener : this.listeners) {
            ((CopyListener)listener).onBytesTransferred(event);
        }

    }

    @Override
    public void onBytesTransferred(long bytesRead, int chunkSize, long totalBytesRead) {
        for (EventListener listener : this.listeners) {
            ((CopyListener)listener).onBytesTransferred(bytesRead, chunkSize, totalBytesRead);
        }

    }

    public void addListener(CopyListener listener) {
        this.listeners.addListener(listener);
    }

    public void removeListener(CopyListener listener) {
        this.listeners.removeListener(listener);
    }
}
