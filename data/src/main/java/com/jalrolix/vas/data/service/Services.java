/*
 * Translates balance, data-plan and quota operations into key-value provisioning requests and
 * interprets the response codes that come back. Each public operation fills a request with message
 * type "1900", a process code, and fields such as MSISDN and PARTY_CODE, then passes it to
 * channel.sendAll with REQUEST_TIME_OUT. The process code comes either from the PROVISIONING
 * configuration section or from a literal in the code. Query methods split the parallel
 * '&'-separated BALANCE_TYPE_IDS and BALANCES lists and flip the sign of the amounts they pick.
 * The create* builders feed executeCommand, which sends commands in list order and replays the
 * earlier rollbacks in reverse after the first failure. The static formatters sdf and df are
 * shared by all instances, and logTime reuses the instance buffer br.
 */
package com.jalrolix.vas.data.service;

import com.jalrolix.common.ViettelService;
import com.jalrolix.smsfw.manager.AppManager;
import com.jalrolix.vas.data.database.DbProcessor;
import com.jalrolix.vas.data.obj.DataServicePos;
import com.jalrolix.vas.data.obj.DataServicePre;
import com.jalrolix.vas.data.obj.ProvisionLog;
import com.jalrolix.vas.data.utils.Commons;
import com.jalrolix.vas.data.utils.Data;
import com.jalrolix.vas.util.obj.ExchangeChannel;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Sends provisioning requests, each a "1900" message over the exchange channel. Each direct method
 * sends one request and records one ProvisionLog row. The create* methods only build command and
 * rollback pairs for executeCommand.
 */
public class Services {

    /**
     * Supplied by the constructor. Every message in this class is written through it, including
     * the timing lines from logTime.
     */
    private Logger logger;
    /**
     * Used as the prefix in the constructor messages and in every logTime line. Most other
     * messages in the class are logged without it.
     */
    private String loggerLabel = Services.class.getSimpleName() + ": ";
    /**
     * Every request, command and rollback in this class leaves through this channel's sendAll. The
     * class never replaces it after construction.
     */
    private ExchangeChannel channel;
    private DbProcessor dbProcessor;
    /**
     * Emptied with setLength(0) at the start of each logTime branch, so text from an earlier
     * timing line never carries over into the next one. Keeping it as a field lets the buffer be
     * reused instead of allocated on each call.
     */
    private StringBuilder br = new StringBuilder();
    /**
     * Read only by the four-argument pcrfRemoveSub, for its EXPIRED_DATE. Unlike sdf, it is an
     * ordinary per-instance SimpleDateFormat.
     */
    private SimpleDateFormat sdfPro = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat sdfPro2 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss a");
    /**
     * Passed as the timeout to every sendAll call in this class.
     */
    public static final long REQUEST_TIME_OUT = 30000;
    /**
     * Formats every EFFECT_DATE and START_DATE sent here, and the expiry dates built from Date
     * objects. Because the field is static, all Services instances format through this single
     * object.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") {
        // Shared by every instance and thread, so one date is formatted at a time.
        @Override
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }
    };
    /**
     * The pattern "#0.##" keeps at least one integer digit and at most two fraction digits.
     * DecimalFormat rounds half-even by default, so 0.125 gives "0.12" and 0.375 gives "0.38".
     */
    private static final DecimalFormat df = new DecimalFormat("#0.##");
    /**
     * Configuration section from which the process codes and party code are read.
     */
    private static final String module = "PROVISIONING";

    /**
     * Only logs the channel id. Nothing here opens a connection, and the channel is used as given.
     */
    public Services(ExchangeChannel channel, DbProcessor dbProcessor, Logger logger) throws IOException {
        // All three collaborators are used later without null checks. The logger and channel are
        // used right here, and dbProcessor in every finally block, so each must be non-null for
        // the methods to work.
        this.logger = logger;
        this.channel = channel;
        this.dbProcessor = dbProcessor;
        try {
            logger.info(loggerLabel + "Connect Exchange Client-" + channel.getId());
        } catch (Exception ex) {
            logger.error(loggerLabel + "ERROR connect Exchange Client-" + channel.getId(), ex);
        }
    }

    /**
     * Sends one balance change directly and returns the raw response code, or "0000" if anything
     * throws. The balance string is sent as given, without formatting.
     */
    public String changeBalance(String msisdn, String balanceType, boolean isAdd, String balance, String expireDate) {

        // The same start time drives logTime and the duration stored in the ProvisionLog row. The
        // row's duration is taken in the finally block, so it also covers the logging done after
        // the send.
        long start = System.currentTimeMillis();
        // Both objects are created before the try. The catch and finally blocks can then print and
        // log them even when the failure happens before sendAll. The response variable is
        // overwritten with whatever sendAll returns.
        ViettelService request = new ViettelService();
        ViettelService response = new ViettelService();
        try {
            request.setMessageType("1900");
            // If the configuration lookup throws, nothing is sent. The catch returns "0000", and
            // the finally block still logs the partly built request together with the initial
            // response object.
            request.setProcessCode(Commons.getInstance(module).getConfig("change_balance_pc", logger));
            request.set("MSISDN", msisdn);
            request.set("ACCT_REST_ID", balanceType);
            // Exactly one of the two amount keys is set, and the caller's string goes in
            // unchanged. A value such as "1500.50" is therefore sent as written, unlike the
            // builder, which normalises it to "1500.5".
            if (isAdd) {
                request.set("ADD_BALANCE", balance);
            } else {
                request.set("RESET_BALANCE", balance);
            }
            // An explicit expiry replaces ADD_DAYS. Without one, ADD_DAYS "0" is sent.
            if (expireDate != null) {
                request.set("EXPIRE_DATE", expireDate);
            } else {
                request.set("ADD_DAYS", "0");
            }
            request.set("PARTY_CODE", Commons.getInstance(module).getConfig("party_code", logger));

            // The cast expects the channel to answer with the same request type. A reply of
            // another type raises ClassCastException, which lands in the catch and yields "0000".
            response = (ViettelService) channel.sendAll(request, REQUEST_TIME_OUT, false);
            logTime("Time to changeBalance", start);

            // If the response has no responseCode key, err is null. The check below then fails,
            // the request and response are logged, and null is returned to the caller.
            String err = (String) response.get("responseCode");
            // Only "0" skips the diagnostic dump. Any other code, including "405000000", is logged
            // in full and returned unchanged, so the caller decides what counts as success.
            if ("0".equals(err)) {
                return err;
            }
            logger.info("Thong tin gui sang Provisioning:\n" + request);
            logger.info("Thong tin tra ve tu Provisioning:\n" + response);
            return err;
        } catch (Exception ex) {
            logger.error("xxxxxxxxxxxxxxxxxxxx changeBalance " + ex.getMessage(), ex);
            logger.info("Thong tin gui sang Provisioning:\n" + request);
            logger.info("Thong tin tra ve tu Provisioning:\n" + response);
            // The same "0000" string is returned on an exception by changeBalance, chargeMoney,
            // chargeMoneyBalance, chargeMoneyPostpaid, addDataPos and addPromotion.
            return "0000";
        } finally {
            // The finally block runs on every return and on every exception, so each call writes
            // exactly one ProvisionLog row. It falls to the "Response is null" branch only when
            // sendAll returned null.
            if (response != null) {
                // The logged result code is read from the response again. If responseCode is
                // absent, the row is stored with a null result.
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), response.toString(),
                        System.currentTimeMillis() - start, request.getProcessCode(), (String) response.get("responseCode"));
                dbProcessor.insertProvisionLog(provisionLog);
            } else {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), "null",
                        System.currentTimeMillis() - start, request.getProcessCode(), "Response is null");
                dbProcessor.insertProvisionLog(provisionLog);
            }
        }
    }

    /**
     * Builds a command and rollback pair for executeCommand without sending anything. The command
     * matches what changeBalance sends, except that the amount goes through doubleToString.
     */
    public RequestService createChangeBalance(String msisdn, String balanceType, boolean isAdd, double balance, String expireDate) {
        // The holder carries the forward command, its rollback, and a short message.
        // executeCommand sends the command, sends the rollback only if a later command fails, and
        // uses the message in its log lines.
        RequestService requestService = new RequestService();
        try {
            ViettelService cmd = new ViettelService();
            cmd.setMessageType("1900");
            cmd.setProcessCode(Commons.getInstance(module).getConfig("change_balance_pc", logger));
            cmd.set("MSISDN", msisdn);
            cmd.set("ACCT_REST_ID", balanceType);
            if (isAdd) {
                // doubleToString normalises the amount. For example, 1500.0 is sent as "1500" and
                // 2.5 as "2.5", with at most two decimals.
                cmd.set("ADD_BALANCE", doubleToString(balance));
            } else {
                // The static formatter is called here with the class name and on the line above
                // without it. Both lines run the same synchronized method.
                cmd.set("RESET_BALANCE", Services.doubleToString(balance));
            }
            // The same expiry rule as in changeBalance applies: an explicit EXPIRE_DATE replaces
            // ADD_DAYS "0".
            if (expireDate != null) {
                cmd.set("EXPIRE_DATE", expireDate);
            } else {
                cmd.set("ADD_DAYS", "0");
            }
            cmd.set("PARTY_CODE", Commons.getInstance(module).getConfig("party_code", logger));
            requestService.setCmd(cmd);
            //Rollback
            ViettelService rollCmd = new ViettelService();
            rollCmd.setMessageType("1900");
            rollCmd.setProcessCode(Commons.getInstance(module).getConfig("change_balance_pc", logger));
            rollCmd.set("MSISDN", msisdn);
            rollCmd.set("ACCT_REST_ID", balanceType);
            // Only an add is reversed by amount, by sending the negated value. For a reset, the
            // rollback carries no balance key. Both variants send ADD_DAYS "0" and no EXPIRE_DATE.
            if (isAdd) {
                // For example, an add of 1000 sends "1000" in the command and "-1000" in the
                // rollback. An add of 0 sends "0" in both, since doubleToString prints the negated
                // zero as "0".
                rollCmd.set("ADD_BALANCE", doubleToString(0 - balance));
            }
            rollCmd.set("ADD_DAYS", "0");
            rollCmd.set("PARTY_CODE", Commons.getInstance(module).getConfig("party_code", logger));
            requestService.setRollback(rollCmd);
            // This message becomes part of executeCommand's timing label, "Time to Change balance
            // prepaid for ...", and of its failure and rollback error lines.
            requestService.setMsg("Change balance prepaid for " + msisdn);
            return requestService;
        } catch (Exception ex) {
            // Any exception, including a failed configuration lookup, discards the partly built
            // pair. The method then returns null instead of a holder with missing parts.
            logger.error("Error createChargeMoneyBalance", ex);
            return null;
        }
    }

    /**
     * Queries every balance of the subscriber and returns the sign-flipped total of the entries
     * whose type equals balanceId. Both "0" and "405000000" count as success. Any failure returns
     * -9999999.
     */
    public double checkMoney(String msisdn, String balanceId) {

        // The total starts at 0 and is increased once for each matching type id before the sign
        // flip below.
        double balance = 0;
        ViettelService request = new ViettelService();
        ViettelService response = new ViettelService();
        long start = System.currentTimeMillis();
        try {
            request.setMessageType("1900");
            request.setProcessCode(Commons.getInstance(module).getConfig("check_money_pc", logger));
            request.set("MSISDN", msisdn);
            response = (ViettelService) channel.sendAll(request, REQUEST_TIME_OUT, false);
            logTime("Time to checkMoney", start);

            // Calling toString here throws if responseCode is absent or if sendAll returned null.
            // Both cases are handled by the catch and give BALANCE_ERROR.
            String prRespondCode = response.get("responseCode").toString();
            // The query accepts two success codes. This set differs from changeBalance and from
            // executeCommand, which treat only "0" as success.
            if ("0".equals(prRespondCode) || "405000000".equals(prRespondCode)) {
                //Lay so du moi

                // BALANCE_TYPE_IDS and BALANCES are parallel '&'-separated lists. If either key is
                // missing, or BALANCES is shorter, an exception is thrown and -9999999 is
                // returned.
                String[] typeIds = ((String) response.get("BALANCE_TYPE_IDS")).split("&");
                String[] balances = ((String) response.get("BALANCES")).split("&");

                // If a type id appears several times, its amounts are added together. If the id
                // never appears, the result is 0.
                for (int i = 0; i < typeIds.length; i++) {
                    // Type ids are compared as exact strings, so an id with extra spaces does not
                    // match. A null balanceId matches nothing here, but it throws at the
                    // BASIC_BALANCE test below, which gives BALANCE_ERROR.
                    if (typeIds[i].equals(balanceId)) {
                        // A balance entry that is not a number throws NumberFormatException. The
                        // catch turns that into BALANCE_ERROR instead of a partial sum.
                        balance += Double.parseDouble(balances[i]);
                    }
                }
                // Type "1" is also divided by 1000. For example, ids "1&2" with balances
                // "-5000&-200" and balanceId "1" give 0 - (-5000 / 1000) = 5.0. The same input
                // with balanceId "2" gives 200.0.
                if (balanceId.equals(Data.Constanst.BASIC_BALANCE)) {
                    balance = (0 - balance / 1000);
                } else {
                    balance = (0 - balance);
                }
                logger.info("\r\nThe Balance: " + balance);
                return balance;
            } else {
                logger.info("\r\nERROR Pro get balance --> ");
                logger.info("Thong tin gui sang Provisioning:\n" + request);
                logger.info("Thong tin tra ve tu Provisioning:\n" + response);
                // The same value is returned for an error response and for an exception, so
                // callers cannot tell the two apart.
                return Data.Constanst.BALANCE_ERROR;
            }

        } catch (Exception e) {
            logger.error("Error checkMoney", e);
            logger.info("Thong tin gui sang Provisioning:\n" + request);
            logger.info("Thong tin tra ve tu Provisioning:\n" + response);
            return Data.Constanst.BALANCE_ERROR;
        } finally {
            // This runs on the success, error and exception paths alike. If sendAll itself threw,
            // response is still the empty object created at the top, and that object is what gets
            // logged.
            if (response != null) {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), response.toString(),
                        System.currentTimeMillis() - start, request.getProcessCode(), (String) response.get("responseCode"));
                dbProcessor.insertProvisionLog(provisionLog);
            } else {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), "null",
                        System.currentTimeMillis() - start, request.getProcessCode(), "Response is null");
                dbProcessor.insertProvisionLog(provisionLog);
            }
        }
    }

    /**
     * Charges the main balance by sending the amount with a leading "-". For example, 1500.5
     * becomes "-1500.5". The raw response code is returned even on failure, and "0000" on an
     * exception.
     */
    public String chargeMoney(String msisdn, double money) {

        // The direct charge records a single ProvisionLog row. Unlike createChargeMoneyBalance, it
        // has no rollback counterpart.
        long start = System.currentTimeMillis();
        ViettelService request = new ViettelService();
        ViettelService response = new ViettelService();
        String responseCode;
        try {
            request.setMessageType("1900");
            request.setProcessCode(Commons.getInstance(module).getConfig("charge_money_pc", logger));
            // The minus sign is prepended as text to the formatted amount. For example, 1500 gives
            // "-1500" and 0 gives "-0", since doubleToString returns "0" for zero.
            request.set("BALANCE", "-" + doubleToString(money));
            request.set("MSISDN", msisdn);
            request.set("PARTY_CODE", Commons.getInstance(module).getConfig("party_code", logger));

            response = (ViettelService) channel.sendAll(request, REQUEST_TIME_OUT, false);
            logTime("Time to chargeMoney", start);

            // A missing responseCode gives null. That counts as a failure, is logged, and null is
            // returned to the caller.
            responseCode = (String) response.get("responseCode");
            // The two accepted codes only decide the log level and whether the full request and
            // response are dumped. The raw code is returned in both branches.
            if ("0".equals(responseCode) || "405000000".equals(responseCode)) {
                logger.info("Charge money of the sub " + msisdn + " was successfull");
            } else {
                logger.warn("Charge money of the sub " + msisdn + " was fail");
                logger.info("Thong tin gui sang Provisioning:\n" + request);
                logger.info("Thong tin tra ve tu Provisioning:\n" + response);
            }
            return responseCode;
        } catch (Exception exc) {
            logger.error("Exception when charging money for sub " + msisdn + " detail following \n" + exc);
            logger.info("Thong tin gui sang Provisioning:\n" + request);
            logger.info("Thong tin tra ve tu Provisioning:\n" + response);
            return "0000";
        } finally {
            if (response != null) {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), response.toString(),
                        System.currentTimeMillis() - start, request.getProcessCode(), (String) response.get("responseCode"));
                dbProcessor.insertProvisionLog(provisionLog);
            } else {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), "null",
                        System.currentTimeMillis() - start, request.getProcessCode(), "Response is null");
                dbProcessor.insertProvisionLog(provisionLog);
            }
        }

    }
    /**
     * Type "1" goes through charge_money_pc exactly like chargeMoney. Other types are debited
     * through change_balance_pc. A null balanceId throws internally and yields "0000".
     */
    public String chargeMoneyBalance(String msisdn, double money,String balanceId) {

        long start = System.currentTimeMillis();
        ViettelService request = new ViettelService();
        ViettelService response = new ViettelService();
        String responseCode;
        try {
            request.setMessageType("1900");
            // The type "1" branch builds exactly the fields chargeMoney sends. The other branch
            // targets the given balance through ACCT_REST_ID and a negative ADD_BALANCE, with
            // ADD_DAYS "0" and no EXPIRE_DATE.
            if(balanceId.equals(Data.Constanst.BASIC_BALANCE)){
                request.setProcessCode(Commons.getInstance(module).getConfig("charge_money_pc", logger));
                request.set("BALANCE", "-" + doubleToString(money));
                request.set("MSISDN", msisdn);
                request.set("PARTY_CODE", Commons.getInstance(module).getConfig("party_code", logger));
            }else{
                request.setProcessCode(Commons.getInstance(module).getConfig("change_balance_pc", logger));
                request.set("MSISDN", msisdn);
                request.set("ACCT_REST_ID", balanceId);
                request.set("ADD_BALANCE", "-" + doubleToString(money));
                request.set("ADD_DAYS", "0");
                request.set("PARTY_CODE", Commons.getInstance(module).getConfig("party_code", logger));
            }


            response = (ViettelService) channel.sendAll(request, REQUEST_TIME_OUT, false);
            // The timing label is shared with chargeMoney and chargeMoneyPostpaid, so timing lines
            // alone do not tell the three calls apart.
            logTime("Time to chargeMoney", start);

            responseCode = (String) response.get("responseCode");
            if ("0".equals(responseCode) || "405000000".equals(responseCode)) {
                logger.info("Charge money of the sub " + msisdn + " was successfull");
            } else {
                logger.warn("Charge money of the sub " + msisdn + " was fail");
                logger.info("Thong tin gui sang Provisioning:\n" + request);
                logger.info("Thong tin tra ve tu Provisioning:\n" + response);
            }
            return responseCode;
        } catch (Exception exc) {
            // Only the exception's toString is logged, without a stack trace, so the failing line
            // is not shown in the log.
            logger.error("Exception when charging money for sub <" + msisdn + "> detail following \n" + exc);
            logger.info("Thong tin gui sang Provisioning:\n" + request);
            logger.info("Thong tin tra ve tu Provisioning:\n" + response);
            return "0000";
        } finally {
            if (response != null) {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), response.toString(),
                        System.currentTimeMillis() - start, request.getProcessCode(), (String) response.get("responseCode"));
                dbProcessor.insertProvisionLog(provisionLog);
            } else {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), "null",
                        System.currentTimeMillis() - start, request.getProcessCode(), "Response is null");
                dbProcessor.insertProvisionLog(provisionLog);
            }
        }

    }

    /**
     * The command is the same one chargeMoneyBalance sends. Type "1" uses charge_money_pc, and
     * every other type uses change_balance_pc with a negative ADD_BALANCE.
     */
    public RequestService createChargeMoneyBalance(String msisdn, double money, String balanceId) {
        RequestService requestService = new RequestService();
        try {
            ViettelService cmd = new ViettelService();
            cmd.setMessageType("1900");
            // Comparing balanceId to BASIC_BALANCE throws when balanceId is null. The catch then
            // returns null, so no pair is built.
            if (balanceId.equals(Data.Constanst.BASIC_BALANCE)) {
                cmd.setProcessCode(Commons.getInstance(module).getConfig("charge_money_pc", logger));
                cmd.set("BALANCE", "-" + doubleToString(money));
                cmd.set("MSISDN", msisdn);
                cmd.set("PARTY_CODE", Commons.getInstance(module).getConfig("party_code", logger));
            } else {
                cmd.setProcessCode(Commons.getInstance(module).getConfig("change_balance_pc", logger));
                cmd.set("MSISDN", msisdn);
                cmd.set("ACCT_REST_ID", balanceId);
                cmd.set("ADD_BALANCE", "-" + doubleToString(money));
                cmd.set("ADD_DAYS", "0");
                cmd.set("PARTY_CODE", Commons.getInstance(module).getConfig("party_code", logger));
            }
            requestService.setCmd(cmd);
            //Rollback
            ViettelService rollCmd = new ViettelService();
            rollCmd.setMessageType("1900");
            // The rollback always uses change_balance_pc with ACCT_REST_ID = balanceId and a
            // positive amount, also when the forward command for type "1" went through
            // charge_money_pc.
            rollCmd.setProcessCode(Commons.getInstance(module).getConfig("change_balance_pc", logger));
            rollCmd.set("MSISDN", msisdn);
            rollCmd.set("ACCT_REST_ID", balanceId);
            // For example, money 250.5 gives "-250.5" in the command, under BALANCE for type "1"
            // or under ADD_BALANCE otherwise. The rollback sends ADD_BALANCE "250.5".
            rollCmd.set("ADD_BALANCE", doubleToString(money));
            rollCmd.set("ADD_DAYS", "0");
            rollCmd.set("PARTY_CODE", Commons.getInstance(module).getConfig("party_code", logger));
            requestService.setRollback(rollCmd);
            // The same message is used for every balance type, so executeCommand's log lines do
            // not show which balance was charged.
            requestService.setMsg("Charge money prepaid for " + msisdn);
            return requestService;
        } catch (Exception ex) {
            logger.error("Error createChargeMoneyBalance", ex);
            return null;
        }
    }

    /**
     * Unlike the prepaid charge, the amount is sent without a sign. EFFECT_DATE is the time of the
     * call.
     */
    public String chargeMoneyPostpaid(String msisdn, double money, String pricePlan, String reason) {

        long start = System.currentTimeMillis();
        ViettelService request = new ViettelService();
        ViettelService response = new ViettelService();
        String responseCode;
        try {
            request.setMessageType("1900");
            // The postpaid charge uses its own configured process code, charge_money_pos_pc. It
            // sends no ACCT_REST_ID.
            request.setProcessCode(Commons.getInstance(module).getConfig("charge_money_pos_pc", logger));

            // For example, 1500.5 is sent as "1500.5" and 99.999 as "100", because doubleToString
            // rounds to two decimals.
            request.set("BALANCE", doubleToString(money));
            request.set("MSISDN", msisdn);
            // The price plan is passed through as given, with no empty or null check.
            request.set("PRICE_PLAN_INDEX", pricePlan);
            // The call time is formatted through the synchronized sdf, as "yyyy-MM-dd HH:mm:ss".
            request.set("EFFECT_DATE", sdf.format(new Date()));
            request.set("REASON", reason);
            request.set("PARTY_CODE", Commons.getInstance(module).getConfig("party_code", logger));

            response = (ViettelService) channel.sendAll(request, REQUEST_TIME_OUT, false);
            // The timing label is the same as for the prepaid charges.
            logTime("Time to chargeMoney", start);
            responseCode = (String) response.get("responseCode");
            if ("0".equals(responseCode) || "405000000".equals(responseCode)) {
                logger.info("Charge money of the sub " + msisdn + " was successfull");
            } else {
                logger.warn("Charge money of the sub " + msisdn + " was fail");
                logger.info("Thong tin gui sang Provisioning:\n" + request);
                logger.info("Thong tin tra ve tu Provisioning:\n" + response);
            }
            return responseCode;
        } catch (Exception exc) {
            logger.error("Exception when charging money for sub " + msisdn + " detail following \n" + exc);
            logger.info("Thong tin gui sang Provisioning:\n" + request);
            logger.info("Thong tin tra ve tu Provisioning:\n" + response);
            return "0000";
        } finally {
            if (response != null) {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), response.toString(),
                        System.currentTimeMillis() - start, request.getProcessCode(), (String) response.get("responseCode"));
                dbProcessor.insertProvisionLog(provisionLog);
            } else {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), "null",
                        System.currentTimeMillis() - start, request.getProcessCode(), "Response is null");
                dbProcessor.insertProvisionLog(provisionLog);
            }
        }
    }

    /**
     * The postpaid charge sends the amount unsigned. The rollback sends the same process code with
     * the amount negated and the reason prefixed with "Rollback ".
     */
    public RequestService createChargeMoneyPostpaid(String msisdn, double money, String pricePlan, String reason) {

        // Despite its name, this variable holds the command and rollback pair, not a request.
        RequestService request = new RequestService();
        try {
            ViettelService cmd = new ViettelService();
            cmd.setMessageType("1900");
            cmd.setProcessCode(Commons.getInstance(module).getConfig("charge_money_pos_pc", logger));

            cmd.set("BALANCE", doubleToString(money));
            cmd.set("MSISDN", msisdn);
            cmd.set("PRICE_PLAN_INDEX", pricePlan);
            cmd.set("EFFECT_DATE", sdf.format(new Date()));
            cmd.set("REASON", reason);
            cmd.set("PARTY_CODE", Commons.getInstance(module).getConfig("party_code", logger));
            request.setCmd(cmd);

            ViettelService rollCmd = new ViettelService();
            rollCmd.setMessageType("1900");
            rollCmd.setProcessCode(Commons.getInstance(module).getConfig("charge_money_pos_pc", logger));

            // For example, money 100 gives BALANCE "100" in the command and "-100" in the
            // rollback. For 0, both carry "0".
            rollCmd.set("BALANCE", doubleToString(0 - money));
            rollCmd.set("MSISDN", msisdn);
            rollCmd.set("PRICE_PLAN_INDEX", pricePlan);
            // EFFECT_DATE is the time the pair is built, not the time the rollback is sent. Both
            // dates in the pair are taken moments apart.
            rollCmd.set("EFFECT_DATE", sdf.format(new Date()));
            // String concatenation turns a null reason into the literal text "Rollback null"
            // rather than failing.
            rollCmd.set("REASON", "Rollback " + reason);
            rollCmd.set("PARTY_CODE", Commons.getInstance(module).getConfig("party_code", logger));
            request.setRollback(rollCmd);
            request.setMsg("Charge money postpaid for " + msisdn);
            return request;
        } catch (Exception ex) {
            // After a logged failure, control falls through to the null return below.
            logger.error("Error createChargeMoneyPostpaid", ex);
        }
        return null;
    }

    /**
     * Sends the data amount under AMOUNT, formatted by doubleToString. Returns the raw code, or
     * "0000" on an exception.
     */
    public String addDataPos(String msisdn, double dataBuy, String pricePlan) {

        long start = System.currentTimeMillis();
        ViettelService request = new ViettelService();
        ViettelService response = new ViettelService();
        String responseCode;
        try {
            request.setMessageType("1900");
            request.setProcessCode(Commons.getInstance(module).getConfig("add_data_pos_pc", logger));

            // For example, 512.25 goes out as "512.25" and 1.999 as "2".
            request.set("AMOUNT", doubleToString(dataBuy));
            request.set("MSISDN", msisdn);
            request.set("PRICE_PLAN_INDEX", pricePlan);
            // The effect date is the moment of the call, formatted by sdf.
            request.set("EFFECT_DATE", sdf.format(new Date()));
            request.set("PARTY_CODE", Commons.getInstance(module).getConfig("party_code", logger));

            response = (ViettelService) channel.sendAll(request, REQUEST_TIME_OUT, false);
            // The same test of the two accepted codes as the charge methods decides only the
            // logging. The raw code is still returned.
            logTime("Time to addDataPos", start);
            responseCode = (String) response.get("responseCode");
            if ("0".equals(responseCode) || "405000000".equals(responseCode)) {
                logger.info("Add data postpaid of the sub " + msisdn + " was successfull");
            } else {
                logger.warn("Add Data postpaid of the sub " + msisdn + " was fail");
                logger.info("Thong tin gui sang Provisioning:\n" + request);
                logger.info("Thong tin tra ve tu Provisioning:\n" + response);
            }
            return responseCode;
        } catch (Exception exc) {
            logger.error("Exception when add Data Postpaid for sub " + msisdn + " detail following \n" + exc);
            logger.info("Thong tin gui sang Provisioning:\n" + request);
            logger.info("Thong tin tra ve tu Provisioning:\n" + response);
            return "0000";
        } finally {
            if (response != null) {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), response.toString(),
                        System.currentTimeMillis() - start, request.getProcessCode(), (String) response.get("responseCode"));
                dbProcessor.insertProvisionLog(provisionLog);
            } else {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), "null",
                        System.currentTimeMillis() - start, request.getProcessCode(), "Response is null");
                dbProcessor.insertProvisionLog(provisionLog);
            }
        }
    }

    /**
     * The rollback reuses add_data_pos_pc and sends dataBuy negated. The EFFECT_DATE is the build
     * time, as in the command.
     */
    public RequestService createAddDataPos(String msisdn, double dataBuy, String pricePlan) {

        RequestService request = new RequestService();
        try {
            ViettelService cmd = new ViettelService();
            cmd.setMessageType("1900");
            cmd.setProcessCode(Commons.getInstance(module).getConfig("add_data_pos_pc", logger));

            cmd.set("AMOUNT", doubleToString(dataBuy));
            cmd.set("MSISDN", msisdn);
            cmd.set("PRICE_PLAN_INDEX", pricePlan);
            cmd.set("EFFECT_DATE", sdf.format(new Date()));
            cmd.set("PARTY_CODE", Commons.getInstance(module).getConfig("party_code", logger));
            request.setCmd(cmd);

            ViettelService rollCmd = new ViettelService();
            rollCmd.setMessageType("1900");
            rollCmd.setProcessCode(Commons.getInstance(module).getConfig("add_data_pos_pc", logger));

            // For example, dataBuy 1024 gives AMOUNT "1024" in the command and "-1024" in the
            // rollback.
            rollCmd.set("AMOUNT", doubleToString(0 - dataBuy));
            rollCmd.set("MSISDN", msisdn);
            rollCmd.set("PRICE_PLAN_INDEX", pricePlan);
            rollCmd.set("EFFECT_DATE", sdf.format(new Date()));
            rollCmd.set("PARTY_CODE", Commons.getInstance(module).getConfig("party_code", logger));
            request.setRollback(rollCmd);
            // The message appears in executeCommand's timing label and in its failure and rollback
            // error lines.
            request.setMsg("Add data post for " + msisdn);
            return request;
        } catch (Exception ex) {
            logger.error("Error createAddDataPos", ex);
        }
        return null;
    }

    /**
     * The balance id comes from the megabyte_balance_id setting. Only reset "1" replaces the
     * balance, and any other value adds to it. A null reset throws internally and yields "0000".
     */
    public String addPromotion(String msisdn, String freeMB, String reset) {

        ViettelService request = new ViettelService();
        ViettelService response = new ViettelService();
        long start = System.currentTimeMillis();
        try {
            request.setMessageType("1900");
            request.setProcessCode(Commons.getInstance(module).getConfig("add_promotion_pc", logger));
            // The balance id comes from configuration, so the caller cannot target another
            // balance. freeMB is sent unformatted, as given.
            request.set("ACCT_REST_ID", Commons.getInstance(module).getConfig("megabyte_balance_id", logger));
            request.set("MSISDN", msisdn);
            if (reset.equals("1")) {
                request.set("RESET_BALANCE", freeMB);
            } else {
                request.set("ADD_BALANCE", freeMB);
            }
            request.set("PARTY_CODE", Commons.getInstance(module).getConfig("party_code", logger));

            response = (ViettelService) channel.sendAll(request, REQUEST_TIME_OUT, false);
            logTime("Time to addPromotion", start);

            // Only "0" is success here. Any other code, including "405000000", is logged and
            // returned. A missing responseCode throws and yields "0000".
            if (response.get("responseCode").equals("0")) {
                return "0";
            } else {
                logger.error("Add promotion false: " + msisdn);
                logger.info("Thong tin gui sang Provisioning:\n" + request);
                logger.info("Thong tin tra ve tu Provisioning:\n" + response);
                return (String) response.get("responseCode");
            }
        } catch (Exception ex) {
            logger.error("xxxxxxxxxxxxxxxxxxxx addPromotion: " + ex.getMessage(), ex);
            logger.info("Thong tin gui sang Provisioning:\n" + request);
            logger.info("Thong tin tra ve tu Provisioning:\n" + response);
            return "0000";
        } finally {
            if (response != null) {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), response.toString(),
                        System.currentTimeMillis() - start, request.getProcessCode(), (String) response.get("responseCode"));
                dbProcessor.insertProvisionLog(provisionLog);
            } else {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), "null",
                        System.currentTimeMillis() - start, request.getProcessCode(), "Response is null");
                dbProcessor.insertProvisionLog(provisionLog);
            }
        }
    }

    /**
     * Unlike most methods here, this returns "-1" on an exception. The request and response are
     * logged on every call.
     */
    public String changeDataPre(DataServicePre dataServicePre, boolean remove) {

        ViettelService response = new ViettelService();
        ViettelService request = new ViettelService();
        long start = System.currentTimeMillis();
        // A null dataServicePre throws here, before the try. No ProvisionLog row is then written,
        // and the exception reaches the caller.
        String msisdn = dataServicePre.getMsisdn();
        try {
            request.setMessageType("1900");
            request.setProcessCode(Commons.getInstance(module).getConfig("change_data_pre_pc", logger));
            request.set("MSISDN", dataServicePre.getMsisdn());
            // Null or whitespace-only lists and template ids are left out of the request entirely,
            // not sent as empty.
            if (dataServicePre.getAddPpOcsList() != null && dataServicePre.getAddPpOcsList().trim().length() > 0) {
                request.set("ADD_PRICE_PLAN_INDEX", dataServicePre.getAddPpOcsList());
            }
            if (dataServicePre.getNewTplHlr() != null && dataServicePre.getNewTplHlr().trim().length() > 0) {
                request.set("NEW_TPL_ID", dataServicePre.getNewTplHlr());
            }
            if (dataServicePre.getRemovePpOcsList() != null && dataServicePre.getRemovePpOcsList().trim().length() > 0) {
                request.set("REMOVE_PRICE_PLAN_INDEX", dataServicePre.getRemovePpOcsList());
            }
            if (dataServicePre.getOldTplHlr() != null && dataServicePre.getOldTplHlr().trim().length() > 0) {
                request.set("OLD_TPL_ID", dataServicePre.getOldTplHlr());
            }
            // When removing, the target's getExpirePro() value is sent as EXPIRED_DATE unchanged.
            if (remove) {
                request.set("EXPIRED_DATE", dataServicePre.getExpirePro());
            }

            response = (ViettelService) channel.sendAll(request, REQUEST_TIME_OUT, false);

            logTime("Time to changeDataPre", start);
            // These two lines run before the result check, so on a failure the request and
            // response are printed twice, once here and once in the else branch.
            logger.info("Thong tin gui sang Provisioning:\n" + request);
            logger.info("Thong tin tra ve tu Provisioning:\n" + response);

            // A missing responseCode throws and yields "-1", which is also the value used for any
            // other exception.
            if (response.get("responseCode").equals("0")) {
                return "0";
            } else {
                logger.error("Change data prepaid false: " + msisdn);
                logger.info("Thong tin gui sang Provisioning:\n" + request);
                logger.info("Thong tin tra ve tu Provisioning:\n" + response);
                return (String) response.get("responseCode");
            }
        } catch (Exception ex) {
            logger.error("xxxxxxxxxxxxxxxxxxxx changeDataPre " + ex.getMessage(), ex);
            logger.info("Thong tin gui sang Provisioning:\n" + request);
            logger.info("Thong tin tra ve tu Provisioning:\n" + response);
            // The prepaid and postpaid change methods return "-1" on an exception, where the
            // balance methods return "0000".
            return "-1";
        } finally {
            if (response != null) {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), response.toString(),
                        System.currentTimeMillis() - start, request.getProcessCode(), (String) response.get("responseCode"));
                dbProcessor.insertProvisionLog(provisionLog);
            } else {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), "null",
                        System.currentTimeMillis() - start, request.getProcessCode(), "Response is null");
                dbProcessor.insertProvisionLog(provisionLog);
            }
        }
    }

    /**
     * The rollback mirrors the command by swapping the sides. Plans that were removed are added
     * back, plans that were added are removed, and the template ids are exchanged.
     */
    public RequestService createChangeDataPre(DataServicePre dataServicePre, boolean remove) {

        RequestService request = new RequestService();
        try {
            ViettelService cmd = new ViettelService();
            cmd.setMessageType("1900");
            cmd.setProcessCode(Commons.getInstance(module).getConfig("change_data_pre_pc", logger));
            // The command keys are identical to what changeDataPre sends for the same input, so
            // executing the command does the same as the direct call.
            cmd.set("MSISDN", dataServicePre.getMsisdn());
            if (dataServicePre.getAddPpOcsList() != null && dataServicePre.getAddPpOcsList().trim().length() > 0) {
                cmd.set("ADD_PRICE_PLAN_INDEX", dataServicePre.getAddPpOcsList());
            }
            if (dataServicePre.getNewTplHlr() != null && dataServicePre.getNewTplHlr().trim().length() > 0) {
                cmd.set("NEW_TPL_ID", dataServicePre.getNewTplHlr());
            }
            if (dataServicePre.getRemovePpOcsList() != null && dataServicePre.getRemovePpOcsList().trim().length() > 0) {
                cmd.set("REMOVE_PRICE_PLAN_INDEX", dataServicePre.getRemovePpOcsList());
            }
            if (dataServicePre.getOldTplHlr() != null && dataServicePre.getOldTplHlr().trim().length() > 0) {
                cmd.set("OLD_TPL_ID", dataServicePre.getOldTplHlr());
            }
            // The expiry is passed as the raw value from getExpirePro(), without formatting
            // through sdf.
            if (remove) {
                cmd.set("EXPIRED_DATE", dataServicePre.getExpirePro());
            }
            request.setCmd(cmd);
            //Rollback
            ViettelService rollCmd = new ViettelService();
            rollCmd.setMessageType("1900");
            // For example, suppose the command adds plans "A", removes plans "B", and moves from
            // template "O" to template "N". The rollback then adds "B" with NEW_TPL_ID "O", and
            // removes "A" with OLD_TPL_ID "N".
            rollCmd.setProcessCode(Commons.getInstance(module).getConfig("change_data_pre_pc", logger));

            rollCmd.set("MSISDN", dataServicePre.getMsisdn());
            // NEW_TPL_ID in the rollback is the old template, and it is sent only when there were
            // plans to remove. OLD_TPL_ID is the new template, sent only when plans were added. A
            // template change alone is therefore not reversed.
            if (dataServicePre.getRemovePpOcsList() != null && dataServicePre.getRemovePpOcsList().trim().length() > 0) {
                rollCmd.set("ADD_PRICE_PLAN_INDEX", dataServicePre.getRemovePpOcsList());
                rollCmd.set("NEW_TPL_ID", dataServicePre.getOldTplHlr());
            }
            if (dataServicePre.getAddPpOcsList() != null && dataServicePre.getAddPpOcsList().trim().length() > 0) {
                rollCmd.set("REMOVE_PRICE_PLAN_INDEX", dataServicePre.getAddPpOcsList());
                rollCmd.set("OLD_TPL_ID", dataServicePre.getNewTplHlr());
            }
            // The old expiry is restored only when the command did not set one. getExpreOld() must
            // then be non-null, or sdf.format throws and the builder returns null.
            if (!remove) {
                rollCmd.set("EXPIRED_DATE", sdf.format(dataServicePre.getExpreOld()));
            }
            request.setRollback(rollCmd);
            // The message is the one executeCommand logs for this step.
            request.setMsg("Change data pre for " + dataServicePre.getMsisdn());
            return request;
        } catch (Exception ex) {
            logger.error("Error createChangeDataPre", ex);
        }
        return null;
    }

    /**
     * Sends EXPIRE_DATE when removing, where the prepaid variant sends EXPIRED_DATE. Returns "0"
     * on success, the raw code on failure, and "-1" on an exception.
     */
    public String changeDataPos(DataServicePos dataServicePos, boolean remove) {

        ViettelService response = new ViettelService();
        ViettelService request = new ViettelService();
        // A null dataServicePos throws here, before the try. No row is logged, and the exception
        // reaches the caller.
        String msisdn = dataServicePos.getMsisdn();

        long start = System.currentTimeMillis();

        try {
            request.setMessageType("1900");
            request.setProcessCode(Commons.getInstance(module).getConfig("change_data_pos_pc", logger));
            request.set("MSISDN", dataServicePos.getMsisdn());
            // The postpaid plan lists come from the *PostList getters. The template getters have
            // the same names as in the prepaid object.
            if (dataServicePos.getAddPpOcsPostList() != null && dataServicePos.getAddPpOcsPostList().trim().length() > 0) {
                request.set("ADD_PRICE_PLAN_INDEX", dataServicePos.getAddPpOcsPostList());
            }
            if (dataServicePos.getNewTplHlr() != null && dataServicePos.getNewTplHlr().trim().length() > 0) {
                request.set("NEW_TPL_ID", dataServicePos.getNewTplHlr());
            }
            if (dataServicePos.getRemovePpOcsPostList() != null && dataServicePos.getRemovePpOcsPostList().trim().length() > 0) {
                request.set("REMOVE_PRICE_PLAN_INDEX", dataServicePos.getRemovePpOcsPostList());
            }
            if (dataServicePos.getOldTplHlr() != null && dataServicePos.getOldTplHlr().trim().length() > 0) {
                request.set("OLD_TPL_ID", dataServicePos.getOldTplHlr());
            }
            if (remove) {
                request.set("EXPIRE_DATE", dataServicePos.getExpirePro());
            }

            // Without an effect date, the request takes effect at the current time.
            if (dataServicePos.getEffect() == null) {
                request.set("EFFECT_DATE", sdf.format(new Date()));
            } else {
                // A supplied effect date is formatted with sdf, just like the default current
                // time.
                request.set("EFFECT_DATE", sdf.format(dataServicePos.getEffect()));
            }
            response = (ViettelService) channel.sendAll(request, REQUEST_TIME_OUT, false);
            logTime("Time to changeDataPos", start);

            // Only "0" is success. A missing code throws and gives "-1".
            if (response.get("responseCode").equals("0")) {
                return "0";
            } else {
                logger.error("Change data postpaid false: " + msisdn);
                logger.info("Thong tin gui sang Provisioning:\n" + request);
                logger.info("Thong tin tra ve tu Provisioning:\n" + response);
                return (String) response.get("responseCode");
            }
        } catch (Exception ex) {
            logger.error("xxxxxxxxxxxxxxxxxxxx changeDataPos: " + ex.getMessage(), ex);
            logger.info("Thong tin gui sang Provisioning:\n" + request);
            logger.info("Thong tin tra ve tu Provisioning:\n" + response);
            return "-1";
        } finally {
            if (response != null) {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), response.toString(),
                        System.currentTimeMillis() - start, request.getProcessCode(), (String) response.get("responseCode"));
                dbProcessor.insertProvisionLog(provisionLog);
            } else {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), "null",
                        System.currentTimeMillis() - start, request.getProcessCode(), "Response is null");
                dbProcessor.insertProvisionLog(provisionLog);
            }
        }
    }

    /**
     * Same swap scheme as createChangeDataPre, with the postpaid plan lists. The rollback always
     * carries the build time as EFFECT_DATE, even when the command used getEffect().
     */
    public RequestService createChangeDataPos(DataServicePos dataServicePos, boolean remove) {

        RequestService request = new RequestService();
        try {
            ViettelService cmd = new ViettelService();
            cmd.setMessageType("1900");
            cmd.setProcessCode(Commons.getInstance(module).getConfig("change_data_pos_pc", logger));
            cmd.set("MSISDN", dataServicePos.getMsisdn());
            if (dataServicePos.getAddPpOcsPostList() != null && dataServicePos.getAddPpOcsPostList().trim().length() > 0) {
                cmd.set("ADD_PRICE_PLAN_INDEX", dataServicePos.getAddPpOcsPostList());
            }
            if (dataServicePos.getNewTplHlr() != null && dataServicePos.getNewTplHlr().trim().length() > 0) {
                cmd.set("NEW_TPL_ID", dataServicePos.getNewTplHlr());
            }
            if (dataServicePos.getRemovePpOcsPostList() != null && dataServicePos.getRemovePpOcsPostList().trim().length() > 0) {
                cmd.set("REMOVE_PRICE_PLAN_INDEX", dataServicePos.getRemovePpOcsPostList());
            }
            if (dataServicePos.getOldTplHlr() != null && dataServicePos.getOldTplHlr().trim().length() > 0) {
                cmd.set("OLD_TPL_ID", dataServicePos.getOldTplHlr());
            }
            if (remove) {
                cmd.set("EXPIRE_DATE", dataServicePos.getExpirePro());
            }

            // The command's effect date uses the same rule as changeDataPos: the supplied date if
            // present, otherwise the build time.
            if (dataServicePos.getEffect() == null) {
                cmd.set("EFFECT_DATE", sdf.format(new Date()));
            } else {
                cmd.set("EFFECT_DATE", sdf.format(dataServicePos.getEffect()));
            }

            request.setCmd(cmd);
            //Rollback
            ViettelService rollCmd = new ViettelService();
            rollCmd.setMessageType("1900");
            rollCmd.setProcessCode(Commons.getInstance(module).getConfig("change_data_pos_pc", logger));
            rollCmd.set("MSISDN", dataServicePos.getMsisdn());
            // The postpaid lists are swapped as in the prepaid builder. Removed plans come back
            // with the old template, and added plans go away with the new one.
            if (dataServicePos.getRemovePpOcsPostList() != null && dataServicePos.getRemovePpOcsPostList().trim().length() > 0) {
                rollCmd.set("ADD_PRICE_PLAN_INDEX", dataServicePos.getRemovePpOcsPostList());
                rollCmd.set("NEW_TPL_ID", dataServicePos.getOldTplHlr());
            }
            if (dataServicePos.getAddPpOcsPostList() != null && dataServicePos.getAddPpOcsPostList().trim().length() > 0) {
                rollCmd.set("REMOVE_PRICE_PLAN_INDEX", dataServicePos.getAddPpOcsPostList());
                rollCmd.set("OLD_TPL_ID", dataServicePos.getNewTplHlr());
            }
            // When remove is false, a null getExpreOld() makes sdf.format throw. The whole builder
            // then returns null, and nothing is built.
            if (!remove) {
                rollCmd.set("EXPIRE_DATE", sdf.format(dataServicePos.getExpreOld()));
            }
            rollCmd.set("EFFECT_DATE", sdf.format(new Date()));
            request.setRollback(rollCmd);
            request.setMsg("Change data post for " + dataServicePos.getMsisdn());
            return request;
        } catch (Exception ex) {
            logger.error("Error createChangeDataPos", ex);
        }
        return null;
    }

    /**
     * Returns the balances whose type id is in balanceIds, keyed by id. Each value is sign-flipped
     * and passed through doubleToString. Ids absent from the response are absent from the map.
     * Returns null on any failure, and an empty map when nothing matches.
     */
    public HashMap<String, String> getDataPromotionPre(String msisdn, List<String> balanceIds) {

        // The map stays null until a success code is seen. Every failure path therefore returns
        // null, while a success with no matches returns an empty map.
        HashMap<String, String> map = null;
        ViettelService request = new ViettelService();
        ViettelService response = new ViettelService();
        long start = System.currentTimeMillis();
        try {
            request.setMessageType("1900");
            request.setProcessCode(Commons.getInstance(module).getConfig("check_money_pc", logger));
            request.set("MSISDN", msisdn);
            response = (ViettelService) channel.sendAll(request, REQUEST_TIME_OUT, false);
            logTime("Time to getDataPromotionPre", start);
            // Unlike checkMoney, a null response is caught here and goes to the failure logging
            // instead of throwing.
            if (response != null) {
                String prRespondCode = response.get("responseCode").toString();
                if ("0".equals(prRespondCode) || "405000000".equals(prRespondCode)) {
                    // The map is created only after the code check passes. That is what lets
                    // callers tell "no matching balances" (empty) apart from a failed query
                    // (null).
                    map = new HashMap<>();
                    //Lay so du moi

                    String[] typeIds = ((String) response.get("BALANCE_TYPE_IDS")).split("&");
                    String[] balances = ((String) response.get("BALANCES")).split("&");

                    for (int i = 0; i < typeIds.length; i++) {
                        // List.contains compares with equals, so ids must match exactly. A null
                        // balanceIds throws here and leads to a null result.
                        if (balanceIds.contains(typeIds[i])) {
                            // Dividing by -1 flips the sign. For example, "-2048.5" becomes
                            // "2048.5", and "0" yields -0.0, which doubleToString prints as "0". A
                            // repeated type id keeps the last value.
                            double balancePromotion = (Double.parseDouble(balances[i]) / -1);
                            map.put(typeIds[i], doubleToString(balancePromotion));
                        }
                    }

                    // The logged map holds only the requested ids, not the full balance list.
                    logger.info("\r\nThe Balance: " + map);
                    return map;
                }
            }
            // Reached when the response is null or its code is not accepted. Control then falls
            // through to the final return of the still-null map.
            logger.error("Get balance promotion pre false: " + msisdn);
            logger.info("Thong tin gui sang Provisioning:\n" + request);
            logger.info("Thong tin tra ve tu Provisioning:\n" + response);
        } catch (Exception e) {
            logger.error("Error get data promotion", e);
            logger.info("Thong tin gui sang Provisioning:\n" + request);
            logger.info("Thong tin tra ve tu Provisioning:\n" + response);
        } finally {
            if (response != null) {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), response.toString(),
                        System.currentTimeMillis() - start, request.getProcessCode(), (String) response.get("responseCode"));
                dbProcessor.insertProvisionLog(provisionLog);
            } else {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), "null",
                        System.currentTimeMillis() - start, request.getProcessCode(), "Response is null");
                dbProcessor.insertProvisionLog(provisionLog);
            }
        }
        // Reached only from the failure and exception paths. The success path returned inside the
        // try.
        return map;
    }
    /**
     * Same as getDataPromotionPre, but the response must also contain EXPIRE_TIMES, parallel to
     * the other two lists. Without it, the method throws internally and returns null.
     */
    public HashMap<String, String> getDataPromotionPreFull(String msisdn, List<String> balanceIds) {

        HashMap<String, String> map = null;
        ViettelService request = new ViettelService();
        ViettelService response = new ViettelService();
        long start = System.currentTimeMillis();
        try {
            request.setMessageType("1900");
            request.setProcessCode(Commons.getInstance(module).getConfig("check_money_pc", logger));
            request.set("MSISDN", msisdn);
            response = (ViettelService) channel.sendAll(request, REQUEST_TIME_OUT, false);
            // The timing label is the same as in getDataPromotionPre, so the log does not
            // distinguish the two queries.
            logTime("Time to getDataPromotionPre", start);
            if (response != null) {
                String prRespondCode = response.get("responseCode").toString();
                if ("0".equals(prRespondCode) || "405000000".equals(prRespondCode)) {
                    map = new HashMap<>();
                    //Lay so du moi

                    String[] typeIds = ((String) response.get("BALANCE_TYPE_IDS")).split("&");
                    String[] balances = ((String) response.get("BALANCES")).split("&");
                    // An EXPIRE_TIMES list shorter than BALANCE_TYPE_IDS makes expires[i] go out
                    // of range for a matching id. The exception gives a null result.
                    String[] expires = ((String) response.get("EXPIRE_TIMES")).split("&");

                    for (int i = 0; i < typeIds.length; i++) {
                        if (balanceIds.contains(typeIds[i])) {
                            // The sign flip and formatting match getDataPromotionPre. For example,
                            // "-300" is stored as "300".
                            double balancePromotion = (Double.parseDouble(balances[i]) / -1);
                            map.put(typeIds[i], doubleToString(balancePromotion));
                        }
                        // For each matched id, the raw expiry string is stored under "<id>_EXP"
                        // next to the amount. For id "5", for example, the keys are "5" and
                        // "5_EXP".
                        if (balanceIds.contains(typeIds[i])) {
                            map.put(typeIds[i] + "_EXP", expires[i]);
                        }
                    }

                    logger.info("\r\nThe Balance: " + map);
                    return map;
                }
            }
            // As in the shorter variant, a null response or an unaccepted code ends here with the
            // map still null.
            logger.error("Get balance promotion pre false: " + msisdn);
            logger.info("Thong tin gui sang Provisioning:\n" + request);
            logger.info("Thong tin tra ve tu Provisioning:\n" + response);
        } catch (Exception e) {
            logger.error("Error get data promotion", e);
            logger.info("Thong tin gui sang Provisioning:\n" + request);
            logger.info("Thong tin tra ve tu Provisioning:\n" + response);
        } finally {
            if (response != null) {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), response.toString(),
                        System.currentTimeMillis() - start, request.getProcessCode(), (String) response.get("responseCode"));
                dbProcessor.insertProvisionLog(provisionLog);
            } else {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), "null",
                        System.currentTimeMillis() - start, request.getProcessCode(), "Response is null");
                dbProcessor.insertProvisionLog(provisionLog);
            }
        }
        return map;
    }

    /**
     * Returns the sum of FREE_DATA divided by 1024, or null on failure. Unlike the prepaid query,
     * only "0" counts as success.
     */
    public Double getDataPromotionPost(String msisdn) {

        // null is the failure value. It becomes 0.0 only once the success code is confirmed.
        Double dataFree = null;
        ViettelService request = new ViettelService();
        ViettelService response = new ViettelService();
        long start = System.currentTimeMillis();
        try {
            request.setMessageType("1900");
            // Postpaid data uses its own configured query code, check_data_pos_pc, rather than
            // check_money_pc.
            request.setProcessCode(Commons.getInstance(module).getConfig("check_data_pos_pc", logger));
            request.set("MSISDN", msisdn);
            response = (ViettelService) channel.sendAll(request, REQUEST_TIME_OUT, false);
            logTime("Time to getDataPromotionPost", start);
            if (response != null) {
                String prRespondCode = response.get("responseCode").toString();
                if ("0".equals(prRespondCode)) {
                    // Starting from 0.0 guarantees a numeric result on success, even if FREE_DATA
                    // is missing.
                    dataFree = 0.0;

                    if (response.get("FREE_DATA") != null) {
                        // FREE_DATA is ';'-separated, unlike the '&' lists of the prepaid query.
                        // If the key is absent, the result is 0.0 rather than null.
                        String[] dataF = response.get("FREE_DATA").toString().split(";");
                        for (String string : dataF) {
                            // String.split drops trailing empty pieces, so "1024;2048;" sums the
                            // same as "1024;2048".
                            dataFree += Double.parseDouble(string);
                        }
                    }
                    // For example, "1024;2048" gives 3072 / 1024 = 3.0.
                    dataFree /= 1024;

                    logger.info("\r\nThe Data free pos: " + dataFree);
                    return dataFree;
                }
            }
            // Reached when the response is null or its code is not "0".
            logger.error("Get balance promotion false: " + msisdn);
            logger.info("Thong tin gui sang Provisioning:\n" + request);
            logger.info("Thong tin tra ve tu Provisioning:\n" + response);
        } catch (Exception e) {
            logger.error("Error getMoney Promotion", e);
            logger.info("Thong tin gui sang Provisioning:\n" + request);
            logger.info("Thong tin tra ve tu Provisioning:\n" + response);
        } finally {
            if (response != null) {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), response.toString(),
                        System.currentTimeMillis() - start, request.getProcessCode(), (String) response.get("responseCode"));
                dbProcessor.insertProvisionLog(provisionLog);
            } else {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), "null",
                        System.currentTimeMillis() - start, request.getProcessCode(), "Response is null");
                dbProcessor.insertProvisionLog(provisionLog);
            }
        }
        // Returned after the failure and exception paths. The success path returned inside the
        // try.
        return dataFree;
    }

    /**
     * Runs the prepared commands in list order and stops at the first one that does not answer
     * "0". It returns "0" only when every command succeeded, and "0" for an empty list. Otherwise
     * it returns the failing response code, or "0000" if the send threw.
     */
    public String executeCommand(String msisdn, List<RequestService> listRequest) {
        // Declared outside the loop so its value survives the break. It then marks how many
        // commands had already been sent before the failing one.
        int index = 0;
        // Starts as "0", so an empty list skips both loops and reports success.
        String error = "0";
        // The loop index is declared outside the loop on purpose. After a break it still points at
        // the failed command, and the rollback loop below starts just before it.
        for (index = 0; index < listRequest.size(); index++) {
            // Every entry must be non-null. The create* builders return null when building fails,
            // and such an entry would throw here, outside the try, before any rollback runs.
            ViettelService request = listRequest.get(index).getCmd();
            // Reset for each command, so the finally block logs "Response is null" when sendAll
            // throws before returning.
            ViettelService response = null;
            // Each command is timed separately, both for logTime and for its own ProvisionLog row.
            long start = System.currentTimeMillis();
            try {
                response = (ViettelService) channel.sendAll(request, REQUEST_TIME_OUT, false);
                // The label comes from the holder's msg, for example "Time to Charge money prepaid
                // for 84...".
                logTime("Time to " + listRequest.get(index).getMsg(), start);
                // A missing responseCode throws on toString. The catch turns that into "0000" and
                // stops the run.
                error = response.get("responseCode").toString();
                // Here only "0" counts as success. A "405000000" that the direct methods accept is
                // treated as a failure and triggers rollback.
                if (!error.equals("0")) {
                    logger.error("Error execute " + listRequest.get(index).getMsg());
                    logger.info("Request: " + "\n" + request);
                    logger.info("Response: " + "\n" + response);
                    break;
                }
            } catch (Exception ex) {
                // Any exception, including a null response, stops the run with "0000". The
                // commands already sent are then rolled back.
                error = "0000";
                break;
            } finally {
                // Each attempted command gets its own row, including the one that failed. The rows
                // are written before the rollbacks that follow.
                if (response != null) {
                    ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), response.toString(),
                            System.currentTimeMillis() - start, request.getProcessCode(), (String) response.get("responseCode"));
                    dbProcessor.insertProvisionLog(provisionLog);
                } else {
                    ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), "null",
                            System.currentTimeMillis() - start, request.getProcessCode(), "Response is null");
                    dbProcessor.insertProvisionLog(provisionLog);
                }
            }
        }
        // On failure, roll back the already executed commands in reverse order
        if (!error.equals("0")) {
            // The command that failed is not rolled back, only those before it, starting at index
            // - 1. If all commands succeeded, error stays "0" and this block is skipped.
            for (int i = index - 1; i >= 0; i--) {
                // For example, with commands A, B and C where B answers "12", the loop breaks with
                // index 1. Only A's rollback is sent, and "12" is returned. If A itself fails,
                // index is 0 and no rollback is sent.
                ViettelService request = listRequest.get(i).getRollback();
                ViettelService response = null;
                long start = System.currentTimeMillis();
                try {
                    response = (ViettelService) channel.sendAll(request, REQUEST_TIME_OUT, false);
                    logTime("Time to rollback " + listRequest.get(i).getMsg(), start);
                    // A missing code throws here. The catch below logs it and moves on to the next
                    // rollback.
                    String rsRollBack = response.get("responseCode").toString();
                    // A failed rollback is only logged. The remaining rollbacks still run, and the
                    // returned code stays the one from the original failure.
                    if (!rsRollBack.equals("0")) {
                        logger.error("Error rollback " + listRequest.get(i).getMsg() + " ==> " + rsRollBack);
                    }
                } catch (Exception ex) {
                    // Only the message is logged, without the exception. The loop continues with
                    // the next earlier command.
                    logger.error("Error rollback " + listRequest.get(i).getMsg());
                } finally {
                    // Rollbacks are recorded in ProvisionLog the same way as forward commands, one
                    // row per attempt.
                    if (response != null) {
                        ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), response.toString(),
                                System.currentTimeMillis() - start, request.getProcessCode(), (String) response.get("responseCode"));
                        dbProcessor.insertProvisionLog(provisionLog);
                    } else {
                        ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), "null",
                                System.currentTimeMillis() - start, request.getProcessCode(), "Response is null");
                        dbProcessor.insertProvisionLog(provisionLog);
                    }
                }
            }
        }
        // Either "0", the first non-"0" response code, or "0000". It is never a rollback's code.
        return error;
    }

    /**
     * Shares the br field across calls. Calls that take at least AppManager.minTimeOcs are logged
     * as warnings with a time-level label, but only when AppManager.loggerOcsMap is set. All
     * others are logged at info.
     */
    public void logTime(String strLog, long timeSt) {
        // Elapsed time in milliseconds since the caller's start mark. It includes request building
        // only when the caller took the mark before building.
        long timeEx = System.currentTimeMillis() - timeSt;
        // Both conditions must hold for the warning branch. With loggerOcsMap null, even slow
        // calls are logged at info.
        if (timeEx >= AppManager.minTimeOcs && AppManager.loggerOcsMap != null) {
            // The buffer is emptied first, so the line holds only this call's text.
            br.setLength(0);
            br.append(loggerLabel).append(AppManager.getTimeLevelOcs(timeEx)).append(": ").append(strLog).append(": ").append(timeEx).append(" ms");
            logger.warn(br);
        } else {
            br.setLength(0);
            br.append(loggerLabel).append(strLog).append(": ").append(timeEx).append(" ms");
            logger.info(br);
        }
    }

    /**
     * Formats with at most two decimals, no grouping and no trailing zeros. For example, 1234.567
     * gives "1234.57" and 5.0 gives "5". The decimal separator follows the JVM default locale.
     * Synchronized, as every instance and thread shares df.
     */
    public static synchronized String doubleToString(double num) {
        // -0.0 == 0 is true, so a negated zero, as produced by x / -1 or 0 - x, comes out as "0"
        // rather than "-0".
        if (num == 0) {
            return "0";
        }
        // For example, 0.375 gives "0.38" and -250.5 gives "-250.5". No grouping separators are
        // ever added.
        return df.format(num);
    }

    //add
    public String addPricePlan(String msisdn, String pricePlan, java.util.Date expire, java.util.Date effectDate) {

        // The process codes here and in the pcrf methods are fixed in code, not read from
        // configuration. A null expire or effectDate throws inside the try and returns "-1".
        ViettelService response = new ViettelService();
        ViettelService request = new ViettelService();
        long start = System.currentTimeMillis();
        try {
            request.setMessageType("1900");
            // The process code is a literal here, not one of the configured keys, so configuration
            // changes do not affect this call.
            request.setProcessCode("460024");
            request.set("MSISDN", msisdn);
            request.set("ADD_PRICE_PLAN_INDEX", pricePlan);
            // The expiry and the effect date are both formatted through sdf as "yyyy-MM-dd
            // HH:mm:ss".
            request.set("EXPIRED_DATE", sdf.format(expire));
            request.set("EFFECT_DATE", sdf.format(effectDate));
            // EFFECT_TYPE is a fixed "3" that the caller cannot change.
            request.set("EFFECT_TYPE", "3");
            
            response = (ViettelService) channel.sendAll(request, REQUEST_TIME_OUT, false);
            logTime("Time to add Price Plan", start);

            // Only "0" is success. Any other code is returned as is, and a missing code throws,
            // giving "-1".
            if (response.get("responseCode").equals("0")) {
                return "0";
            } else {
                logger.error("Add price plan false: " + msisdn);
                logger.info("Thong tin gui sang Provisioning:\n" + request);
                logger.info("Thong tin tra ve tu Provisioning:\n" + response);
                return (String) response.get("responseCode");
            }
        } catch (Exception ex) {
            logger.error("xxxxxxxxxxxxxxxxxxxx changeDataPos: " + ex.getMessage(), ex);
            logger.info("Thong tin gui sang Provisioning:\n" + request);
            logger.info("Thong tin tra ve tu Provisioning:\n" + response);
            return "-1";
        } finally {
            if (response != null) {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), response.toString(),
                        System.currentTimeMillis() - start, request.getProcessCode(), (String) response.get("responseCode"));
                dbProcessor.insertProvisionLog(provisionLog);
            } else {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), "null",
                        System.currentTimeMillis() - start, request.getProcessCode(), "Response is null");
                dbProcessor.insertProvisionLog(provisionLog);
            }
        }
    }

    //remove
    public String removePricePlan(String msisdn, String pricePlan, java.util.Date expire) {

        // Sends the given expiry as EXPIRED_DATE together with the plan to remove. Returns "-1" on
        // an exception.
        ViettelService response = new ViettelService();
        ViettelService request = new ViettelService();
        long start = System.currentTimeMillis();
        try {
            request.setMessageType("1900");
            // This is a different literal process code from addPricePlan. The plan goes under
            // REMOVE_PRICE_PLAN_INDEX.
            request.setProcessCode("460025");
            request.set("MSISDN", msisdn);
            request.set("REMOVE_PRICE_PLAN_INDEX", pricePlan);
            // A null expire throws inside the try. The method then returns "-1", and the partly
            // built request is logged.
            request.set("EXPIRED_DATE", sdf.format(expire));
            request.set("EFFECT_TYPE", "3");
            
            response = (ViettelService) channel.sendAll(request, REQUEST_TIME_OUT, false);
            logTime("Time to remove Price Plan", start);

            // The result rules are the same as in addPricePlan: "0" on success, otherwise the raw
            // code, and "-1" on an exception.
            if (response.get("responseCode").equals("0")) {
                return "0";
            } else {
                logger.error("Removes price plan false: " + msisdn);
                logger.info("Thong tin gui sang Provisioning:\n" + request);
                logger.info("Thong tin tra ve tu Provisioning:\n" + response);
                return (String) response.get("responseCode");
            }
        } catch (Exception ex) {
            logger.error("xxxxxxxxxxxxxxxxxxxx changeDataPos: " + ex.getMessage(), ex);
            logger.info("Thong tin gui sang Provisioning:\n" + request);
            logger.info("Thong tin tra ve tu Provisioning:\n" + response);
            return "-1";
        } finally {
            if (response != null) {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), response.toString(),
                        System.currentTimeMillis() - start, request.getProcessCode(), (String) response.get("responseCode"));
                dbProcessor.insertProvisionLog(provisionLog);
            } else {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), "null",
                        System.currentTimeMillis() - start, request.getProcessCode(), "Response is null");
                dbProcessor.insertProvisionLog(provisionLog);
            }
        }
    }

    /**
     * NEW_QTVALUE is sent only for a positive quota. LANG_ID is "0" only for exactly "ENG", and
     * any other value, including null, gives "1".
     */
    public String pcrfAddSub(String msisdn, String pcrfPackage, double quota, String language, String expireTime) {

        ViettelService response = new ViettelService();
        ViettelService request = new ViettelService();
        long start = System.currentTimeMillis();
        try {
            request.setMessageType("1900");
            request.setProcessCode("460100");
            request.set("MSISDN", msisdn);
            request.set("NEW_SRVNAME", pcrfPackage);
            // For example, a quota of 0 or below leaves NEW_QTVALUE out of the request entirely,
            // while 1.5 sends "1.5".
            if (quota > 0) {
                request.set("NEW_QTVALUE", doubleToString(quota));
            }
            request.set("LANG_ID", "ENG".equals(language) ? "0" : "1");
            // The expiry is passed as the caller's string, without formatting, unlike START_DATE
            // below.
            request.set("EXPIRE_TIME", expireTime);
            // The start date is always the time of the call.
            request.set("START_DATE", sdf.format(new java.util.Date()));
            // The pcrf methods log the request before sending and the response after, whatever the
            // outcome.
            logger.info("REQUEST:\n" + request);
            response = (ViettelService) channel.sendAll(request, REQUEST_TIME_OUT, false);

            // The response is logged even when it is null, before the code check throws.
            logger.info("RESPONSE:\n" + response);
            logTime("Time to pcrfAddSub", start);

            if (response.get("responseCode").equals("0")) {
                return "0";
            } else {
                logger.error("pcrfAddSub false: " + msisdn);
                return (String) response.get("responseCode");
            }
        } catch (Exception ex) {
            logger.error("pcrfAddSub ERROR: " + ex.getMessage(), ex);
            logger.info("RESPONSE:\n" + response);
            // Only the response is logged in the catch, because the request was already logged
            // before the send.
            return "-1";
        } finally {
            if (response != null) {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), response.toString(),
                        System.currentTimeMillis() - start, request.getProcessCode(), (String) response.get("responseCode"));
                dbProcessor.insertProvisionLog(provisionLog);
            } else {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), "null",
                        System.currentTimeMillis() - start, request.getProcessCode(), "Response is null");
                dbProcessor.insertProvisionLog(provisionLog);
            }
        }
    }

    /**
     * The same quota string is sent both as QUOTA_MAX and as RESET_BALANCE.
     */
    public String pcrfAddSubOCS(String msisdn, String pcrfId, String quota, String pricePlan,
            String expireTime) {

        ViettelService response = new ViettelService();
        ViettelService request = new ViettelService();
        long start = System.currentTimeMillis();
        try {
            request.setMessageType("1900");
            request.setProcessCode("460110");
            request.set("MSISDN", msisdn);
            // pcrfId is placed under ACCT_REST_ID, the same key the balance methods use for a
            // balance type.
            request.set("ACCT_REST_ID", pcrfId);
            // The expiry is passed as a raw string under EXPIRED_DATE.
            request.set("EXPIRED_DATE", expireTime);
            request.set("ADD_PRICE_PLAN_INDEX", pricePlan);
            request.set("QUOTA_MAX", quota);
            request.set("RESET_BALANCE", quota);
            logger.info("REQUEST:\n" + request);
            response = (ViettelService) channel.sendAll(request, REQUEST_TIME_OUT, false);

            logger.info("RESPONSE:\n" + response);
            logTime("Time to pcrfAddSubOCS", start);

            // Same result rules as the other pcrf calls: "0", the raw code, or "-1" on an
            // exception.
            if (response.get("responseCode").equals("0")) {
                return "0";
            } else {
                logger.error("pcrfAddSubOCS false: " + msisdn);
                return (String) response.get("responseCode");
            }
        } catch (Exception ex) {
            logger.error("pcrfAddSubOCS ERROR: " + ex.getMessage(), ex);
            logger.info("RESPONSE:\n" + response);
            return "-1";
        } finally {
            if (response != null) {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), response.toString(),
                        System.currentTimeMillis() - start, request.getProcessCode(), (String) response.get("responseCode"));
                dbProcessor.insertProvisionLog(provisionLog);
            } else {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), "null",
                        System.currentTimeMillis() - start, request.getProcessCode(), "Response is null");
                dbProcessor.insertProvisionLog(provisionLog);
            }
        }
    }
    
    /**
     * EXPIRED_DATE is set to the current time, so the removal takes effect immediately. sdfPro
     * uses the same pattern as sdf.
     */
    public String pcrfRemoveSub(String msisdn, String pcrfId, String quota, String pricePlan) {

        ViettelService response = new ViettelService();
        ViettelService request = new ViettelService();
        long start = System.currentTimeMillis();
        try {
            request.setMessageType("1900");
            request.setProcessCode("460111");
            request.set("MSISDN", msisdn);
            request.set("ACCT_REST_ID", pcrfId);
            // The quota string is sent under both RESET_BALANCE and QUOTA_MAX, the same pair of
            // keys pcrfAddSubOCS sets.
            request.set("RESET_BALANCE", quota);
            request.set("REMOVE_PRICE_PLAN_INDEX", pricePlan);
            // The current time is formatted through the per-instance sdfPro.
            request.set("EXPIRED_DATE", sdfPro.format(new Date()));
            request.set("QUOTA_MAX", quota);
            logger.info("REQUEST:\n" + request);
            response = (ViettelService) channel.sendAll(request, REQUEST_TIME_OUT, false);
            logger.info("RESPONSE:\n" + response);
            logTime("Time to pcrfRemoveSub", start);

            if (response.get("responseCode").equals("0")) {
                return "0";
            } else {
                logger.error("pcrfRemoveSub false: " + msisdn);
                return (String) response.get("responseCode");
            }
        } catch (Exception ex) {
            logger.error("pcrfRemoveSub ERROR: " + ex.getMessage(), ex);
            logger.info("RESPONSE:\n" + response);
            return "-1";
        } finally {
            if (response != null) {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), response.toString(),
                        System.currentTimeMillis() - start, request.getProcessCode(), (String) response.get("responseCode"));
                dbProcessor.insertProvisionLog(provisionLog);
            } else {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), "null",
                        System.currentTimeMillis() - start, request.getProcessCode(), "Response is null");
                dbProcessor.insertProvisionLog(provisionLog);
            }
        }
    }

    /**
     * This overload sends only the MSISDN under its own process code.
     */
    public String pcrfRemoveSub(String msisdn) {

        ViettelService response = new ViettelService();
        ViettelService request = new ViettelService();
        long start = System.currentTimeMillis();
        try {
            request.setMessageType("1900");
            // This overload has its own literal process code and carries no package, quota or plan
            // fields.
            request.setProcessCode("460101");
            request.set("MSISDN", msisdn);

            logger.info("REQUEST:\n" + request);
            response = (ViettelService) channel.sendAll(request, REQUEST_TIME_OUT, false);

            logger.info("RESPONSE:\n" + response);
            logTime("Time to pcrfRemoveSub", start);

            // Same result rules as the other pcrf calls.
            if (response.get("responseCode").equals("0")) {
                return "0";
            } else {
                logger.error("pcrfRemoveSub false: " + msisdn);
                return (String) response.get("responseCode");
            }
        } catch (Exception ex) {
            logger.error("pcrfRemoveSub ERROR: " + ex.getMessage(), ex);
            logger.info("RESPONSE:\n" + response);
            return "-1";
        } finally {
            if (response != null) {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), response.toString(),
                        System.currentTimeMillis() - start, request.getProcessCode(), (String) response.get("responseCode"));
                dbProcessor.insertProvisionLog(provisionLog);
            } else {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), "null",
                        System.currentTimeMillis() - start, request.getProcessCode(), "Response is null");
                dbProcessor.insertProvisionLog(provisionLog);
            }
        }

    }

    /**
     * addQuota is sent as RECHARGE_VALUE exactly as given.
     */
    public String pcrfAddQuota(String msisdn, String pcrfPackage, String addQuota) {

        ViettelService response = new ViettelService();
        ViettelService request = new ViettelService();
        long start = System.currentTimeMillis();
        try {
            request.setMessageType("1900");
            request.setProcessCode("460103");
            request.set("MSISDN", msisdn);
            // The package name goes under ADD_SRVNAME here, while pcrfAddSub uses NEW_SRVNAME.
            request.set("ADD_SRVNAME", pcrfPackage);
            request.set("RECHARGE_VALUE", addQuota);

            logger.info("REQUEST:\n" + request);
            response = (ViettelService) channel.sendAll(request, REQUEST_TIME_OUT, false);

            logger.info("RESPONSE:\n" + response);
            logTime("Time to pcrfAddQuota", start);

            // Only "0" is success. A missing code throws and gives "-1".
            if (response.get("responseCode").equals("0")) {
                return "0";
            } else {
                logger.error("pcrfAddQuota false: " + msisdn);
                return (String) response.get("responseCode");
            }
        } catch (Exception ex) {
            logger.error("pcrfAddQuota ERROR: " + ex.getMessage(), ex);
            logger.info("RESPONSE:\n" + response);
            return "-1";
        } finally {
            if (response != null) {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), response.toString(),
                        System.currentTimeMillis() - start, request.getProcessCode(), (String) response.get("responseCode"));
                dbProcessor.insertProvisionLog(provisionLog);
            } else {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), "null",
                        System.currentTimeMillis() - start, request.getProcessCode(), "Response is null");
                dbProcessor.insertProvisionLog(provisionLog);
            }
        }
    }

    /**
     * Returns a map with ERROR "0" plus the three quota lists on success, ERROR set to the
     * response code on failure, and null on an exception. A list missing from the response is
     * stored as null.
     */
    public HashMap pcrfViewQuota(String msisdn) {

        // A raw HashMap is used, so callers must cast the values they read. The list values are
        // whatever objects the response holds.
        HashMap result = new HashMap();
        ViettelService response = new ViettelService();
        ViettelService request = new ViettelService();
        long start = System.currentTimeMillis();
        try {
            request.setMessageType("1900");
            request.setProcessCode("460102");
            request.set("MSISDN", msisdn);
            logger.info("REQUEST:\n" + request);
            response = (ViettelService) channel.sendAll(request, REQUEST_TIME_OUT, false);
            logger.info("RESPONSE:\n" + response);
            logTime("Time to pcrfViewQuota", start);

            // A missing responseCode throws here, so the method returns null rather than a map
            // with an ERROR entry.
            if (response.get("responseCode").equals("0")) {
                result.put("QTA_USED_LIST", response.get("QTA_USED_LIST"));
                result.put("QTA_REMAIN_LIST", response.get("QTA_REMAIN_LIST"));
                result.put("SERVICE_NAME_LIST", response.get("SERVICE_NAME_LIST"));
                result.put("ERROR", "0");
                return result;
            } else {
                logger.error("pcrfViewQuota false: " + msisdn);
                // ERROR holds the raw code object from the response, while on success it holds the
                // string "0".
                result.put("ERROR", response.get("responseCode"));
                return result;
            }
        } catch (Exception ex) {
            logger.error("pcrfViewQuota ERROR: " + ex.getMessage(), ex);
            logger.info("RESPONSE:\n" + response);
            return null;
        } finally {
            if (response != null) {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), response.toString(),
                        System.currentTimeMillis() - start, request.getProcessCode(), (String) response.get("responseCode"));
                dbProcessor.insertProvisionLog(provisionLog);
            } else {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), "null",
                        System.currentTimeMillis() - start, request.getProcessCode(), "Response is null");
                dbProcessor.insertProvisionLog(provisionLog);
            }
        }
    }

    /**
     * @return get List Price Plan
     * */
    public String getListPricePlan(String msisdn) {

        // The method uses the same configured query as checkMoney but reads a different response
        // field.
        ViettelService request = new ViettelService();
        ViettelService response = new ViettelService();
        long start = System.currentTimeMillis();
        // Uses the same query as checkMoney. It returns PRICE_PLAN_INDEX_LIST as received, which
        // may be null if absent, or "-1" on any failure. Only "0" counts as success.
        String result = "-1";
        try {
            request.setMessageType("1900");
            request.setProcessCode(Commons.getInstance(module).getConfig("check_money_pc", logger));
            request.set("MSISDN", msisdn);
            response = (ViettelService) channel.sendAll(request, REQUEST_TIME_OUT, false);
            logTime("Time to getListPricePlan", start);

            // A missing responseCode or a null response throws here, and the method returns "-1".
            String prRespondCode = response.get("responseCode").toString();
            if ("0".equals(prRespondCode)) {
                String list = (String) response.get("PRICE_PLAN_INDEX_LIST");
                logger.info("\r\nThe List Price Plan: " + list);
                // The list is returned exactly as the response holds it. Its format is not
                // checked.
                return list;
            } else {
                logger.info("\r\nERROR Pro get balance --> ");
                logger.info("Request Provisioning:\n" + request);
                logger.info("Response tu Provisioning:\n" + response);
                // An unaccepted code gives the same "-1" as an exception, so callers cannot tell
                // the two apart.
                return result;
            }

        } catch (Exception e) {
            logger.error("Error checkMoney", e);
            logger.info("Request Provisioning:\n" + request);
            logger.info("Response Provisioning:\n" + response);
            return result;
        } finally {
            if (response != null) {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), response.toString(),
                        System.currentTimeMillis() - start, request.getProcessCode(), (String) response.get("responseCode"));
                dbProcessor.insertProvisionLog(provisionLog);
            } else {
                ProvisionLog provisionLog = new ProvisionLog(msisdn, request.toString(), "null",
                        System.currentTimeMillis() - start, request.getProcessCode(), "Response is null");
                dbProcessor.insertProvisionLog(provisionLog);
            }
        }
    }

}
