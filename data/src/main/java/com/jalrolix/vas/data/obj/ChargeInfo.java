package com.jalrolix.vas.data.obj;

/**
 * Charge request for one subscriber. Equality depends on msisdn alone.
 */
public class ChargeInfo {
    /**
     * Key names. POST_PAID_ID and PAID_TIME have no matching field in this class.
     */
    public static final String POST_PAID_ID = "POST_PAID_ID";
    public static final String MSISDN = "MSISDN";
    public static final String FEE = "FEE";
    public static final String ACTION_TYPE = "ACTION_TYPE";
    public static final String SUB_ID = "SUB_ID";
    public static final String MO_HIS_ID = "MO_HIS_ID";
    public static final String PAID_TIME = "PAID_TIME";
    private String msisdn;
    private long fee;
    private int actionType;
    private long subId;
    private long moHisId;

    public ChargeInfo() {
    }

    public ChargeInfo(String msisdn) {
        this.msisdn = msisdn;
    }

    /**
     * @return the moHisId
     */
    public long getMoHisId() {
        return moHisId;
    }

    /**
     * @param moHisId the moHisId to set
     */
    public void setMoHisId(long moHisId) {
        this.moHisId = moHisId;
    }

    /**
     * @return the actionType
     */
    public int getActionType() {
        return actionType;
    }

    /**
     * @param actionType the actionType to set
     */
    public void setActionType(int actionType) {
        this.actionType = actionType;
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
     * @return the msisdn
     */
    public String getMsisdn() {
        return msisdn;
    }

    /**
     * @param msisdn the msisdn to set
     */
    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    /**
     * @return the subId
     */
    public long getSubId() {
        return subId;
    }

    /**
     * @param subId the subId to set
     */
    public void setSubId(long subId) {
        this.subId = subId;
    }

    /**
     * The same value for every instance, so objects that equals treats as equal always share a
     * hash code.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ChargeInfo other = (ChargeInfo) obj;
        if ((this.msisdn == null) ? (other.msisdn != null)
                : !this.msisdn.equals(other.msisdn)) {
            return false;
        }
        return true;
    }
}
