package checks;

/** Checks that throw IllegalStateException when they fail. */
public final class Assert {
    private Assert() {
    }

    /** Throws when [value] is null. */
    public static void check(Object value) {
        if (value == null) {
            throw new IllegalStateException();
        }
    }
}
