/*
 * Serializes the Person bean, writes it to a temporary file, requires javac to accept it, and then
 * checks for expected lines. The second test gives the model Base as its supertype. It checks that
 * the bean extends Base, gains a serialVersionUID, and leaves out the id field and column constant
 * that Base already declares.
 */
package net.evsavan.codegen.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.querydsl.codegen.SimpleSerializerConfig;
import com.querydsl.codegen.utils.JavaWriter;
import com.querydsl.codegen.utils.model.ClassType;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class OrmliteEntityBeanSerializerTest {

    /** A supertype of generated beans, with its own column constants. */
    public static class Base implements Serializable {
        /**
         * Base's own column-name holder; the generated $ interface is expected to extend it rather
         * than repeat id.
         */
        public interface $ {
            String id = "ID";
        }

        /**
         * CodegenUtils.getProperties finds this private field through getDeclaredFields, so the id
         * property is dropped from the generated subclass.
         */
        private Long id;
    }

    @Test
    public void writesBeanThatCompiles() throws Exception {
        // createdAt, held as Timestamp, and closedAt, held as OffsetDateTime, are both expected as
        // DataType.DATE with a date-time format.
        final String source = serializeAndCompile(Models.person());
        for (String line : new String[] {
            "@DatabaseTable(tableName = \"PERSON\")",
            "public interface $ {",
            "public static final String createdAt = \"CREATED_AT\";",
            "@DatabaseField(columnName = $.id, canBeNull = false)\n    private Long id;",
            "@DatabaseField(columnName = $.name)\n    private String name;",
            "@DatabaseField(columnName = $.createdAt, dataType = DataType.DATE, format=\"yyyy-MM-dd HH:mm:ss\")",
            "@DatabaseField(columnName = $.closedAt, dataType = DataType.DATE, format=\"yyyy-MM-dd HH:mm:ss\")",
            "public void setStatus(net.evsavan.codegen.core.Status status) {",
        }) {
            assertTrue(line + " in\n" + source, source.contains(line));
        }
        // Person has no supertype here, and the bean is expected to have no serialVersionUID.
        assertFalse(source.contains("serialVersionUID"));
    }

    @Test
    public void serializableSupertypeKeepsItsFields() throws Exception {
        final EntityModel model = Models.person();
        // Base implements Serializable, and the bean is then expected to declare serialVersionUID
        // = 1L.
        model.addSupertype(new SuperType(new ClassType(Base.class)));
        final String source = serializeAndCompile(model);
        final String base = Base.class.getCanonicalName();
        assertTrue(source, source.contains("public class Person extends " + base + " {"));
        assertTrue(source, source.contains("private static final long serialVersionUID = 1L;"));
        assertTrue(source, source.contains("public interface $ extends " + base + ".$ {"));
        assertFalse(source, source.contains("String id = \"ID\""));
        assertFalse(source, source.contains("private Long id;"));
        assertTrue(source, source.contains("private String name;"));
    }

    private static String serializeAndCompile(EntityModel model) throws IOException {
        final StringWriter out = new StringWriter();
        new OrmliteEntityBeanSerializer().serialize(model, SimpleSerializerConfig.DEFAULT, new JavaWriter(out));
        // The file must be named Person.java because it holds a public class; no package folders
        // are needed, since javac writes the classes under -d.
        final File file = new File(Files.createTempDirectory("bean").toFile(), "Person.java");
        Files.writeString(file.toPath(), out.toString());
        // The assertion message is the source, so a compile failure shows what was generated.
        assertEquals(out.toString(), 0, Models.compile(List.of(file)));
        return out.toString();
    }

}
