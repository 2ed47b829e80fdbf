package com.veltavo.models.interfaces.api;

/**
 * An access token handed out by a token provider. It declares no members, since callers only
 * pass it on.
 */
public interface IAccessToken {
}
