package com.jalrolix.vas.data.service;

import com.jalrolix.common.ViettelService;

/**
 * One step of a transaction for Services.executeCommand: the command, the request that undoes it
 * and a label for the log.
 */
public class RequestService {

    private ViettelService cmd;
    private ViettelService rollback;
    private String msg;

    public ViettelService getCmd() {
        return cmd;
    }

    public void setCmd(ViettelService cmd) {
        this.cmd = cmd;
    }

    public ViettelService getRollback() {
        return rollback;
    }

    public void setRollback(ViettelService rollback) {
        this.rollback = rollback;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
