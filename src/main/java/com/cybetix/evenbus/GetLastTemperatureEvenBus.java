package com.cybetix.evenbus;

/**
 * 获取最近体温
 */
public class GetLastTemperatureEvenBus {
}
