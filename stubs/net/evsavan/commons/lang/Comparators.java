// Stand-in for the maker's net.evsavan.commons library, which no registry serves: only the
// members that this project calls.
package net.evsavan.commons.lang;

/**
 * Comparison helpers.
 */
public final class Comparators {

    private Comparators() {
    }

    /**
     * Compares two strings in natural order, with null before any string.
     *
     * @param o1 the first string
     * @param o2 the second string
     * @return a negative number, zero or a positive number as o1 sorts before, with or after o2
     */
    public static int compare(String o1, String o2) {
        if (o1 == null) {
            return o2 == null ? 0 : -1;
        }
        if (o2 == null) {
            return 1;
        }
        return o1.compareTo(o2);
    }

}
