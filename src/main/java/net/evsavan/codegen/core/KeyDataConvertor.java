/*
 * Converts lists of ForeignKeyInfo and IndexInfo into Querydsl ForeignKeyData,
 * InverseForeignKeyData and IndexData. Each result gets the Type of a related table from
 * createType, which joins the configured prefix, the naming strategy's class name and the suffix
 * inside packageName. All three methods return a new list in input order, one entry per input
 * element.
 */
package net.evsavan.codegen.core;

import com.querydsl.codegen.utils.model.SimpleType;
import com.querydsl.codegen.utils.model.Type;
import com.querydsl.sql.SchemaAndTable;
import com.querydsl.sql.codegen.NamingStrategy;
import com.querydsl.sql.codegen.support.ForeignKeyData;
import com.querydsl.sql.codegen.support.InverseForeignKeyData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.evsavan.commons.querydsl.info.ForeignKeyInfo;
import net.evsavan.commons.querydsl.info.IndexInfo;

class KeyDataConvertor {
    
    private final NamingStrategy namingStrategy;
    private final String packageName;
    private final String prefix;
    private final String suffix;

    public KeyDataConvertor(NamingStrategy namingStrategy, String packageName, String prefix, String suffix) {
        this.namingStrategy = namingStrategy;
        this.packageName = packageName;
        this.prefix = prefix;
        this.suffix = suffix;
    }
    
    /**
     * Column i of the local side is paired with column i of the referenced side; the count comes
     * from the local columns, so the referenced list needs at least as many entries.
     */
    public Collection<ForeignKeyData> toForeignKeyData(List<ForeignKeyInfo> list) {
        List<ForeignKeyData> result = new ArrayList<>();
        for (ForeignKeyInfo info : list) {
            String name = info.getName();
            String pkSchemaName = info.getPkSchema();
            String pkTableName = info.getPkTable();
            Type pkType = createType(pkSchemaName, pkTableName);
            ForeignKeyData keyData = new ForeignKeyData(name, pkSchemaName, pkTableName, pkType);
            int size = info.getLocalColumns().size();
            for (int i = 0; i < size; i++) {
                String localColumnName = info.getLocalColumns().get(i);
                String pkColumnName = info.getPkColumns().get(i);
                keyData.add(localColumnName, pkColumnName);
            }
            result.add(keyData);
        }
        return result;
    }
    
    /**
     * Describes the same keys seen from the referenced table: the type is built from the local
     * schema and table, and each pair is added as referenced column, then local column.
     */
    public Collection<InverseForeignKeyData> toInverseForeignKeyData(List<ForeignKeyInfo> list) {
        List<InverseForeignKeyData> result = new ArrayList<>();
        for (ForeignKeyInfo info : list) {
            String name = info.getName();
            String foreignSchemaName = info.getLocalSchema();
            String foreignTableName = info.getLocalTable();
            InverseForeignKeyData keyData = new InverseForeignKeyData(name, foreignSchemaName, foreignTableName,
                    createType(foreignSchemaName, foreignTableName));
            int size = info.getLocalColumns().size();
            for (int i = 0; i < size; i++) {
                String localColumnName = info.getLocalColumns().get(i);
                String pkColumnName = info.getPkColumns().get(i);
                keyData.add(pkColumnName, localColumnName);
            }
            result.add(keyData);
        }
        return result;
    }
    
    public Collection<IndexData> toIndexData(List<IndexInfo> list) {
        List<IndexData> result = new ArrayList<>();
        for (IndexInfo info : list) {
            String indexSchemaName = info.getSchema();
            String indexTableName = info.getTable();
            // The IndexData wraps the whole IndexInfo together with the type of the table the
            // index belongs to.
            IndexData indexData = new IndexData(info, createType(indexSchemaName, indexTableName));
            result.add(indexData);
        }
        return result;
    }

    Type createType(String schemaName, String table) {
        SchemaAndTable schemaAndTable = new SchemaAndTable(schemaName, table);
        // With prefix Q, suffix empty and a class name User, the simple name is QUser and the full
        // name packageName.QUser.
        final String simpleName = prefix + namingStrategy.getClassName(schemaAndTable) + suffix;
        return new SimpleType(packageName + "." + simpleName, packageName, simpleName);
    }

}
