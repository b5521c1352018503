// Stand-in for the maker's net.evsavan.commons library, which no registry serves: only the
// members that this project calls.
package net.evsavan.commons.lang;

/**
 * String helpers.
 */
public final class Strings {

    private Strings() {
    }

    /**
     * Upper-cases the first character, for example "name" gives "Name".
     *
     * @param value the string, possibly null or empty
     * @return the capitalized string, or the value itself when it is null or empty
     */
    public static String capitalize(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

}
