/*
 * Describes one data purchase option. It decides whether a product code may use the option, and
 * turns a list-form unit string into DataBuyList entries. setUnit fills listDataBuy only when unit
 * is not a plain number, and getDataBalanceBuy then searches that list by amount. The buyBy
 * setting decides whether an entry's balance value can also match.
 */
package com.jalrolix.vas.data.obj;

import java.util.ArrayList;
import java.util.List;

public class DataBuy {
    private String name;
    private String dataName;
    private String syntax;
    private String balanceId;
    private String dataId;
    private String unit;
    private String buyBy;
    private List<String> listSupport;
    private int typeSupport = 0;// 0: listSupport is excluded; 1: only listSupport is supported
    private List<DataBuyList> listDataBuy = null;

    /**
     * Example with listSupport ["P1"]: when typeSupport is 0, "P1" is false and "P2" is true; when
     * it is 1, the results reverse. A null list gives true for every code when typeSupport is 0,
     * and false otherwise.
     */
    public boolean isSupport(String productCode) {
        if (listSupport == null || !listSupport.contains(productCode)) {
            return (typeSupport == 0);
        } else {
            return (typeSupport == 1);
        }
    }

    /**
     * Needs buyBy non-null and listDataBuy filled beforehand, either by a list-form setUnit or by
     * setListDataBuy. The first entry that matches wins, compared by exact double equality, and
     * null means no entry matched.
     */
    public DataBuyList getDataBalanceBuy(double unit) {
        for (DataBuyList dataBuyList : listDataBuy) {
            // When buyBy is "BALANCE", an entry matches on its balance value. The data check below
            // runs for every buyBy value, so a balance buyer can also match on data.
            if (buyBy.equals("BALANCE") && unit == dataBuyList.getBalance()) {
                return dataBuyList;
            }
            if (unit == dataBuyList.getData()) {
                return dataBuyList;
            }
        }

        return null;
    }

    public String getBuyBy() {
        return buyBy;
    }

    public void setBuyBy(String buyBy) {
        this.buyBy = buyBy;
    }

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSyntax() {
        return syntax;
    }

    public void setSyntax(String syntax) {
        this.syntax = syntax;
    }

    public String getBalanceId() {
        return balanceId;
    }

    public void setBalanceId(String balanceId) {
        this.balanceId = balanceId;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) throws Exception {
        this.unit = unit;
        // a non-numeric unit is a list of "balance;data;unit" entries separated by '|'
        try {
            // A plain number such as "10" returns here and leaves listDataBuy unchanged.
            Double.parseDouble(unit);
        } catch (Exception ex) {
            listDataBuy = new ArrayList<>();
            // Example: "5000;100;1|10000;250;1" gives two entries, the first with balance 5000,
            // data 100 and unit 1. An entry with fewer than three numeric fields throws out of
            // setUnit. In that case the entries already added stay in listDataBuy, and unit stays
            // set.
            String[] entries = unit.split("\\|");
            for (String entry : entries) {
                String[] buyInfo = entry.split(";");
                DataBuyList buyUnit = new DataBuyList();
                buyUnit.setBalance(Double.parseDouble(buyInfo[0]));
                buyUnit.setData(Double.parseDouble(buyInfo[1]));
                buyUnit.setUnit(Double.parseDouble(buyInfo[2]));
                listDataBuy.add(buyUnit);
            }
        }
    }

    /**
     * @return the listSupport
     */
    public List<String> getListSupport() {
        return listSupport;
    }

    /**
     * @param listSupport the listSupport to set
     */
    public void setListSupport(List<String> listSupport) {
        this.listSupport = listSupport;
    }

    /**
     * @return the typeSupport
     */
    public int getTypeSupport() {
        return typeSupport;
    }

    /**
     * @param typeSupport the typeSupport to set
     */
    public void setTypeSupport(int typeSupport) {
        this.typeSupport = typeSupport;
    }

    /**
     * @return the listDataBuy
     */
    public List<DataBuyList> getListDataBuy() {
        return listDataBuy;
    }

    /**
     * @param listDataBuy the listDataBuy to set
     */
    public void setListDataBuy(List<DataBuyList> listDataBuy) {
        this.listDataBuy = listDataBuy;
    }
}
