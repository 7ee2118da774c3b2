package com.torvoto.ivyleague.event;

/**
 * EventBus event posted after a purchase succeeded; screens then reload the user and the item.
 */
public class PayEventBus {
    /**
     * What the sender passed along with the event (the callers send 0).
     */
    public final int type;

    public PayEventBus(int type) {
        this.type = type;
    }
}
