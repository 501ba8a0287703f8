package com.cybetix.evenbus;

/**
 * 删除事件--离线
 */
public class DeleteEventOfflineEvenBus {
}
