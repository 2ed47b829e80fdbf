package com.veltavo.discoverygo.enums;

/**
 * The form of the device the app runs on, which picks phone or tablet layouts and screens.
 */
public enum DeviceForm {
    Phone,
    Tablet
}
