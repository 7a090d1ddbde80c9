/*
 * Handles confirmation rows. parse turns each result row into a ConfirmObj. deleteQueue removes
 * handled records from table CONFIRM by ID through a PoolStore built on first use, retrying every
 * 10 ms until TIME_BREAK runs out. insertQueueHis and insertQueueOutput return empty arrays
 * without database work. insertMt batches MT inserts over a JDBC connection from the base class,
 * and logTimeDb reports how long a database step took. Log lines are built in the inherited
 * StringBuilder br, which each method clears before use.
 */
package com.jalrolix.vas.data.database;

import com.jalrolix.cluster.agent.integration.Record;
import com.jalrolix.smsfw.database.DbProcessorAbstract;
import com.jalrolix.smsfw.manager.AppManager;
import com.jalrolix.vas.data.obj.ConfirmObj;
import com.jalrolix.vas.data.obj.DataSubscriber;
import com.jalrolix.vas.util.PoolStore;
import com.jalrolix.vas.util.obj.db.Param;
import com.jalrolix.vas.util.obj.db.ParamList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DbConfirm extends DbProcessorAbstract {

    private String loggerLabel = DbConfirm.class.getSimpleName() + ": ";
    /**
     * Built by init on first use and kept afterwards; it stays null while construction keeps
     * failing, so every later init call tries again.
     */
    private PoolStore poolStore = null;

    /**
     * MT_ID comes from sequence MT_SEQ, RECEIVE_TIME from the database clock, and RETRY_NUM starts
     * at 0. The four placeholders take, in order, the record id as MO_HIS_ID, the MSISDN, the
     * message and the channel.
     */
    private static final String sqlInsertMt = "insert into MT(MT_ID,MO_HIS_ID,MSISDN,MESSAGE,RECEIVE_TIME,RETRY_NUM,CHANNEL) "
            + "values(MT_SEQ.NEXTVAL, ?, ?, ?, sysdate, 0, ?)";

    /**
     * A failed construction is logged and leaves poolStore null; the caller's next poolStore call
     * then throws, and deleteConfirm catches that and returns null.
     */
    private void init() {
        if (poolStore == null) {
            try {
                poolStore = new PoolStore(dbName, logger);
            } catch (Exception ex) {
                logger.error(loggerLabel + "ERROR init PoolStore", ex);
                poolStore = null;
            }
        }
    }

    @Override
    public int[] deleteQueue(List<Record> listRecords) {
        int[] result = null;
        long timeSt = System.currentTimeMillis();
        // Retries every 10 ms until deleteConfirm returns non-null or TIME_BREAK ms have passed.
        // With TIME_BREAK of zero or less, only one attempt is made. Null reaches the caller only
        // after giving up.
        while (true) {
            result = deleteConfirm(listRecords);
            if (result != null) {
                break;
            }
            if (TIME_BREAK > 0 && (System.currentTimeMillis() - timeSt) <= TIME_BREAK) {
                try {
                    // An interrupt stops the retries and stays set for the caller.
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    break;
                }
            } else {
                result = null;
                break;
            }
        }
        // Once retries end without a result, the whole batch is written to the error log so its
        // records can be traced.
        if (result == null) {
            br.setLength(0);
            br.append(loggerLabel).append("BREAK updateExpire ==> ERROR DATABASE")
                    .append("\n").append(listRecords.toString());
            logger.error(br);
        }
        return result;
    }

    /**
     * Builds one ParamList per record, holding only its ID, and passes the array to
     * PoolStore.deleteTable for table CONFIRM. Every record must be a ConfirmObj, because a failed
     * cast is caught like a database error. Any exception yields null, which makes deleteQueue try
     * again.
     */
    private int[] deleteConfirm(List<Record> listRecords) {
        init();
        List<ParamList> listParam = new ArrayList<>();
        try {
            ParamList paramList;
            for (Record record : listRecords) {
                ConfirmObj confirmObj = (ConfirmObj) record;
                paramList = new ParamList();
                paramList.add(new Param("ID", confirmObj.getId(), Param.DataType.LONG, 0));
                listParam.add(paramList);
            }
            long timeSt = System.currentTimeMillis();
            // An empty input skips the database and returns an empty array, but the elapsed time
            // is still logged.
            int[] prs = new int[0];
            if (listParam.size() > 0) {
                prs = poolStore.deleteTable(listParam.toArray(new ParamList[listParam.size()]), "CONFIRM");
            }
            logTimeDb("Time to deleteConfirm", timeSt);
            return prs;
        } catch (Exception ex) {
            logger.error("ERROR deleteConfirm", ex);
            return null;
        }
    }

    /**
     * Returns an empty array without touching the database.
     */
    @Override
    public int[] insertQueueHis(List<Record> list) {
        return new int[0];//chua dung luong
    }

    /**
     * The first pass sets result to a non-null empty array and leaves the loop. The call therefore
     * returns an empty array with no database work, and the error log below is not reached.
     */
    @Override
    public int[] insertQueueOutput(List<Record> listRecords) {
        int[] result = null;
        long timeSt = System.currentTimeMillis();
        while (true) {
            result = new int[0];
            if (result != null) {
                break;
            }
            if (TIME_BREAK > 0 && (System.currentTimeMillis() - timeSt) <= TIME_BREAK) {
                try {
                    Thread.sleep(10);
                } catch (Exception ex) {
                }
            } else {
                result = null;
                break;
            }
        }
        if (result == null) {
            br.setLength(0);
            br.append(loggerLabel).append("BREAK insertMt ==> ERROR DATABASE")
                    .append("\n").append(listRecords.toString());
            logger.error(br);
        }
        return result;
    }

    /**
     * Adds one row per record to a single JDBC batch and returns the per-row counts from
     * executeBatch. Each record must be a DataSubscriber.
     */
    private int[] insertMt(List<Record> listRecords) {
        Connection connection = null;
        PreparedStatement insertMtSt = null;
        int count = 0;
        try {
            connection = getConnection(dbName);
            insertMtSt = connection.prepareStatement(sqlInsertMt);
            if (QUERY_TIMEOUT > 0) {
                insertMtSt.setQueryTimeout(QUERY_TIMEOUT);
            }
            DataSubscriber dataSub;
            for (Record record : listRecords) {
                dataSub = (DataSubscriber) record;
                // Records with a null or empty message stay out of the batch. For example, three
                // records with one empty message give a batch of two and a two-element result.
                if (dataSub.getMessage() != null && dataSub.getMessage().length() != 0) {
                insertMtSt.setLong(1, dataSub.getId());
                insertMtSt.setString(2, dataSub.getMsisdn());
                insertMtSt.setString(3, dataSub.getMessage());
                insertMtSt.setString(4, dataSub.getChannel());
                insertMtSt.addBatch();
                count++;
            }
            }
            int[] rs = null;
            if (count > 0) {
                long timeSt = System.currentTimeMillis();
                rs = insertMtSt.executeBatch();
                logTime("Time to insertMt", timeSt);
            } else {
                rs = new int[0];
            }
            return rs;
        } catch (SQLException ex) {
            br.setLength(0);
            br.append(loggerLabel).append(new Date()).append("\nERROR insertMt: ")
                    .append(sqlInsertMt)
                    .append("\n").append(listRecords);
            logger.error(br, ex);
        } finally {
            closeStatement(insertMtSt);
            closeConnection(connection);
        }
        return null;
    }

    @Override
    public void processTimeoutRecord(List<Long> list) {

    }

    /**
     * Reads six columns named by ConfirmObj constants. If a read throws, the error is logged and
     * the object is returned with only the fields set before the failure.
     */
    @Override
    public Record parse(ResultSet rs) {
        ConfirmObj confirmObj = new ConfirmObj();
        try {
            confirmObj.setId(rs.getLong(ConfirmObj.ID));
            confirmObj.setCommand(rs.getString(ConfirmObj.COMMAND));
            confirmObj.setMsisdn(rs.getString(ConfirmObj.MSISDN));
            confirmObj.setActionType(rs.getInt(ConfirmObj.ACTION_TYPE));
            confirmObj.setReceiveTime(rs.getTimestamp(ConfirmObj.RECEIVE_TIME));
            confirmObj.setTransactionId(rs.getString(ConfirmObj.TRANSACTION_ID));
        } catch (Exception ex) {
            br.setLength(0);
            br.append(loggerLabel).append("ERROR parse DataSubscriber");
            logger.error(br, ex);
        }
        return confirmObj;
    }

    /**
     * The time since timeSt is logged as a warning, tagged with AppManager.getTimeLevelDb, when it
     * reaches AppManager.minTimeDb and AppManager.loggerDbMap is set, and as info otherwise. For
     * example, with minTimeDb at 500, a 700 ms step warns and a 300 ms step logs info.
     */
    public void logTimeDb(String strLog, long timeSt) {
        long timeEx = System.currentTimeMillis() - timeSt;
        if (timeEx >= AppManager.minTimeDb && AppManager.loggerDbMap != null) {
            br.setLength(0);
            br.append(loggerLabel).append(AppManager.getTimeLevelDb(timeEx)).append(": ").append(strLog).append(": ").append(timeEx).append(" ms");
            logger.warn(br);
        } else {
            br.setLength(0);
            br.append(loggerLabel).append(strLog).append(": ").append(timeEx).append(" ms");
            logger.info(br);
        }
    }
}
