/*
 * Holds one subscriber's profile: number, ids, product and offer, payment type, VAS list, status,
 * SIM details, language, and old and new service names. The two-string constructor fills most
 * fields from a subscriber-information string through CMUtils, one lookup per tag name, and maps
 * the SERVICE_TYPE tag to an int code. The six-argument constructor sets only ids, type and
 * service names. The integer constants give the codes serviceType holds, and SubscriberData
 * extends this class with request details.
 */
package com.jalrolix.vas.data.obj;

import com.jalrolix.vas.data.utils.CMUtils;

public class Subscriber {

    private String msisdn = "";
    private String subId = "";
    private String productCode = "";
    private int serviceType;// 0: postpaid 1: prepaid 2: unknown
    private String contractId = "";//neu la thue bao postpaid
    /**
     * Null until the tag-reading constructor or setVasList fills it; the other two constructors
     * leave it null.
     */
    private String[] vasList;
    private String billCycle = "";
    private String offerId = "";
    private String actStatus = "";
    private String activeTime = "";
    private String imsi = "";
    private String serial = "";
    /**
     * No constructor fills this field, so it stays "" until setIs2g is called.
     */
    private String is2g = "";
    // check goi cuoc khac voi goi cuoc hien tai khong
    private String currentService = "";
    // tra ve goi cuoc ne, null neu khong doi goi cuoc
    private String serNameNew = "";
    private String serNameOld = "";
    private String language = "";

    /**
     * Sets only the number, subId, contractId, serviceType and the two service names. productCode,
     * status, IMSI and the other strings stay "", and vasList stays null.
     */
    public Subscriber(String msisdn, String subId, String contractId, int serviceType, String serNameNew, String serNameOld) {
        super();
        this.msisdn = msisdn;
        this.serNameNew = serNameNew;
        this.serNameOld = serNameOld;
        this.serviceType = serviceType;
        this.subId = subId;
        this.contractId = contractId;
    }

    /**
     * Looks up each field by its tag name in subinfor through CMUtils. is2g, currentService and
     * both service names are not read here and stay "".
     */
    public Subscriber(String msisdn, String subinfor) {
        super();
        this.msisdn = msisdn;

        actStatus = CMUtils.getPropertyXML(subinfor, "ACT_STATUS");
        subId = CMUtils.getPropertyXML(subinfor, "SUB_ID");

        activeTime = CMUtils.getPropertyXML(subinfor, "ACTIVE_TIME");
        contractId = CMUtils.getPropertyXML(subinfor, "CONTRACT_ID");
        billCycle = CMUtils.getPropertyXML(subinfor, "BILL_CYCLE");
        imsi = CMUtils.getPropertyXML(subinfor, "IMSI");
        productCode = CMUtils.getPropertyXML(subinfor, "PRODUCT_CODE");
        offerId = CMUtils.getPropertyXML(subinfor, "OFFER_ID");
        serial = CMUtils.getPropertyXML(subinfor, "SERIAL");
        language = CMUtils.getPropertyXML(subinfor, "LANGUAGE");
        String typeCus = CMUtils.getPropertyXML(subinfor, "SERVICE_TYPE");
        // Only the exact, case-sensitive text PRE_PAID selects PRE_PAID (1). Any other value falls
        // to POST_PAID (0), including other casing, a missing tag or a null result, because the
        // literal is on the left of equals. Example: "pre_paid" gives 0. This constructor never
        // assigns UNKNOWN.
        if ("PRE_PAID".equals(typeCus)) {
            serviceType = Subscriber.PRE_PAID;
        } else {
            serviceType = Subscriber.POST_PAID;
        }
        // The VAS list comes from a separate CMUtils call on the same string.
        vasList = CMUtils.getVasList(subinfor);
    }

    /**
     * Leaves every string "", vasList null and serviceType 0, which equals POST_PAID.
     */
    public Subscriber() {
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getActStatus() {
        return actStatus;
    }

    public void setActStatus(String actStatus) {
        this.actStatus = actStatus;
    }

    public String getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public String getBillCycle() {
        return billCycle;
    }

    public void setBillCycle(String billCycle) {
        this.billCycle = billCycle;
    }

    public String getContractId() {
        return contractId;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public String getCurrentService() {
        return currentService;
    }

    public void setCurrentService(String currentService) {
        this.currentService = currentService;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getIs2g() {
        return is2g;
    }

    public void setIs2g(String is2g) {
        this.is2g = is2g;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getSerNameNew() {
        return serNameNew;
    }

    public void setSerNameNew(String serviceNameNew) {
        this.serNameNew = serviceNameNew;
    }

    public String getSerNameOld() {
        return serNameOld;
    }

    public void setSerNameOld(String serviceNameOld) {
        this.serNameOld = serviceNameOld;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    /**
     * Returns the stored array itself, so changes made through the returned array show up in this
     * object.
     */
    public String[] getVasList() {
        return vasList;
    }

    public void setVasList(String[] vasList) {
        this.vasList = vasList;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
    /* -Thue bao postpaid: SUB_TYPE=0
      -Thue bao prepaid: SUB_TYPE=1
    /*-Khong phai la thue bao viettel : SUB_TYPE=2
     -Thue bao trang: SUB_TYPE=3
     */
    public static int POST_PAID = 0;
    public static int POST_PAID_LIMIT = 1;
    public static int PRE_PAID = 1;
    public static int UNKNOWN = 2;
    public static int POST_LIMIT = 3;
}
