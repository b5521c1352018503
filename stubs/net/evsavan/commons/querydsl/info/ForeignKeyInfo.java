// Stand-in for the maker's net.evsavan.commons library, which no registry serves: only the
// members that this project calls.
package net.evsavan.commons.querydsl.info;

import java.util.ArrayList;
import java.util.List;

/**
 * A foreign key from a local table to a primary-key table, with the column pairs in key order.
 */
public class ForeignKeyInfo {

    private final String name;
    private final String localSchema;
    private final String localTable;
    private final String pkSchema;
    private final String pkTable;
    private final List<String> localColumns = new ArrayList<>();
    private final List<String> pkColumns = new ArrayList<>();

    public ForeignKeyInfo(String name, String localSchema, String localTable, String pkSchema, String pkTable) {
        this.name = name;
        this.localSchema = localSchema;
        this.localTable = localTable;
        this.pkSchema = pkSchema;
        this.pkTable = pkTable;
    }

    public String getName() {
        return name;
    }

    public String getLocalSchema() {
        return localSchema;
    }

    public String getLocalTable() {
        return localTable;
    }

    /**
     * @return the referring columns, which callers add to
     */
    public List<String> getLocalColumns() {
        return localColumns;
    }

    public String getPkSchema() {
        return pkSchema;
    }

    public String getPkTable() {
        return pkTable;
    }

    /**
     * @return the referenced columns, paired by position with the local ones; callers add to it
     */
    public List<String> getPkColumns() {
        return pkColumns;
    }

}
