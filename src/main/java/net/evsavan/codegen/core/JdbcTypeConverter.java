package net.evsavan.codegen.core;

/**
 * Lets callers remap JDBC type codes before the serializer picks a column builder call.
 */
public interface JdbcTypeConverter {
    
    /**
     * Converts the passed JDBC type to another
     * @param jdbcType jdbcType
     * @return Another JDBC type
     */
    int convert(final int jdbcType);

}
