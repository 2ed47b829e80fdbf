package com.veltavo.models.enums;

/**
 * Keys of the whole-number settings an IntConfigurationProvider answers.
 */
public enum IntConfigurationKey {
    DEFAULT_API_TIMEOUT_IN_MS
}
