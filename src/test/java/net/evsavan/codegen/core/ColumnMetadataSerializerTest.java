/*
 * Checks the output of ColumnMetadataSerializer for the Person model. A one-column foreign key and
 * a two-column unique index are put into the model data, the class is serialized to a string, and
 * each expected line must appear in it. Only containment is checked, so the order of the lines and
 * any other content are not tested.
 */
package net.evsavan.codegen.core;

import static org.junit.Assert.assertTrue;

import com.querydsl.codegen.JavaTypeMappings;
import com.querydsl.codegen.SimpleSerializerConfig;
import com.querydsl.codegen.utils.JavaWriter;
import com.querydsl.codegen.utils.model.SimpleType;
import com.querydsl.sql.RelationalPathBase;
import com.querydsl.sql.codegen.DefaultNamingStrategy;
import com.querydsl.sql.codegen.support.ForeignKeyData;

import java.io.StringWriter;
import java.util.Collections;
import java.util.List;

import net.evsavan.commons.querydsl.info.IndexColumn;
import net.evsavan.commons.querydsl.info.IndexInfo;
import org.junit.Test;

public class ColumnMetadataSerializerTest {

    @Test
    public void writesQueryClass() throws Exception {
        final JavaTypeMappings typeMappings = new JavaTypeMappings();
        final EntityModel model = Models.person(typeMappings);
        // Foreign key FK_PERSON_DEPT points at table DEPT, whose query type is QDept.
        final ForeignKeyData foreignKey = new ForeignKeyData("FK_PERSON_DEPT", null, "DEPT", new SimpleType("QDept"));
        // Pairs local column DEPT_ID with DEPT's ID; the expected output is foreignKey(deptId,
        // "DEPT", "ID").
        foreignKey.add("DEPT_ID", "ID");
        model.getData().put(ForeignKeyData.class, List.of(foreignKey));
        final IndexInfo index = new IndexInfo(null, "PERSON", "IX_PERSON_NAME", true);
        // NAME is descending and AGE ascending; the expected line writes column(name, true) but
        // plain column(age), with no flag.
        index.getColumns().add(new IndexColumn("NAME", true));
        index.getColumns().add(new IndexColumn("AGE", false));
        model.getData().put(IndexData.class, List.of(new IndexData(index, null)));

        final StringWriter out = new StringWriter();
        // RelationalPathBase.class becomes the superclass, as the expected extends
        // RelationalPathBase<Person> line shows.
        new ColumnMetadataSerializer(typeMappings, new DefaultNamingStrategy(), null, true,
                Collections.emptySet(), null, RelationalPathBase.class)
                .serialize(model, SimpleSerializerConfig.DEFAULT, new JavaWriter(out));
        final String source = out.toString();

        // The expected lines trace each column's mapping: BIGINT not null gives
        // bigint().notNull(), VARCHAR(40) gives varchar(40), DECIMAL(10,2) gives decimal(10, 2),
        // the DECIMAL(3) column held as Integer gives integer(), and the Status enum in
        // VARCHAR(10) gives enumeString(Status.class, 10).
        for (String line : new String[] {
            "package com.example.query;",
            "import net.evsavan.codegen.core.Status;",
            "import net.evsavan.commons.ormlite.ForeignKey;",
            "import net.evsavan.commons.ormlite.Index;",
            "public class QPerson extends RelationalPathBase<Person> {",
            "public static final QPerson person = new QPerson(\"PERSON\");",
            "public final Column id = field(\"id\").columnName(\"ID\").bigint().notNull().build();",
            "public final Column name = field(\"name\").columnName(\"NAME\").varchar(40).build();",
            "public final Column salary = field(\"salary\").columnName(\"SALARY\").decimal(10, 2).build();",
            "public final Column age = field(\"age\").columnName(\"AGE\").integer().build();",
            "public final Column createdAt = field(\"createdAt\").columnName(\"CREATED_AT\").timestamp().build();",
            "public final Column status = field(\"status\").columnName(\"STATUS\").enumeString(Status.class, 10).build();",
            "public class Indexs {",
            "public final Index ixPersonName = index(\"IX_PERSON_NAME\").unique().column(name, true).column(age).build();",
            "public final Indexs ix = new Indexs();",
            "public class ForeignKeys {",
            "public final ForeignKey personDeptFk = foreignKey(deptId, \"DEPT\", \"ID\");",
            "public final ForeignKeys fk = new ForeignKeys();",
            "super(Person.class, tableName);",
            "public Person newInstance() {",
            "case \"salary\":\n                return instance.getSalary();",
            "case \"age\":\n                instance.setAge((java.lang.Integer) value);",
        }) {
            // The failure message includes the whole generated source.
            assertTrue(line + " in\n" + source, source.contains(line));
        }
    }

}
