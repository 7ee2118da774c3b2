package com.ixdatia.datasdk.model;

/**
 * An uploader (daren) as getDarenList and getDarenInfo return it; the app reads none of its
 * fields.
 */
public class UserModel {
}
