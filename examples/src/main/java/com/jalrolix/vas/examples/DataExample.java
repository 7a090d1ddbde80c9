/*
 * Seeds a database named data with two rows each in the CONFIRM, DATA_SUBCRIBER and ADD_ON_SUB
 * tables. It then takes each queue processor through the same steps: configure it, parse every row
 * of its table in ID order, set results on the parsed records, and pass the whole list to its
 * queue write methods. After each step it prints the affected tables so the effect can be seen.
 * Last, it runs Services balance calls for one subscriber. One connection and statement serve the
 * seeding, the selects and the printing, while every processor and Services get the same database
 * name and logger.
 */
package com.jalrolix.vas.examples;

import com.jalrolix.cluster.agent.integration.Record;
import com.jalrolix.smsfw.database.DbProcessorAbstract;
import com.jalrolix.vas.data.database.DbConfirm;
import com.jalrolix.vas.data.database.DbExtend;
import com.jalrolix.vas.data.database.DbExtendAddOn;
import com.jalrolix.vas.data.database.DbProcessor;
import com.jalrolix.vas.data.obj.AddOnSub;
import com.jalrolix.vas.data.obj.DataSubscriber;
import com.jalrolix.vas.data.service.Services;
import com.jalrolix.vas.util.PoolStore;
import com.jalrolix.vas.util.obj.ExchangeChannel;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Does the SMS framework's part for the three queue processors on H2 (Oracle mode), then calls
 * Services on the ExchangeChannel stand-in with the real DbProcessor.
 */
public class DataExample {

    /**
     * Passed to every processor through configure and to Services, so all their output goes to one
     * logger.
     */
    private static final Logger logger = Logger.getLogger(DataExample.class);
    private static final long DAY = 24 * 3600 * 1000L;

    public static void main(String[] args) throws Exception {
        // The default is set only when no value was given, so -Ddata.url can point the run at
        // another database.
        if (System.getProperty("data.url") == null) {
            // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive for the whole JVM, so rows
            // outlive any connection that closes. MODE=Oracle makes H2 follow Oracle's SQL
            // dialect.
            System.setProperty("data.url", "jdbc:h2:mem:data;MODE=Oracle;DB_CLOSE_DELAY=-1");
        }
        // The data.url property must be set before this line, because getConnection reads it. The
        // single statement is reused for every query that follows, and each ResultSet is closed
        // before the next query runs.
        try (Connection connection = PoolStore.getConnection("data"); Statement st = connection.createStatement()) {
            // Creates the tables from schema.sql on the classpath, so it must run before any
            // insert.
            st.execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
            st.execute("insert into CONFIRM values(1, 'Y', '84900000001', 1, sysdate, 'T1')");
            st.execute("insert into CONFIRM values(2, 'N', '84900000002', 2, sysdate, 'T2')");
            // The two subscriber rows differ only in ID, MSISDN and one number column. Later they
            // take opposite outcomes, err 0 and err -1.
            st.execute("insert into DATA_SUBCRIBER values(1, '84900000001', 11, 'PRE', 1, 'MI10', 1, 1, 0, sysdate, sysdate - 30)");
            st.execute("insert into DATA_SUBCRIBER values(2, '84900000002', 12, 'PRE', 1, 'MI10', 1, 1, 0, sysdate, sysdate - 30)");
            st.execute("insert into ADD_ON_SUB values(1, '84900000001', 11, 1, 'ADD1', 0, sysdate - 1, sysdate, sysdate - 1, 0)");
            st.execute("insert into ADD_ON_SUB values(2, '84900000002', 12, 1, 'ADD1', 0, sysdate - 1, sysdate, sysdate - 1, 0)");

            System.out.println("== Confirm queue: parse, then delete the processed rows");
            DbConfirm dbConfirm = processor(new DbConfirm());
            // Rows are parsed in ID order, so index 0 is the row with ID 1 and index 1 is the row
            // with ID 2.
            List<Record> confirms = select(st, dbConfirm, "CONFIRM");
            // Every parsed record is handed over, and the returned array is printed as it is.
            System.out.println("deleteQueue: " + Arrays.toString(dbConfirm.deleteQueue(confirms)));
            print(st, "select * from CONFIRM");

            System.out.println("== Data package renewal: row 1 renewed (err 0), row 2 failed (err -1)");
            DbExtend dbExtend = processor(new DbExtend());
            List<Record> subs = select(st, dbExtend, "DATA_SUBCRIBER");
            // This cast holds only if DbExtend.parse returns DataSubscriber instances; any other
            // type throws ClassCastException here.
            DataSubscriber renewed = (DataSubscriber) subs.get(0);
            renewed.setErr(0);
            // Moves the stored expiry 30 days later, which is 2,592,000,000 ms added to the time
            // read from the row.
            renewed.setExpireTime(new Date(renewed.getExpireTime().getTime() + 30 * DAY));
            renewed.setPaidTime(new Date());
            renewed.setMessage("Your MI10 package is renewed for 30 days");
            renewed.setChannel("191");
            ((DataSubscriber) subs.get(1)).setErr(-1);
            // The whole list goes to both calls, including the record marked -1. The delete runs
            // before the output insert.
            System.out.println("deleteQueue: " + Arrays.toString(dbExtend.deleteQueue(subs)));
            System.out.println("insertQueueOutput: " + Arrays.toString(dbExtend.insertQueueOutput(subs)));
            print(st, "select ID, MSISDN, STATUS, EXPIRE_TIME, PAID_TIME from DATA_SUBCRIBER");

            System.out.println("== Add-on renewal: row 1 renewed (err 0), row 2 failed (err -1)");
            DbExtendAddOn dbExtendAddOn = processor(new DbExtendAddOn());
            List<Record> addOns = select(st, dbExtendAddOn, "ADD_ON_SUB");
            AddOnSub addOn = (AddOnSub) addOns.get(0);
            addOn.setErr(0);
            // Adds one DAY, 86,400,000 ms, to the end time parsed from the row.
            addOn.setEndTime(new Date(addOn.getEndTime().getTime() + DAY));
            // Raises the cycle parsed from the row by one, so 0 becomes 1.
            addOn.setExtendCycle(addOn.getExtendCycle() + 1);
            addOn.setPaidTime(new Date());
            addOn.setMessage("Your ADD1 add-on is renewed for one day");
            addOn.setChannel("191");
            ((AddOnSub) addOns.get(1)).setErr(-1);
            System.out.println("deleteQueue: " + Arrays.toString(dbExtendAddOn.deleteQueue(addOns)));
            System.out.println("insertQueueOutput: " + Arrays.toString(dbExtendAddOn.insertQueueOutput(addOns)));
            print(st, "select ID, MSISDN, EXTEND_CYCLE, END_TIME, PAID_TIME, STATUS from ADD_ON_SUB");
            // MT is printed once, after both renewals, so rows from either processor show up
            // together.
            print(st, "select MT_ID, MO_HIS_ID, MSISDN, MESSAGE, CHANNEL from MT");

            System.out.println("== Services on the ExchangeChannel stand-in");
            // Services gets channel id 1, a DbProcessor configured like the others, and the shared
            // logger.
            Services services = new Services(new ExchangeChannel(1), processor(new DbProcessor()), logger);
            String msisdn = "84900000001";
            System.out.println("changeBalance(type 2, add 5000): " + services.changeBalance(msisdn, "2", true, "5000", null));
            System.out.println("checkMoney(type 2): " + services.checkMoney(msisdn, "2"));
            // Both commands go to executeCommand together for the same subscriber. The first adds
            // 3000 to type 2 and the second charges 1,000,000 from type 1.
            System.out.println("executeCommand[add 3000 to type 2, charge 1000000 from type 1]: "
                    + services.executeCommand(msisdn, Arrays.asList(
                            services.createChangeBalance(msisdn, "2", true, 3000, null),
                            services.createChargeMoneyBalance(msisdn, 1000000, "1"))));
            // Reads type 2 again, so the printed value shows whether the 3000 from the first
            // command stayed after the second one.
            System.out.println("checkMoney(type 2) after the rollback: " + services.checkMoney(msisdn, "2"));
            // Printed last, so any log rows written by the Services calls above appear.
            print(st, "select MSISDN, PROCESS_CODE, RESPONSE_CODE, DURATION, CREATE_TIME from PROVISION_LOG");
        }
    }

    /**
     * The generic return keeps the concrete type, so callers can use DbConfirm and the others
     * without a cast. configure must run before any other call.
     */
    private static <T extends DbProcessorAbstract> T processor(T processor) {
        processor.configure("data", logger);
        return processor;
    }

    /**
     * The table name is joined straight into the SQL. The order by ID ties the list index to the
     * row ID. Whatever parse returns is added unchecked.
     */
    private static List<Record> select(Statement st, DbProcessorAbstract processor, String table) throws Exception {
        List<Record> records = new ArrayList<>();
        try (ResultSet rs = st.executeQuery("select * from " + table + " order by ID")) {
            while (rs.next()) {
                records.add(processor.parse(rs));
            }
        }
        return records;
    }

    private static void print(Statement st, String sql) throws Exception {
        System.out.println(sql);
        try (ResultSet rs = st.executeQuery(sql)) {
            ResultSetMetaData meta = rs.getMetaData();
            // isBeforeFirst is false when the result has no rows, so this marks an empty table.
            // Otherwise the loop below prints nothing for it.
            if (!rs.isBeforeFirst()) {
                System.out.println("  (no rows)");
            }
            while (rs.next()) {
                StringBuilder row = new StringBuilder("  ");
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    // Prints name=value with ", " only between columns. An SQL NULL gives a null
                    // String from getString, which appends as null.
                    row.append(meta.getColumnName(i)).append('=').append(rs.getString(i)).append(i < meta.getColumnCount() ? ", " : "");
                }
                System.out.println(row);
            }
        }
    }
}
