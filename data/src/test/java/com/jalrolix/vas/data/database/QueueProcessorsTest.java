/*
 * Tests the three queue processors DbConfirm, DbExtend and DbExtendAddOn against a new in-memory
 * database for each test. Rows are inserted with plain SQL, turned into records by each
 * processor's parse, and edited as a processing step would edit them. They are then written back
 * with deleteQueue and insertQueueOutput. The checks read the tables again as "|"-joined text
 * rows, so any change of column order or format shows up as a string mismatch. Expected times come
 * from OLD_TIME and NEW_TIME, except on the retry path, which is checked as about one hour after
 * the present moment.
 */
package com.jalrolix.vas.data.database;

import com.jalrolix.cluster.agent.integration.Record;
import com.jalrolix.smsfw.database.DbProcessorAbstract;
import com.jalrolix.vas.data.TestDb;
import com.jalrolix.vas.data.obj.AddOnSub;
import com.jalrolix.vas.data.obj.ConfirmObj;
import com.jalrolix.vas.data.obj.DataSubscriber;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class QueueProcessorsTest {

    /**
     * The expiry written into every inserted row; parse must give it back unchanged.
     */
    private static final Timestamp OLD_TIME = Timestamp.valueOf("2026-01-01 00:00:00");
    /**
     * The value the tests set on renewed records and then expect in the table.
     */
    private static final Timestamp NEW_TIME = Timestamp.valueOf("2026-02-01 00:00:00");
    private final Logger logger = Logger.getLogger(QueueProcessorsTest.class);
    /**
     * The statement is reused by parse and rows, and each of them closes its own ResultSet before
     * the next query.
     */
    private Connection db;
    private Statement st;

    @Before
    public void setUp() throws Exception {
        // Each call makes a newly numbered database, so rows from one test never reach another.
        db = TestDb.create();
        st = db.createStatement();
    }

    @After
    public void tearDown() throws Exception {
        // The database itself outlives the connection because of DB_CLOSE_DELAY=-1, but no later
        // test uses its name.
        db.close();
    }

    private List<Record> parse(DbProcessorAbstract processor, String sql) throws Exception {
        // configure names the "data" setting whose URL TestDb just set; that is how the
        // processor's own writes reach the database this test reads.
        processor.configure("data", logger);
        List<Record> records = new ArrayList<>();
        try (ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                // parse gets the cursor already on a row; the loop here does the advancing.
                records.add(processor.parse(rs));
            }
        }
        return records;
    }

    /**
     * Each row becomes its columns joined by "|", and an SQL NULL prints as "null", as in
     * "3|84900000003|not enough money|null|0".
     */
    private List<String> rows(String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /**
     * Passes within 60000 ms of now plus 3600000 ms; for example 3590 s ahead passes, while 3500 s
     * ahead is off by 100000 ms and fails.
     */
    private static void assertAboutAnHourAhead(Timestamp time) {
        long ahead = time.getTime() - System.currentTimeMillis();
        assertTrue("an hour ahead: " + time, Math.abs(ahead - 3600000) < 60000);
    }

    @Test
    public void confirmQueue() throws Exception {
        // Three rows go in but the query takes only ID < 3, so the third row is the control that
        // deleteQueue must not touch.
        for (int id = 1; id <= 3; id++) {
            st.execute("insert into CONFIRM values(" + id + ", 'Y', '8490000000" + id + "', 1, sysdate, 'T" + id + "')");
        }
        DbConfirm dbConfirm = new DbConfirm();
        List<Record> records = parse(dbConfirm, "select * from CONFIRM where ID < 3 order by ID");
        // Index 1 holding ID 2 shows that parse kept the ORDER BY order.
        assertEquals(2, ((ConfirmObj) records.get(1)).getId());
        // There is one update count per parsed record, and each removes one row.
        assertArrayEquals(new int[]{1, 1}, dbConfirm.deleteQueue(records));
        assertEquals(1, rows("select ID from CONFIRM").size());
        // The confirm queue produces no output rows, so an empty array comes back rather than
        // counts.
        assertEquals(0, dbConfirm.insertQueueOutput(records).length);
    }

    @Test
    public void dataPackageRenewal() throws Exception {
        for (int id = 1; id <= 3; id++) {
            // The rows differ only in ID, MSISDN and SUB_ID; every row expires at OLD_TIME and was
            // paid a month earlier.
            st.execute("insert into DATA_SUBCRIBER values(" + id + ", '8490000000" + id
                    + "', 1" + id + ", 'PRE', 1, 'MI10', 1, 1, 0, TIMESTAMP '2026-01-01 00:00:00', TIMESTAMP '2025-12-01 00:00:00')");
        }
        DbExtend dbExtend = new DbExtend();
        List<Record> records = parse(dbExtend, "select * from DATA_SUBCRIBER order by ID");
        DataSubscriber renewed = (DataSubscriber) records.get(0);
        // The value is wrapped in a Timestamp because Timestamp.equals rejects a plain Date,
        // whatever Date type parse returns.
        assertEquals(OLD_TIME, new Timestamp(renewed.getExpireTime().getTime()));
        renewed.setExpireTime(NEW_TIME);
        renewed.setPaidTime(NEW_TIME);
        renewed.setStatus(2);
        renewed.setRestrictData(1.5);
        renewed.setMessage("renewed");
        renewed.setChannel("191");
        ((DataSubscriber) records.get(1)).setErr(-1);
        DataSubscriber refused = (DataSubscriber) records.get(2);
        // A positive err leaves the row as inserted, but the subscriber still gets the message.
        refused.setErr(1);
        refused.setMessage("not enough money");

        // Three records give only two update counts, because only the renewed record and the
        // retried record are written.
        assertEquals(2, dbExtend.deleteQueue(records).length);
        List<String> rows = rows("select STATUS, RESTRICT_DATA, EXPIRE_TIME, PAID_TIME from DATA_SUBCRIBER order by ID");
        // STATUS, RESTRICT_DATA and both times come straight from the edited record.
        assertEquals("2|1.5|2026-02-01 00:00:00|2026-02-01 00:00:00", rows.get(0));
        assertEquals("1|0|2026-01-01 00:00:00|2025-12-01 00:00:00", rows.get(2));
        try (ResultSet rs = st.executeQuery("select EXPIRE_TIME, PAID_TIME from DATA_SUBCRIBER where ID = 2")) {
            rs.next();
            assertAboutAnHourAhead(rs.getTimestamp(1));
            assertEquals(Timestamp.valueOf("2025-12-01 00:00:00"), rs.getTimestamp(2));
        }

        // MT rows go only to records 0 and 2, which have err 0 and 1.
        assertArrayEquals(new int[]{1, 1}, dbExtend.insertQueueOutput(records));
        List<String> mt = rows("select MO_HIS_ID, MSISDN, MESSAGE, CHANNEL, RETRY_NUM from MT order by MT_ID");
        // MO_HIS_ID holds the queue row's ID, and RETRY_NUM starts at 0.
        assertEquals("1|84900000001|renewed|191|0", mt.get(0));
        // CHANNEL prints as "null" because the refused record never had one set.
        assertEquals("3|84900000003|not enough money|null|0", mt.get(1));
    }

    @Test
    public void addOnRenewal() throws Exception {
        for (int id = 1; id <= 2; id++) {
            // EXTEND_CYCLE 3 and STATUS 0 are the starting values the assertions below compare
            // against.
            st.execute("insert into ADD_ON_SUB values(" + id + ", '8490000000" + id + "', 1" + id
                    + ", 1, 'ADD1', 3, TIMESTAMP '2025-12-31 00:00:00', TIMESTAMP '2026-01-01 00:00:00', TIMESTAMP '2025-12-31 00:00:00', 0)");
        }
        DbExtendAddOn dbExtendAddOn = new DbExtendAddOn();
        List<Record> records = parse(dbExtendAddOn, "select * from ADD_ON_SUB order by ID");
        AddOnSub renewed = (AddOnSub) records.get(0);
        assertEquals(OLD_TIME, new Timestamp(renewed.getEndTime().getTime()));
        // err 7 is expected to appear in STATUS, so the add-on write-back stores the code itself.
        renewed.setErr(7);
        renewed.setEndTime(NEW_TIME);
        // Passed as a plain Date rather than a Timestamp, so both types are covered by the write.
        renewed.setPaidTime(new Date(NEW_TIME.getTime()));
        renewed.setExtendCycle(renewed.getExtendCycle() + 1);
        renewed.setMessage("add-on renewed");
        renewed.setChannel("191");
        ((AddOnSub) records.get(1)).setErr(-2);

        assertArrayEquals(new int[]{1, 1}, dbExtendAddOn.deleteQueue(records));
        List<String> rows = rows("select EXTEND_CYCLE, END_TIME, PAID_TIME, STATUS from ADD_ON_SUB order by ID");
        assertEquals("4|2026-02-01 00:00:00|2026-02-01 00:00:00|7", rows.get(0));
        // A pattern is used because END_TIME depends on the clock; cycle, paid time and status
        // must stay as inserted.
        assertTrue(rows.get(1), rows.get(1).matches("3\\|.*\\|2025-12-31 00:00:00\\|0"));
        try (ResultSet rs = st.executeQuery("select END_TIME from ADD_ON_SUB where ID = 2")) {
            rs.next();
            assertAboutAnHourAhead(rs.getTimestamp(1));
        }

        // Only the renewed add-on yields an MT row.
        assertArrayEquals(new int[]{1}, dbExtendAddOn.insertQueueOutput(records));
        assertEquals("1|84900000001|add-on renewed|191", rows("select MO_HIS_ID, MSISDN, MESSAGE, CHANNEL from MT").get(0));
    }

    @Test
    public void rowWithoutPaidTimeLeavesTheRestOfTheBatch() throws Exception {
        for (int id = 1; id <= 2; id++) {
            // Row 1 has a null PAID_TIME in both tables, while row 2 has a normal one.
            String paid = id == 1 ? "null" : "TIMESTAMP '2025-12-01 00:00:00'";
            st.execute("insert into DATA_SUBCRIBER values(" + id + ", '8490000000" + id
                    + "', 1" + id + ", 'PRE', 1, 'MI10', 1, 1, 0, TIMESTAMP '2026-01-01 00:00:00', " + paid + ")");
            st.execute("insert into ADD_ON_SUB values(" + id + ", '8490000000" + id + "', 1" + id
                    + ", 1, 'ADD1', 3, TIMESTAMP '2025-12-31 00:00:00', TIMESTAMP '2026-01-01 00:00:00', " + paid + ", 0)");
        }
        DbExtend dbExtend = new DbExtend();
        // Both data records are set to retry, so without the null the batch would hold two
        // updates.
        List<Record> subs = parse(dbExtend, "select * from DATA_SUBCRIBER order by ID");
        ((DataSubscriber) subs.get(0)).setErr(-1);
        ((DataSubscriber) subs.get(1)).setErr(-1);
        DbExtendAddOn dbExtendAddOn = new DbExtendAddOn();
        List<Record> addOns = parse(dbExtendAddOn, "select * from ADD_ON_SUB order by ID");
        ((AddOnSub) addOns.get(1)).setErr(-1);

        // One update count each: the row without a paid time is dropped, and the other row is
        // still written instead of the whole batch failing.
        assertEquals(1, dbExtend.deleteQueue(subs).length);
        assertEquals(1, dbExtendAddOn.deleteQueue(addOns).length);
        for (String table : new String[]{"DATA_SUBCRIBER", "ADD_ON_SUB"}) {
            List<String> rows = rows("select * from " + table + " order by ID");
            // Row 1 still holding OLD_TIME shows it was not written.
            assertTrue(rows.get(0), rows.get(0).contains("|2026-01-01 00:00:00|"));
            try (ResultSet rs = st.executeQuery("select * from " + table + " where ID = 2")) {
                rs.next();
                // Columns are read by name because the two tables name their expiry column
                // differently.
                assertAboutAnHourAhead(rs.getTimestamp(table.equals("ADD_ON_SUB") ? "END_TIME" : "EXPIRE_TIME"));
            }
        }
    }
}
