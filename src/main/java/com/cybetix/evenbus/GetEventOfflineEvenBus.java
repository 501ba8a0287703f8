package com.cybetix.evenbus;

/**
 * 获取事件--离线
 */
public class GetEventOfflineEvenBus {
}
