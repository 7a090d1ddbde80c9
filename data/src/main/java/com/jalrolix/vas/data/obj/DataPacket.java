package com.jalrolix.vas.data.obj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Configuration of one data packet. setListExtra sorts extras into a per-product map and a shared
 * list.
 */
public class DataPacket {
    private String name;
    private String syntax;
    private String vasCode;
    private String templateHlr;
    private String templateRestrict;
    private String priceOcs;
    private int type;
    private double fee = 0;
    private double checkBal = 0;
    private boolean allowExtend = true;
    private boolean autoExtend = false;
    /**
     * The default empty expire is not a recognised form, so getExpireTime returns null until
     * expire is set.
     */
    private String expire = "";
    private double feeExtend;
    private double restrictData = 0;
    private int groupPacket;
    private int groupBase = 0;
    private String pcrfName;
    private String listAllow;
    private String pcrfBalanceId;
    private List<String> packetBase;
    private List<String> autoAddPacket;
    private List<String> refuseVas;
    private List<PacketExtra> listExtra = new ArrayList<>();
    private HashMap<String, List<PacketExtra>> mExtra = new HashMap<>();

    /**
     * Accepts the same prefix forms as AddOn.getExpireTime (H, D, EOD, EOM, ignoring case) but
     * returns a single Date. A null or unrecognised expire returns null with no log. A bad number
     * after the prefix is logged and also returns null.
     */
    public Date getExpireTime(Logger logger) {
        if (expire == null) {
            return null;
        }

        try {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());

            if (expire.toUpperCase().startsWith("H")) {
                int hours = Integer.parseInt(expire.substring(1));
                cal.add(Calendar.HOUR_OF_DAY, hours);
                return cal.getTime();
            } else if (expire.toUpperCase().startsWith("D")) {
                int days = Integer.parseInt(expire.substring(1));
                logger.info("Days:" + days);
                cal.add(Calendar.DATE, days);
                return cal.getTime();
            } else if (expire.toUpperCase().startsWith("EOD")) {
                int days = Integer
                        .parseInt(expire.length() > 3 ? expire.substring(3) : "0");
                // EOD<n> gives midnight starting day n+1 from today. At 15:30 a bare EOD gives
                // 00:00 the next day, and EOD2 gives 00:00 three days on. The lower fields are
                // cleared so the time of day does not carry over.
                cal.add(Calendar.DATE, days + 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                return cal.getTime();
            } else if (expire.toUpperCase().startsWith("EOM")) {
                int months = Integer
                        .parseInt(expire.length() > 3 ? expire.substring(3) : "0");
                // EOM<n> gives 00:00 on day one of the month n+1 ahead, where getMinimum is 1 on
                // the Gregorian calendar. A bare EOM gives the first of next month.
                cal.add(Calendar.MONTH, months + 1);
                cal.set(Calendar.DAY_OF_MONTH, cal.getMinimum(Calendar.DAY_OF_MONTH));
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                return cal.getTime();
            } else {
                return null;
            }
        } catch (Exception ex) {
            logger.error("Error get expire of data_packet", ex);
        }
        return null;
    }

    /**
     * A product with its own extras gets only that list, not merged with the shared one. Both
     * branches return the internal lists themselves, so changes made by the caller are kept.
     */
    public List<PacketExtra> getListExtraForProduct(String productCode) {
        if (mExtra.containsKey(productCode)) {
            return mExtra.get(productCode);
        }

        return listExtra;
    }

    /**
     * Adds to what earlier calls stored rather than replacing it. A null or blank product code
     * sends the entry to the shared list. A non-blank code becomes the map key untrimmed. A null
     * argument throws.
     */
    public void setListExtra(List<PacketExtra> listExtra) {
        for (PacketExtra packetExtra : listExtra) {
            if (packetExtra.getProductCode() != null
                    && packetExtra.getProductCode().trim().length() > 0) {
                if (mExtra.containsKey(packetExtra.getProductCode())) {
                    mExtra.get(packetExtra.getProductCode()).add(packetExtra);
                } else {
                    List<PacketExtra> listTmp = new ArrayList<>();
                    listTmp.add(packetExtra);
                    mExtra.put(packetExtra.getProductCode(), listTmp);
                }
            } else {
                this.listExtra.add(packetExtra);
            }
        }
    }

    @Override
    public String toString() {
        // Only name, vasCode and type are printed.
        StringBuilder br = new StringBuilder();
        br.append("<NAME>").append(name).append("</NAME>\n");
        br.append("<VAS_CODE>").append(vasCode).append("</VAS_CODE>\n");
        br.append("<TYPE>").append(type).append("</TYPE>\n");
        return br.toString();
    }

    /**
     * @return the templateRestrict
     */
    public String getTemplateRestrict() {
        return templateRestrict;
    }

    /**
     * @param templateRestrict the templateRestrict to set
     */
    public void setTemplateRestrict(String templateRestrict) {
        this.templateRestrict = templateRestrict;
    }

    /**
     * @return the allowExtend
     */
    public boolean isAllowExtend() {
        return allowExtend;
    }

    /**
     * @param allowExtend the allowExtend to set
     */
    public void setAllowExtend(boolean allowExtend) {
        this.allowExtend = allowExtend;
    }

    /**
     * @return the listExtra
     */
    public List<PacketExtra> getListExtra() {
        return listExtra;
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
        // Stored upper-cased, so lookups must compare in upper case. A null name throws.
        this.name = name.toUpperCase();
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
        // Upper-cased like name; a null syntax throws.
        this.syntax = syntax.toUpperCase();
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
     * @return the templateHlr
     */
    public String getTemplateHlr() {
        return templateHlr;
    }

    /**
     * @param templateHlr the templateHlr to set
     */
    public void setTemplateHlr(String templateHlr) {
        this.templateHlr = templateHlr;
    }

    /**
     * @return the priceOcs
     */
    public String getPriceOcs() {
        return priceOcs;
    }

    /**
     * @param priceOcs the priceOcs to set
     */
    public void setPriceOcs(String priceOcs) {
        this.priceOcs = priceOcs;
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
    public double getFee() {
        return fee;
    }

    /**
     * @param fee the fee to set
     */
    public void setFee(double fee) {
        this.fee = fee;
    }

    /**
     * @return the checkBal
     */
    public double getCheckBal() {
        return checkBal;
    }

    /**
     * @param checkBal the checkBal to set
     */
    public void setCheckBal(double checkBal) {
        this.checkBal = checkBal;
    }

    /**
     * @return the autoExtend
     */
    public boolean isAutoExtend() {
        return autoExtend;
    }

    /**
     * @param autoExtend the autoExtend to set
     */
    public void setAutoExtend(boolean autoExtend) {
        this.autoExtend = autoExtend;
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
        this.expire = expire;
    }

    /**
     * @return the feeExtend
     */
    public double getFeeExtend() {
        return feeExtend;
    }

    /**
     * @param feeExtend the feeExtend to set
     */
    public void setFeeExtend(double feeExtend) {
        this.feeExtend = feeExtend;
    }

    /**
     * @return the restrictData
     */
    public double getRestrictData() {
        return restrictData;
    }

    /**
     * @param restrictData the restrictData to set
     */
    public void setRestrictData(String restrictData) {
        // Null or blank input keeps the previous value, which is 0 by default. Non-numeric text
        // throws NumberFormatException.
        if (restrictData != null && restrictData.trim().length() > 0) {
            this.restrictData = Double.parseDouble(restrictData);
        }
    }

    /**
     * @return the groupPacket
     */
    public int getGroupPacket() {
        return groupPacket;
    }

    /**
     * @param groupPacket the groupPacket to set
     */
    public void setGroupPacket(int groupPacket) {
        this.groupPacket = groupPacket;
    }

    /**
     * @return the groupBase
     */
    public int getGroupBase() {
        return groupBase;
    }

    /**
     * @param groupBase the groupBase to set
     */
    public void setGroupBase(int groupBase) {
        this.groupBase = groupBase;
    }

    /**
     * @return the packetBase
     */
    public List<String> getPacketBase() {
        return packetBase;
    }

    /**
     * @param packetBase the packetBase to set
     */
    public void setPacketBase(String packetBase) {
        if (packetBase != null) {
            // Dash-separated codes, so "A-B" gives [A, B]. Arrays.asList gives a fixed-size list,
            // and add or remove on it throws. A null argument keeps the previous value, which is
            // null by default.
            this.packetBase = Arrays.asList(packetBase.split("-"));
        }
    }

    /**
     * @return the autoAddPacket
     */
    public List<String> getAutoAddPacket() {
        return autoAddPacket;
    }

    /**
     * @param autoAddPacket the autoAddPacket to set
     */
    public void setAutoAddPacket(String autoAddPacket) {
        if (autoAddPacket != null) {
            // Same dash split and null rule as packetBase.
            this.autoAddPacket = Arrays.asList(autoAddPacket.split("-"));
        }
    }

    /**
     * @return the refuseVas
     */
    public List<String> getRefuseVas() {
        return refuseVas;
    }

    /**
     * @param refuseVas the refuseVas to set
     */
    public void setRefuseVas(String refuseVas) {
        if (refuseVas != null) {
            // Same dash split and null rule as packetBase.
            this.refuseVas = Arrays.asList(refuseVas.split("-"));
        }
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
