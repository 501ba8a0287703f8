package com.cybetix.evenbus;

/**
 * 获取提醒--离线
 */
public class GetRemindsOfflineEvenBus {
}
