package strings;

/**
 * String tests used when contact labels are mapped to types.
 */
public final class StringSearch {
    private StringSearch() {
    }

    /**
     * Returns whether {@code part} occurs in {@code text}. The test is case-sensitive; callers
     * lowercase labels before they ask.
     */
    public static boolean contains(String text, String part) {
        return text.contains(part);
    }
}
