// Stand-in for the maker's net.evsavan.commons library, which no registry serves: only the
// members that this project calls.
package net.evsavan.commons.lang;

import java.util.Collection;

/**
 * Checks on values.
 */
public final class Checks {

    private Checks() {
    }

    /**
     * Tests whether a collection holds anything.
     *
     * @param collection the collection, possibly null
     * @return {@code true} if the collection is not null and not empty
     */
    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

}
