/*
 * Turns JDBC metadata into generated source. export walks getTables and builds an EntityModel for
 * each table the filter accepts, from its columns, imported and exported keys, and indexes. It
 * then writes a query class and a bean for that table. Most setters only rebind values in the
 * shared SQLCodegenModule, and export fetches its type mappings, naming strategy, configuration
 * and serializer from there, so all setters must run before export. readKeys and readIndexes fold
 * multi-row JDBC results into one object per name, and write builds each class in memory before
 * saving it under targetFolder.
 */
package net.evsavan.codegen.core;

import com.querydsl.codegen.CodegenModule;
import com.querydsl.codegen.Property;
import com.querydsl.codegen.Serializer;
import com.querydsl.codegen.SimpleSerializerConfig;
import com.querydsl.codegen.TypeMappings;
import com.querydsl.codegen.utils.CodeWriter;
import com.querydsl.codegen.utils.JavaWriter;
import com.querydsl.codegen.utils.model.ClassType;
import com.querydsl.codegen.utils.model.SimpleType;
import com.querydsl.codegen.utils.model.Type;
import com.querydsl.codegen.utils.model.TypeCategory;
import com.querydsl.sql.ColumnMetadata;
import com.querydsl.sql.Configuration;
import com.querydsl.sql.SchemaAndTable;
import com.querydsl.sql.codegen.NamingStrategy;
import com.querydsl.sql.codegen.SQLCodegenModule;
import com.querydsl.sql.codegen.support.ForeignKeyData;
import com.querydsl.sql.codegen.support.InverseForeignKeyData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.evsavan.commons.querydsl.info.ForeignKeyInfo;
import net.evsavan.commons.querydsl.info.IndexColumn;
import net.evsavan.commons.querydsl.info.IndexInfo;

/**
 * Reads a database's metadata and writes, for each table, an ORMLite query class with
 * ColumnMetadataSerializer and an ORMLite bean with OrmliteEntityBeanSerializer.
 */
public class OrmliteMetaDataExporter {

    /**
     * Holds the bindings that the setters change; export fetches its collaborators from it once at
     * the start of each call.
     */
    private final SQLCodegenModule module = new SQLCodegenModule();

    /**
     * Root of the output tree, with each class placed under its package path; if it is left null,
     * new File(null, path) resolves paths against the working directory.
     */
    private File targetFolder;

    /**
     * Package of the query classes; KeyDataConvertor receives it and builds every query type in
     * it.
     */
    private String packageName;

    /**
     * Package of the beans; createType joins it with the class name that the naming strategy
     * derives.
     */
    private String beanPackageName;

    /**
     * Put before the class name in query type names, together with nameSuffix after it: with
     * prefix Q and suffix Type, EMPLOYEE becomes QEmployeeType, as KeyDataConvertorTest shows.
     */
    private String namePrefix = "Q";

    private String nameSuffix = "";

    /**
     * Null means every table is exported.
     */
    private TableFilter tableFilter;

    private OrmliteEntityBeanSerializer beanSerializer = new OrmliteEntityBeanSerializer();

    public OrmliteMetaDataExporter() {
        // A null JdbcTypeConverter stays bound until setJdbcTypeConverter replaces it.
        module.bind(JdbcTypeConverter.class, (JdbcTypeConverter) null);
        // Query classes come from ColumnMetadataSerializer, which export fetches as the
        // Serializer.
        module.bind(Serializer.class, ColumnMetadataSerializer.class);
    }

    /**
     * Writes both classes of every table that the filter accepts.
     *
     * @param md the database's metadata
     * @return the files written
     */
    public List<File> export(DatabaseMetaData md) throws SQLException, IOException {
        // Fetched once per call, so every table in this export shares the same mappings, strategy,
        // configuration and serializer.
        final TypeMappings typeMappings = module.get(TypeMappings.class);
        final NamingStrategy namingStrategy = module.get(NamingStrategy.class);
        final Configuration configuration = module.get(Configuration.class);
        final Serializer serializer = module.get(Serializer.class);
        // Creates each table's query type from packageName, namePrefix and nameSuffix, and
        // converts raw key and index lists into the ForeignKeyData, InverseForeignKeyData and
        // IndexData that are put into the model data.
        final KeyDataConvertor convertor = new KeyDataConvertor(namingStrategy, packageName, namePrefix, nameSuffix);
        final List<File> files = new ArrayList<>();
        // All-null arguments ask JDBC for every table of every catalog, schema and table type, so
        // the filter below is the only narrowing step.
        try (ResultSet tables = md.getTables(null, null, null, null)) {
            while (tables.next()) {
                final String catalog = tables.getString("TABLE_CAT");
                final String schema = tables.getString("TABLE_SCHEM");
                final String table = tables.getString("TABLE_NAME");
                // Rejected tables produce no model and no files.
                if (tableFilter != null && !tableFilter.accept(catalog, schema, table)) {
                    continue;
                }
                // For example, the test table EMPLOYEE becomes Employee, giving bean
                // com.example.bean.Employee and query type com.example.query.QEmployee.
                final String className = namingStrategy.getClassName(new SchemaAndTable(schema, table));
                final EntityModel model = new EntityModel(createType(beanPackageName, className));
                // Keeps the raw table name under "table"; the tests expect it in
                // @DatabaseTable(tableName = ...) and in the query class's static instance.
                model.getData().put("table", table);
                final Type queryType = convertor.createType(schema, table);
                // Links the bean model to its query type in the mappings shared across the whole
                // export.
                typeMappings.register(model, queryType);

                // A null column pattern returns every column of the table.
                try (ResultSet columns = md.getColumns(catalog, schema, table, null)) {
                    while (columns.next()) {
                        final String columnName = columns.getString("COLUMN_NAME");
                        final int jdbcType = columns.getInt("DATA_TYPE");
                        final int size = columns.getInt("COLUMN_SIZE");
                        final int digits = columns.getInt("DECIMAL_DIGITS");
                        // The Java type depends on the JDBC type, type name, size, digits, table
                        // and column, so a custom Configuration can override it per column.
                        final Class<?> javaType = configuration.getJavaType(jdbcType, columns.getString("TYPE_NAME"),
                                size, digits, table, columnName);
                        // ORDINAL_POSITION is 1-based in JDBC and becomes the index that
                        // ColumnIndexComparator sorts on.
                        ColumnMetadata column = ColumnMetadata.named(columnName).ofType(jdbcType)
                                .withSize(size).withDigits(digits).withIndex(columns.getInt("ORDINAL_POSITION"));
                        // Only columnNoNulls adds notNull; columns reported as
                        // columnNullableUnknown are treated as nullable.
                        if (columns.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls) {
                            column = column.notNull();
                        }
                        // Array Java types such as byte[] get the ARRAY category; all other types
                        // are SIMPLE.
                        final Property property = new Property(model,
                                namingStrategy.getPropertyName(columnName, model), new ClassType(
                                        javaType.isArray() ? TypeCategory.ARRAY : TypeCategory.SIMPLE, javaType));
                        // ColumnIndexComparator casts the value stored under "COLUMN" to
                        // ColumnMetadata, so every property must carry one.
                        property.getData().put("COLUMN", column);
                        model.addProperty(property);
                    }
                }

                // Imported keys are this table's own foreign keys; exported keys are other tables'
                // keys that reference this table.
                model.getData().put(ForeignKeyData.class,
                        convertor.toForeignKeyData(readKeys(md.getImportedKeys(catalog, schema, table))));
                model.getData().put(InverseForeignKeyData.class,
                        convertor.toInverseForeignKeyData(readKeys(md.getExportedKeys(catalog, schema, table))));
                // unique=false asks for all indexes, not only unique ones, and approximate=false
                // asks for accurate data.
                model.getData().put(IndexData.class,
                        convertor.toIndexData(readIndexes(md.getIndexInfo(catalog, schema, table, false, false))));

                // The query class is written before the bean, so the returned list alternates
                // query and bean per table, in getTables order.
                files.add(write(queryType, writer -> serializer.serialize(model, SimpleSerializerConfig.DEFAULT, writer)));
                files.add(write(model, writer -> beanSerializer.serialize(model, SimpleSerializerConfig.DEFAULT, writer)));
            }
        }
        return files;
    }

    private static Type createType(String packageName, String simpleName) {
        // For example, com.example.bean and Employee give the full name com.example.bean.Employee.
        return new SimpleType(TypeCategory.ENTITY, packageName + "." + simpleName, packageName, simpleName,
                false, false);
    }

    /**
     * Reads getImportedKeys or getExportedKeys rows, which JDBC orders by KEY_SEQ within a key.
     */
    private static List<ForeignKeyInfo> readKeys(ResultSet rows) throws SQLException {
        // LinkedHashMap keeps keys in first-seen order; rows of a multi-column key share FK_NAME,
        // so their columns append in KEY_SEQ order.
        final Map<String, ForeignKeyInfo> keys = new LinkedHashMap<>();
        try (rows) {
            while (rows.next()) {
                final String name = rows.getString("FK_NAME");
                ForeignKeyInfo key = keys.get(name);
                if (key == null) {
                    // Both tables' schema and name are taken from the first row of each key.
                    key = new ForeignKeyInfo(name, rows.getString("FKTABLE_SCHEM"), rows.getString("FKTABLE_NAME"),
                            rows.getString("PKTABLE_SCHEM"), rows.getString("PKTABLE_NAME"));
                    keys.put(name, key);
                }
                // The two lists stay parallel, so position i pairs a local column with the column
                // it references.
                key.getLocalColumns().add(rows.getString("FKCOLUMN_NAME"));
                key.getPkColumns().add(rows.getString("PKCOLUMN_NAME"));
            }
        }
        return new ArrayList<>(keys.values());
    }

    /**
     * Reads getIndexInfo rows, which JDBC orders by ORDINAL_POSITION within an index.
     */
    private static List<IndexInfo> readIndexes(ResultSet rows) throws SQLException {
        // Same grouping as readKeys, keyed by INDEX_NAME, so a composite index gets one IndexInfo
        // whose columns are in ordinal order.
        final Map<String, IndexInfo> indexes = new LinkedHashMap<>();
        try (rows) {
            while (rows.next()) {
                final String name = rows.getString("INDEX_NAME");
                IndexInfo index = indexes.get(name);
                if (index == null) {
                    // NON_UNIQUE is negated, so false from the driver means a unique index.
                    index = new IndexInfo(rows.getString("TABLE_SCHEM"), rows.getString("TABLE_NAME"), name,
                            !rows.getBoolean("NON_UNIQUE"));
                    indexes.put(name, index);
                }
                // Only "D" marks a column as descending; "A" or null gives false. The test index
                // on EMAIL DESC comes out as column(email, true).
                index.getColumns().add(new IndexColumn(rows.getString("COLUMN_NAME"),
                        "D".equals(rows.getString("ASC_OR_DESC"))));
            }
        }
        return new ArrayList<>(indexes.values());
    }

    /**
     * Lets write take a lambda that calls a serializer, which may throw IOException.
     */
    private interface ClassBody {
        void write(CodeWriter writer) throws IOException;
    }

    /**
     * Writes one class to targetFolder, with the imports that OrderableImportCodeWriter holds back
     * moved up to stand right after the package line.
     */
    private File write(Type type, ClassBody body) throws IOException {
        final StringBuilder source = new StringBuilder();
        final OrderableImportCodeWriter writer = new OrderableImportCodeWriter(new JavaWriter(source));
        // The class body goes into source first; the import lines that the writer held back are
        // still unwritten at this point.
        body.write(writer);
        final int classEnd = source.length();
        // Appends the held-back imports after the class body; the next lines cut them off the end
        // and insert them at the top.
        writer.writeImport();
        final String imports = source.substring(classEnd);
        source.setLength(classEnd);
        // The first blank line follows the package line, so imports land right after "package
        // ...;\n\n", as the exporter test expects.
        source.insert(source.indexOf("\n\n") + 2, imports);
        // A full name like com.example.query.QEmployee maps to
        // targetFolder/com/example/query/QEmployee.java.
        final File file = new File(targetFolder, type.getFullName().replace('.', '/') + ".java");
        Files.createDirectories(file.getParentFile().toPath());
        // Writes UTF-8 and replaces any existing file with the same path.
        Files.writeString(file.toPath(), source);
        return file;
    }

    public void setTargetFolder(File targetFolder) {
        this.targetFolder = targetFolder;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setBeanPackageName(String beanPackageName) {
        this.beanPackageName = beanPackageName;
    }

    public void setNamePrefix(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    public void setNameSuffix(String nameSuffix) {
        this.nameSuffix = nameSuffix;
    }

    public void setTableFilter(TableFilter tableFilter) {
        this.tableFilter = tableFilter;
    }

    public void setJdbcTypeConverter(JdbcTypeConverter jdbcTypeConverter) {
        module.bind(JdbcTypeConverter.class, jdbcTypeConverter);
    }

    /**
     * The exporter test sets this to true and expects nested ForeignKeys and index classes in the
     * query class.
     */
    public void setInnerClassesForKeys(boolean innerClassesForKeys) {
        module.bind(SQLCodegenModule.INNER_CLASSES_FOR_KEYS, innerClassesForKeys);
    }

    /**
     * A bare package such as java.util turns into a wildcard import, per the exporter test's
     * expected import block.
     */
    public void setImports(Set<String> imports) {
        module.bind(CodegenModule.IMPORTS, imports);
    }

    /**
     * Binds the comparator used to order columns in generated query classes.
     */
    public void setColumnComparator(Comparator<Property> columnComparator) {
        module.bind(SQLCodegenModule.COLUMN_COMPARATOR, columnComparator);
    }

    public void setEntityPathType(Class<?> entityPathType) {
        module.bindInstance(SQLCodegenModule.ENTITYPATH_TYPE, entityPathType);
    }

    /**
     * Replaces the bean serializer used for all tables in later exports.
     */
    public void setBeanSerializer(OrmliteEntityBeanSerializer beanSerializer) {
        this.beanSerializer = beanSerializer;
    }

    /**
     * This Configuration decides each column's Java type during export.
     */
    public void setConfiguration(Configuration configuration) {
        module.bind(Configuration.class, configuration);
    }

}
