package com.veltavo.configuration.provider;

import com.veltavo.models.enums.IntConfigurationKey;

/**
 * Answers the app's whole-number settings by key; the app registers one with ApiClient.
 */
public interface IntConfigurationProvider {
    int getInt(IntConfigurationKey key);
}
