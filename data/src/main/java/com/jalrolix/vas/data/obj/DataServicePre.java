/*
 * Holds one number's service change: the lists to add and remove, the current services, old and
 * new template values, the expiry, and the expiry to restore. cloneRollback derives the reverse
 * change from it, and getExpirePro renders the expiry as text. Unlike DataServicePos, it carries
 * no pp date and no effect date.
 */
package com.jalrolix.vas.data.obj;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataServicePre {

    private String msisdn = "";

    private String addPpOcsList = "";

    private String removePpOcsList = "";

    private String currentServices = "";

    private String oldTplHlr = "";

    private String newTplHlr = "";

    private Date expire;
    /**
     * Read only by cloneRollback, which turns it into the undo's expiry.
     */
    private Date expreOld;
    
        /**
         * Per-instance formatter used by getExpirePro: year-month-day with 24-hour time.
         */
        private final SimpleDateFormat formatPro = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  

    public DataServicePre(String msisdn, String addPpOcsList, String removePpOcsList,
            String currentServices, String oldTplHlr, String newTplHlr) {
        super();
        this.msisdn = msisdn;
        this.addPpOcsList = addPpOcsList;
        this.removePpOcsList = removePpOcsList;
        this.currentServices = currentServices;
        this.oldTplHlr = oldTplHlr;
        this.newTplHlr = newTplHlr;
    }

    /**
     * Swaps the add/remove lists and the old/new template values, keeps msisdn and
     * currentServices, and sets the copy's expire from expreOld. Example: add "X", remove "Y"
     * becomes add "Y", remove "X". If expreOld was never set, the copy's expire is null and its
     * getExpirePro returns "".
     */
    public DataServicePre cloneRollback() {
        DataServicePre dataRollback = new DataServicePre(msisdn, removePpOcsList, addPpOcsList, currentServices,
            newTplHlr, oldTplHlr);
        dataRollback.setExpire(expreOld);
        return dataRollback;
    }

    
    

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getAddPpOcsList() {
        return addPpOcsList;
    }

    public void setAddPpOcsList(String addPpOcsList) {
        this.addPpOcsList = addPpOcsList;
    }

    public String getRemovePpOcsList() {
        return removePpOcsList;
    }

    public void setRemovePpOcsList(String removePpOcsList) {
        this.removePpOcsList = removePpOcsList;
    }

    public String getCurrentServices() {
        return currentServices;
    }

    public void setCurrentServices(String currentServices) {
        this.currentServices = currentServices;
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
         * A null expiry gives "" rather than null or an exception.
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
