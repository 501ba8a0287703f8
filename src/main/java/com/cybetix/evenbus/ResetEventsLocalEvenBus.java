package com.cybetix.evenbus;

/**
 * 重设本地事件.
 */
public class ResetEventsLocalEvenBus {
}
