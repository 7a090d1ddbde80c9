/*
 * Keeps data-subscriber rows current. parse maps a result row to a DataSubscriber. deleteQueue
 * writes each record's expire time, paid time, restrict data and status back to table
 * DATA_SUBCRIBER by ID, and insertQueueOutput adds an MT row for each record that carries a
 * message. Both queue methods wrap a private worker in the same loop, which retries every 10 ms
 * while the worker returns null and TIME_BREAK has not passed. Updates go through a lazily created
 * PoolStore, while MT inserts open and close a JDBC connection and statement on each call.
 */
package com.jalrolix.vas.data.database;

import com.jalrolix.cluster.agent.integration.Record;
import com.jalrolix.smsfw.database.DbProcessorAbstract;
import com.jalrolix.smsfw.manager.AppManager;
import com.jalrolix.vas.data.obj.DataSubscriber;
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

public class DbExtend extends DbProcessorAbstract {

    private String loggerLabel = DbExtend.class.getSimpleName() + ": ";
    /**
     * Created on first use by init and reused; a failed construction leaves it null, so the next
     * init call tries again.
     */
    private PoolStore poolStore = null;

    /**
     * The sequence supplies MT_ID, the database clock supplies RECEIVE_TIME, and RETRY_NUM starts
     * at zero. The placeholders receive the record id, MSISDN, message and channel.
     */
    private static final String sqlInsertMt = "insert into MT(MT_ID,MO_HIS_ID,MSISDN,MESSAGE,RECEIVE_TIME,RETRY_NUM,CHANNEL) "
            + "values(MT_SEQ.NEXTVAL, ?, ?, ?, sysdate, 0, ?)";

    /**
     * Must run before poolStore is touched. If construction throws, the error is logged and
     * poolStore stays null, so the following updateTable call throws inside updateExpire's try.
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
     * Calls updateExpire again every 10 ms while it returns null and the elapsed time is within
     * TIME_BREAK. For example, with TIME_BREAK at 1000 and calls that fail at once, about a
     * hundred attempts run before null is returned and the batch is logged.
     */
    @Override
    public int[] deleteQueue(List<Record> listRecords) {
        int[] result = null;
        long timeSt = System.currentTimeMillis();
        while (true) {
            result = updateExpire(listRecords);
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
        if (result == null) {
            br.setLength(0);
            br.append(loggerLabel).append("BREAK updateExpire ==> ERROR DATABASE")
                    .append("\n").append(listRecords.toString());
            logger.error(br);
        }
        return result;
    }

    /**
     * Turns each DataSubscriber into one ParamList of four value columns plus ID and sends them
     * together through PoolStore.updateTable on DATA_SUBCRIBER. The chosen values depend on
     * getErr: zero writes the record's own expire time, and a negative value writes a new one.
     * Null from this method is what drives the caller's retry loop.
     */
    private int[] updateExpire(List<Record> listRecords) {
        init();
        List<ParamList> listParam = new ArrayList<>();
        try {
            ParamList paramList;
            for (Record record : listRecords) {
                DataSubscriber sub = (DataSubscriber) record;
                // For err 0, both paid and expire time must be present. For a negative err, only
                // the paid time is needed, because the expire time is recomputed. A positive err
                // passes this check but matches neither branch below, so it adds no row.
                if (sub.getErr() <= 0 && (sub.getPaidTime() == null || sub.getErr() == 0 && sub.getExpireTime() == null)) {
                    logger.error(loggerLabel + "ERROR updateExpire: no expire or paid time, row left unchanged, ID " + sub.getId());
                    continue;
                }
                if (sub.getErr() == 0) {
                    paramList = new ParamList();
                    // A record without its expire or paid time was left out above, so one such
                    // record does not stop the rows after it.
                    paramList.add(new Param("EXPIRE_TIME", new Timestamp(sub.getExpireTime().getTime()), Param.DataType.TIMESTAMP, 0));
                    paramList.add(new Param("RESTRICT_DATA", sub.getRestrictData(), Param.DataType.DOUBLE, 0));
                    paramList.add(new Param("PAID_TIME", new Timestamp(sub.getPaidTime().getTime()), Param.DataType.TIMESTAMP, 0));
                    paramList.add(new Param("STATUS", sub.getStatus(), Param.DataType.INT, 0));

                    // ID alone carries 1 as the last Param argument; the four value columns carry
                    // 0.
                    paramList.add(new Param("ID", sub.getId(), Param.DataType.LONG, 1));
                    listParam.add(paramList);
                } else if (sub.getErr() < 0) {
                    // on error, push the expiry one hour ahead
                    paramList = new ParamList();
                    // 3600000 ms is one hour, so a record handled at 10:00 gets EXPIRE_TIME 11:00.
                    // PAID_TIME, RESTRICT_DATA and STATUS are still copied from the record.
                    paramList.add(new Param("EXPIRE_TIME", new Timestamp(System.currentTimeMillis() + 3600000), Param.DataType.TIMESTAMP, 0));
                    paramList.add(new Param("RESTRICT_DATA", sub.getRestrictData(), Param.DataType.DOUBLE, 0));
                    paramList.add(new Param("PAID_TIME", new Timestamp(sub.getPaidTime().getTime()), Param.DataType.TIMESTAMP, 0));
                    paramList.add(new Param("STATUS", sub.getStatus(), Param.DataType.INT, 0));

                    paramList.add(new Param("ID", sub.getId(), Param.DataType.LONG, 1));
                    listParam.add(paramList);
                }
            }
            long timeSt = System.currentTimeMillis();
            // If no record qualified, no update is sent and an empty array is returned.
            int[] prs = new int[0];
            if (listParam.size() > 0) { //co dieu kien la update
                prs = poolStore.updateTable(listParam.toArray(new ParamList[listParam.size()]), "DATA_SUBCRIBER");
            }
            logTimeDb("Time to updateExpire", timeSt);
            return prs;
        } catch (Exception ex) {
            logger.error("ERROR updateExpire", ex);
            try {
                long timeSt = System.currentTimeMillis();
                int[] prs = new int[0];
                if (listParam.size() > 0) { //co dieu kien la update
                    prs = poolStore.updateTable(listParam.toArray(new ParamList[listParam.size()]), "DATA_SUBCRIBER");
                }
                logTimeDb("Time to updateExpire", timeSt);
                return prs;
            } catch (Exception ex1) {
                logger.error("ERROR retry updateExpire", ex1);
                return null;
            }
        }
    }

    @Override
    public int[] insertQueueHis(List<Record> list) {
        return new int[0];//chua dung luong
    }

    /**
     * Retries insertMt every 10 ms while it returns null, until TIME_BREAK is used up. An
     * interrupt ends the loop with null and leaves the interrupt flag set.
     */
    @Override
    public int[] insertQueueOutput(List<Record> listRecords) {
        int[] result = null;
        long timeSt = System.currentTimeMillis();
        while (true) {
            result = insertMt(listRecords);
            if (result != null) {
                break;
            }
            if (TIME_BREAK > 0 && (System.currentTimeMillis() - timeSt) <= TIME_BREAK) {
                try {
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
        if (result == null) {
            br.setLength(0);
            br.append(loggerLabel).append("BREAK insertMt ==> ERROR DATABASE")
                    .append("\n").append(listRecords.toString());
            logger.error(br);
        }
        return result;
    }

    /**
     * Batches one MT insert per record with a non-empty message and returns executeBatch's counts.
     * It returns an empty array when no record qualifies and null on SQLException.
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
                // Null or empty messages are skipped. For example, records with messages "a", ""
                // and null produce a batch of one.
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
     * Maps eleven named columns onto a DataSubscriber. A null EXPIRE_TIME or PAID_TIME makes
     * getTime throw; the error is caught and logged, and the object is returned with that date and
     * any later ones left unset.
     */
    @Override
    public Record parse(ResultSet rs) {
        DataSubscriber dataSubscriber = new DataSubscriber();
        try {
            dataSubscriber.setId(rs.getLong("ID"));
            dataSubscriber.setMsisdn(rs.getString("MSISDN"));
            dataSubscriber.setSubId(rs.getLong("SUB_ID"));
            dataSubscriber.setProductCode(rs.getString("PRODUCT_CODE"));
            dataSubscriber.setSubType(rs.getInt("SUB_TYPE"));
            dataSubscriber.setDataName(rs.getString("DATA_NAME"));
            dataSubscriber.setAutoExtend(rs.getInt("AUTO_EXTEND"));
            dataSubscriber.setStatus(rs.getInt("STATUS"));
            dataSubscriber.setRestrictData(rs.getDouble("RESTRICT_DATA"));
            dataSubscriber.setExpireTime(new Date(rs.getTimestamp("EXPIRE_TIME").getTime()));
            dataSubscriber.setPaidTime(new Date(rs.getTimestamp("PAID_TIME").getTime()));
        } catch (Exception ex) {
            br.setLength(0);
            br.append(loggerLabel).append("ERROR parse DataSubscriber");
            logger.error(br, ex);
        }
        return dataSubscriber;
    }

    /**
     * Warns, with the level from AppManager.getTimeLevelDb, when the elapsed milliseconds reach
     * AppManager.minTimeDb and AppManager.loggerDbMap is non-null; otherwise it logs at info. For
     * example, a 1200 ms update with minTimeDb at 1000 produces a warning.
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
