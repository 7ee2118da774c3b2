package com.torvoto.ivyleague.event;

/**
 * EventBus event posted after a purchase succeeded; screens then reload the user and the item.
 */
public class PayEventBus {
    /**
     * The callers send 0; no subscriber reads it.
     */
    public PayEventBus(int type) {
    }
}
