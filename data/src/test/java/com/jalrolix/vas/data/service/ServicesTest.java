/*
 * Drives Services against ExchangeChannel instances and a DbProcessor writing into a new database
 * for each test. The main channel is wrapped so that each request it sends is kept in sent, which
 * lets tests check the exact order of commands and rollbacks. Balances, price plans and PCRF
 * quotas are seeded and read back through Services itself. Separate tests cover the value a failed
 * balance query returns, date texts under concurrent use, provisioning-log rows, a missing setting
 * and a log database that cannot be written.
 */
package com.jalrolix.vas.data.service;

import com.jalrolix.common.ViettelService;
import com.jalrolix.vas.data.TestDb;
import com.jalrolix.vas.data.database.DbProcessor;
import com.jalrolix.vas.data.obj.DataServicePos;
import com.jalrolix.vas.data.obj.DataServicePre;
import com.jalrolix.vas.data.utils.Commons;
import com.jalrolix.vas.util.obj.ExchangeChannel;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ServicesTest {

    private static final String MSISDN = "84900000001";
    private final Logger logger = Logger.getLogger(ServicesTest.class);
    /**
     * Every request the main channel sends, in order; tests clear it just before the calls they
     * check.
     */
    private final List<ViettelService> sent = new ArrayList<>();
    private Connection db;
    private Services services;

    @Before
    public void setUp() throws Exception {
        db = TestDb.create();
        DbProcessor dbProcessor = new DbProcessor();
        // Configured with "data", so log rows land in the database TestDb created for this test.
        dbProcessor.configure("data", logger);
        ExchangeChannel channel = new ExchangeChannel(1) {
            @Override
            public synchronized Object sendAll(ViettelService request, long timeout, boolean flag) {
                // The request is recorded first, and the super call still produces the real
                // response.
                sent.add(request);
                return super.sendAll(request, timeout, flag);
            }
        };
        services = new Services(channel, dbProcessor, logger);
    }

    @After
    public void tearDown() throws Exception {
        db.close();
    }

    @Test
    public void balanceQuery() {
        services.changeBalance(MSISDN, "1", true, "5000", null);
        // Amounts are added: 200 and then 50.5 on balance 2 make 250.5.
        services.changeBalance(MSISDN, "2", true, "200", null);
        services.changeBalance(MSISDN, "2", true, "50.5", null);
        // Balance 1 reads back at a thousandth of what was added, so 5000 shows as 5.0, while
        // balance 2 reads back as added.
        assertEquals(5.0, services.checkMoney(MSISDN, "1"), 0);
        assertEquals(250.5, services.checkMoney(MSISDN, "2"), 0);
        // A balance that was never set reads 0, not an error value.
        assertEquals(0.0, services.checkMoney(MSISDN, "3"), 0);
    }

    @Test
    public void balanceQueryFailureValue() throws Exception {
        // This channel answers every request with responseCode 5, so no balance ever comes back.
        ExchangeChannel failing = new ExchangeChannel(2) {
            @Override
            public synchronized Object sendAll(ViettelService request, long timeout, boolean flag) {
                ViettelService response = new ViettelService();
                response.set("responseCode", "5");
                return response;
            }
        };
        DbProcessor dbProcessor = new DbProcessor();
        dbProcessor.configure("data", logger);
        // The failed query comes back as -9999999 rather than as an exception.
        assertEquals(-9999999, new Services(failing, dbProcessor, logger).checkMoney(MSISDN, "1"), 0);
    }

    @Test
    public void balanceChange() {
        assertEquals("0", services.changeBalance(MSISDN, "3", true, "700", null));
        // A false flag sets the amount rather than adding it: 700 and then 300 leaves 300, not
        // 1000 or 400.
        assertEquals("0", services.changeBalance(MSISDN, "3", false, "300", "2027-01-01 00:00:00"));
        HashMap<String, String> balances = services.getDataPromotionPreFull(MSISDN, Collections.singletonList("3"));
        assertEquals("300", balances.get("3"));
        // The expiry comes back under the balance id with "_EXP" appended.
        assertEquals("2027-01-01 00:00:00", balances.get("3_EXP"));

        assertEquals("0", services.addPromotion(MSISDN, "100", "0"));
        assertEquals("0", services.addPromotion(MSISDN, "100", "0"));
        // With mode "0" the amounts add up on balance 5: 100 twice makes 200.
        assertEquals(200.0, services.checkMoney(MSISDN, "5"), 0);
        assertEquals("0", services.addPromotion(MSISDN, "50", "1"));
        // With mode "1" the amount replaces the balance, leaving 50.
        assertEquals(50.0, services.checkMoney(MSISDN, "5"), 0);
        // A null mode is answered with "0000".
        assertEquals("0000", services.addPromotion(MSISDN, "50", null));
    }

    @Test
    public void charging() {
        services.changeBalance(MSISDN, "1", true, "10000", null);
        services.changeBalance(MSISDN, "2", true, "500", null);
        assertEquals("0", services.chargeMoney(MSISDN, 2000));
        // chargeMoney takes from balance 1 on the same scale: 2000 off 10000 leaves 8000, which
        // reads 8.0.
        assertEquals(8.0, services.checkMoney(MSISDN, "1"), 0);
        assertEquals("0", services.chargeMoneyBalance(MSISDN, 300, "2"));
        assertEquals(200.0, services.checkMoney(MSISDN, "2"), 0);
        assertEquals("0", services.chargeMoneyBalance(MSISDN, 1000, "1"));
        // A charge of 1000 on balance "1" takes it from 8.0 to 7.0.
        assertEquals(7.0, services.checkMoney(MSISDN, "1"), 0);

        // Charging 300 when balance 2 holds 200 answers "1" and leaves the 200 in place.
        assertEquals("1", services.chargeMoneyBalance(MSISDN, 300, "2"));
        assertEquals(200.0, services.checkMoney(MSISDN, "2"), 0);
        // A null balance id is answered with "0000".
        assertEquals("0000", services.chargeMoneyBalance(MSISDN, 300, null));

        assertEquals("0", services.chargeMoneyPostpaid("84900000009", 1500.5, "PP1", "data"));
        // The postpaid charge shows up on balance 1 of that subscriber: 1500.5 reads 1.5005.
        assertEquals(1.5005, services.checkMoney("84900000009", "1"), 0);
        assertEquals("1234.57", Services.doubleToString(1234.567));
        assertEquals("5", Services.doubleToString(5.0));
        // doubleToString rounds to two places, drops a zero fraction and prints negative zero as
        // "0".
        assertEquals("0", Services.doubleToString(-0.0));
    }

    @Test
    public void postpaidData() {
        assertEquals(0.0, services.getDataPromotionPost(MSISDN), 0);
        assertEquals("0", services.addDataPos(MSISDN, 1024, "PP1"));
        assertEquals("0", services.addDataPos(MSISDN, 2048, "PP1"));
        // Postpaid data adds up and reads back in larger units: 1024 plus 2048 is 3072, which
        // reads 3.0.
        assertEquals(3.0, services.getDataPromotionPost(MSISDN), 0);
    }

    @Test
    public void promotionBalances() {
        services.changeBalance(MSISDN, "5", true, "2048.5", "2027-02-01 00:00:00");
        services.changeBalance(MSISDN, "7", true, "10", null);
        HashMap<String, String> balances = services.getDataPromotionPre(MSISDN, Arrays.asList("5", "6"));
        // Only requested ids that hold a balance come back, and this form has no _EXP keys.
        assertEquals(Collections.singletonMap("5", "2048.5"), balances);
        balances = services.getDataPromotionPreFull(MSISDN, Arrays.asList("5", "7"));
        assertEquals("2048.5", balances.get("5"));
        assertEquals("2027-02-01 00:00:00", balances.get("5_EXP"));
        assertEquals("10", balances.get("7"));
        // Four entries: each of the two ids with its _EXP key, including balance 7, which was set
        // with a null expiry.
        assertEquals(4, balances.size());
    }

    @Test
    public void dataPackageChange() {
        // Puts PP_OLD in place first, so the change below has a plan to replace.
        assertEquals("0", services.changeDataPre(new DataServicePre(MSISDN, "PP_OLD", "", "", "", "TPL_OLD"), false));
        DataServicePre change = new DataServicePre(MSISDN, "PP_NEW", "PP_OLD", "", "TPL_OLD", "TPL_NEW");
        assertEquals("0", services.changeDataPre(change, false));
        assertEquals("PP_NEW", services.getListPricePlan(MSISDN));

        DataServicePre rollback = change.cloneRollback();
        // cloneRollback swaps old and new, so its new template is the change's old one.
        assertEquals("TPL_OLD", rollback.getNewTplHlr());
        assertEquals("0", services.changeDataPre(rollback, true));
        // Applying the rollback brings PP_OLD back.
        assertEquals("PP_OLD", services.getListPricePlan(MSISDN));

        DataServicePos pos = new DataServicePos("84900000009", "PPP_NEW", "PPP_OLD", "", "", "TPL_OLD", "TPL_NEW");
        // The postpaid rollback runs first and leaves PPP_OLD as the plan the forward change then
        // replaces.
        services.changeDataPos(pos.cloneRollback(), false);
        assertEquals("PPP_OLD", services.getListPricePlan("84900000009"));
        assertEquals("0", services.changeDataPos(pos, true));
        assertEquals("PPP_NEW", services.getListPricePlan("84900000009"));
        ViettelService posChange = sent.get(sent.size() - 2);
        // Checks which template ids the forward change carried in its request.
        assertEquals("TPL_NEW", posChange.get("NEW_TPL_ID"));
        assertEquals("TPL_OLD", posChange.get("OLD_TPL_ID"));
    }

    @Test
    public void expiryTextsStayRightOnConcurrentRequests() throws Exception {
        ExecutorService threads = Executors.newFixedThreadPool(2);
        List<Future<String>> wrong = new ArrayList<>();
        for (int t = 1; t <= 2; t++) {
            // The two threads use different dates, so a text formatted from the other thread's
            // date shows up as a mismatch.
            Date date = new Date(t * 700000000000L);
            String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
            // The threads share no Services or data object, so a mismatch can only come from state
            // shared across instances.
            Services own = new Services(new ExchangeChannel(t), new DbProcessor(), logger);
            DataServicePre pre = new DataServicePre(MSISDN, "", "", "", "", "");
            DataServicePos pos = new DataServicePos(MSISDN, "", "", "", "", "", "");
            pre.setExpire(date);
            pos.setExpire(date);
            pos.setEffect(date);
            pos.setExpreOld(date);
            wrong.add(threads.submit(() -> {
                // 20000 rounds per thread make overlapping calls likely; the first wrong text is
                // returned so that result.get() below reports it.
                for (int i = 0; i < 20000; i++) {
                    RequestService change = own.createChangeDataPos(pos, false);
                    for (Object got : new Object[]{pre.getExpirePro(), pos.getExpirePro(),
                            change.getCmd().get("EFFECT_DATE"), change.getRollback().get("EXPIRE_DATE")}) {
                        if (!text.equals(got)) {
                            return got + " instead of " + text;
                        }
                    }
                }
                return null;
            }));
        }
        for (Future<String> result : wrong) {
            // null from each future means every text matched its own thread's date.
            assertNull(result.get());
        }
        threads.shutdown();
    }

    @Test
    public void transactionRollsBackEarlierStepsInReverse() {
        // Balance 1 reads 10.0, so charging 1000000 (1000.0 in read-back units) must fail.
        services.changeBalance(MSISDN, "1", true, "10000", null);
        RequestService first = services.createChangeBalance(MSISDN, "2", true, 100, null);
        RequestService second = services.createAddDataPos(MSISDN, 2048, "PP1");
        RequestService failing = services.createChargeMoneyBalance(MSISDN, 1000000, "1");
        // Drops the seeding request, so sent holds only what executeCommand sends.
        sent.clear();

        // The third step fails, and its code "1" is what executeCommand returns.
        assertEquals("1", services.executeCommand(MSISDN, Arrays.asList(first, second, failing)));
        // All three commands go out in order, followed by the rollbacks of only the two steps that
        // worked, last step first.
        assertEquals(Arrays.asList(first.getCmd(), second.getCmd(), failing.getCmd(), second.getRollback(), first.getRollback()), sent);
        assertEquals(0.0, services.checkMoney(MSISDN, "2"), 0);
        assertEquals(0.0, services.getDataPromotionPost(MSISDN), 0);
        // After the rollbacks, balance 2 and postpaid data are back to 0 and balance 1 is still
        // 10.0.
        assertEquals(10.0, services.checkMoney(MSISDN, "1"), 0);
    }

    @Test
    public void transactionSucceedsWithoutRollback() {
        RequestService charge = services.createChargeMoneyPostpaid(MSISDN, 100, "PP1", "data");
        RequestService plan = services.createChangeDataPos(new DataServicePos(MSISDN, "PP2", "", "", "", "", "TPL"), true);
        sent.clear();
        assertEquals("0", services.executeCommand(MSISDN, Arrays.asList(charge, plan)));
        // When every step works, only the commands are sent and no rollback goes out.
        assertEquals(Arrays.asList(charge.getCmd(), plan.getCmd()), sent);
        assertEquals("PP2", services.getListPricePlan(MSISDN));
        // An empty step list counts as success.
        assertEquals("0", services.executeCommand(MSISDN, new ArrayList<>()));
    }

    @Test
    public void pricePlans() {
        Date expire = new Date(System.currentTimeMillis() + 86400000L);
        assertEquals("0", services.addPricePlan(MSISDN, "PP9", expire, new Date()));
        assertEquals("0", services.addPricePlan(MSISDN, "PP10", expire, new Date()));
        // Several plans come back joined by "&" in the order they were added.
        assertEquals("PP9&PP10", services.getListPricePlan(MSISDN));
        assertEquals("0", services.removePricePlan(MSISDN, "PP9", expire));
        assertEquals("PP10", services.getListPricePlan(MSISDN));
        // A null expiry is refused with "-1", and the plan list stays as it was.
        assertEquals("-1", services.addPricePlan(MSISDN, "PP11", null, new Date()));
        assertEquals("PP10", services.getListPricePlan(MSISDN));
    }

    @Test
    public void pcrf() {
        assertEquals("0", services.pcrfAddSub(MSISDN, "MIMAX", 1024, "ENG", "2027-01-01 00:00:00"));
        assertEquals("0", services.pcrfAddQuota(MSISDN, "MIMAX", "512"));
        HashMap quota = services.pcrfViewQuota(MSISDN);
        assertEquals("0", quota.get("ERROR"));
        assertEquals("MIMAX", quota.get("SERVICE_NAME_LIST"));
        // The quota adds up: 1024 plus 512 shows as 1536.
        assertEquals("1536", quota.get("QTA_REMAIN_LIST"));
        assertEquals("0", services.pcrfRemoveSub(MSISDN));
        // After removal the service list is empty text rather than missing.
        assertEquals("", services.pcrfViewQuota(MSISDN).get("SERVICE_NAME_LIST"));

        assertEquals("0", services.pcrfAddSubOCS(MSISDN, "9", "2048", "PP_OCS", "2027-01-01 00:00:00"));
        // pcrfAddSubOCS sets balance 9 and a price plan in one call, and the four-argument
        // pcrfRemoveSub takes both away.
        assertEquals(2048.0, services.checkMoney(MSISDN, "9"), 0);
        assertEquals("PP_OCS", services.getListPricePlan(MSISDN));
        assertEquals("0", services.pcrfRemoveSub(MSISDN, "9", "0", "PP_OCS"));
        assertEquals(0.0, services.checkMoney(MSISDN, "9"), 0);
        assertEquals("", services.getListPricePlan(MSISDN));
    }

    @Test
    public void provisioningLogAndSettings() throws Exception {
        services.changeBalance(MSISDN, "2", true, "5000", null);
        assertEquals(5000.0, services.checkMoney(MSISDN, "2"), 0);
        List<String> rows = new ArrayList<>();
        try (ResultSet rs = db.createStatement().executeQuery(
                "select MSISDN, PROCESS_CODE, RESPONSE_CODE, REQUEST, CREATE_TIME from PROVISION_LOG order by PROCESS_CODE desc")) {
            while (rs.next()) {
                assertEquals(MSISDN, rs.getString(1));
                assertEquals("0", rs.getString(3));
                // CREATE_TIME comes from the insert's sysdate.
                assertTrue(rs.getTimestamp(5) != null);
                rows.add(rs.getString(2));
                if (rows.size() == 1) {
                    // The row with the higher process code, read first, is the one whose request
                    // text carries PARTY_CODE=DATA3G.
                    assertTrue(rs.getString(4).contains("PARTY_CODE=DATA3G"));
                }
            }
        }
        assertEquals(Arrays.asList("460002", "460001"), rows);
    }

    @Test
    public void missingSettingIsLogged() {
        StringWriter log = new StringWriter();
        Logger missing = Logger.getLogger("missing");
        missing.setLevel(Level.ALL);
        missing.addAppender(new WriterAppender(new SimpleLayout(), log));
        // getInstance hands back one object per module name.
        assertSame(Commons.getInstance("PROVISIONING"), Commons.getInstance("PROVISIONING"));
        // The missing key gives null, and its name reaches the logger passed in, captured here
        // through the StringWriter appender.
        assertNull(Commons.getInstance("PROVISIONING").getConfig("no_such_pc", missing));
        assertTrue(log.toString().contains("no_such_pc"));
    }

    @Test
    public void logFailureDoesNotFailTheCall() throws Exception {
        DbProcessor unreachable = new DbProcessor();
        // Log writes fail here, and insertProvisionLog only logs its SQLException, so the answer
        // and the balance below must match a normal run.
        unreachable.configure("nodb", logger);
        Services withoutLog = new Services(new ExchangeChannel(3), unreachable, logger);
        assertEquals("0", withoutLog.changeBalance(MSISDN, "2", true, "10", null));
        assertEquals(10.0, withoutLog.checkMoney(MSISDN, "2"), 0);
    }
}
