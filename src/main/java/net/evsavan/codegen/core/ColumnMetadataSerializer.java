/*
 * Generates the Java source of a table-model class from a Querydsl EntityType. serialize writes,
 * in order, the package, the imports, a class header extending the injected superClass
 * parameterized with the entity, an optional static default instance, one Column field per
 * property, optional nested index and foreign-key holder classes, a tableName constructor, and
 * overrides of newInstance, getFieldValue and setupFieldValue. Every step appends to the same
 * CodeWriter, so the call order in serialize is the layout of the generated file. Column metadata
 * comes from each property's data map, and an optional JdbcTypeConverter can remap JDBC types
 * before the builder call is chosen.
 */
package net.evsavan.codegen.core;

import com.querydsl.codegen.EntityType;
import com.querydsl.codegen.Property;
import com.querydsl.codegen.Serializer;
import com.querydsl.codegen.SerializerConfig;
import com.querydsl.codegen.TypeMappings;
import com.querydsl.codegen.utils.CodeWriter;
import com.querydsl.codegen.utils.model.ClassType;
import com.querydsl.codegen.utils.model.Parameter;
import com.querydsl.codegen.utils.model.SimpleType;
import com.querydsl.codegen.utils.model.Type;
import com.querydsl.codegen.utils.model.TypeCategory;
import com.querydsl.codegen.utils.model.Types;
import com.querydsl.sql.ColumnMetadata;
import com.querydsl.sql.codegen.NamingStrategy;
import com.querydsl.sql.codegen.support.ForeignKeyData;
import com.querydsl.sql.codegen.support.KeyData;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.inject.Inject;
import javax.inject.Named;

import net.evsavan.commons.lang.Checks;
import net.evsavan.commons.lang.Enume;
import net.evsavan.commons.lang.Strings;
import net.evsavan.commons.ormlite.Column;
import net.evsavan.commons.ormlite.ForeignKey;
import net.evsavan.commons.ormlite.Index;
import net.evsavan.commons.querydsl.info.IndexColumn;

public class ColumnMetadataSerializer implements Serializer {

    /**
     * Name of the generated instance field that holds the nested ForeignKeys class.
     */
    private static final String FK_VARIABLE = "fk";
    /**
     * Name of the generated instance field that holds the nested Indexs class.
     */
    private static final String IX_VARIABLE = "ix";
    
    /**
     * Supplies the generated class's name and package through getPathType.
     */
    protected final TypeMappings typeMappings;

    private final NamingStrategy namingStrategy;
    
    private final JdbcTypeConverter jdbcTypeConverter;

    /**
     * Controls both the Index/ForeignKey imports and the emission of the nested key classes, so
     * those two always stay consistent.
     */
    protected final boolean innerClassesForKeys;

    /**
     * Assigned an empty list in the constructor and not read by the methods shown here.
     */
    protected final Collection<String> keywords;

    /**
     * Extra imports written after the computed ones, split into package and class imports by
     * writeUserImports.
     */
    private final Set<String> imports;
    
    private final Comparator<Property> columnComparator;
    
    /**
     * Base class of every generated class; at serialize time it is parameterized with the entity
     * type.
     */
    private final Class<?> superClass;

    @Inject
    public ColumnMetadataSerializer(TypeMappings typeMappings, NamingStrategy namingStrategy,
                                    JdbcTypeConverter jdbcTypeConverter,
                                    @Named("innerClassesForKeys") boolean innerClassesForKeys,
                                    @Named("imports") Set<String> imports,
                                    @Named("columnComparator") Comparator<Property> columnComparator,
                                    @Named("entityPathType") Class<?> superClass) {
        this.typeMappings = typeMappings;
        this.namingStrategy = namingStrategy;
        this.jdbcTypeConverter = jdbcTypeConverter;
        this.innerClassesForKeys = innerClassesForKeys;
        this.keywords = Collections.emptyList();
        // The injected set is copied, so later changes to it do not reach this serializer; the
        // HashSet does not keep the caller's order.
        this.imports = new HashSet<>(imports);
        this.columnComparator = columnComparator;
        this.superClass = superClass;
    }


    @Override
    public void serialize(EntityType model, SerializerConfig config, CodeWriter writer) throws IOException {

        // Builds the generic supertype superClass<Entity>, where the entity model is the single
        // type argument.
        Type supertype = new SimpleType(TypeCategory.ENTITY, 
                superClass.getName(), 
                superClass.getPackage().getName(), 
                superClass.getSimpleName(), 
                false, false, new Type[]{model});
        
        // Properties to emit as Column fields, obtained using the configured superClass and
        // columnComparator.
        List<Property> properties = CodegenUtils.getProperties(model, superClass, columnComparator);
        // Either lookup can return null when the model carries no such data; both collections are
        // only read after a Checks.isNotEmpty test and only when innerClassesForKeys is set.
        Collection<ForeignKeyData> foreignKeys = (Collection<ForeignKeyData>) model.getData().get(ForeignKeyData.class);
        Collection<IndexData> indexs = (Collection<IndexData>) model.getData().get(IndexData.class);

        Type queryType = typeMappings.getPathType(model, model, false);
        if (!queryType.getPackageName().isEmpty()) {
            writer.packageDecl(queryType.getPackageName());
        }

        // A TreeSet removes duplicates and writes the imports in sorted order.
        Set<String> importClasses = new TreeSet<>();
        importClasses.add(supertype.getFullName());
        // The entity class is imported only when it has a package, lives in a package other than
        // the generated class, and does not share its simple name, since the generated code refers
        // to it by simple name.
        if (!model.getPackageName().isEmpty() && !queryType.getPackageName().equals(model.getPackageName())
                && !queryType.getSimpleName().equals(model.getSimpleName())){
            String fullName = model.getFullName();
            String packageName = model.getPackageName();
            // For a nested entity the outer class is imported instead, e.g. package a.b and full
            // name a.b.Outer.Inner leave Outer.Inner, which contains a dot, so a.b.Outer is
            // imported.
            if (fullName.substring(packageName.length() + 1).contains(".")) {
                fullName = fullName.substring(0, fullName.lastIndexOf('.'));
            }
            importClasses.add(fullName);
        }
        importClasses.add(Column.class.getName());
        for (Property property : properties) {
            Class<?> classType = property.getType().getJavaClass();
            // Enume property types are imported because serializeProperties writes them by simple
            // name, as in enumeInt(Status.class).
            if (Enume.class.isAssignableFrom(classType)) { // Enum
                importClasses.add(classType.getName());
            }
        }
        if (innerClassesForKeys) {
            if (Checks.isNotEmpty(indexs)) {
                importClasses.add(Index.class.getName());
            }
            if (Checks.isNotEmpty(foreignKeys)) {
                importClasses.add(ForeignKey.class.getName());
            }
        }
        // Imports must be written before writeUserImports and the class header, because the writer
        // emits text in call order.
        writer.importClasses(importClasses.toArray(new String[0]));
        writeUserImports(writer);
        
        introJavadoc(writer, model);
        introClassHeader(writer, model, supertype);
        if (config.createDefaultVariable()) {
            introDefaultInstance(writer, model, config.defaultVariableName());
        }
        serializeProperties(model, properties, writer);
        
        if (innerClassesForKeys) {
            if (Checks.isNotEmpty(indexs)) {
                serializeIndex(model, indexs, writer);
            }
            if (Checks.isNotEmpty(foreignKeys)) {
                serializeForeignKeys(model, foreignKeys, writer);
            }
        }
        
        constructors(model, config, writer);
        addNewInstance(model, writer);
        addGetFieldValue(model, writer);
        addSetupFieldValue(model, writer);
        outro(model, writer);
    }

    protected void writeUserImports(CodeWriter writer) throws IOException {
        Set<String> packages = new HashSet<>();
        Set<String> classes = new HashSet<>();
        for (String javaImport : imports) {
            // A name counts as a class when the character after its last dot is upper case:
            // java.util.List is a class import, java.util a package import; a name with no dot is
            // judged by its first character.
            boolean isClass = Character.isUpperCase(javaImport.charAt(javaImport.lastIndexOf(".") + 1));
            if (isClass) {
                classes.add(javaImport);
            } else {
                packages.add(javaImport);
            }
        }
        if (!packages.isEmpty()) {
            writer.importPackages(packages.toArray(new String[0]));
        }
        if (!classes.isEmpty()) {
            writer.importClasses(classes.toArray(new String[0]));
        }
    }

    protected void introJavadoc(CodeWriter writer, EntityType model) throws IOException {
        Type queryType = typeMappings.getPathType(model, model, true);
        writer.javadoc(queryType.getSimpleName() + " is a ORMLite query type for " + model.getSimpleName(), 
                "@see " + model.getSimpleName());
    }
    

    protected void introClassHeader(CodeWriter writer, EntityType model, Type superType) throws IOException {
        for (Annotation annotation : model.getAnnotations()) {
            writer.annotation(annotation); 
        }
        Type queryType = typeMappings.getPathType(model, model, true);
        writer.beginClass(queryType, superType);
    }
    
    /**
     * intro default instance
     * @param writer writer
     * @param entityType entityType
     * @param defaultName defaultName
     */
    protected void introDefaultInstance(CodeWriter writer, EntityType entityType, String defaultName) throws IOException {
        // An empty defaultName falls back to the naming strategy's variable name for the entity.
        String variableName = !defaultName.isEmpty() ? 
                defaultName : namingStrategy.getDefaultVariableName(entityType);
        Type queryType = typeMappings.getPathType(entityType, entityType, true);
        // The table name comes from the entity's data under the key table and becomes the
        // constructor argument of the default instance.
        String table = (String) entityType.getData().get("table");
        writer.publicStaticFinal(queryType, variableName, "new " + queryType.getSimpleName() + "(\"" + table + "\")");
    }
    
    /**
     * serialize properties
     * @param model model
     * @param properties properties
     * @param writer writer
     * @throws IOException
     */
    protected void serializeProperties(EntityType model, List<Property> properties, CodeWriter writer) throws IOException {
        // Uses the simple name only, which relies on Column being imported in serialize.
        final Type columnType = new SimpleType(Column.class.getSimpleName());
        final StringBuilder sb = new StringBuilder();
        for (Property property : properties) {
            ColumnMetadata metadata = getColumnMetadata(property);
            int jdbcType = metadata.getJdbcType();
            // Without a converter the JDBC type from the column metadata is used as is.
            if (jdbcTypeConverter != null) {
                jdbcType = jdbcTypeConverter.convert(jdbcType);
            }
            String propertyName = property.getEscapedName();
            // The builder is reused across properties, so it is cleared before each field
            // expression.
            sb.setLength(0);
            // Builds a chain such as
            // field("name").columnName("NAME").varchar(50).notNull().build().
            sb.append("field(\"").append(propertyName).append("\")");
            sb.append(".columnName(\"").append(metadata.getName()).append("\")");
            Class<?> classType = property.getType().getJavaClass();
            // An Enume property picks its builder from the JDBC type: INTEGER gives
            // enumeInt(Type.class), CHAR enumeChar(Type.class, size), VARCHAR
            // enumeString(Type.class, size); any other type adds no type call.
            if (Enume.class.isAssignableFrom(classType)) { // Enum
                switch (jdbcType) {
                case java.sql.Types.INTEGER:
                    sb.append(".enumeInt(").append(classType.getSimpleName()).append(".class)");
                    break;
                case java.sql.Types.CHAR:
                    sb.append(".enumeChar(").append(classType.getSimpleName()).append(".class, ").append(metadata.getSize()).append(")");
                    break;
                case java.sql.Types.VARCHAR:
                    sb.append(".enumeString(").append(classType.getSimpleName()).append(".class, ").append(metadata.getSize()).append(")");
                    break;
                default:
                    break;
                }
            } else {
                switch (jdbcType) {
                case java.sql.Types.BIGINT:
                    sb.append(".bigint()");
                    break;
                case java.sql.Types.BINARY:
                case java.sql.Types.BLOB:
                case java.sql.Types.CLOB:
                    sb.append(".byteArray()");
                    break;
                case java.sql.Types.INTEGER:
                    sb.append(".integer()");
                    break;
                case java.sql.Types.DECIMAL:
                    // A DECIMAL column mapped to Integer or Long becomes integer() or bigint();
                    // the break inside each if leaves the switch. Otherwise size and digits give
                    // e.g. decimal(10, 2).
                    if (Integer.class.isAssignableFrom(classType)) {
                        sb.append(".integer()");
                        break;
                    }
                    if (Long.class.isAssignableFrom(classType)) {
                        sb.append(".bigint()");
                        break;
                    }
                    sb.append(".decimal(")
                        .append(metadata.getSize()).append(", ")
                        .append(metadata.getDigits())
                        .append(")");
                    break;
                case java.sql.Types.CHAR:
                    sb.append(".character(").append(metadata.getSize()).append(")");
                    break;
                case java.sql.Types.VARCHAR:
                    sb.append(".varchar(").append(metadata.getSize()).append(")");
                    break;
                case java.sql.Types.DATE:
                    sb.append(".date()");
                    break;
                case java.sql.Types.TIME:
                case java.sql.Types.TIME_WITH_TIMEZONE:
                    sb.append(".time()");
                    break;
                case java.sql.Types.TIMESTAMP:
                case java.sql.Types.TIMESTAMP_WITH_TIMEZONE:
                    sb.append(".timestamp()");
                    break;
                // An unlisted JDBC type adds no type call, so the chain goes straight to notNull
                // and build.
                default:
                    break;
                }
            }
            // notNull is added only for columns the metadata reports as not nullable.
            if (!metadata.isNullable()) {
                sb.append(".notNull()");
            }
            sb.append(".build()");
            writer.publicFinal(columnType, propertyName, sb.toString());
        }
    }
    
    /**
     * Emits a nested ForeignKeys class with one ForeignKey field per key, then an outer field fk
     * holding an instance of it.
     */
    protected void serializeForeignKeys(EntityType model, Collection<? extends KeyData> foreignKeys, CodeWriter writer) throws IOException {
        Type foreignKeysType = new SimpleType("ForeignKeys");
        writer.beginClass(foreignKeysType);
        StringBuilder value = new StringBuilder();
        Type foreignKeyType = new ClassType(ForeignKey.class);
        for (KeyData foreignKey : foreignKeys) {
            value.setLength(0);
            value.append("foreignKey(");
            // Only the first column pair of each key is used. The local column becomes an unquoted
            // property name, so it refers to the matching Column field of the outer class, e.g.
            // foreignKey(userId, "USERS", "ID").
            value.append(namingStrategy.getPropertyName(foreignKey.getForeignColumns().get(0), model));
            value.append(", \"").append(foreignKey.getTable()).append("\"");
            value.append(", \"").append(foreignKey.getParentColumns().get(0)).append("\"");
            value.append(")");
            String fieldName = namingStrategy.getPropertyNameForForeignKey(foreignKey.getName(), model);
            writer.publicFinal(foreignKeyType, fieldName, value.toString());
        }
        // Closes the nested class before the fk field, so fk is declared in the outer class.
        writer.end();
        writer.publicFinal(foreignKeysType, FK_VARIABLE, "new " + foreignKeysType.getSimpleName() + "()");
    }

    /**
     * Emits a nested Indexs class with one Index field per index, then an outer field ix holding
     * an instance of it.
     */
    protected void serializeIndex(EntityType model, Collection<IndexData> indexs, CodeWriter writer) throws IOException {
        Type indexsType = new SimpleType("Indexs");
        writer.beginClass(indexsType);
        Type indexType = new ClassType(Index.class);
        for (IndexData index : indexs) {
            String indexName = index.getName();
            // The field name comes from the naming strategy's primary-key naming applied to the
            // index name.
            String fieldName = namingStrategy.getPropertyNameForPrimaryKey(indexName, model);
            StringBuilder value = new StringBuilder("index(\"")
                    .append(indexName).append("\")");
            if (index.isUnique()) {
                value.append(".unique()");
            }
            // Columns are added in the order of index.getColumns(); a descending column gets true
            // as a second argument, e.g. index("IX_NAME").unique().column(name, true).build().
            for (IndexColumn indexColumn : index.getColumns()) {
                String columnName = namingStrategy.getPropertyName(indexColumn.getColumnName(), model);
                value.append(".column(").append(columnName);
                if (indexColumn.isDesc()) {
                    value.append(", ").append(true);
                }
                value.append(")");
            }
            value.append(".build()");
            writer.publicFinal(indexType, fieldName, value.toString());
        }
        writer.end();
        writer.publicFinal(indexsType, IX_VARIABLE, "new " + indexsType.getSimpleName() + "()");
    }

    private ColumnMetadata getColumnMetadata(Property property) {
        // Each property is expected to carry its ColumnMetadata under the key COLUMN; the cast
        // fails if another type is stored there.
        return (ColumnMetadata) property.getData().get("COLUMN");
    }
    
    protected void constructors(EntityType model, SerializerConfig config, CodeWriter writer) throws IOException {
        String localName = writer.getRawName(model);
        // The single generated constructor takes the table name and passes the entity class
        // constant and that name to the superclass.
        writer.beginConstructor(new Parameter("tableName", Types.STRING));
        writer.line("super(", writer.getClassConstant(localName), ", tableName);");
        constructorContent(writer, model);
        writer.end();
    }
    
    /**
     * Empty hook; overrides can add statements to the generated constructor body before it is
     * closed.
     */
    protected void constructorContent(CodeWriter writer, EntityType model) throws IOException {
        
    }
    
    protected void addNewInstance(EntityType model, CodeWriter writer) throws IOException {
        writer.annotation(Override.class);
        writer.beginPublicMethod(model, "newInstance");
        // The generated newInstance calls the entity's no-argument constructor.
        writer.line("return new ", model.getSimpleName(), "();");
        writer.end();
    }
    
    protected void addGetFieldValue(EntityType model, CodeWriter writer) throws IOException {
        final Parameter instanceParam = new Parameter("instance", model);
        final Parameter fieldNameParam = new Parameter("fieldName", Types.STRING);
        writer.annotation(Override.class);
        writer.beginPublicMethod(Types.OBJECT, "getFieldValue", instanceParam, fieldNameParam);
        writer.line("switch (fieldName) {");
        // Cases cover every property of the model, not only the sorted list used for the Column
        // fields; each returns instance.getX() for property x.
        for (Property property : model.getProperties()) {
            String name = property.getName();
            writer.line("    case \"", name, "\":");
            writer.line("        return instance.get", Strings.capitalize(name), "();");
        }
        writer.line("    default:");
        // An unmatched field name is handed to the superclass implementation.
        writer.line("        return super.getFieldValue(instance, fieldName);");
        writer.line("}");
        writer.end();
    }
    
    protected void addSetupFieldValue(EntityType model, CodeWriter writer) throws IOException {
        final Parameter instanceParam = new Parameter("instance", model);
        final Parameter fieldNameParam = new Parameter("fieldName", Types.STRING);
        final Parameter valueParam = new Parameter("value", Types.OBJECT);
        writer.annotation(Override.class);
        writer.beginPublicMethod(Types.VOID, "setupFieldValue", instanceParam, fieldNameParam, valueParam);
        writer.line("switch (fieldName) {");
        for (Property property : model.getProperties()) {
            String name = property.getName();
            String typeFullName = property.getType().getFullName();
            writer.line("    case \"", name, "\":");
            // The value is cast to the property's full type name before the setter is called, e.g.
            // instance.setAge((java.lang.Integer) value).
            writer.line("        instance.set", Strings.capitalize(name), "((", typeFullName, ") value);");
            writer.line("        break;");
        }
        writer.line("    default:");
        writer.line("        super.setupFieldValue(instance, fieldName, value);");
        writer.line("        break;");
        writer.line("}");
        writer.end();
    }
    

    protected void outro(EntityType model, CodeWriter writer) throws IOException {
        // Closes the class opened by introClassHeader; the nested key classes were closed by their
        // own end calls.
        writer.end();
    }
    

}
