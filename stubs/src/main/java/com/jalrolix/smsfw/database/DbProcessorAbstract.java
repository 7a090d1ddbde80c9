// Stand-in for the SMS framework's base queue processor (maker's package, served by no registry).
package com.jalrolix.smsfw.database;

import com.jalrolix.cluster.agent.integration.Record;
import com.jalrolix.vas.util.PoolStore;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The framework creates a processor, gives it its database name and logger through configure,
 * selects the queue rows, hands each to parse and writes the processed records back through the
 * queue methods. The connection settings of a database are the system properties
 * &lt;dbName&gt;.url, &lt;dbName&gt;.user and &lt;dbName&gt;.password.
 */
public class DbProcessorAbstract {

    /** Milliseconds during which a failed queue write is tried again. */
    protected static long TIME_BREAK = 1000;
    /** Seconds a statement may run; 0 for no limit. */
    protected static int QUERY_TIMEOUT = 30;

    protected String dbName;
    protected Logger logger;
    protected StringBuilder br = new StringBuilder();

    public void configure(String dbName, Logger logger) {
        this.dbName = dbName;
        this.logger = logger;
    }

    public Connection getConnection(String dbName) throws SQLException {
        return PoolStore.getConnection(dbName);
    }

    public void closeStatement(Statement statement) {
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException ex) {
            logger.warn("ERROR closeStatement", ex);
        }
    }

    public void closeConnection(Connection connection) {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException ex) {
            logger.warn("ERROR closeConnection", ex);
        }
    }

    public void logTime(String strLog, long timeSt) {
        logger.info(strLog + ": " + (System.currentTimeMillis() - timeSt) + " ms");
    }

    public int[] deleteQueue(List<Record> listRecords) {
        return new int[0];
    }

    public int[] insertQueueHis(List<Record> list) {
        return new int[0];
    }

    public int[] insertQueueOutput(List<Record> listRecords) {
        return new int[0];
    }

    public void processTimeoutRecord(List<Long> list) {
    }

    public Record parse(ResultSet rs) {
        return null;
    }
}
