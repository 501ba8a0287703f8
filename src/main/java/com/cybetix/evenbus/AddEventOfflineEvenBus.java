package com.cybetix.evenbus;

/**
 * 添加事件--离线
 */
public class AddEventOfflineEvenBus {
}
