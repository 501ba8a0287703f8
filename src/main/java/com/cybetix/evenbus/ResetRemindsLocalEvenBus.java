package com.cybetix.evenbus;

/**
 * 重设本地提醒.
 */
public class ResetRemindsLocalEvenBus {
}
