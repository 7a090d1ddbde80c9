/*
 * Checks how the configuration objects turn setting text into values. It covers prefix-based and
 * daily-window expiries of DataPacket and AddOn, extra and list settings of a packet, DataBuy's
 * support rules and purchase entries, and the fields read from a subscriber's tagged info text.
 * Expected times are rebuilt from the current clock with Calendar, so the tests do not depend on
 * the day they run.
 */
package com.jalrolix.vas.data.obj;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ConfigObjectsTest {

    private final Logger logger = Logger.getLogger(ConfigObjectsTest.class);

    /**
     * Today's date at the given clock time, moved by addDays; for example, today("23:59:59", -1)
     * is yesterday at 23:59:59.
     */
    private static Date today(String time, int addDays) throws Exception {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(
                new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + time));
        cal.add(Calendar.DATE, addDays);
        return cal.getTime();
    }

    /**
     * Midnight after moving field by amount. For MONTH it also jumps to day 1, so (MONTH, 1) is
     * the first of next month at 00:00:00.
     */
    private static Calendar midnight(int field, int amount) {
        Calendar cal = Calendar.getInstance();
        cal.add(field, amount);
        if (field == Calendar.MONTH) {
            cal.set(Calendar.DAY_OF_MONTH, 1);
        }
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * A new packet for each call, so one expiry text cannot affect the next check.
     */
    private Date packetExpiry(String expire) {
        DataPacket packet = new DataPacket();
        packet.setExpire(expire);
        return packet.getExpireTime(logger);
    }

    /**
     * As the tests below use it, the map holds EXPIRE_TIME for prefix rules, START_TIME and
     * END_TIME for daily windows, and nothing for null.
     */
    private HashMap<String, Date> addOnExpiry(String expire) {
        AddOn addOn = new AddOn();
        addOn.setExpire(expire);
        return addOn.getExpireTime(logger);
    }

    @Test
    public void expiryPrefixRules() {
        long now = System.currentTimeMillis();
        // H means hours: H2 is now plus 7200000 ms, with 5 s allowed for the gap between the two
        // clock reads.
        assertEquals(now + 2 * 3600000L, packetExpiry("H2").getTime(), 5000);
        // Lowercase d counts as days; 3 days is 259200000 ms, and the allowance of just over an
        // hour still passes if the clock shifts by an hour within those days.
        assertEquals(now + 3 * 86400000L, packetExpiry("d3").getTime(), 3700000);
        assertEquals(midnight(Calendar.DATE, 1).getTime(), packetExpiry("EOD"));
        // EOD alone is the next midnight, and EOD2 adds two more days, so it is midnight three
        // days ahead.
        assertEquals(midnight(Calendar.DATE, 3).getTime(), packetExpiry("EOD2"));
        assertEquals(midnight(Calendar.MONTH, 1).getTime(), packetExpiry("EOM"));
        // eom1 is one month beyond EOM, and case does not matter.
        assertEquals(midnight(Calendar.MONTH, 2).getTime(), addOnExpiry("eom1").get("EXPIRE_TIME"));
        assertEquals(midnight(Calendar.DATE, 1).getTime(), addOnExpiry("EOD").get("EXPIRE_TIME"));
        // Empty text, or a prefix followed by something that is not a number, gives null rather
        // than an exception.
        assertNull(packetExpiry(""));
        assertNull(packetExpiry("Hx"));
        assertNull(addOnExpiry("Dx"));
        // For AddOn, null is not an error; an empty map comes back.
        assertEquals(Collections.emptyMap(), addOnExpiry(null));
    }

    @Test
    public void dailyWindow() throws Exception {
        // A window that fits within today stays on today.
        HashMap<String, Date> window = addOnExpiry("00:00:00-23:59:59");
        assertEquals(today("00:00:00", 0), window.get("START_TIME"));
        assertEquals(today("23:59:59", 0), window.get("END_TIME"));

        // The end of this window has already passed today, so the whole window is expected
        // tomorrow.
        window = addOnExpiry("00:00:00-00:00:01");
        assertEquals(today("00:00:00", 1), window.get("START_TIME"));
        assertEquals(today("00:00:01", 1), window.get("END_TIME"));

        // The end comes before the start, so the window crosses midnight; its start has not yet
        // come today, so the start falls on yesterday and the end today.
        window = addOnExpiry("23:59:59-23:59:58");
        assertEquals(today("23:59:59", -1), window.get("START_TIME"));
        assertEquals(today("23:59:58", 0), window.get("END_TIME"));

        // This window also crosses midnight, but its start has passed, so the start stays today
        // and the end moves to tomorrow.
        window = addOnExpiry("00:00:02-00:00:01");
        assertEquals(today("00:00:02", 0), window.get("START_TIME"));
        assertEquals(today("00:00:01", 1), window.get("END_TIME"));

        // A single time with no dash is not a window and gives null.
        assertNull(addOnExpiry("08:00"));
    }

    @Test
    public void packetConfiguration() {
        DataPacket packet = new DataPacket();
        PacketExtra forP1 = new PacketExtra();
        forP1.setProductCode("P1");
        PacketExtra shared = new PacketExtra();
        shared.setProductCode(" ");
        PacketExtra alsoShared = new PacketExtra();
        packet.setListExtra(Arrays.asList(forP1, shared));
        // A second setListExtra adds to the list rather than replacing it, so the packet now holds
        // forP1, shared and alsoShared.
        packet.setListExtra(Collections.singletonList(alsoShared));
        assertEquals(Collections.singletonList(forP1), packet.getListExtraForProduct("P1"));
        // P1 is expected to get only its own extra, while another product gets the blank-coded and
        // uncoded extras.
        assertEquals(Arrays.asList(shared, alsoShared), packet.getListExtraForProduct("P2"));

        packet.setPacketBase("MI10-MIMAX");
        // A later null leaves the list split from "MI10-MIMAX" in place.
        packet.setPacketBase(null);
        assertEquals(Arrays.asList("MI10", "MIMAX"), packet.getPacketBase());
        packet.setAutoAddPacket("A1");
        assertEquals(Collections.singletonList("A1"), packet.getAutoAddPacket());
        packet.setRefuseVas("V1-V2-V3");
        assertEquals(3, packet.getRefuseVas().size());
        packet.setRestrictData("1.5");
        // Blank text is ignored, so the earlier 1.5 stays.
        packet.setRestrictData(" ");
        assertEquals(1.5, packet.getRestrictData(), 0);
        packet.setName("mi10");
        assertEquals("MI10", packet.getName());
    }

    @Test
    public void dataPurchaseOptions() throws Exception {
        DataBuy dataBuy = new DataBuy();
        // With no support list set, any product is supported.
        assertTrue(dataBuy.isSupport("ANY"));
        dataBuy.setListSupport(Arrays.asList("P1", "P2"));
        // Before setTypeSupport the list works as exclusions, so P1 is refused and P3 allowed.
        assertFalse(dataBuy.isSupport("P1"));
        assertTrue(dataBuy.isSupport("P3"));
        // Type 1 turns the list into the allowed set, so P2 is now accepted and P3 refused.
        dataBuy.setTypeSupport(1);
        assertTrue(dataBuy.isSupport("P2"));
        assertFalse(dataBuy.isSupport("P3"));

        // Entries are split on "|" and their fields on ";", giving two entries.
        dataBuy.setUnit("10;100;1|20;250;1");
        List<DataBuyList> entries = dataBuy.getListDataBuy();
        assertEquals(2, entries.size());
        assertEquals(250, entries.get(1).getData(), 0);
        dataBuy.setBuyBy("DATA");
        // Under DATA, only an exact data amount matches: 250 finds the second entry, and 20 finds
        // none.
        assertSame(entries.get(1), dataBuy.getDataBalanceBuy(250));
        assertNull(dataBuy.getDataBalanceBuy(20));
        dataBuy.setBuyBy("BALANCE");
        // Under BALANCE, 20 is expected to map to the second entry and 100 to the first.
        assertSame(entries.get(1), dataBuy.getDataBalanceBuy(20));
        assertSame(entries.get(0), dataBuy.getDataBalanceBuy(100));

        dataBuy.setUnit("5");
        // Text that does not parse as entries leaves the earlier list in place, down to the same
        // object.
        assertSame(entries, dataBuy.getListDataBuy());
    }

    @Test
    public void subscriberProfile() {
        String info = "<SUB_ID>1234</SUB_ID><ACT_STATUS>00</ACT_STATUS><PRODUCT_CODE>TOMATO</PRODUCT_CODE>"
                + "<CONTRACT_ID>C9</CONTRACT_ID><IMSI>452040000000001</IMSI><LANGUAGE>ENG</LANGUAGE>"
                + "<SERVICE_TYPE>PRE_PAID</SERVICE_TYPE><VAS_LIST>MI10, MIMAX</VAS_LIST>";
        // VAS_LIST has a space after its comma, and the codes must still come out without spaces.
        SubscriberData sub = new SubscriberData("84900000001", info);
        assertEquals("84900000001", sub.getMsisdn());
        assertEquals("1234", sub.getSubId());
        assertEquals("00", sub.getActStatus());
        assertEquals("TOMATO", sub.getProductCode());
        assertEquals("C9", sub.getContractId());
        assertEquals("452040000000001", sub.getImsi());
        assertEquals("ENG", sub.getLanguage());
        // The SERVICE_TYPE text maps to the Subscriber constants.
        assertEquals(Subscriber.PRE_PAID, sub.getServiceType());
        assertArrayEquals(new String[]{"MI10", "MIMAX"}, sub.getVasList());

        Subscriber post = new Subscriber("84900000002", "<SERVICE_TYPE>POST_PAID</SERVICE_TYPE><VAS_LIST></VAS_LIST>");
        assertEquals(Subscriber.POST_PAID, post.getServiceType());
        assertEquals(0, post.getVasList().length);
        // A missing tag reads as "", and an empty VAS_LIST gives an empty array rather than null.
        assertEquals("", post.getSubId());
        // An info string with no tags at all also gives no VAS codes.
        assertEquals(0, new Subscriber("84900000003", "").getVasList().length);
    }
}
