/*
 * Runs export end to end against an in-memory H2 database with three tables, one foreign key and a
 * unique descending index. It checks the returned file list, that the filter worked, the import
 * block and column order of a query class, and that the generated beans compile.
 */
package net.evsavan.codegen.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class OrmliteMetaDataExporterTest {

    @Test
    public void exportsFilteredTables() throws Exception {
        final File target = Files.createTempDirectory("export").toFile();
        final List<File> files;
        // The named in-memory database lives while this connection is open, so export runs inside
        // the try.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:exporter")) {
            try (Statement statement = connection.createStatement()) {
                statement.execute("CREATE TABLE DEPT (ID BIGINT PRIMARY KEY, NAME VARCHAR(40) NOT NULL)");
                statement.execute("CREATE TABLE EMPLOYEE (ID BIGINT PRIMARY KEY, DEPT_ID BIGINT, EMAIL VARCHAR(80),"
                        + " SALARY DECIMAL(10,2), HIRED DATE,"
                        + " CONSTRAINT FK_EMPLOYEE_DEPT FOREIGN KEY (DEPT_ID) REFERENCES DEPT (ID))");
                // The descending EMAIL column is expected to show up as column(email, true).
                statement.execute("CREATE UNIQUE INDEX IX_EMPLOYEE_EMAIL ON EMPLOYEE (EMAIL DESC)");
                // The filter rejects this table, so no QAuditLog file may exist afterwards.
                statement.execute("CREATE TABLE AUDIT_LOG (ID INT)");
            }
            final OrmliteMetaDataExporter exporter = new OrmliteMetaDataExporter();
            exporter.setTargetFolder(target);
            exporter.setPackageName("com.example.query");
            exporter.setBeanPackageName("com.example.bean");
            exporter.setInnerClassesForKeys(true);
            // The bare package java.util is expected to become import java.util.*; ahead of the
            // explicit imports.
            exporter.setImports(Set.of("javax.inject.Inject", "java.util.List", "java.util"));
            // Maps NUMERIC to DECIMAL and leaves every other JDBC type unchanged.
            exporter.setJdbcTypeConverter(jdbcType -> jdbcType == Types.NUMERIC ? Types.DECIMAL : jdbcType);
            exporter.setTableFilter((catalog, schema, table) ->
                    !"INFORMATION_SCHEMA".equals(schema) && !"AUDIT_LOG".equals(table));
            files = exporter.export(connection.getMetaData());
        }

        final List<File> expected = new ArrayList<>();
        for (String path : new String[] {"query/QDept", "bean/Dept", "query/QEmployee", "bean/Employee"}) {
            expected.add(new File(target, "com/example/" + path + ".java"));
        }
        // JDBC orders getTables by type, catalog, schema and name, so DEPT comes before EMPLOYEE,
        // and each table yields its query class and then its bean.
        assertEquals(expected, files);
        assertFalse(new File(target, "com/example/query/QAuditLog.java").exists());

        // Index 2 is QEmployee, the third file in the expected list.
        final String query = Files.readString(expected.get(2).toPath());
        assertTrue(query, query.startsWith("package com.example.query;\n\n"
                + "import java.util.*;\n\n"
                + "import java.util.List;\n"
                + "import javax.inject.Inject;\n"
                + "import com.example.bean.Employee;\n"
                + "import com.querydsl.sql.RelationalPathBase;\n"
                + "import net.evsavan.commons.ormlite.Column;\n"
                + "import net.evsavan.commons.ormlite.ForeignKey;\n"
                + "import net.evsavan.commons.ormlite.Index;\n\n"
                + "/**\n"));
        // Properties follow ORDINAL_POSITION, and SALARY DECIMAL(10,2) turns into decimal(10, 2).
        assertTrue(query, query.matches("(?s).*Column id = .*Column deptId = .*Column email = "
                + ".*Column salary = field\\(\"salary\"\\)\\.columnName\\(\"SALARY\"\\)\\.decimal\\(10, 2\\).*Column hired = .*"));
        assertTrue(query, query.contains("index(\"IX_EMPLOYEE_EMAIL\").unique().column(email, true).build();"));
        assertTrue(query, query.contains("foreignKey(deptId, \"DEPT\", \"ID\");"));

        final String bean = Files.readString(expected.get(3).toPath());
        // The bean imports the ORMLite field and table packages by wildcard, directly after the
        // package line.
        assertTrue(bean, bean.startsWith("package com.example.bean;\n\n"
                + "import com.j256.ormlite.field.*;\n"
                + "import com.j256.ormlite.table.*;\n\n"
                + "/**\n"));
        // Only the beans are compiled, Dept and Employee together.
        assertEquals(0, Models.compile(List.of(expected.get(1), expected.get(3))));
    }

}
