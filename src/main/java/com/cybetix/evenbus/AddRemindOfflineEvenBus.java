package com.cybetix.evenbus;

/**
 * 添加提醒--离线
 */
public class AddRemindOfflineEvenBus {
}
