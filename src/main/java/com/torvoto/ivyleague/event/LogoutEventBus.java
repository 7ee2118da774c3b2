package com.torvoto.ivyleague.event;

/**
 * EventBus event posted after the user has logged out; screens then reload the device user.
 */
public class LogoutEventBus {
}
