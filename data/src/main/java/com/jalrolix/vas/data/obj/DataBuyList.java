/*
 * Holds the numbers of one purchase entry; unit has no getter, so only balance and data are read
 * back, as when "20;250;1" gives data 250.
 */
package com.jalrolix.vas.data.obj;

/**
 * One "balance;data;unit" entry of a data purchase option.
 */
public class DataBuyList {

    private double balance;
    private double data;
    private double unit;

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getData() {
        return data;
    }

    public void setData(double data) {
        this.data = data;
    }

    public void setUnit(double unit) {
        this.unit = unit;
    }
}
