package net.evsavan.codegen.core;

import com.querydsl.codegen.EntityType;
import com.querydsl.codegen.Property;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks the properties that a generated class declares itself.
 */
final class CodegenUtils {

    private CodegenUtils() {
    }

    /**
     * @param model the model
     * @param superClass the class that the generated class extends, or null
     * @param comparator the order of the result, or null for model order
     * @return the model's properties less those that superClass or its superclasses declare as fields
     */
    static List<Property> getProperties(EntityType model, Class<?> superClass, Comparator<Property> comparator) {
        final Set<String> fieldNames = new HashSet<>();
        // This walks the whole superclass chain, so a field that any ancestor declares hides the
        // property of that name, whether the field is private or not.
        for (Class<?> type = superClass; type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                fieldNames.add(field.getName());
            }
        }
        final List<Property> properties = new ArrayList<>();
        for (Property property : model.getProperties()) {
            // Properties match fields by name only; the field's type is never compared.
            if (!fieldNames.contains(property.getName())) {
                properties.add(property);
            }
        }
        if (comparator != null) {
            // List.sort is stable, so properties that compare equal keep their model order.
            properties.sort(comparator);
        }
        return properties;
    }

    /**
     * @param model the model
     * @param comparator the order of the result, or null for model order
     * @return the model's properties less those that the Java class of its supertype declares as fields
     */
    static List<Property> getProperties(EntityModel model, Comparator<Property> comparator) {
        final SuperType superType = model.getSuperType();
        // With no supertype, every property of the model is kept.
        return getProperties(model, superType != null ? superType.getType().getJavaClass() : null, comparator);
    }

}
