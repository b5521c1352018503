// Stand-in for the maker's net.evsavan.commons library, which no registry serves: only the
// members that this project calls.
package net.evsavan.commons.querydsl.info;

import java.util.ArrayList;
import java.util.List;

/**
 * An index of a table, with its columns in index order.
 */
public class IndexInfo {

    private final String schema;
    private final String table;
    private final String name;
    private final boolean unique;
    private final List<IndexColumn> columns = new ArrayList<>();

    public IndexInfo(String schema, String table, String name, boolean unique) {
        this.schema = schema;
        this.table = table;
        this.name = name;
        this.unique = unique;
    }

    public String getSchema() {
        return schema;
    }

    public String getTable() {
        return table;
    }

    public String getName() {
        return name;
    }

    public boolean isUnique() {
        return unique;
    }

    /**
     * @return the columns, which callers add to
     */
    public List<IndexColumn> getColumns() {
        return columns;
    }

}
