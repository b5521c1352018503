/*
 * Generates ORMLite query classes and beans from a live database, taking the JDBC URL from args[0]
 * and the output folder from args[1], and prints each written file's path.
 */
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

import net.evsavan.codegen.core.OrmliteMetaDataExporter;

/**
 * Writes the query classes and beans of a database's tables: ExportExample jdbc-url target-folder.
 */
public class ExportExample {

    public static void main(String[] args) throws Exception {
        // The connection stays open for the whole export, because export reads DatabaseMetaData
        // result sets from it as it goes.
        try (Connection connection = DriverManager.getConnection(args[0])) {
            final OrmliteMetaDataExporter exporter = new OrmliteMetaDataExporter();
            exporter.setTargetFolder(new File(args[1]));
            exporter.setPackageName("com.example.query");
            exporter.setBeanPackageName("com.example.bean");
            exporter.setInnerClassesForKeys(true);
            // Accepts every table whose schema is not INFORMATION_SCHEMA; a null schema also
            // passes, since equals on the constant returns false.
            exporter.setTableFilter((catalog, schema, table) -> !"INFORMATION_SCHEMA".equals(schema));
            for (File file : exporter.export(connection.getMetaData())) {
                System.out.println(file.getPath());
            }
        }
    }

}
