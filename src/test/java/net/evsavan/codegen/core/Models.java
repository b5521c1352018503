/*
 * Builds the Person test model the way export builds one: an EntityModel for
 * com.example.bean.Person with the raw table name, a QPerson query type registered in the given
 * mappings, and seven properties, each carrying its ColumnMetadata under "COLUMN". compile runs
 * the system javac so tests can require generated sources to compile.
 */
package net.evsavan.codegen.core;

import com.querydsl.codegen.JavaTypeMappings;
import com.querydsl.codegen.Property;
import com.querydsl.codegen.TypeMappings;
import com.querydsl.codegen.utils.model.ClassType;
import com.querydsl.codegen.utils.model.SimpleType;
import com.querydsl.codegen.utils.model.TypeCategory;
import com.querydsl.sql.ColumnMetadata;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;
/**
 * Test helpers: a Person model built as the exporter builds one, and a compiler for generated
 * sources.
 */
final class Models {

    private Models() {
    }

    static EntityModel person(TypeMappings typeMappings) {
        final EntityModel model = new EntityModel(new SimpleType(TypeCategory.ENTITY,
                "com.example.bean.Person", "com.example.bean", "Person", false, false));
        model.getData().put("table", "PERSON");
        // Registered as export registers it, so lookups through these mappings map Person to
        // QPerson.
        typeMappings.register(model, new SimpleType(TypeCategory.ENTITY,
                "com.example.query.QPerson", "com.example.query", "QPerson", false, false));
        // added out of column order
        add(model, "closedAt", java.time.OffsetDateTime.class,
                ColumnMetadata.named("CLOSED_AT").ofType(Types.TIMESTAMP_WITH_TIMEZONE).withIndex(7));
        // Columns 7, 6 and 5 are added before 1 to 4, so the ordering test can show that the model
        // sorts by column index.
        add(model, "status", Status.class, ColumnMetadata.named("STATUS").ofType(Types.VARCHAR).withSize(10).withIndex(6));
        add(model, "createdAt", java.sql.Timestamp.class, ColumnMetadata.named("CREATED_AT").ofType(Types.TIMESTAMP).withIndex(5));
        add(model, "id", Long.class, ColumnMetadata.named("ID").ofType(Types.BIGINT).withIndex(1).notNull());
        add(model, "name", String.class, ColumnMetadata.named("NAME").ofType(Types.VARCHAR).withSize(40).withIndex(2));
        add(model, "salary", java.math.BigDecimal.class,
                ColumnMetadata.named("SALARY").ofType(Types.DECIMAL).withSize(10).withDigits(2).withIndex(3));
        // AGE is a DECIMAL(3) column held as Integer; ColumnMetadataSerializerTest expects
        // integer() for it, not decimal.
        add(model, "age", Integer.class, ColumnMetadata.named("AGE").ofType(Types.DECIMAL).withSize(3).withIndex(4));
        return model;
    }

    /**
     * Uses fresh mappings, for tests that never look up the query type.
     */
    static EntityModel person() {
        return person(new JavaTypeMappings());
    }

    static void add(EntityModel model, String name, Class<?> type, ColumnMetadata column) {
        // Unlike export, this uses the ClassType constructor that picks the category itself.
        final Property property = new Property(model, name, new ClassType(type));
        property.getData().put("COLUMN", column);
        model.addProperty(property);
    }

    /**
     * Compiles the sources with the test class path and returns javac's exit code.
     */
    static int compile(List<File> sources) throws IOException {
        final JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // A new temporary folder per call keeps class files from separate compiles apart.
        final Path out = Files.createTempDirectory("classes");
        // -proc:none turns off annotation processing, and the test JVM's own class path supplies
        // the libraries the generated code imports.
        final String[] options = {"-proc:none", "-classpath", System.getProperty("java.class.path"),
            "-d", out.toString()};
        // Copies the options into a longer array and fills the extra slots with the source paths.
        final String[] args = Arrays.copyOf(options, options.length + sources.size());
        for (int i = 0; i < sources.size(); i++) {
            args[options.length + i] = sources.get(i).getPath();
        }
        // Null streams make javac use the standard streams; 0 means it compiled without errors.
        return compiler.run(null, null, null, args);
    }

}
