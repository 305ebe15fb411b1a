package codec;

/**
 * The audio editor's hidden strings (parts of its ffmpeg arguments) reach here encoded. No decoder
 * is written: the argument is returned unchanged.
 */
public final class StringDecoder {
    public static String decode(String encoded) {
        return encoded;
    }
}
