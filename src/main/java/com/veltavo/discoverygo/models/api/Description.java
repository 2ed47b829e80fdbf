package com.veltavo.discoverygo.models.api;

/**
 * The description of a video as the API sends it: {"standard": "..."}.
 */
public class Description {
    private String standard;

    public Description() {
    }

    public Description(String standard) {
        this.standard = standard;
    }

    public String getStandard() {
        return standard;
    }
}
