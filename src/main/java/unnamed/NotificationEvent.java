package unnamed;

/**
 * EventBus event for notifications from the blackbox module.
 */
public class NotificationEvent {
}
