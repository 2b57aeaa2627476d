/*
 * Describes a subscriber class for EventBus: its subscriber methods, the info of its superclass,
 * and whether that superclass should be checked as well.
 */
package unnamed;

public interface SubscriberInfo
{
  org.greenrobot.eventbus.SubscriberMethod[] getSubscriberInfos();
  
  SubscriberInfo getSuperSubscriberInfo();
  
  boolean shouldCheckSuperclass();
  
  Class<?> getSubscriberClass();
}
