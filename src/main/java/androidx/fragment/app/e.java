package androidx.fragment.app;

/** String-concatenation helper: joins its four parts, e.g. ("code=", 3, ", msg=", "x") → "code=3, msg=x". */
public final class e {
    private e() {
    }

    public static String f(String a, int b, String c, String d) {
        return a + b + c + d;
    }
}
