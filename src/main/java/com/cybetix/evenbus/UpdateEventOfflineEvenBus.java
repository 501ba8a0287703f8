package com.cybetix.evenbus;

/**
 * 修改事件--离线
 */
public class UpdateEventOfflineEvenBus {
}
