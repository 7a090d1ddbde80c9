/*
 * Writes back the outcome of add-on subscription extension batches and queues outgoing messages
 * for them. Generic Record lists are cast to AddOnSub. deleteQueue writes each record's new end
 * time, cycle, paid time and status, or a one-hour postponement on failure, to ADD_ON_SUB through
 * a lazily built PoolStore. insertQueueOutput batches one MT row per non-empty message. Both
 * public entry points retry their private worker every 10 ms until it returns a non-null array or
 * TIME_BREAK runs out, and all logging reuses the inherited StringBuilder br.
 */
package com.jalrolix.vas.data.database;

import com.jalrolix.cluster.agent.integration.Record;
import com.jalrolix.smsfw.database.DbProcessorAbstract;
import com.jalrolix.smsfw.manager.AppManager;
import com.jalrolix.vas.data.obj.AddOnSub;
import com.jalrolix.vas.util.PoolStore;
import com.jalrolix.vas.util.obj.db.Param;
import com.jalrolix.vas.util.obj.db.ParamList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DbExtendAddOn extends DbProcessorAbstract {
    private String loggerLabel = DbExtend.class.getSimpleName() + ": ";
    private PoolStore poolStore = null;
    private static final String sqlInsertMt = "insert into MT(MT_ID,MO_HIS_ID,MSISDN,MESSAGE,RECEIVE_TIME,RETRY_NUM,CHANNEL) values(MT_SEQ.NEXTVAL, ?, ?, ?, sysdate, 0, ?)";

    /**
     * Builds the PoolStore on first use. If construction throws, the field stays null and the next
     * call tries again; until then updateExpire returns null whenever it has rows to send.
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

    /**
     * Despite the name, this updates rows rather than deleting them. With a TIME_BREAK of 500,
     * attempts repeat until more than 500 ms have passed since the first one; a TIME_BREAK of zero
     * or less allows a single attempt.
     */
    public int[] deleteQueue(List<Record> listRecords) {
        int[] result = null;
        long timeSt = System.currentTimeMillis();
        while (true) {
            result = updateExpire(listRecords);
            if (result != null)
                return result;

            if (TIME_BREAK <= 0 || System.currentTimeMillis() - timeSt > TIME_BREAK)
                break;
            try {
                Thread.sleep(10L);
            } catch (InterruptedException exception) {
                // Restores the interrupt flag so the caller can still see it, then gives up
                // retrying.
                Thread.currentThread().interrupt();
                break;
            }

        }
        // Reached only when every attempt returned null, so null is returned and the whole batch
        // is logged.
        br.setLength(0);
        br.append(loggerLabel).append("BREAK updateExpire ==> ERROR DATABASE\n").append(listRecords.toString());
        logger.error(br);
        return result;
    }

    /**
     * Builds one ParamList per record, with the ID parameter carrying flag 1 and the rest 0, and
     * sends them all in one PoolStore.updateTable call on ADD_ON_SUB. It returns the per-row
     * results, an empty array when no record qualifies, or null when both the first try and one
     * immediate retry throw.
     */
    private int[] updateExpire(List<Record> listRecords) {
        init();
        List<ParamList> listParam = new ArrayList<ParamList>();
        try {
            for (Record record : listRecords) {
                AddOnSub sub = (AddOnSub) record;
                // A non-negative err counts as success and needs both dates. A success without
                // them is skipped, so the result array has fewer entries than listRecords.
                if (sub.getErr() >= 0 && (sub.getEndTime() == null || sub.getPaidTime() == null)) {
                    logger.error(loggerLabel + "ERROR updateExpire: no end or paid time, row left unchanged, ID " + sub.getId());
                    continue;
                }
                if (sub.getErr() >= 0) {
                    ParamList paramList = new ParamList();
                    paramList.add(new Param("END_TIME", new Timestamp(sub.getEndTime().getTime()), Param.DataType.TIMESTAMP, 0));
                    paramList.add(new Param("EXTEND_CYCLE", sub.getExtendCycle(), Param.DataType.INT, 0));
                    paramList.add(new Param("PAID_TIME", new Timestamp(sub.getPaidTime().getTime()), Param.DataType.TIMESTAMP, 0));
                    paramList.add(new Param("STATUS", sub.getErr(), Param.DataType.INT, 0));
                    paramList.add(new Param("ID", sub.getId(), Param.DataType.LONG, 1));
                    listParam.add(paramList);
                } else if (sub.getErr() < 0) {
                    // failed record: push END_TIME one hour ahead so it is picked up again later
                    ParamList paramList = new ParamList();
                    // 3600000 ms is one hour. Only END_TIME changes here, so status, cycle and
                    // paid time stay as they were.
                    paramList.add(new Param("END_TIME", new Timestamp(System.currentTimeMillis() + 3600000), Param.DataType.TIMESTAMP, 0));
                    paramList.add(new Param("ID", sub.getId(), Param.DataType.LONG, 1));
                    listParam.add(paramList);
                }
            }
            long timeSt = System.currentTimeMillis();
            // Non-null even when every record was skipped, which makes deleteQueue stop retrying.
            int[] prs = new int[0];
            if (listParam.size() > 0) {
                prs = poolStore.updateTable(listParam.toArray(new ParamList[listParam.size()]), "ADD_ON_SUB");
            }
            logTimeDb("Time to updateExpire", timeSt);
            return prs;
        } catch (Exception ex) {
            logger.error("ERROR updateExpire", ex);
            // Resends the same lists once. If the loop threw partway, for example on a record that
            // is not an AddOnSub, only the lists built before that point are sent.
            try {
                long timeSt = System.currentTimeMillis();
                int[] prs = new int[0];
                if (listParam.size() > 0) {
                    prs = poolStore.updateTable(listParam.toArray(new ParamList[listParam.size()]), "ADD_ON_SUB");
                }
                logTimeDb("Time to updateExpire", timeSt);
                return prs;
            } catch (Exception ex1) {
                logger.error("ERROR retry updateExpire", ex1);
            }
            return null;
        }
    }

    /**
     * Returns an empty array, never null, so callers treat it as success with no rows written.
     */
    public int[] insertQueueHis(List<Record> list) {
        return new int[0];
    }

    /**
     * Uses the same retry loop as deleteQueue, but around insertMt.
     */
    public int[] insertQueueOutput(List<Record> listRecords) {
        int[] result = null;
        long timeSt = System.currentTimeMillis();

        while (true) {
            result = insertMt(listRecords);
            if (result != null)
                return result;
            if (TIME_BREAK <= 0 || System.currentTimeMillis() - timeSt > TIME_BREAK)
                break;
            try {
                Thread.sleep(10L);
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
                break;
            }

        }
        br.setLength(0);
        br.append(loggerLabel).append("BREAK insertMt ==> ERROR DATABASE\n").append(listRecords.toString());
        logger.error(br);
        return result;
    }

    /**
     * Opens a fresh connection and statement on every attempt, and finally closes both on every
     * path. Only SQLException is caught and turned into a null return; other exceptions leave the
     * method.
     */
    private int[] insertMt(List<Record> listRecords) {
        Connection connection = null;
        PreparedStatement insertMtSt = null;
        int count = 0;
        try {
            connection = getConnection(dbName);
            insertMtSt = connection.prepareStatement(sqlInsertMt);
            // A timeout of zero or less leaves the driver default in place.
            if (QUERY_TIMEOUT > 0)
                insertMtSt.setQueryTimeout(QUERY_TIMEOUT);
            for (Record record : listRecords) {
                AddOnSub dataSub = (AddOnSub) record;
                if (dataSub.getMessage() == null || dataSub.getMessage().length() == 0) {
                    continue;
                }
                // The record ID is bound to MO_HIS_ID, while MT_ID comes from MT_SEQ, RECEIVE_TIME
                // from sysdate and RETRY_NUM starts at 0.
                insertMtSt.setLong(1, dataSub.getId());
                insertMtSt.setString(2, dataSub.getMsisdn());
                insertMtSt.setString(3, dataSub.getMessage());
                insertMtSt.setString(4, dataSub.getChannel());
                insertMtSt.addBatch();
                ++count;
            }
            int[] rs = null;
            // Skips executeBatch when every message was null or empty and returns an empty array
            // instead.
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
            br.append(loggerLabel).append(new Date()).append("\nERROR insertMt: ").append(sqlInsertMt).append("\n")
                    .append(listRecords);
            logger.error(br, ex);
        } finally {
            closeStatement(insertMtSt);
            closeConnection(connection);
        }
        return null;
    }

    /**
     * Does nothing with timed-out IDs.
     */
    public void processTimeoutRecord(List<Long> list) {}

    /**
     * The first failing column stops the filling, for example a null END_TIME throwing on getTime.
     * The object is still returned with the fields set before the failure.
     */
    public Record parse(ResultSet rs) {
        AddOnSub addOnSub = new AddOnSub();
        try {
            addOnSub.setId(rs.getLong("ID"));
            addOnSub.setMsisdn(rs.getString("MSISDN"));
            addOnSub.setSubId(rs.getLong("SUB_ID"));
            addOnSub.setSubType(rs.getInt("SUB_TYPE"));
            addOnSub.setName(rs.getString("NAME"));
            addOnSub.setExtendCycle(rs.getInt("EXTEND_CYCLE"));
            addOnSub.setStartTime(new Date(rs.getTimestamp("START_TIME").getTime()));
            addOnSub.setEndTime(new Date(rs.getTimestamp("END_TIME").getTime()));
            addOnSub.setPaidTime(new Date(rs.getTimestamp("PAID_TIME").getTime()));
        } catch (Exception ex) {
            br.setLength(0);
            br.append(loggerLabel).append("ERROR parse DataSubscriber");
            logger.error(br, ex);
        }
        return addOnSub;
    }

    /**
     * A slow call is logged as a warning with a level label only when AppManager.loggerDbMap is
     * non-null; otherwise it goes to info. For example, with minTimeDb 1000, a call taking 1500 ms
     * gives a warning.
     */
    public void logTimeDb(String strLog, long timeSt) {
        long timeEx = System.currentTimeMillis() - timeSt;
        if (timeEx >= AppManager.minTimeDb && AppManager.loggerDbMap != null) {
            br.setLength(0);
            br.append(loggerLabel).append(AppManager.getTimeLevelDb(timeEx)).append(": ").append(strLog).append(": ")
                    .append(timeEx).append(" ms");
            logger.warn(br);
        } else {
            br.setLength(0);
            br.append(loggerLabel).append(strLog).append(": ").append(timeEx).append(" ms");
            logger.info(br);
        }
    }
}
