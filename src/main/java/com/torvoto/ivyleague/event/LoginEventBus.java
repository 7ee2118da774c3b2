package com.torvoto.ivyleague.event;

/**
 * EventBus event posted after a WeChat login has bound the user; screens then reload the user.
 */
public class LoginEventBus {
}
