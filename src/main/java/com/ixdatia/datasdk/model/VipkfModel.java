package com.ixdatia.datasdk.model;

import java.util.ArrayList;

/**
 * The membership products on sale and the customer-service QR picture.
 */
public class VipkfModel {
    public ArrayList<ProductModel> product;
    public String kefu_pic;
}
