package thirdparty.text;

/** Appends a field value, a separator and the next field name with its equals sign. */
public final class ObjectFieldAppender {
    public static StringBuilder append(StringBuilder sb, Object value, char sep, String nextName, char eq) {
        return sb.append(value).append(sep).append(nextName).append(eq);
    }
}
