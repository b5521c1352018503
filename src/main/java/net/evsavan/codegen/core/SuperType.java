/*
 * Adds a query type to the Querydsl Supertype that callers set and read back; it stays null until
 * setQueryType is called.
 */
package net.evsavan.codegen.core;

import com.querydsl.codegen.Supertype;
import com.querydsl.codegen.utils.model.Type;

public class SuperType extends Supertype {

    private Type queryType;

    public SuperType(Type type) {
        super(type);
    }

    public Type getQueryType() {
        return queryType;
    }

    public void setQueryType(Type queryType) {
        this.queryType = queryType;
    }

}
