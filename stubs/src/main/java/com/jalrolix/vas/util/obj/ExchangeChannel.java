// Stand-in for the exchange client and the charging, HLR and PCRF systems behind it (maker's
// package, served by no registry; those systems command other machines and are not rebuilt).
package com.jalrolix.vas.util.obj;

import com.jalrolix.common.ViettelService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each subscriber's state in memory: balances by type id with their expiry, price plans,
 * postpaid free data entries and PCRF services. A request's fields change that state, and the
 * answer gives the subscriber's state after it. A change that would take a balance below zero is
 * refused and changes nothing.
 */
public class ExchangeChannel {

    private static final String NO_EXPIRY = "-";

    private final int id;
    private final Map<String, SubscriberState> subscribers = new HashMap<>();

    private static class SubscriberState {
        final Map<String, Double> balances = new LinkedHashMap<>();
        final Map<String, String> expiries = new HashMap<>();
        final List<String> pricePlans = new ArrayList<>();
        final List<Double> freeData = new ArrayList<>();
        final Map<String, Double> quotas = new LinkedHashMap<>();
    }

    public ExchangeChannel(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * The timeout and the flag are not used: the answer is made at once.
     */
    public synchronized Object sendAll(ViettelService request, long timeout, boolean flag) {
        SubscriberState sub = subscribers.computeIfAbsent(text(request, "MSISDN"), k -> new SubscriberState());
        ViettelService response = new ViettelService();
        String account = text(request, "ACCT_REST_ID");
        String balanceId = account;
        String amount = account == null ? null : text(request, "ADD_BALANCE");
        boolean reset = account != null && amount == null && text(request, "RESET_BALANCE") != null;
        if (reset) {
            amount = text(request, "RESET_BALANCE");
        } else if (account == null && text(request, "BALANCE") != null) {
            balanceId = "1";
            amount = text(request, "BALANCE");
        }
        if (amount != null) {
            double balance = Double.parseDouble(amount) + (reset ? 0 : sub.balances.getOrDefault(balanceId, 0.0));
            if (balance < 0) {
                response.set("responseCode", "1");
                return response;
            }
            sub.balances.put(balanceId, balance);
        }
        String expire = text(request, "EXPIRE_DATE");
        if (expire == null) {
            expire = text(request, "EXPIRED_DATE");
        }
        if (expire != null && account != null) {
            sub.expiries.put(account, expire);
        }
        if (text(request, "AMOUNT") != null) {
            sub.freeData.add(Double.parseDouble(text(request, "AMOUNT")));
        }
        if (text(request, "ADD_PRICE_PLAN_INDEX") != null) {
            sub.pricePlans.add(text(request, "ADD_PRICE_PLAN_INDEX"));
        }
        sub.pricePlans.remove(text(request, "REMOVE_PRICE_PLAN_INDEX"));
        if (text(request, "NEW_SRVNAME") != null) {
            String quota = text(request, "NEW_QTVALUE");
            sub.quotas.put(text(request, "NEW_SRVNAME"), quota == null ? 0 : Double.parseDouble(quota));
        }
        if (text(request, "ADD_SRVNAME") != null && text(request, "RECHARGE_VALUE") != null) {
            sub.quotas.merge(text(request, "ADD_SRVNAME"), Double.parseDouble(text(request, "RECHARGE_VALUE")), Double::sum);
        }
        if ("460101".equals(request.getProcessCode())) {
            sub.quotas.clear();
        }

        response.set("responseCode", "0");
        List<String> ids = new ArrayList<>(sub.balances.keySet());
        List<String> balances = new ArrayList<>();
        List<String> expiries = new ArrayList<>();
        for (String typeId : ids) {
            balances.add(number(-sub.balances.get(typeId)));
            expiries.add(sub.expiries.getOrDefault(typeId, NO_EXPIRY));
        }
        response.set("BALANCE_TYPE_IDS", String.join("&", ids));
        response.set("BALANCES", String.join("&", balances));
        response.set("EXPIRE_TIMES", String.join("&", expiries));
        response.set("PRICE_PLAN_INDEX_LIST", String.join("&", sub.pricePlans));
        if (!sub.freeData.isEmpty()) {
            List<String> freeData = new ArrayList<>();
            for (Double data : sub.freeData) {
                freeData.add(number(data));
            }
            response.set("FREE_DATA", String.join(";", freeData));
        }
        List<String> used = new ArrayList<>();
        List<String> remain = new ArrayList<>();
        for (Double quota : sub.quotas.values()) {
            used.add("0");
            remain.add(number(quota));
        }
        response.set("SERVICE_NAME_LIST", String.join("&", sub.quotas.keySet()));
        response.set("QTA_USED_LIST", String.join("&", used));
        response.set("QTA_REMAIN_LIST", String.join("&", remain));
        return response;
    }

    private static String text(ViettelService request, String key) {
        Object value = request.get(key);
        return value == null ? null : value.toString();
    }

    private static String number(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
