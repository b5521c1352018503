// Stand-in for the maker's net.evsavan.commons library, which no registry serves: only the
// members that this project calls.
package net.evsavan.commons.lang;

/**
 * Implemented by the enums that are stored in a column.
 */
public interface Enume {

}
