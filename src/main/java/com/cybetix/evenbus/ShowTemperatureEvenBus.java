/*
 * Wraps one temperature value as text in a mutable holder.
 */
package com.cybetix.evenbus;

/**
 * 显示温度值; null until set.
 */
public class ShowTemperatureEvenBus {
    private String temperature;

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }
}
