package net.evsavan.codegen.core;

import com.querydsl.codegen.EntityType;
import com.querydsl.codegen.Property;
import com.querydsl.codegen.Supertype;
import com.querydsl.codegen.utils.model.Type;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * EntityType whose properties are ordered by column index
 */
public class OrderableEntityType extends EntityType {

    /**
     * Create a new EntityType instance
     * 
     * @param type type
     */
    public OrderableEntityType(Type type) {
        super(type);
    }

    /**
     * Create a new EntityType instance
     * 
     * @param type type
     * @param variableNameFunction Function for custom variable name
     */
    public OrderableEntityType(Type type, Function<EntityType, String> variableNameFunction) {
        super(type, variableNameFunction);
    }

    /**
     * Create a new EntityType instance
     * 
     * @param type type
     * @param superTypes super types
     */
    public OrderableEntityType(Type type, Set<Supertype> superTypes) {
        super(type, superTypes);
    }
    

    @Override
    public Set<Property> getProperties() {
        // Properties are sorted on every call, and the LinkedHashSet keeps the sorted order for
        // callers that iterate the result.
        Set<Property> properties = super.getProperties();
        List<Property> list = new ArrayList<>(properties);
        list.sort(new ColumnIndexComparator());
        return new LinkedHashSet<>(list);
    }
    
}
