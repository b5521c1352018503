// Stand-in for the maker's net.evsavan.commons library, which no registry serves: only the
// members that this project calls.
package net.evsavan.commons.querydsl.info;

/**
 * One column of an index.
 */
public class IndexColumn {

    private final String columnName;
    private final boolean desc;

    public IndexColumn(String columnName, boolean desc) {
        this.columnName = columnName;
        this.desc = desc;
    }

    public String getColumnName() {
        return columnName;
    }

    public boolean isDesc() {
        return desc;
    }

}
