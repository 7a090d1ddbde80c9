/*
 * Records one provisioning exchange for a number: the request sent, the response and its code, a
 * process code, and how long the exchange took. Fields are set either all at once by the
 * six-argument constructor or one by one after the empty constructor, which leaves the strings
 * null and duration 0.
 */
package com.jalrolix.vas.data.obj;

public class ProvisionLog {

    private String msisdn;
    private long duration;
    private String processCode;
    private String request;
    private String respone;
    private String responeCode;

    /**
     * The argument order differs from the field order: request and response come before duration,
     * and the response code comes last. Because four of these are strings, swapped positional
     * arguments compile and silently mix fields.
     */
    public ProvisionLog(String msisdn, String request, String respone,
            long duration, String processCode, String responeCode) {
        super();
        this.msisdn = msisdn;
        this.duration = duration;
        this.processCode = processCode;
        this.request = request;
        this.respone = respone;
        this.responeCode = responeCode;
    }

    public ProvisionLog() {
    }

    public String getResponeCode() {
        return responeCode;
    }

    public void setResponeCode(String responeCode) {
        this.responeCode = responeCode;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getProcessCode() {
        return processCode;
    }

    public void setProcessCode(String processCode) {
        this.processCode = processCode;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getRespone() {
        return respone;
    }

    public void setRespone(String respone) {
        this.respone = respone;
    }
}
