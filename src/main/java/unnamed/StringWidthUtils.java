package unnamed;

/**
 * Display width of text for length limits: a code point under 256 counts 1, any other (Chinese,
 * say) counts 2.
 */
public class StringWidthUtils {

    public static double measureWidth(String text) {
        double width = 0;
        if (text != null) {
            for (int i = 0; i < text.length(); ) {
                int codePoint = text.codePointAt(i);
                width += codePoint < 256 ? 1 : 2;
                // Counts by code point, so a surrogate pair is one character: an emoji counts 2,
                // not 4.
                i += Character.charCount(codePoint);
            }
        }
        return width;
    }
}
