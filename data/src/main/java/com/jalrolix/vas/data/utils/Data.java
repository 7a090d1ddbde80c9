/*
 * Named constants for the rest of the program, grouped by topic into nested classes, with no
 * methods and no mutable state. Int codes describe data actions, collection steps, subscriber
 * status, action and confirmation types, and prepaid or postpaid kind. String values act as
 * message identifiers, provisioning and configuration key names, record action codes, error codes
 * and module labels. Every member is a static final compile-time constant, so Java copies its
 * value into each class that uses it; changing a value here means recompiling those callers too.
 */
package com.jalrolix.vas.data.utils;

/**
 * Data has no fields or methods of its own and works only as a namespace. Its nested classes are
 * non-static inner classes, but since every member is a static final constant, callers read them
 * as Data.Status.ACTIVE without creating any Data instance.
 */
public class Data {

    /**
     * These codes run from 0 to 4 with no gaps. An int field left at Java's default of 0 reads as
     * REVOKE here, so unset values and real revokes look alike.
     */
    public class DataAction {
        public static final int REVOKE = 0;
        public static final int REGISTER = 1;
        public static final int CHANGE = 2;
        public static final int EXPIRED = 3;
        public static final int EXTEND = 4;
    }

    /**
     * These codes start at 1, so a default 0 matches none of them. DESTROY here is 5 while
     * Status.DESTROY is 0: the same name in two groups does not mean the same value, so values
     * must not be mixed across groups.
     */
    public class DataCollect {
        public static final int UPDATE_USED = 1;
        public static final int RESET_USED_EXTEND = 2;
        public static final int RESET_USED_BLOCK = 3;
        public static final int UPDATE_RESTRICT = 4;
        public static final int DESTROY = 5;
        public static final int RESTRICT = 6;
    }

    /**
     * DESTROY takes 0, so a status field that was never set reads as DESTROY rather than ACTIVE.
     */
    public class Status {
        public static final int DESTROY = 0;
        public static final int ACTIVE = 1;
        public static final int RESTRICTED = 2;
    }

    /**
     * The values are short lowercase identifiers rather than sentences. Callers must match each
     * one exactly, including case and any trailing underscore.
     */
    public class Message {
        public static final String syntaxFail = "msg_syntax_fail";
        public static final String help3gSuccess = "msg_help_3g";
        /**
         * This differs from help3gSuccess only by its trailing underscore. That character is part
         * of the value, so the two never match each other.
         */
        public static final String help3gSuccessPre = "msg_help_3g_";
        public static final String timeoutConfirmRegister = "msg_timeout_confirm_register";
        public static final String timeoutConfirmUnRegister = "msg_timeout_confirm_unregister";
        public static final String packetNotActive = "msg_packet_not_active";
        public static final String productNotSupport = "msg_product_not_support";
        public static final String productConflict = "msg_product_conflict";

        public static final String systemFail = "system_fail";
        public static final String msg_not_support_post_paid = "msg_not_support_post_paid";
        public static final String notInfo = "not_info_sub";
        public static final String mobileBlock = "msg_mobile_block";
        public static final String mobileNotActive = "msg_mobile_not_active";
        public static final String alreadyInUse = "msg_already_in_use";
        public static final String notEnoughMoney = "msg_not_enough_money";
        public static final String notEnoughMoneyBuyData = "msg_not_enough_money_buydata";
        public static final String dataBuyNotSupport = "msg_data_buy_not_support";
        public static final String buyDataSuccess = "msg_buy_data_success";
        /**
         * From here, regSuccess, the change keys, notRegBase and the extend keys all end in an
         * underscore, unlike removeSuccess or checkData beside them. Any lookup built from them
         * has to keep that separator.
         */
        public static final String regSuccess = "msg_register_success_";
        public static final String regSuccessDiscount = "msg_register_success_discount_";
        public static final String changeFromUnlimit = "msg_change_from_unlimit_";
        public static final String changeFromUnlimitDiscount = "msg_change_from_unlimit_discount_";
        public static final String changeSuccess = "msg_change_success_";
        public static final String changeSuccessDiscount = "msg_change_success_discount_";
        public static final String removeSuccess = "msg_remove_success";
        public static final String notRegister = "msg_not_register";
        public static final String checkData = "msg_check_data";
        public static final String notRegBase = "msg_not_register_base_";
        public static final String offExtendSuccess = "msg_off_extend_success";
        public static final String extendNotEnoughBalance = "msg_extend_not_enough_";
        public static final String extendSuccess = "msg_extend_success_";
        public static final String extendSuccessAddOn = "msg_extend_success_addon_";
        public static final String extendAddOnNotEnoughBalance = "msg_extend_addon_not_enough_";
        public static final String productNotSupportRegAddOn = "msg_not_support_reg_add_on";
        public static final String overNumReg = "msg_over_num_reg";
        public static final String notRegisterUnlimit = "msg_not_register_unlimit";
        public static final String notFinishQuota = "msg_not_finish_quota";
        public static final String quotaPacketNotFound = "msg_quota_packet_not_found";
        public static final String notInListAllow = "msg_not_in_list_allow";

        //Xac nhan dang ky 3G / huy 3G
        public static final String noWaitingConfirm = "no_waiting_confirm";
        public static final String confirmNo = "confirm_no";
        public static final String sendConfirmRegister = "send_confirm_register";
        public static final String sendConfirmRevoke = "send_confirm_revoke";

        // share data
        public static final String shareDataNotEnough = "share_data_not_enough";
        public static final String shareDataNotEnoughTime = "share_data_not_time";
        public static final String shareDataFlyNotAllow = "share_data_fly_not_allow";
        public static final String shareDataNoFly = "share_data_no_fly";
        public static final String shareDataSuccessfulA = "share_data_successful_a";
        public static final String shareDataBNotFound = "share_data_b_not_found";
        public static final String shareDataBNotEnoughCondition = "share_data_b_not_enough_condition";
        public static final String shareDataANotEnoughCondition = "share_data_a_not_enough_condition";
        public static final String shareDataBnotFound = "share_data_b_not_found";
        public static final String shareDataListFlyNameAllow = "share_data_list_fly_allow_share";
        public static final String shareDataSameMsisdn = "share_data_same_msisdn";
        public static final String shareDataSuccessfulB = "share_data_successful_b";
    }

    /**
     * These values are lowercase key names. The exchange, balance and list names come first, then
     * the names ending in Pc.
     */
    public class Provisioning {
        public static final String ppPosExchangeId = "priceplan_pos_exchange_id";
        public static final String ppPreExchangeId = "priceplan_pre_exchange_id";
        public static final String addPpPosExchangeId = "add_pp_pos_exchange_id";
        public static final String addPpPreExchangeId = "add_pp_pre_exchange_id";
        public static final String promotionExchangeId = "promotion_exchange_id";
        public static final String hlrBroadbandExchangeId = "hlrbroadband_exchange_id";
        public static final String megabyteBalId = "megabyte_balance_id";
        public static final String forceErrorList = "force_error_list";
        public static final String error_not_enought = "error_not_enought";

        public static final String checkMoneyPc = "check_money_pc";
        public static final String changeDataPrePc = "change_data_pre_pc";
        public static final String changeDataPosPc = "change_data_pos_pc";
        public static final String changeBalancePc = "change_balance_pc";
        public static final String changeBalanceKMPc = "change_balance_km_pc";
        public static final String resetBalancePc = "reset_balance_pc";
        public static final String addMbBalancePc = "add_mbbalance_pc";
        public static final String addPromotionPc = "add_promotion_pc";
        public static final String chargeMoneyPc = "charge_money_pc";
        public static final String chargeMoneyPosPc = "charge_money_pos_pc";
        public static final String addDataPosPc = "add_data_pos_pc";
        public static final String viewDataPosPc = "check_data_pos_pc";

        public static final String partyCode = "party_code";

    }

    /**
     * Also key names, held as strings, so a spelling change here changes which setting is found.
     */
    public class Config {
        public static final String nodeRunAutoCancel = "node_run_auto_cancel";
        public static final String listStatusBlocked = "list_act_status_block";
        public static final String listStatusNotActive = "list_act_status_not_active";
        public static final String rowNumRemoveMiOcs = "row_num_remove_mi_ocs";
        public static final String dataBalanceCheck = "data_balance_check";
        public static final String channelExtend = "channel_extend";
        public static final String listHybridProductCode = "list_hybrid_product_code";
    }

    /**
     * The values skip 4 and 6 to 9, so these codes cannot be used as dense array indexes without
     * leaving gaps. For example, EXTEND at 11 would need an array of length 12.
     */
    public class ActionType {
        public static final int REGISTER_3G = 1; // dang ky data
        public static final int REMOVE_3G = 2; //huy dang ky goi
        public static final int BUYDATA = 3; //Mua data
        public static final int CHANGE_LAPTOP = 5; // doi mua laptop
        public static final int HELP_3G = 10; //xem huong dan
        public static final int EXTEND = 11; //gia han
    }
    
    /**
     * These codes are strings, not ints, so "0" matches REGISTER under equals while the int 0 does
     * not. The values also differ from DataAction, where REGISTER is 1.
     */
    public class ActionCdr {
        public static final String REGISTER = "0"; // dang ky cho pre / post paid
        public static final String REMOVE = "1";//huy dang ky goi cuoc
        public static final String EXTEND = "2"; // gia han cho pre / post paid
    }

    /**
     * CHANGE_LAPTOP is 3 here but 5 in ActionType, so moving from an action type to a confirm type
     * needs an explicit mapping, not a shared number.
     */
    public class ConfirmType {

        public static final int REGISTER_3G = 1; // xac nhan dang ky data
        public static final int REMOVE_3G = 2; // xac nhan huy data
        public static final int CHANGE_LAPTOP = 3; // dong y gioi thieu ban 3g
    }

    public class Constanst {

        public static final int SUPPORT = 1;
        public static final int NOSUPPORT = 0;
        /**
         * POSTPAID and PREPAID reuse the values 0 and 1 that NOSUPPORT and SUPPORT already use. A
         * bare int therefore cannot tell which of the two pairs it came from.
         */
        public static final int POSTPAID = 0;
        public static final int PREPAID = 1;
        public static final int STATUS_DUPLICATE_DCOM = 2;
        /**
         * This is the string "1" rather than an int, so it must be compared with equals against
         * other strings.
         */
        public static final String BASIC_BALANCE = "1";
        public static final double BALANCE_ERROR = -9999999.0;

        /**
         * These unregister reasons are the strings "1" through "6" in declaration order, compared
         * as text.
         */
        public static final String ACT_UNREG_SMS = "1";
        public static final String ACT_UNREG_CHANGE = "2";
        public static final String ACT_UNREG_CHANGEINFO = "3";
        public static final String ACT_REMOVE_SERVICE = "4";
        public static final String ACT_UNREG_WEBSERVICE = "5";
        public static final String ACT_UNREG_CHARGE = "6";
        
        /**
         * Upper-case words. A case-sensitive equals treats "balance" as matching neither value.
         */
        public static final String BUY_BY_BALANCE = "BALANCE";
        public static final String BUY_BY_DATA = "DATA";

    }

    /**
     * The codes are strings, so they sort as text. For example, "10" sorts before "9", and OTHER
     * ("99") is declared before "16" to "19" without changing any value; parse them to int when
     * numeric order matters.
     */
    public class ErrCode {

        public static final String WRONG_SYNTAX = "-1"; //Sai cu phap
        public static final String SUCCESS = "0"; //Thanh cong
        public static final String FAIL_DB = "1"; //Loi CSDL
        public static final String FAIL_CM = "2"; //Loi ket noi CM
        public static final String FAIL_PM = "3"; //Loi ket noi den PM
        public static final String FAIL_BILLING = "4"; //Loi thong tin cuoc
        public static final String FAIL_PROVISIONING = "5"; //Loi provisioning
        public static final String NOT_INFO = "6"; //Khong tim thay thue bao
        public static final String LOCK_ONE_WAY = "7"; //Khoa 1 chieu
        public static final String LOCK_TWO_WAY = "8"; //Khoa 2 chieu
        public static final String NOT_ENOUGHT_MONEY = "9"; //Tai khoan khong du tien
        public static final String NOT_PERMISSION = "10"; //Khong co quyen
        public static final String ALREADY_REGISTER = "11"; //Da dang ky
        public static final String NOT_REGISTER = "12"; //Chua dang ky goi cuoc
        public static final String NOT_CONDITION = "13"; //Khong du dieu kien dang ky goi cuoc
        public static final String NOT_SUPPORT = "14"; //Khong ho tro dich vu
        public static final String PACKET_NOT_ACTIVE = "15"; //goi cuoc ngung phat trien
        public static final String OTHER = "99"; //Loi khong xac dinh
        public static final String OVER_NUM_REG = "16"; //Quá số lân dang kí theo config
        public static final String QUOTA_PACKET_NOT_FOUND = "17"; //Không tìm thay gói hạn mức
        public static final String NOT_IN_LIST_ALLOW = "18"; //Không nằm trong danh sách đươc duyệt
        public static final String NO_WAITING_CONFIRM = "19"; //không có bản ghi chờ xác nhận trong db
    }

    /**
     * Each value spells its own constant name exactly, so a label read back as text maps straight
     * to the constant of the same name.
     */
    public class Module {

        public static final String RECEIVER = "RECEIVER";
        public static final String PROCESS = "PROCESS";
        public static final String PROVISIONING = "PROVISIONING";
        public static final String AUTO_EXTEND = "AUTO_EXTEND";

    }
    
}
