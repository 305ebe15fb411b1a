package strings;

/**
 * Small string-joining helpers.
 */
public final class NameFormatter {
    private NameFormatter() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /** The prefix followed by the number, e.g. (7, " : ") gives " : 7". */
    public static String concatNumber(int number, String prefix) {
        return prefix + number;
    }

    /** A selection on one id, e.g. (12, "_id=") gives "_id=12". */
    public static String formatIdClause(long id, String prefix) {
        return prefix + id;
    }

    /** Appends every part to the builder and returns its text. */
    public static String appendAll(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
