package app.util.text;

/**
 * Starts the string builders that request addresses are assembled in.
 */
public class StringFormatter {

    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder joinedBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
