package com.veltavo.api;

import com.veltavo.api.repository.TokenProvider;

/**
 * Base of the app's authorization providers: a provider is what hands out the API's token.
 */
public abstract class BaseAuthProvider implements TokenProvider {
}
