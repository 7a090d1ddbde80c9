/*
 * Holds the columns of one add-on subscription as a Record. Only id, msisdn, extendCycle, endTime,
 * paidTime and the three result fields have getters, so those are the values later steps can read
 * back; subId, subType, name and startTime are only set.
 */
package com.jalrolix.vas.data.obj;

import com.jalrolix.cluster.agent.integration.Record;

import java.util.Date;

/**
 * One row of ADD_ON_SUB due for renewal. err, message and channel are set by the processing step
 * that runs between parse and the write-back.
 */
public class AddOnSub extends Record {

    private long id;
    private String msisdn;
    private long subId;
    private int subType;
    private String name;
    /**
     * QueueProcessorsTest raises this from 3 to 4 on a renewal and expects EXTEND_CYCLE to hold 4
     * after the write-back.
     */
    private int extendCycle;
    private Date startTime;
    /**
     * On renewal the tests expect END_TIME to take this value; on a negative err they expect
     * END_TIME about an hour after the present moment instead.
     */
    private Date endTime;
    /**
     * The tests expect a row whose PAID_TIME is null to be left out of the write-back while the
     * rest of the batch is still written.
     */
    private Date paidTime;
    /**
     * Left at 0 unless processing sets it; the tests expect it to land in STATUS, and a negative
     * value brings no MT row.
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

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getExtendCycle() {
        return extendCycle;
    }

    public void setExtendCycle(int extendCycle) {
        this.extendCycle = extendCycle;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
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
