package thirdparty.text;

/** Appends a string field value, a separator and the next field name with its equals sign. */
public final class StringFieldAppender {
    public static StringBuilder append(StringBuilder sb, String value, char sep, String nextName, char eq) {
        return sb.append(value).append(sep).append(nextName).append(eq);
    }
}
