/*
 * Describes one data package for a subscriber type: name, product code list, subscriber type, fee
 * and free amount. Each key string is spelled like its constant.
 */
package com.jalrolix.vas.data.obj;

public class SubDataPacket {
    public static final String SER_NAME = "SER_NAME";
    public static final String LIST_PRODUCT_CODE = "LIST_PRODUCT_CODE";
    public static final String SUB_TYPE = "SUB_TYPE";
    public static final String FEE = "FEE";
    public static final String MB_FREE = "MB_FREE";

    private String serName;
    private String listProductCode;
    /**
     * The three numbers start at 0 until set, while serName and listProductCode start null.
     */
    private int subType;
    private long fee;
    private long mbFree;

    public long getFee() {
        return fee;
    }

    public void setFee(long fee) {
        this.fee = fee;
    }

    public String getListProductCode() {
        return listProductCode;
    }

    public void setListProductCode(String listProductCode) {
        this.listProductCode = listProductCode;
    }

    public long getMbFree() {
        return mbFree;
    }

    public void setMbFree(long mbFree) {
        this.mbFree = mbFree;
    }

    public String getSerName() {
        return serName;
    }

    public void setSerName(String serName) {
        this.serName = serName;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }
}
