package unnamed;

import java.text.Normalizer;

/**
 * Strips Vietnamese diacritics: "Đường Việt" gives "Duong Viet".
 */
public class TextNormalizer {
    public static String normalize(String text) {
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return decomposed.replace('đ', 'd').replace('Đ', 'D');
    }
}
