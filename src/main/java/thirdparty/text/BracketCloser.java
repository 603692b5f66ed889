package thirdparty.text;

/** Replaces the char that many places from the end, closing the toString buffer. */
public final class BracketCloser {
    public static void close(StringBuilder sb, int fromEnd, char c) {
        sb.setCharAt(sb.length() - fromEnd, c);
    }
}
