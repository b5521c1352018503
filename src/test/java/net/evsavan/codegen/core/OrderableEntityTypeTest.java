/*
 * Checks that properties come back sorted by column index, not by insertion order: Models adds
 * closedAt (7), status (6) and createdAt (5) first, yet they come out last.
 */
package net.evsavan.codegen.core;

import static org.junit.Assert.assertEquals;

import com.querydsl.codegen.Property;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class OrderableEntityTypeTest {

    @Test
    public void propertiesComeInColumnOrder() {
        final List<String> names = new ArrayList<>();
        for (Property property : Models.person().getProperties()) {
            names.add(property.getName());
        }
        assertEquals(List.of("id", "name", "salary", "age", "createdAt", "status", "closedAt"), names);
    }

}
