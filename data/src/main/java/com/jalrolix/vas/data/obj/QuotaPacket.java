/*
 * Describes one quota package: name, syntax, fee, quota amount and balance id. Each key string is
 * spelled like its constant and names one of those five fields.
 */
package com.jalrolix.vas.data.obj;

public class QuotaPacket {
    private String name;
    private String syntax;
    /**
     * Stored boxed but exposed only through primitive long getters and setters, so setFee and
     * setQuota autobox their argument.
     */
    private Long fee;
    private Long quota;
    private String balanceId;

    public static final String NAME = "NAME";
    public static final String SYNTAX = "SYNTAX";
    public static final String FEE = "FEE";
    public static final String QUOTA = "QUOTA";
    public static final String BALANCE_ID = "BALANCE_ID";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSyntax() {
        return syntax;
    }

    public void setSyntax(String syntax) {
        this.syntax = syntax;
    }

    public long getFee() {
        return fee;
    }

    public void setFee(long fee) {
        this.fee = fee;
    }

    public long getQuota() {
        return quota;
    }

    public void setQuota(long quota) {
        this.quota = quota;
    }

    public String getBalanceId() {
        return balanceId;
    }

    public void setBalanceId(String balanceId) {
        this.balanceId = balanceId;
    }
}
