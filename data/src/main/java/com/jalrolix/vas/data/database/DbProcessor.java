/*
 * Stores one PROVISION_LOG row for each provisioning exchange, using the connection lookup,
 * timeout, message buffer and logger inherited from DbProcessorAbstract. insertProvisionLog takes
 * a connection for each call and binds the record's six values in column order. It lets the
 * database stamp CREATE_TIME, and in finally it hands the statement and connection to the close
 * helpers whether or not the insert worked.
 */
package com.jalrolix.vas.data.database;

import com.jalrolix.smsfw.database.DbProcessorAbstract;
import com.jalrolix.vas.data.obj.ProvisionLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Writes the log of each provisioning call that Services makes.
 */
public class DbProcessor extends DbProcessorAbstract {

    /**
     * Prefix for this class's error lines.
     */
    private String loggerLabel = DbProcessor.class.getSimpleName() + ": ";

    /**
     * The placeholders are bound by position, and CREATE_TIME takes the database clock rather than
     * the caller's.
     */
    private static final String sqlInsertProvisionLog = "insert into PROVISION_LOG(MSISDN,REQUEST,RESPONSE,DURATION,PROCESS_CODE,RESPONSE_CODE,CREATE_TIME) "
            + "values(?, ?, ?, ?, ?, ?, sysdate)";

    /**
     * Writes one PROVISION_LOG row. A database error is logged, and the call goes on.
     */
    public void insertProvisionLog(ProvisionLog provisionLog) {
        Connection connection = null;
        PreparedStatement insertLogSt = null;
        try {
            connection = getConnection(dbName);
            insertLogSt = connection.prepareStatement(sqlInsertProvisionLog);
            // A value of zero or less leaves the statement without a timeout of its own.
            if (QUERY_TIMEOUT > 0) {
                insertLogSt.setQueryTimeout(QUERY_TIMEOUT);
            }
            insertLogSt.setString(1, provisionLog.getMsisdn());
            insertLogSt.setString(2, provisionLog.getRequest());
            insertLogSt.setString(3, provisionLog.getRespone());
            insertLogSt.setLong(4, provisionLog.getDuration());
            insertLogSt.setString(5, provisionLog.getProcessCode());
            insertLogSt.setString(6, provisionLog.getResponeCode());
            // Only executeUpdate is timed, not getting the connection or preparing the statement.
            long timeSt = System.currentTimeMillis();
            insertLogSt.executeUpdate();
            logTime("Time to insertProvisionLog", timeSt);
        } catch (SQLException ex) {
            // br is not local to this method, so it is emptied first; otherwise text from an
            // earlier message would lead this one.
            br.setLength(0);
            br.append(loggerLabel).append("ERROR insertProvisionLog: ").append(sqlInsertProvisionLog)
                    .append("\n").append(provisionLog.getMsisdn());
            logger.error(br, ex);
        } finally {
            closeStatement(insertLogSt);
            closeConnection(connection);
        }
    }
}
