/*
 * Tries each parser in array order and returns the first non-null result, remembering the parser
 * that produced it.
 */
package unnamed;

public class ChainedResolver extends NameResolver {
    private final ResponseParser[] resolvers;
    private ResponseParser current = null;

    public ChainedResolver(ResponseParser[] resolvers) {
        this.resolvers = resolvers;
    }

    @Override
    public ParseResult parse(String ipAddress) {
        ParseResult result;
        // Once a parser has matched, only that parser is tried. If it later returns null, this
        // method returns null too, without trying the others.
        if (this.current != null) {
            result = this.current.parse(ipAddress);
            if (result != null) {
                return result;
            }
        } else {
            for (ResponseParser res : this.resolvers) {
                result = res.parse(ipAddress);
                if (result != null) {
                    this.current = res;
                    return result;
                }
            }
        }

        return null;
    }
}
