package net.evsavan.codegen.core;

/**
 * Decides whether a table is included, using its catalog, schema and table names together.
 */
public interface TableFilter {

    /**
     * Tests whether or not the table should be included.
     *
     * @param catalog   the catalog name
     * @param schema    the schema name
     * @param table     the table name
     * @return {@code true} if the table is to be included
     */
    boolean accept(String catalog, String schema, String table);

}
