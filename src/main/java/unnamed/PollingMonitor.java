/*
 * Runs a background thread that calls check on every registered FileEventMonitor, sleeps
 * intervalMs (10000 by default) and repeats. start initializes each listener, sets running and
 * launches the thread, using the ThreadFactory if one is set. stop clears running, waits up to a
 * timeout for the thread, then destroys each listener. The volatile running flag is the only
 * signal the polling loop gets from the controlling thread.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadFactory;

public final class PollingMonitor implements Runnable {
    /**
     * The copy-on-write list lets listeners be added or removed while the polling thread iterates
     * it, without a ConcurrentModificationException.
     */
    private final List<FileEventMonitor> listeners = new CopyOnWriteArrayList<>();
    private final long intervalMs;
    private Thread thread = null;
    private ThreadFactory threadFactory;
    private volatile boolean running = false;

    public PollingMonitor() {
        this(10000);
    }

    public PollingMonitor(long interval) {
        this.intervalMs = interval;
    }

    public PollingMonitor(long interval, FileEventMonitor... listeners) {
        this(interval);

        if (listeners != null) {
            for (FileEventMonitor listener : listeners) {
                addListener(listener);
            }
        }
    }

    public void addListener(FileEventMonitor fileListener) {
        if (fileListener != null) {
            listeners.add(fileListener);
        }
    }

    public long getIntervalMs() {
        return this.intervalMs;
    }

    public Iterable<FileEventMonitor> getListeners() {
        return this.listeners;
    }

    public void removeListener(FileEventMonitor fileListener) {
        if (fileListener != null) {
            // addListener does not reject duplicates, so removal repeats until every copy is gone.
            while (listeners.remove(fileListener)) {
                // keep looping
            }
        }
    }

    public synchronized void setThreadFactory(ThreadFactory threadFactory) {
        this.threadFactory = threadFactory;
    }

    public synchronized void start() {
        if (running) {
            throw new IllegalStateException("Monitor is already running");
        }
        for (FileEventMonitor fileObserver : listeners) {
            fileObserver.initialize();
        }

        running = true;

        if (threadFactory != null) {
            thread = threadFactory.newThread(this);
        } else {
            thread = new Thread(this);
        }
        thread.start();
    }

    public synchronized void stop() {
        stopWithTimeout(intervalMs);
    }

    public synchronized void stopWithTimeout(long intervalMs) {
        if (!running) {
            throw new IllegalStateException("Monitor is not running");
        }
        running = false;

        try {
            // A timeout of 0 makes join wait until the thread ends.
            thread.join(intervalMs);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        for (FileEventMonitor listener : listeners) {
            listener.destroy();
        }
    }

    @Override
    public void run() {
        while (running) {
            for (FileEventMonitor listener : listeners) {
                listener.check();
            }
            // Rechecked after the round, so a stop that arrives during the checks skips the sleep.
            if (!running) {
                break;
            }
            try {
                // An interrupt only cuts the sleep short; the loop keeps going while running is
                // still true.
                Thread.sleep(intervalMs);
            } catch (InterruptedException ignore) {
            }
        }
    }
}
