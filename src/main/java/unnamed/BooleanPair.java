/*
 * Mutable holder for two boolean flags, both false until assigned.
 */
package unnamed;

public class BooleanPair {
    public boolean first;
    public boolean second;
}
