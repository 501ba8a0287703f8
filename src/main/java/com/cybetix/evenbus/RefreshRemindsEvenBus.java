package com.cybetix.evenbus;

/**
 * 刷新提醒.
 */
public class RefreshRemindsEvenBus {
}
