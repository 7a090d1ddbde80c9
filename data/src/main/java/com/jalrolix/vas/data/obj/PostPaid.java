/*
 * Carries one paid-charge record for a number: a history id, the fee, an action type and action
 * code, subscriber and contract ids, product and VAS codes, and a subscriber type. The string
 * constants each spell the same text as their own names. POST_PAID_ID and PAID_TIME are among them
 * but have no field here. setFee is the only setter that alters its input before storing it.
 */
package com.jalrolix.vas.data.obj;

public class PostPaid {
    private long moHisId;
    private String isdn;
    private double fee;
    /**
     * Int code that is 0 until set; the comment before the key constants lists which values mean
     * which case.
     */
    private int actionType;
    private String subId;
    private String contractId;
    private String productCode;
    private String vasCode;
    private String actionCode;
    /**
     * Int code that is 0 until set, like moHisId and actionType; the string fields start null.
     */
    private int subType;

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }
    
    

    /*
     *-Thuê bao chưa đăng ký vào ACT_GPRS_ALLOW thì ACTION_TYPE=2
        -CTKM hết thì ACTION_TYPE=3
        -GD gạch nợ theo cách khác thì ACTION_TYPE=4
     */
    public static final String POST_PAID_ID = "POST_PAID_ID";
    /**
     * Each key's text matches its constant's name. Apart from POST_PAID_ID and PAID_TIME, each key
     * lines up with one field of this class.
     */
    public static final String MO_HIS_ID = "MO_HIS_ID";
    public static final String ISDN = "ISDN";
    public static final String PAID_TIME = "PAID_TIME";
    public static final String FEE = "FEE";
    public static final String ACTION_TYPE = "ACTION_TYPE";
    public static final String SUB_ID = "SUB_ID";
    public static final String CONTRACT_ID = "CONTRACT_ID";
    public static final String PRODUCT_CODE = "PRODUCT_CODE";
    public static final String VAS_CODE = "VAS_CODE";
    public static final String ACTION_CODE = "ACTION_CODE";
    public static final String SUB_TYPE = "SUB_TYPE";

    public String getActionCode() {
        return actionCode;
    }

    public void setActionCode(String actionCode) {
        this.actionCode = actionCode;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getContractId() {
        return contractId;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        // Stores only the magnitude, so -5000 is kept as 5000 and getFee never returns a negative
        // number.
        this.fee = Math.abs(fee);
    }

    public String getIsdn() {
        return isdn;
    }

    public void setIsdn(String isdn) {
        this.isdn = isdn;
    }

    public long getMoHisId() {
        return moHisId;
    }

    public void setMoHisId(long moHisId) {
        this.moHisId = moHisId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public String getVasCode() {
        return vasCode;
    }

    public void setVasCode(String vasCode) {
        this.vasCode = vasCode;
    }
}
