package androidx.fragment.app;

/** String-concatenation helper: joins its four parts, e.g. ("code=", 3, ", msg=", "x") → "code=3, msg=x". */
public final class StringConcat {
    private StringConcat() {
    }

    public static String concat(String prefix, int code, String separator, String message) {
        return prefix + code + separator + message;
    }
}
