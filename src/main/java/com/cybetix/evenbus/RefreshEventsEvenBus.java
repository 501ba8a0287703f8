package com.cybetix.evenbus;

/**
 * 刷新事件.
 */
public class RefreshEventsEvenBus {
}
