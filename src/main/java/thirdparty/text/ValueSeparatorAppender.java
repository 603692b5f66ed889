package thirdparty.text;

/** Appends the last value and a separator, and returns the char that many places from the end. */
public final class ValueSeparatorAppender {
    public static char append(StringBuilder sb, Object value, char sep, int fromEnd) {
        sb.append(value).append(sep);
        return sb.charAt(sb.length() - fromEnd);
    }
}
