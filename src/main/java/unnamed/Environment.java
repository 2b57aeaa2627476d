package unnamed;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event environment: events posted here reach the subscribers of its bus.
 */
public class Environment {
    public static final Environment DEFAULT = new Environment(EventBus.getDefault());

    private final EventBus bus;

    public Environment(EventBus bus) {
        this.bus = bus;
    }

    public void post(Object event) {
        bus.post(event);
    }
}
