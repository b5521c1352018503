package net.evsavan.codegen.core;

import com.querydsl.codegen.utils.model.Type;

import java.util.ArrayList;
import java.util.List;

/**
 * The model of one table, with its properties in column order, the interfaces that its bean
 * implements and this package's SuperType.
 */
public class EntityModel extends OrderableEntityType {

    /**
     * getInterfaces hands out this list itself, so callers change the model's interfaces directly.
     */
    private final List<Type> interfaces = new ArrayList<>();

    /**
     * Create a new EntityModel instance
     *
     * @param type type
     */
    public EntityModel(Type type) {
        super(type);
    }

    /**
     * @return the interfaces of the bean, which callers may add to
     */
    public List<Type> getInterfaces() {
        return interfaces;
    }

    @Override
    public SuperType getSuperType() {
        // A null supertype gives null; a supertype of any class other than SuperType throws
        // ClassCastException.
        return (SuperType) super.getSuperType();
    }

}
