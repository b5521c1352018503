package net.evsavan.codegen.core;

import com.querydsl.codegen.Property;
import com.querydsl.sql.ColumnMetadata;

import java.util.Comparator;

/**
 * Orders properties by the index of the ColumnMetadata that each holds under "COLUMN".
 */
public class ColumnIndexComparator implements Comparator<Property> {

    @Override
    public int compare(Property o1, Property o2) {
        return Integer.compare(getIndex(o1), getIndex(o2));
    }

    private int getIndex(Property property) {
        // Every property must hold a ColumnMetadata under "COLUMN"; without one, getIndex throws
        // NullPointerException.
        return ((ColumnMetadata) property.getData().get("COLUMN")).getIndex();
    }

}
