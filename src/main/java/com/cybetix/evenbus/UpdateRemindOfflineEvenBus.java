package com.cybetix.evenbus;

/**
 * 修改提醒--离线
 */
public class UpdateRemindOfflineEvenBus {
}
