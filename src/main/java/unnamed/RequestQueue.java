/*
 * Routes requests to worker threads. add records a request, numbers it and puts it on the cache
 * queue, or straight on the network queue when it should not be cached. start launches one
 * CacheDispatcher, which is given both queues, and threadPoolSize NetworkDispatcher threads that
 * share the network queue. finish drops a request from the live set and notifies listeners, and
 * cancelAll reaches only requests still in that set.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings({"CanBeFinal", "Convert2Diamond"})
public class RequestQueue {

    private static final int DEFAULT_POOL_SIZE = 4;

    // Counter behind getSequenceNumber; the first number handed out is 1, because incrementAndGet
    // increments before returning.
    private final AtomicInteger sequenceGenerator = new AtomicInteger();
    // Live requests; every access locks on the set itself.
    private final Set<Request<?>> currentRequests = new HashSet<Request<?>>();
    // Priority queues, so dispatchers take requests in the order given by Request's natural
    // ordering rather than strictly by arrival.
    private final PriorityBlockingQueue<Request<?>> cacheQueue = new PriorityBlockingQueue<Request<?>>();
    private final PriorityBlockingQueue<Request<?>> networkQueue = new PriorityBlockingQueue<Request<?>>();
    private final List<RequestFinishedListener> finishedListeners = new ArrayList<RequestFinishedListener>();

    private final Cache cache;
    private final Network network;
    // Sized once from threadPoolSize; the slots stay null until start fills them.
    private final NetworkDispatcher[] dispatchers;
    private CacheDispatcher cacheDispatcher;

    private final ResponseDelivery delivery;

    public RequestQueue(Cache cache, Network network, int threadPoolSize, ResponseDelivery delivery) {
        this.cache = cache;
        this.network = network;
        this.dispatchers = new NetworkDispatcher[threadPoolSize];
        this.delivery = delivery;
    }

    public RequestQueue(Cache cache, Network network, int threadPoolSize) {
        // The default delivery is given a Handler bound to the main thread's looper.
        this(cache, network, threadPoolSize,
                new ExecutorDelivery(new Handler(Looper.getMainLooper())));
    }

    public RequestQueue(Cache cache, Network network) {
        this(cache, network, DEFAULT_POOL_SIZE);
    }

    public <T> Request<T> add(Request<T> request) {
        // The queue reference is set before the request reaches either queue.
        request.setRequestQueue(this);
        synchronized (currentRequests) {
            currentRequests.add(request);
        }

        // The sequence number is assigned after the request joins the live set but before it is
        // queued.
        request.setSequence(getSequenceNumber());
        request.addMarker("add-to-queue");

        // Requests that opt out of caching skip the cache dispatcher entirely.
        if (!request.shouldCache()) {
            networkQueue.add(request);
            return request;
        }

        cacheQueue.add(request);
        return request;
    }

    <T> void finish(Request<T> request) {
        synchronized (currentRequests) {
            currentRequests.remove(request);
        }
        synchronized (finishedListeners) {
            // Listeners run on the thread that calls finish, while the lock on the list is held.
            for (RequestFinishedListener listener : finishedListeners) {
                listener.onRequestFinished(request);
            }
        }
    }

    public interface RequestFinishedListener<T> {

        void onRequestFinished(Request<T> request);
    }

    public <T> void addRequestFinishedListener(RequestFinishedListener<T> listener) {
        synchronized (finishedListeners) {
            finishedListeners.add(listener);
        }
    }

    public <T> void removeRequestFinishedListener(RequestFinishedListener<T> listener) {
        synchronized (finishedListeners) {
            finishedListeners.remove(listener);
        }
    }

    public interface RequestFilter {
        boolean matches(Request<?> request);
    }

    // Matching requests are cancelled in place and stay in the set until finish removes them.
    public void cancelAll(RequestFilter filter) {
        synchronized (currentRequests) {
            for (Request<?> request : currentRequests) {
                if (filter.matches(request)) {
                    request.cancel();
                }
            }
        }
    }

    public void cancelAllWithTag(final Object tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Cannot cancelAll with a null tag");
        }

        cancelAll(new RequestFilter() {
            @Override
            public boolean matches(Request<?> request) {
                // Identity comparison: only the same tag object matches, so two equal Strings
                // built separately do not.
                return request.getTag() == tag;
            }
        });
    }

    public int getSequenceNumber() {
        return sequenceGenerator.incrementAndGet();
    }

    public Cache getCache() {
        return cache;
    }

    public void start() {
        // Stopping first calls quit on any dispatchers from an earlier start before new ones
        // replace them in the slots.
        stop();

        cacheDispatcher = new CacheDispatcher(cacheQueue, networkQueue, cache, delivery);
        cacheDispatcher.start();

        for (int i = 0; i < dispatchers.length; i++) {
            NetworkDispatcher networkDispatcher = new NetworkDispatcher(networkQueue, network, cache, delivery);
            dispatchers[i] = networkDispatcher;
            networkDispatcher.start();
        }
    }

    public void stop() {
        if (cacheDispatcher != null) {
            cacheDispatcher.quit();
        }
        // Null slots are skipped, which covers a stop before the first start.
        for (NetworkDispatcher mNetworkDispatcher : dispatchers) {
            if (mNetworkDispatcher != null) {
                mNetworkDispatcher.quit();
            }
        }
    }

}
