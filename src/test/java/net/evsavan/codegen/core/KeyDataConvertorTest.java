/*
 * Checks that toInverseForeignKeyData describes a key from the side of the referenced table.
 * EMPLOYEE.DEPT_ID references DEPT.ID, so the result names EMPLOYEE, gets query type QEmployeeType
 * from prefix Q and suffix Type, and swaps the two column lists.
 */
package net.evsavan.codegen.core;

import static org.junit.Assert.assertEquals;

import com.querydsl.sql.codegen.DefaultNamingStrategy;
import com.querydsl.sql.codegen.support.InverseForeignKeyData;

import java.util.List;

import net.evsavan.commons.querydsl.info.ForeignKeyInfo;
import org.junit.Test;

public class KeyDataConvertorTest {

    @Test
    public void inverseKeyPointsAtReferringTable() {
        final ForeignKeyInfo info = new ForeignKeyInfo("FK_EMPLOYEE_DEPT", "PUBLIC", "EMPLOYEE", "PUBLIC", "DEPT");
        info.getLocalColumns().add("DEPT_ID");
        info.getPkColumns().add("ID");
        final InverseForeignKeyData data = new KeyDataConvertor(new DefaultNamingStrategy(), "com.example.query", "Q", "Type")
                .toInverseForeignKeyData(List.of(info)).iterator().next();
        assertEquals("EMPLOYEE", data.getTable());
        assertEquals("com.example.query.QEmployeeType", data.getType().getFullName());
        // Foreign columns hold the referenced ID and parent columns the referring DEPT_ID, the
        // reverse of the info's local and pk lists.
        assertEquals(List.of("ID"), data.getForeignColumns());
        assertEquals(List.of("DEPT_ID"), data.getParentColumns());
    }

}
