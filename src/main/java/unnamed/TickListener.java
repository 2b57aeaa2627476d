/*
 * Callback invoked on each tick with the elapsed delta.
 */
package unnamed;

public interface TickListener {
    public void onTick(long delta);
}
