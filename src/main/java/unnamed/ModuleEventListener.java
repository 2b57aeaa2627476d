/*
 * Callback through which implementers receive a ReaderWrapper event.
 */
package unnamed;

public interface ModuleEventListener {
    void handleEvent(ReaderWrapper event);
}
