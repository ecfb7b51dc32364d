/*
 * Mutable bean for a payment order that is returned to the game through PayCallback. Every field
 * has a getter and a setter with no checks. The amount is held as a String. A new order has status
 * 0 and processing false until they are set.
 */
package com.sp.sdk.entity;

/**
 * 支付订单,返回给游戏: status 7 已启动支付, 404 失败
 */
public class PayOrder {
    /**
     * The documented codes are 7 and 404; the default 0 is neither.
     */
    private int status;
    private String msg;
    private String money;
    private String orderid;
    private String extendInfo;
    private String account;
    private String accountname;
    /**
     * Reads false unless setProcessing(true) is called.
     */
    private boolean processing;
    private String productid;
    private String productname;
    private String productdesc;
    private String result;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountname() {
        return accountname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public boolean isProcessing() {
        return processing;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getProductdesc() {
        return productdesc;
    }

    public void setProductdesc(String productdesc) {
        this.productdesc = productdesc;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
