/*
 * Carries one CONFIRM row as a Record. Only id can be read back; the other fields are set and not
 * read again in this class.
 */
package com.jalrolix.vas.data.obj;

import com.jalrolix.cluster.agent.integration.Record;

import java.util.Date;

/**
 * One row of the CONFIRM queue. The constants are its column names.
 */
public class ConfirmObj extends Record {

    public static final String ID = "ID";
    public static final String COMMAND = "COMMAND";
    public static final String MSISDN = "MSISDN";
    public static final String ACTION_TYPE = "ACTION_TYPE";
    public static final String RECEIVE_TIME = "RECEIVE_TIME";
    public static final String TRANSACTION_ID = "TRANSACTION_ID";

    /**
     * QueueProcessorsTest uses this to check that parse keeps the query's order, and it expects
     * deleteQueue to remove exactly the parsed rows and leave the others.
     */
    private long id;
    private String command;
    private String msisdn;
    private int actionType;
    private Date receiveTime;
    private String transactionId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setReceiveTime(Date receiveTime) {
        this.receiveTime = receiveTime;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
