package unnamed;

/**
 * Base of the blackbox ping handlers: counts pings that came in without a connection.
 */
public class PingCounter {
    protected int counter;

    public void setCounter(int counter) {
        this.counter = counter;
    }
}
