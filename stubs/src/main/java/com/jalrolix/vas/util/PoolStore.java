// Stand-in for the maker's batched table writer (served by no registry).
package com.jalrolix.vas.util;

import com.jalrolix.vas.util.obj.db.Param;
import com.jalrolix.vas.util.obj.db.ParamList;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Writes rows of parameters to a table of the database named by dbName, in batches: rows that give
 * the same statement share one batch. Values go in as parameters.
 */
public class PoolStore {

    private final String dbName;
    private final Logger logger;

    public PoolStore(String dbName, Logger logger) {
        this.dbName = dbName;
        this.logger = logger;
    }

    /**
     * Opens a connection from the system properties &lt;dbName&gt;.url, .user and .password.
     */
    public static Connection getConnection(String dbName) throws SQLException {
        String url = System.getProperty(dbName + ".url");
        if (url == null) {
            throw new SQLException("No setting " + dbName + ".url");
        }
        return DriverManager.getConnection(url, System.getProperty(dbName + ".user", ""),
                System.getProperty(dbName + ".password", ""));
    }

    /**
     * update TABLE set (params with key 0) = ? where (params with key 1) = ?
     */
    public int[] updateTable(ParamList[] lists, String table) throws SQLException {
        return execute(lists, table, true);
    }

    /**
     * delete from TABLE where (every param) = ?
     */
    public int[] deleteTable(ParamList[] lists, String table) throws SQLException {
        return execute(lists, table, false);
    }

    private int[] execute(ParamList[] lists, String table, boolean update) throws SQLException {
        int[] result = new int[lists.length];
        try (Connection connection = getConnection(dbName)) {
            int start = 0;
            while (start < lists.length) {
                String sql = sql(lists[start], table, update);
                int end = start;
                try (PreparedStatement statement = connection.prepareStatement(sql)) {
                    while (end < lists.length && sql.equals(sql(lists[end], table, update))) {
                        List<Param> params = ordered(lists[end], update);
                        for (int i = 0; i < params.size(); i++) {
                            bind(statement, i + 1, params.get(i));
                        }
                        statement.addBatch();
                        end++;
                    }
                    int[] counts = statement.executeBatch();
                    System.arraycopy(counts, 0, result, start, counts.length);
                }
                logger.debug(sql + ": " + (end - start) + " rows");
                start = end;
            }
        }
        return result;
    }

    /** For an update the set columns come first, then the where columns. */
    private static List<Param> ordered(ParamList list, boolean update) {
        List<Param> params = new ArrayList<>();
        for (Param param : list) {
            if (!update || param.getKey() == 0) {
                params.add(param);
            }
        }
        if (update) {
            for (Param param : list) {
                if (param.getKey() == 1) {
                    params.add(param);
                }
            }
        }
        return params;
    }

    private static String sql(ParamList list, String table, boolean update) {
        StringBuilder set = new StringBuilder();
        StringBuilder where = new StringBuilder();
        for (Param param : list) {
            if (update && param.getKey() == 0) {
                set.append(set.length() == 0 ? "" : ", ").append(param.getName()).append(" = ?");
            } else {
                where.append(where.length() == 0 ? "" : " and ").append(param.getName()).append(" = ?");
            }
        }
        return (update ? "update " + table + " set " + set : "delete from " + table) + " where " + where;
    }

    private static void bind(PreparedStatement statement, int index, Param param) throws SQLException {
        Object value = param.getValue();
        switch (param.getType()) {
            case LONG:
                statement.setLong(index, ((Number) value).longValue());
                break;
            case INT:
                statement.setInt(index, ((Number) value).intValue());
                break;
            case DOUBLE:
                statement.setDouble(index, ((Number) value).doubleValue());
                break;
            default:
                statement.setTimestamp(index, (Timestamp) value);
        }
    }
}
