package com.veltavo.discoverygo.models.api;

/**
 * A TV network of the catalog, with the code used in authorization URLs and a greyscale logo.
 */
public class Network {
    private String id;
    private String code;
    private String name;
    private String logoGreyscaleUrl;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogoGreyscaleUrl() {
        return logoGreyscaleUrl;
    }
}
