// Stand-in for the maker's net.evsavan.commons library, which no registry serves: the generated
// query classes use this runtime type, and the generator uses only its name.
package net.evsavan.commons.ormlite;

/**
 * A foreign key of a table, as a field of a generated query class.
 */
public class ForeignKey {

}
