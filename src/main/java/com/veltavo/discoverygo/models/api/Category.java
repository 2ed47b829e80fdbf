package com.veltavo.discoverygo.models.api;

import com.veltavo.discoverygo.models.api.base.ContentModel;

/**
 * A category of a show's videos (one of its seasons): an id, a name and its links.
 */
public class Category extends ContentModel {
}
