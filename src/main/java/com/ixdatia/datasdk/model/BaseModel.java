package com.ixdatia.datasdk.model;

/**
 * The response envelope of every backend call: {"code": int, "message": String, "data": T}.
 * Code 200 means success.
 */
public class BaseModel<T> {
    public int code;
    public String message;
    public T data;
}
