package com.torvoto.ivyleague.data;

/**
 * The cash-pay screen's answer (its "payCashResult" JSON); code "N000000" means paid.
 */
public class PayResultModel {
    public String code;
    public String message;
}
