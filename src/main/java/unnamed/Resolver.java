package unnamed;

/**
 * Looks up a ResponseParser from a ParserConfig or by name.
 */
public interface Resolver {

    ResponseParser resolve(ParserConfig context);

    ResponseParser resolveByName(String name);
}
