/*
 * Implements every ResultCallback3 callback, plus an extra onDone, as empty methods, so each event
 * passed to it goes unhandled.
 */
package unnamed;

public class NoOpListener implements ResultCallback3 {
    @Override
    public void onStart() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(Exception exception) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onEvent(Event event) {

    }

    public void onDone() {

    }
}
