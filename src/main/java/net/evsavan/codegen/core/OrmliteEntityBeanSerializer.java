/*
 * Generates the Java source of an ORMLite entity class from an EntityModel, writing it through a
 * Querydsl CodeWriter. serialize drives one fixed sequence: package and imports, class javadoc and
 * annotations, a hand-built @DatabaseTable line, the class header, then the body from bodyStart,
 * the optional constructors, serializeProperties, the optional toString, hashCode/equals and
 * bodyEnd. The table name is read from the model's data under "table", and each property's
 * ColumnMetadata under "COLUMN". The setters and addInterface change instance state that is read
 * only when serialize runs, so they must be called before it.
 */
package net.evsavan.codegen.core;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.querydsl.codegen.Property;
import com.querydsl.codegen.SerializerConfig;
import com.querydsl.codegen.utils.CodeWriter;
import com.querydsl.codegen.utils.model.ClassType;
import com.querydsl.codegen.utils.model.Parameter;
import com.querydsl.codegen.utils.model.SimpleType;
import com.querydsl.codegen.utils.model.Type;
import com.querydsl.codegen.utils.model.TypeCategory;
import com.querydsl.codegen.utils.model.Types;
import com.querydsl.core.util.BeanUtils;
import com.querydsl.sql.ColumnMetadata;

import java.io.IOException;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

public class OrmliteEntityBeanSerializer {


    /**
     * Turns a property into a constructor parameter of the same name and type, for the
     * all-arguments constructor in addFullConstructor.
     */
    private static final Function<Property, Parameter> PROPERTY_TO_PARAMETER =
            input -> new Parameter(input.getName(), input.getType());

    /**
     * When true, property annotations are both imported and written above their fields; class
     * annotations are written either way.
     */
    private final boolean propertyAnnotations;

    /**
     * Interfaces from addInterface; each serialize call merges them with the model's own
     * interfaces for imports and the class header, without removing duplicates.
     */
    private final List<Type> interfaces = new ArrayList<>();

    /**
     * Appended to the simple name in the class javadoc, e.g. "User" with the default suffix gives
     * "User is a ORMLite bean type. Corresponds to the database table ...".
     */
    private final String javadocSuffix;

    private boolean addToString;

    private boolean addFullConstructor;

    private Class<?> daoClass = null;

    /**
     * Stays null unless setColumnComparator is called; it is handed to CodegenUtils.getProperties
     * to order the properties.
     */
    private Comparator<Property> columnComparator;

    public OrmliteEntityBeanSerializer() {
        this(true, " is a ORMLite bean type");
    }

    public OrmliteEntityBeanSerializer(String javadocSuffix) {
        this(true, javadocSuffix);
    }

    public OrmliteEntityBeanSerializer(boolean propertyAnnotations) {
        this(propertyAnnotations, " is a ORMLite bean type");
    }

    public OrmliteEntityBeanSerializer(boolean propertyAnnotations, String javadocSuffix) {
        this.propertyAnnotations = propertyAnnotations;
        this.javadocSuffix = javadocSuffix;
    }

    public void serialize(EntityModel model, SerializerConfig config,
                          CodeWriter writer) throws IOException {
        String simpleName = model.getSimpleName();

        // An empty package name means the default package, so no package line is written.
        if (!model.getPackageName().isEmpty()) {
            writer.packageDecl(model.getPackageName());
        }
        // This local list shadows the field, so the configured interfaces are not changed by
        // adding the model's.
        List<Type> interfaces = new ArrayList<>();
        interfaces.addAll(this.interfaces);
        interfaces.addAll(model.getInterfaces());

        // imports
        Set<String> imports = getAnnotationTypes(model);

        // import additional interfaces
        for (Type iface : interfaces) {
            imports.add(iface.getFullName());
        }

        if (model.hasLists()) {
            imports.add(List.class.getName());
        }

        if (model.hasCollections()) {
            imports.add(Collection.class.getName());
        }

        if (model.hasSets()) {
            imports.add(Set.class.getName());
        }

        if (model.hasMaps()) {
            imports.add(Map.class.getName());
        }

        // Arrays is imported only when toString is generated, which prints arrays through
        // Arrays.toString.
        if (addToString && model.hasArrays()) {
            imports.add(Arrays.class.getName());
        }

        if (daoClass != null) {
            imports.add(daoClass.getName());
        }

        // The set comes from getAnnotationTypes as a TreeSet, so imports come out sorted and
        // duplicates collapse.
        if (!imports.isEmpty()) {
            writer.importClasses(imports.toArray(new String[0]));
        }

        // Wildcard imports of the ORMLite field and table packages let the generated
        // @DatabaseField, @DatabaseTable and DataType references resolve.
        writer.importPackages(DatabaseField.class.getPackage().getName(),
                DatabaseTable.class.getPackage().getName());

        // javadoc
        writer.javadoc(simpleName + javadocSuffix + ". Corresponds to the database table \""
                + model.getData().get("table") + "\"");

        // annotations
        for (Annotation annotation : model.getAnnotations()) {
            writer.annotation(annotation);
        }
        // Written as a raw line, e.g. table "users" with a UserDao DAO gives
        // @DatabaseTable(tableName = "users", daoClass = UserDao.class); the simple name compiles
        // because the class was imported above.
        StringBuilder sb = new StringBuilder("@DatabaseTable(tableName = \"");
        sb.append(model.getData().get("table")).append("\"");
        if (daoClass != null) {
            sb.append(", daoClass = ").append(daoClass.getSimpleName()).append(".class");
        }
        sb.append(")");
        writer.line(sb.toString());

        // class header
        Type superType = null;
        if (model.getSuperType() != null) {
            superType = model.getSuperType().getType();
        }
        // The interface array goes to the overload that takes it only when there is at least one
        // interface.
        if (!interfaces.isEmpty()) {
            writer.beginClass(model, superType, interfaces.toArray(new Type[0]));
        } else {
            writer.beginClass(model, superType);
        }

        // body start
        bodyStart(model, writer);

        // full constructor
        if (addFullConstructor) {
            // Runs before the properties are ordered, so the constructor parameters follow
            // model.getProperties() order, not the comparator's order.
            addFullConstructor(model, writer);
        }

        // properties and accessors
        List<Property> properties = CodegenUtils.getProperties(model, columnComparator);
        serializeProperties(model, properties, writer);

        if (addToString) {
            addToString(properties, writer);
        }

        // hashCode and equals are written regardless of any setting.
        addHashCodeAndEquals(writer);

        // body end
        bodyEnd(model, writer);

        writer.end();
    }

    /**
     * Writes a nested interface "$" of column-name constants, then each annotated private field,
     * then a getter and setter for each property, all in the given order.
     */
    protected void serializeProperties(EntityModel model, List<Property> properties, CodeWriter writer) throws IOException {
        writer.javadoc("The columns of table \"" + model.getData().get("table") + "\"");
        SimpleType type = new SimpleType("$");
        SuperType supertype = model.getSuperType();
        if (supertype == null) {
            writer.beginInterface(type);
        } else {
            // With a supertype, "$" extends the supertype's own "$", so inherited column constants
            // stay reachable as $.name.
            SimpleType stype = new SimpleType(TypeCategory.ENTITY,
                    supertype.getType().getFullName() + ".$",
                    supertype.getType().getPackageName(),
                    "$", false, false);
            writer.beginInterface(type, stype);
        }
        for (Property property : properties) {
            // A property with no "COLUMN" entry yields null here, and getName then throws
            // NullPointerException.
            ColumnMetadata metadata = (ColumnMetadata) property.getData().get("COLUMN");
            String columnName = metadata.getName();
            writer.javadoc(columnName);
            // E.g. property userId with column user_id gives the constant userId with value
            // "user_id", which the field annotations then reference.
            writer.publicStaticFinal(Types.STRING, property.getEscapedName(), "\"" + columnName + "\"");
        }
        writer.end();
        StringBuilder sb = new StringBuilder();
        for (Property property : properties) {
            if (propertyAnnotations) {
                for (Annotation annotation : property.getAnnotations()) {
                    writer.annotation(annotation);
                }
            }
            // The builder is reused, so it is cleared before each property's attributes are
            // appended.
            sb.setLength(0);
            sb.append(property.getEscapedName());
            // Only date and time JDBC types add a dataType and format; every other type keeps
            // ORMLite's default mapping.
            switch (getJdbcType(property)) {
                case java.sql.Types.DATE:
                    sb.append(", dataType = DataType.DATE, format=\"yyyy-MM-dd\"");
                    break;
                case java.sql.Types.TIME:
                // TIME and TIME_WITH_TIMEZONE share the time-only format "HH:mm:ss"; a zoned
                // timestamp keeps its date, as TIMESTAMP does.
                case java.sql.Types.TIME_WITH_TIMEZONE:
                    sb.append(", dataType = DataType.DATE, format=\"HH:mm:ss\"");
                    break;
                case java.sql.Types.TIMESTAMP:
                case java.sql.Types.TIMESTAMP_WITH_TIMEZONE:
                    sb.append(", dataType = DataType.DATE, format=\"yyyy-MM-dd HH:mm:ss\"");
                    break;
                default:
                    break;
            }
            ColumnMetadata metadata = (ColumnMetadata) property.getData().get("COLUMN");
            // Only a non-nullable column adds canBeNull = false.
            if (!metadata.isNullable()) {
                sb.append(", canBeNull = false");
            }


            // E.g. a non-nullable TIMESTAMP property createdAt yields @DatabaseField(columnName =
            // $.createdAt, dataType = DataType.DATE, format="yyyy-MM-dd HH:mm:ss", canBeNull =
            // false).
            writer.line("@DatabaseField(columnName = $.", sb.toString(), ")");
            writer.privateField(property.getType(), property.getEscapedName());
        }
        for (Property property : properties) {
            String propertyName = property.getEscapedName();
            // Accessor names come from BeanUtils.capitalize of the escaped name, e.g. userId gives
            // getUserId and setUserId.
            writer.beginPublicMethod(property.getType(), "get" + BeanUtils.capitalize(propertyName));
            writer.line("return ", propertyName, ";");
            writer.end();

            Parameter parameter = new Parameter(propertyName, property.getType());
            writer.beginPublicMethod(Types.VOID, "set" + BeanUtils.capitalize(propertyName), parameter);
            writer.line("this.", propertyName, " = ", propertyName, ";");
            writer.end();
        }
    }

    private ColumnMetadata getColumnMetadata(Property property) {
        return (ColumnMetadata) property.getData().get("COLUMN");
    }

    private int getJdbcType(Property property) {
        return getColumnMetadata(property).getJdbcType();
    }

    /**
     * Writes an empty no-argument constructor before the all-arguments one, so a no-argument
     * constructor still exists for ORMLite's reflection once another constructor is declared.
     */
    protected void addFullConstructor(EntityModel model, CodeWriter writer) throws IOException {
        writer.beginConstructor();
        writer.end();

        writer.beginConstructor(model.getProperties(), PROPERTY_TO_PARAMETER);
        for (Property property : model.getProperties()) {
            writer.line("this.", property.getEscapedName(),
                    " = ", property.getEscapedName(), ";");
        }
        writer.end();
    }

    /**
     * Both generated methods only delegate to super, so equality is whatever the superclass, or
     * Object by default, defines.
     */
    protected void addHashCodeAndEquals(CodeWriter writer) throws IOException {
        writer.line("@Override");
        writer.beginPublicMethod(Types.INT, "hashCode");
        writer.line("return super.hashCode();");
        writer.end();

        Parameter parameter = new Parameter("obj", new ClassType(Object.class));
        writer.line("@Override");
        writer.beginPublicMethod(Types.BOOLEAN_P, "equals", parameter);
        writer.line("return super.equals(obj);");
        writer.end();
    }

    /**
     * No toString is written when there are no properties. Otherwise the output has the form
     * super.toString() followed by ",name=value" for each property, arrays through Arrays.toString.
     */
    protected void addToString(List<Property> properties, CodeWriter writer) throws IOException {
        if (!properties.isEmpty()) {
            writer.line("@Override");
            writer.beginPublicMethod(Types.STRING, "toString");
            writer.line("StringBuilder sb = new StringBuilder();");
            writer.line("sb.append(super.toString());");
            for (Property property : properties) {
                String propertyName = property.getEscapedName();
                // Array-typed properties go through Arrays.toString, which is why serialize
                // imports Arrays when toString is enabled and the model has arrays.
                if (property.getType().getCategory() == TypeCategory.ARRAY) {
                    writer.line("sb.append(\",", propertyName, "=\").append(Arrays.toString(",
                            propertyName, "));");
                } else {
                    writer.line("sb.append(\",", propertyName, "=\").append(", propertyName, ");");
                }
            }
            writer.line("return sb.toString();");
            writer.end();

        }
    }

    /**
     * Hook for the start of the class body; subclasses may override it.
     */
    protected void bodyStart(EntityModel model,
                             CodeWriter writer) throws IOException {
        SuperType superType = model.getSuperType();

        if (superType != null) {
            Class<?> superClass = superType.getType().getJavaClass();
            // serialVersionUID is added only when the supertype's Java class implements
            // Serializable; without a supertype nothing is written.
            if (Serializable.class.isAssignableFrom(superClass)) {
                writer.privateStaticFinal(Types.LONG_P, "serialVersionUID", "1L");
            }
        }
    }

    /**
     * Empty hook that subclasses can override to append members before the class is closed.
     */
    protected void bodyEnd(EntityModel model, CodeWriter writer)
            throws IOException {
    }

    /**
     * Collects class annotation types, plus property annotation types when propertyAnnotations is
     * set; serialize then adds more imports to this same set.
     */
    private Set<String> getAnnotationTypes(EntityModel model) {
        Set<String> imports = new TreeSet<>();
        for (Annotation annotation : model.getAnnotations()) {
            imports.add(annotation.annotationType().getName());
        }
        if (propertyAnnotations) {
            for (Property property : model.getProperties()) {
                for (Annotation annotation : property.getAnnotations()) {
                    imports.add(annotation.annotationType().getName());
                }
            }
        }
        return imports;
    }

    public void addInterface(Class<?> iface) {
        // Wraps the class in a ClassType so both overloads store the same kind of entry.
        interfaces.add(new ClassType(iface));
    }

    public void addInterface(Type iface) {
        interfaces.add(iface);
    }

    /**
     * Read during serialize, which skips toString for an entity without properties even when this
     * is true.
     */
    public void setAddToString(boolean addToString) {
        this.addToString = addToString;
    }

    public void setAddFullConstructor(boolean addFullConstructor) {
        this.addFullConstructor = addFullConstructor;
    }

    public void setDaoClass(Class<?> daoClass) {
        this.daoClass = daoClass;
    }

    /**
     * Setting null again restores the unset state passed to CodegenUtils.getProperties.
     */
    public void setColumnComparator(Comparator<Property> columnComparator) {
        this.columnComparator = columnComparator;
    }
}
