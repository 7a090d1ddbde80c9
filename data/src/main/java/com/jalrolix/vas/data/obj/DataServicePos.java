/*
 * Holds one subscriber number's service change: the service lists to add and remove, the current
 * services, a pp date string, the old and new template values, and three dates. Callers fill it
 * through the constructor and setters. cloneRollback then builds the reverse change by swapping
 * each add/remove pair and each old/new pair. getExpirePro renders the expiry as text.
 */
package com.jalrolix.vas.data.obj;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataServicePos {

    private String msisdn = "";

    private String addPpOcsPostList = "";

    private String removePpOcsPostList = "";

    private String currentServices = "";

    private String ppDate = "";

    private String oldTplHlr = "";

    private String newTplHlr = "";
     private Date effect;

    private Date expire;
        /**
         * Expiry to restore on undo; cloneRollback copies it into the new object's expire field.
         */
        private Date expreOld;

    /**
     * Each instance has its own formatter, and only getExpirePro uses it: year-month-day with
     * 24-hour time (HH), as in 19 characters of yyyy-MM-dd HH:mm:ss.
     */
    private final SimpleDateFormat formatPro = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    public DataServicePos(String msisdn, String addPpOcsPostList, String removePpOcsPostList,
            String currentServices, String ppDate, String oldTplHlr, String newTplHlr) {
        super();
        this.msisdn = msisdn;
        this.addPpOcsPostList = addPpOcsPostList;
        this.removePpOcsPostList = removePpOcsPostList;
        this.currentServices = currentServices;
        this.ppDate = ppDate;
        this.oldTplHlr = oldTplHlr;
        this.newTplHlr = newTplHlr;
    }
    
    /**
     * Builds the undo of this change. The add and remove lists trade places, and so do the old and
     * new template values; msisdn, currentServices and ppDate copy across unchanged. Example: add
     * "A", remove "B", old "T1", new "T2" gives add "B", remove "A", old "T2", new "T1". The
     * undo's expire is this object's expreOld, so setExpreOld must run before cloning for the undo
     * to carry a date. The copy's effect and expreOld stay null.
     */
    public DataServicePos cloneRollback(){
        DataServicePos dataRollback = new DataServicePos(msisdn, removePpOcsPostList, addPpOcsPostList,
            currentServices, ppDate, newTplHlr, oldTplHlr);
        dataRollback.setExpire(expreOld);
        return dataRollback;
    }

    public Date getEffect() {
        return effect;
    }

    public void setEffect(Date effect) {
        this.effect = effect;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getAddPpOcsPostList() {
        return addPpOcsPostList;
    }

    public void setAddPpOcsPostList(String addPpOcsPostList) {
        this.addPpOcsPostList = addPpOcsPostList;
    }

    public String getRemovePpOcsPostList() {
        return removePpOcsPostList;
    }

    public void setRemovePpOcsPostList(String removePpOcsPostList) {
        this.removePpOcsPostList = removePpOcsPostList;
    }

    public String getCurrentServices() {
        return currentServices;
    }

    public void setCurrentServices(String currentServices) {
        this.currentServices = currentServices;
    }

    public String getPpDate() {
        return ppDate;
    }

    public void setPpDate(String ppDate) {
        this.ppDate = ppDate;
    }

    public String getOldTplHlr() {
        return oldTplHlr;
    }

    public void setOldTplHlr(String oldTplHlr) {
        this.oldTplHlr = oldTplHlr;
    }

    public String getNewTplHlr() {
        return newTplHlr;
    }

    public void setNewTplHlr(String newTplHlr) {
        this.newTplHlr = newTplHlr;
    }

    public Date getExpire() {
        return expire;
    }
    
    /**
     * Returns "" when no expiry is set, otherwise the expiry in the formatter's pattern, so
     * callers always get text rather than null.
     */
    public String getExpirePro() {
        if(expire == null)return "";
        return formatPro.format(expire);
    }

    public void setExpire(Date expire) {
        this.expire = expire;
    }

    public Date getExpreOld() {
        return expreOld;
    }

    public void setExpreOld(Date expreOld) {
        this.expreOld = expreOld;
    }
}
