package e.d.a;

/**
 * Null checks that the compiled Kotlin code calls: each one throws when a value it was handed is
 * null.
 */
public final class a {
    private a() {
    }

    public static void a() {
        throw new NullPointerException();
    }

    public static void a(String name) {
        throw new NullPointerException("Parameter specified as non-null is null: " + name);
    }

    public static void a(Object value, String expression) {
        if (value == null) {
            throw new IllegalStateException(expression + " must not be null");
        }
    }
}
