/*
 * Carries whether a Bluetooth connection attempt succeeded; false until setSuccess is called.
 */
package com.cybetix.evenbus;

/**
 * 蓝牙连接结果
 */
public class BlueToothConnectEvenBus {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
