/*
 * Plain holder of payment-order data with public fields and no logic; BasicService's pay and
 * test-pay endpoints return it inside a BaseModel. Amounts appear in several forms (string cashAmt
 * and fen, int price, double yuan and amount), kept side by side with no conversion between them
 * here.
 */
package com.ixdatia.datasdk.model;

public class ProductModel {
    public String cashAmt;
    public int price;
    public String custOrderId;
    public String appid;
    public int chargingDuration;
    public String orderDesc;
    public String packageName;
    public String appendAttr;
    public String pay_callback;
    public String tradeid;
    public String partnerId;
    public String sign;
    public String appcode;
    public String fen;
    public String productName;
    public String notifyUrl;
    public String chargingName;
    public double yuan;
    public String token;
    public double amount;
    public String trade_no;

    public String id;
    public String timelimit;
    public String pic;
    public String name;
    public String producttype;
    public String productname;
    public String productsubname;
    public String specialtype;
    public int is_select;
}
