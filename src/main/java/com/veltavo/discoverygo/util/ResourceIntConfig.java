/*
 * Supplies integer configuration from Android resources. Only DEFAULT_API_TIMEOUT_IN_MS is read
 * from an integer resource, and every other key yields 0.
 */
package com.veltavo.discoverygo.util;

import android.content.Context;

import com.veltavo.configuration.provider.IntConfigurationProvider;
import com.veltavo.dsfgo.R;
import com.veltavo.models.enums.IntConfigurationKey;

/**
 * API configuration based on Android resources.
 */
public final class ResourceIntConfig implements IntConfigurationProvider {
    private Context _context;

    public ResourceIntConfig(Context context) {
        _context = context;
    }

    @Override
    public final int getInt(IntConfigurationKey key) {
        int result;
        switch (key) {
            case DEFAULT_API_TIMEOUT_IN_MS:
                result = _context.getResources().getInteger(R.integer.DEFAULT_API_TIMEOUT_IN_MS);
                break;
            // Keys without a resource fall back to 0, so a caller cannot tell an unmapped key from
            // a configured zero.
            default:
                result = 0;
        }

        return result;
    }
}
