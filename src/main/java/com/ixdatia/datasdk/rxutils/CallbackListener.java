package com.ixdatia.datasdk.rxutils;

/**
 * Result of one API call: the envelope's data on success, or its message and code on failure
 * (code -1 when the call itself failed).
 */
public interface CallbackListener<T> {
    void onSuccess(T data, EntityBody entityBody);

    void onFailure(String msg, int code);

    /**
     * The code and message of the response envelope.
     */
    class EntityBody {
        public int code;
        public String message;

        public EntityBody(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
