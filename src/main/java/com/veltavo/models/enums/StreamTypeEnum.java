package com.veltavo.models.enums;

/**
 * Kind of stream a stream event is about.
 */
public enum StreamTypeEnum {
    VOD,
    LIVE
}
