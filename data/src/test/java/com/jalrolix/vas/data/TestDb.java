package com.jalrolix.vas.data;

import com.jalrolix.vas.util.PoolStore;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A fresh H2 database in Oracle mode with the shipped schema, as the setting "data".
 */
public class TestDb {

    private static int count;

    public static Connection create() throws SQLException {
        System.setProperty("data.url", "jdbc:h2:mem:test" + (++count) + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
        Connection connection = PoolStore.getConnection("data");
        connection.createStatement().execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
        return connection;
    }
}
