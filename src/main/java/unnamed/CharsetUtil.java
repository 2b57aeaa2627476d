/*
 * Resolves a charset by name, using the JVM default or a named fallback when the name is null;
 * Charset.forName throws on unknown names.
 */
package unnamed;

import java.nio.charset.Charset;

public class CharsetUtil {
  public static Charset charsetOrDefault(String charsetName) {
    return charsetName == null ? Charset.defaultCharset() : Charset.forName(charsetName);
  }

  public static Charset charsetOrFallback(String charsetName, String defaultCharsetName) {
    return charsetName == null ? Charset.forName(defaultCharsetName) : Charset.forName(charsetName);
  }
}
