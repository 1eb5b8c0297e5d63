/*
 * Immutable holder for the device's Android ID; toString wraps the ID in quotes, so a null ID
 * prints as 'null'.
 */
package com.elnodex.bean;

/**
 * 设备信息，目前只有设备唯一ID (Android ID)
 */
public class DeviceInfo {
    private final String deviceId;

    public DeviceInfo(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String toString() {
        return "DeviceInfo{deviceId='" + deviceId + "'}";
    }
}
