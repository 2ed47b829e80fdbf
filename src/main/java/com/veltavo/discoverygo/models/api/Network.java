package com.veltavo.discoverygo.models.api;

/**
 * A TV network of the catalog, with the code used in authorization URLs and a greyscale logo.
 */
public class Network {
    private String id;
    private String code;
    private String name;
    private String logoGreyscaleUrl;
    private String logoColorUrl;
    private String airDate;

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

    public String getLogoColorUrl() {
        return logoColorUrl != null ? logoColorUrl : logoGreyscaleUrl;
    }

    /**
     * When the video first aired on this network (ISO 8601), or null.
     */
    public String getAirDate() {
        return airDate;
    }
}
