/*
 * Callback interface whose single method receives a ParserConfig to act on.
 */
package unnamed;

public interface EventHandler {

    void handle(ParserConfig config);
}
