package net.evsavan.codegen.core;

import com.querydsl.codegen.utils.model.Type;

import java.util.List;

import net.evsavan.commons.querydsl.info.IndexColumn;
import net.evsavan.commons.querydsl.info.IndexInfo;

/**
 * An index of a table, kept in the model data under {@code IndexData.class} for the query class.
 */
public class IndexData {

    /**
     * The name, uniqueness and columns are read from info on every call, not held here.
     */
    private final IndexInfo info;
    private final Type type;

    /**
     * @param info the index
     * @param type the query type of the indexed table
     */
    public IndexData(IndexInfo info, Type type) {
        this.info = info;
        this.type = type;
    }

    public String getName() {
        return info.getName();
    }

    public boolean isUnique() {
        return info.isUnique();
    }

    public List<IndexColumn> getColumns() {
        return info.getColumns();
    }

    public Type getType() {
        return type;
    }

}
