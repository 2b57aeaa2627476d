package unnamed;

/**
 * An object known by a string id, such as the trip number a message belongs to.
 */
public interface Identifiable {
    String getId();
}
