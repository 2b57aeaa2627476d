/*
 * Describes one event subscription: an event type, a method identified by a string, a thread mode,
 * a priority and a sticky flag, all fixed at construction.
 */
package unnamed;

import org.greenrobot.eventbus.ThreadMode;

public class SubscriberMethod {
    
    final String methodString;
    final ThreadMode threadMode;
    final Class<?> eventType;
    final int priority;
    final boolean sticky;
    
    public SubscriberMethod(String methodString, Class<?> eventType, ThreadMode threadMode, int priority, boolean sticky) {
        this.methodString = methodString;
        this.threadMode = threadMode;
        this.eventType = eventType;
        this.priority = priority;
        this.sticky = sticky;
    }
    
    public SubscriberMethod(String methodString, Class<?> eventType) {
        // Defaults to the POSTING thread mode, priority 0 and not sticky.
        this(methodString, eventType, ThreadMode.POSTING, 0, false);
    }
    
    public SubscriberMethod(String methodString, Class<?> eventType, ThreadMode threadMode) {
        // Keeps the given thread mode, with priority 0 and not sticky.
        this(methodString, eventType, threadMode, 0, false);
    }
}
