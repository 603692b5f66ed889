package thirdparty.text;

/** Starts a toString buffer with the class name and a separator. */
public final class ClassNameAppender {
    public static StringBuilder append(Class<?> cls, StringBuilder sb, char sep) {
        return sb.append(cls.getName()).append(sep);
    }
}
