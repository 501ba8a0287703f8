package com.cybetix.evenbus;

/**
 * 删除提醒--离线
 */
public class DeleteRemindOfflineEvenBus {
}
