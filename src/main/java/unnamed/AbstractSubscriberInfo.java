/*
 * Provides the shared base for subscriber info types: it holds the subscriber class, an optional
 * class for the superclass's info, and a flag, and turns method names into EventBus
 * SubscriberMethod objects by reflection. getSuperSubscriberInfo builds a fresh instance of the
 * super info class on each call. The two shorter create helpers pass priority 0 and non-sticky to
 * createSubscriberMethod, which looks up a declared method whose only parameter is the event
 * class.
 */
package unnamed;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AbstractSubscriberInfo implements SubscriberInfo {
    private final Class subscriberClass;
    private final Class<? extends SubscriberInfo> superInfoClass;
    private final boolean checkSuperclass;

    protected AbstractSubscriberInfo(Class subscriberClass, Class<? extends SubscriberInfo> superInfoClass, boolean checkSuperclass) {
        this.subscriberClass = subscriberClass;
        this.superInfoClass = superInfoClass;
        this.checkSuperclass = checkSuperclass;
    }

    @Override
    public SubscriberInfo getSuperSubscriberInfo() {
        if(superInfoClass == null) {
            return null;
        } else {
            try {
                // newInstance needs a no-argument constructor the caller can reach; its checked
                // reflection failures are rethrown unchecked, so callers of the interface need not
                // handle them.
                return superInfoClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public boolean shouldCheckSuperclass() {
        return checkSuperclass;
    }

    @Override
    public Class getSubscriberClass() {
        return subscriberClass;
    }

    protected SubscriberMethod createPostingMethod(String methodName, Class<?> eventClass) {
        return this.createSubscriberMethod(methodName, eventClass, ThreadMode.POSTING, 0, false);
    }

    protected SubscriberMethod createModeMethod(String methodName, Class<?> eventClass, ThreadMode threadMode) {
        return this.createSubscriberMethod(methodName, eventClass, threadMode, 0, false);
    }

    protected SubscriberMethod createSubscriberMethod(String methodName, Class<?> eventClass, ThreadMode threadMode, int priority, boolean sticky) {
        try {
            // getDeclaredMethod sees only methods declared on subscriberClass itself, not
            // inherited ones, and the parameter list must be exactly (eventClass).
            Method method = this.subscriberClass.getDeclaredMethod(methodName, eventClass);
            return new SubscriberMethod(method, eventClass, threadMode, priority, sticky);
        } catch (NoSuchMethodException ex) {
            // The lookup failure is kept as the cause, and the message names a missing keep rule
            // as a likely reason.
            throw new EventBusException(CommonUtils.newBuilder("Could not find subscriber method in ").append(this.subscriberClass).append(". Maybe a missing ProGuard rule?").toString(), ex);
        }
    }
}
