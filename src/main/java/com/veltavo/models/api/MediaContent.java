package com.veltavo.models.api;

/**
 * A piece of media content as the API's lists hold it: its id and name.
 */
public class MediaContent {
    protected String id;
    protected String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
