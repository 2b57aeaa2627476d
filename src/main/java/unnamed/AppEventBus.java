package unnamed;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event environment: events posted here reach the subscribers of its bus.
 */
public class AppEventBus {
    // A bus of its own: the default bus carries the blackbox's packets, which BlackBoxController
    // hands on here, and would deliver them back to it.
    public static final AppEventBus DEFAULT = new AppEventBus(EventBus.builder().build());

    private final EventBus bus;

    public AppEventBus(EventBus bus) {
        this.bus = bus;
    }

    public void post(Object event) {
        bus.post(event);
    }
}
