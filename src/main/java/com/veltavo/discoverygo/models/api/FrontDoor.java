package com.veltavo.discoverygo.models.api;

import com.veltavo.discoverygo.models.api.base.ContentModel;

/**
 * The API's entry document: its links lead to every other resource (networks, settings, shows,
 * the authorization page and the *_WITH_ID templates).
 */
public class FrontDoor extends ContentModel {
}
