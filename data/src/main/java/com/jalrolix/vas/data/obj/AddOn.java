/*
 * Holds one add-on's configuration: a set of key-name constants, plain fields with getters and
 * setters, and getExpireTime, which turns the expire string into concrete dates. Only
 * getExpireTime reads other state: the expire field, plus the formatters sdf and sdf2 for the
 * daily-window form. It returns either a single EXPIRE_TIME for relative codes (H, D, EOD, EOM) or
 * a START_TIME/END_TIME pair for a time window. It returns an empty map when expire is null and
 * null when the string cannot be parsed.
 */
package com.jalrolix.vas.data.obj;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class AddOn {
    /**
     * Public key strings, each equal to its own name; nothing in this class reads them.
     */
    public static String NAME = "NAME";
    public static String SYNTAX = "SYNTAX";
    public static String VAS_CODE = "VAS_CODE";
    public static String PRICE_PLAN = "PRICE_PLAN";
    public static String TYPE = "TYPE";
    public static String FEE = "FEE";
    public static String EXPIRE = "EXPIRE";
    public static String NUM_BUY_CYCLE = "NUM_BUY_CYCLE";
    public static String REFUSE_VAS = "REFUSE_VAS";
    public static String BALANCE_ID = "BALANCE_ID";
    public static String BALANCE_DATA_ID = "BALANCE_DATA_ID";
    public static String ADD_DATA = "ADD_DATA";
    public static String REGISTER_TIME = "REGISTER_TIME";
    public static String REGISTER_DAY = "REGISTER_DAY";
    public static String EXTEND_CYCLE = "EXTEND_CYCLE";
    public static String EXTEND_FEE = "EXTEND_FEE";
    public static String EXTEND_DATA = "EXTEND_DATA";
    public static String LIST_ALLOW = "LIST_ALLOW";
    public static String PCRF_NAME = "PCRF_NAME";
    public static String LIST_PRODUCT_CODE_ALLOW = "LIST_PRODUCT_CODE_ALLOW";
    public static String GROUP_PACKET = "GROUP_PACKET";
    public static String PROMOTION1_ID = "PROMOTION1_ID";
    public static String PROMOTION2_ID = "PROMOTION2_ID";
    public static String PROMOTION1_AMOUNT = "PROMOTION1_AMOUNT";
    public static String PROMOTION2_AMOUNT = "PROMOTION2_AMOUNT";
    public static String PCRF_BALANCE_ID = "PCRF_BALANCE_ID";

    /*
     * Name Syntax Vas_code Price_plan Type Fee Expire num_buy_cycle refuse_vas
     * balance_id balance_data_id add_data register_time register_day extend_cycle
     * List_allow
     */
    private String name;
    private String syntax;
    private String vasCode;
    private String pricePlan;
    private int type;
    private long fee = 0;
    /**
     * Either a relative code (H<hours>, D<days>, EOD[n], EOM[n], prefix case-insensitive) or a
     * daily window with an 8-character start time at index 0 and an 8-character end time at index
     * 9, as getExpireTime reads it.
     */
    private String expire = "";
    private int numBuyCycle = 0;
    private String refuseVas;
    private String balanceId;
    private String balanceDataId;
    private String addData;
    private String registerDay;
    private int extendCycle;
    private long extendFee;
    private String extendData;
    private String listAllow;
    private String pcrfName;
    private String listProductCodeAllow;
    private String groupPacket;
    private String promotion1Id;
    private String promotion2Id;
    private String promotion1Amount;
    private String promotion2Amount;
    private String pcrfBalanceId;
    /**
     * Formats today's date in the window branch of getExpireTime, so its output must match the
     * date part of sdf2's pattern.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Parses the "date time" strings built in the window branch; each AddOn has its own pair of
     * formatters.
     */
    private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public AddOn() {
    }

    /**
     * Result keys depend on the branch taken: EXPIRE_TIME for relative codes, or START_TIME and
     * END_TIME for a window. An empty map means expire is null, and null means parsing failed.
     */
    public HashMap<String, Date> getExpireTime(Logger logger) {
        HashMap<String, Date> result = new HashMap<>();
        // An empty map, not null, so callers can tell "no expiry configured" from "bad expiry
        // string".
        if (expire == null) {
            return result;
        }

        try {
            Calendar cal = Calendar.getInstance();
            Calendar calEnd = Calendar.getInstance();
            // Both calendars start at the current instant; calEnd is only moved in the window
            // branch.
            cal.setTimeInMillis(System.currentTimeMillis());
            calEnd.setTimeInMillis(System.currentTimeMillis());

            if (expire.toUpperCase().startsWith("H")) {
                // The digits after the prefix must be a valid int, so "H" alone throws and the
                // method returns null. Example: "H3" at 10:00 gives 13:00 the same day.
                int hours = Integer.parseInt(expire.substring(1));
                cal.add(Calendar.HOUR_OF_DAY, hours);
                result.put("EXPIRE_TIME", cal.getTime());
                return result;
            } else if (expire.toUpperCase().startsWith("D")) {
                // Adds whole days and keeps the clock time, so "D2" at 10:00 on day 5 gives 10:00
                // on day 7. Only this branch logs its parsed value.
                int days = Integer.parseInt(expire.substring(1));
                logger.info("Days:" + days);
                cal.add(Calendar.DATE, days);
                result.put("EXPIRE_TIME", cal.getTime());
                return result;
            } else if (expire.toUpperCase().startsWith("EOD")) {
                // "EOD" has no number and counts as 0, so it gives the coming midnight. "EOD1"
                // gives midnight one day later, because the code adds days+1 and then clears the
                // time fields.
                int days = Integer
                        .parseInt(expire.length() > 3 ? expire.substring(3) : "0");
                cal.add(Calendar.DATE, days + 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                result.put("EXPIRE_TIME", cal.getTime());
                return result;
            } else if (expire.toUpperCase().startsWith("EOM")) {
                // "EOM" gives 00:00 on the first day of next month; "EOM2" moves three months
                // ahead. The month is added before the day is set to 1, so a 31st rolling into a
                // shorter month still lands on the 1st.
                int months = Integer
                        .parseInt(expire.length() > 3 ? expire.substring(3) : "0");
                cal.add(Calendar.MONTH, months + 1);
                cal.set(Calendar.DAY_OF_MONTH, cal.getMinimum(Calendar.DAY_OF_MONTH));
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                result.put("EXPIRE_TIME", cal.getTime());
                return result;
            } else {
                // The character at index 8 is skipped as a separator. A string shorter than 17
                // characters throws, so the method returns null.
                String startTime = expire.substring(0, 8);
                String endTime = expire.substring(9, 17);
                Date now = new Date();
                // Both times are anchored to today's date, and the branches below then shift one
                // of them by a day.
                Date startDate = sdf2.parse(sdf.format(now) + " " + startTime);
                Date endDate = sdf2.parse(sdf.format(now) + " " + endTime);

                // Same-day window. Example: for 08:00:00 to 17:00:00, at 10:00 the window is
                // today's; at 18:00 the else branch moves both ends to tomorrow.
                if (startDate.before(endDate)) {
                    if (endDate.after(now)) {
                        result.put("START_TIME", startDate);
                        result.put("END_TIME", endDate);
                        return result;
                    } else {
                        cal.setTime(startDate);
                        calEnd.setTime(endDate);
                        cal.add(Calendar.DATE, 1);
                        calEnd.add(Calendar.DATE, 1);
                        startDate = cal.getTime();
                        endDate = calEnd.getTime();
                        result.put("START_TIME", startDate);
                        result.put("END_TIME", endDate);
                        return result;
                    }
                } else if (endDate.after(now)) {
                    cal.setTime(startDate);
                    cal.add(Calendar.DATE, -1);
                    startDate = cal.getTime();
                    result.put("START_TIME", startDate);
                    result.put("END_TIME", endDate);
                    return result;
                } else {
                    // Overnight window whose end has passed. With 22:00:00 to 06:00:00 at 10:00,
                    // the result is today 22:00 to tomorrow 06:00.
                    calEnd.setTime(endDate);
                    calEnd.add(Calendar.DATE, 1);
                    endDate = calEnd.getTime();
                    result.put("START_TIME", startDate);
                    result.put("END_TIME", endDate);
                    return result;
                }
            }
        } catch (Exception ex) {
            // Number, index and date-parse failures all end here and fall through to return null.
            logger.error("Error get expire of data_packet", ex);
        }

        return null;
    }

    @Override
    public String toString() {
        // Emits only name, vasCode and type as tag pairs, each on its own line; a null field
        // appears as the text "null".
        StringBuilder br = new StringBuilder();
        br.append("<NAME>").append(name).append("</NAME>\n");
        br.append("<VAS_CODE>").append(vasCode).append("</VAS_CODE>\n");
        br.append("<TYPE>").append(type).append("</TYPE>\n");
        return br.toString();
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the syntax
     */
    public String getSyntax() {
        return syntax;
    }

    /**
     * @param syntax the syntax to set
     */
    public void setSyntax(String syntax) {
        this.syntax = syntax;
    }

    /**
     * @return the vasCode
     */
    public String getVasCode() {
        return vasCode;
    }

    /**
     * @param vasCode the vasCode to set
     */
    public void setVasCode(String vasCode) {
        this.vasCode = vasCode;
    }

    /**
     * @return the pricePlan
     */
    public String getPricePlan() {
        return pricePlan;
    }

    /**
     * @param pricePlan the pricePlan to set
     */
    public void setPricePlan(String pricePlan) {
        this.pricePlan = pricePlan;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * @return the fee
     */
    public long getFee() {
        return fee;
    }

    /**
     * @param fee the fee to set
     */
    public void setFee(long fee) {
        this.fee = fee;
    }

    /**
     * @return the expire
     */
    public String getExpire() {
        return expire;
    }

    /**
     * @param expire the expire to set
     */
    public void setExpire(String expire) {
        // The value is not checked here; a malformed string only shows up when getExpireTime
        // returns null.
        this.expire = expire;
    }

    /**
     * @return the numBuyCycle
     */
    public int getNumBuyCycle() {
        return numBuyCycle;
    }

    /**
     * @param numBuyCycle the numBuyCycle to set
     */
    public void setNumBuyCycle(int numBuyCycle) {
        this.numBuyCycle = numBuyCycle;
    }

    /**
     * @return the refuseVas
     */
    public String getRefuseVas() {
        return refuseVas;
    }

    /**
     * @param refuseVas the refuseVas to set
     */
    public void setRefuseVas(String refuseVas) {
        this.refuseVas = refuseVas;
    }

    /**
     * @return the balanceId
     */
    public String getBalanceId() {
        return balanceId;
    }

    /**
     * @param balanceId the balanceId to set
     */
    public void setBalanceId(String balanceId) {
        this.balanceId = balanceId;
    }

    /**
     * @return the balanceDataId
     */
    public String getBalanceDataId() {
        return balanceDataId;
    }

    /**
     * @param balanceDataId the balanceDataId to set
     */
    public void setBalanceDataId(String balanceDataId) {
        this.balanceDataId = balanceDataId;
    }

    /**
     * @return the addData
     */
    public String getAddData() {
        return addData;
    }

    /**
     * @param addData the addData to set
     */
    public void setAddData(String addData) {
        this.addData = addData;
    }

    /**
     * @return the registerDay
     */
    public String getRegisterDay() {
        return registerDay;
    }

    /**
     * @param registerDay the registerDay to set
     */
    public void setRegisterDay(String registerDay) {
        this.registerDay = registerDay;
    }

    /**
     * @return the extendCycle
     */
    public int getExtendCycle() {
        return extendCycle;
    }

    /**
     * @param extendCycle the extendCycle to set
     */
    public void setExtendCycle(int extendCycle) {
        this.extendCycle = extendCycle;
    }

    /**
     * @return the extendFee
     */
    public long getExtendFee() {
        return extendFee;
    }

    /**
     * @param extendFee the extendFee to set
     */
    public void setExtendFee(long extendFee) {
        this.extendFee = extendFee;
    }

    /**
     * @return the extendData
     */
    public String getExtendData() {
        return extendData;
    }

    /**
     * @param extendData the extendData to set
     */
    public void setExtendData(String extendData) {
        this.extendData = extendData;
    }

    /**
     * @return the sdf
     */
    public SimpleDateFormat getSdf() {
        return sdf;
    }

    /**
     * @param sdf the sdf to set
     */
    public void setSdf(SimpleDateFormat sdf) {
        // Replacing this formatter changes the date text the window branch builds; sdf2 must still
        // parse it.
        this.sdf = sdf;
    }

    /**
     * @return the sdf2
     */
    public SimpleDateFormat getSdf2() {
        return sdf2;
    }

    /**
     * @param sdf2 the sdf2 to set
     */
    public void setSdf2(SimpleDateFormat sdf2) {
        // Must accept sdf's date output, a space, and an HH:mm:ss time, or every window expiry
        // returns null.
        this.sdf2 = sdf2;
    }

    /**
     * @return the listAllow
     */
    public String getListAllow() {
        return listAllow;
    }

    /**
     * @param listAllow the listAllow to set
     */
    public void setListAllow(String listAllow) {
        this.listAllow = listAllow;
    }

    /**
     * @return the pcrfName
     */
    public String getPcrfName() {
        return pcrfName;
    }

    /**
     * @param pcrfName the pcrfName to set
     */
    public void setPcrfName(String pcrfName) {
        this.pcrfName = pcrfName;
    }

    /**
     * @return the listProductCodeAllow
     */
    public String getListProductCodeAllow() {
        return listProductCodeAllow;
    }

    /**
     * @param listProductCodeAllow the listProductCodeAllow to set
     */
    public void setListProductCodeAllow(String listProductCodeAllow) {
        this.listProductCodeAllow = listProductCodeAllow;
    }

    /**
     * @return the groupPacket
     */
    public String getGroupPacket() {
        return groupPacket;
    }

    /**
     * @param groupPacket the groupPacket to set
     */
    public void setGroupPacket(String groupPacket) {
        this.groupPacket = groupPacket;
    }

    /**
     * @return the promotion1Id
     */
    public String getPromotion1Id() {
        return promotion1Id;
    }

    /**
     * @param promotion1Id the promotion1Id to set
     */
    public void setPromotion1Id(String promotion1Id) {
        this.promotion1Id = promotion1Id;
    }

    /**
     * @return the promotion2Id
     */
    public String getPromotion2Id() {
        return promotion2Id;
    }

    /**
     * @param promotion2Id the promotion2Id to set
     */
    public void setPromotion2Id(String promotion2Id) {
        this.promotion2Id = promotion2Id;
    }

    /**
     * @return the promotion1Amount
     */
    public String getPromotion1Amount() {
        return promotion1Amount;
    }

    /**
     * @param promotion1Amount the promotion1Amount to set
     */
    public void setPromotion1Amount(String promotion1Amount) {
        this.promotion1Amount = promotion1Amount;
    }

    /**
     * @return the promotion2Amount
     */
    public String getPromotion2Amount() {
        return promotion2Amount;
    }

    /**
     * @param promotion2Amount the promotion2Amount to set
     */
    public void setPromotion2Amount(String promotion2Amount) {
        this.promotion2Amount = promotion2Amount;
    }

    /**
     * @return the pcrfBalanceId
     */
    public String getPcrfBalanceId() {
        return pcrfBalanceId;
    }

    /**
     * @param pcrfBalanceId the pcrfBalanceId to set
     */
    public void setPcrfBalanceId(String pcrfBalanceId) {
        this.pcrfBalanceId = pcrfBalanceId;
    }
}
