/*
 * Holds the columns of one data-package subscription as a Record. Getters exist only for id,
 * msisdn, status, restrictData, expireTime, paidTime and the three result fields, so those are
 * what the write-back can use. subId, productCode, subType, dataName and autoExtend are set by
 * parse and not read again here.
 */
package com.jalrolix.vas.data.obj;

import com.jalrolix.cluster.agent.integration.Record;

import java.util.Date;

/**
 * One row of DATA_SUBCRIBER due for renewal. err, message and channel are set by the processing
 * step that runs between parse and the write-back.
 */
public class DataSubscriber extends Record {

    private long id;
    private String msisdn;
    private long subId;
    private String productCode;
    private int subType;
    private String dataName;
    private int autoExtend;
    /**
     * QueueProcessorsTest sets 2 on a renewed record and expects STATUS to hold 2 after
     * deleteQueue; a refused record keeps its inserted 1.
     */
    private int status;
    /**
     * Written back as RESTRICT_DATA; a renewal setting 1.5 reads back as "1.5".
     */
    private double restrictData;
    /**
     * For err 0 the tests expect this exact value in EXPIRE_TIME. For err -1 they expect a time
     * about an hour after the present moment, with PAID_TIME kept.
     */
    private Date expireTime;
    private Date paidTime;
    /**
     * The tests use it as follows: 0 renews and sends an MT row, a positive value leaves the row
     * unchanged but still sends its message, and -1 retries later without an MT row.
     */
    private int err;
    private String message;
    private String channel;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setSubId(long subId) {
        this.subId = subId;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public void setAutoExtend(int autoExtend) {
        this.autoExtend = autoExtend;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getRestrictData() {
        return restrictData;
    }

    public void setRestrictData(double restrictData) {
        this.restrictData = restrictData;
    }

    public Date getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Date expireTime) {
        this.expireTime = expireTime;
    }

    public Date getPaidTime() {
        return paidTime;
    }

    public void setPaidTime(Date paidTime) {
        this.paidTime = paidTime;
    }

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
