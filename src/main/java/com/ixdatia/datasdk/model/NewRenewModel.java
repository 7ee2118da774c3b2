package com.ixdatia.datasdk.model;

/**
 * The reply of isRenew; the app reads none of its fields.
 */
public class NewRenewModel {
}
