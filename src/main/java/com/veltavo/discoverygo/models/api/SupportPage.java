package com.veltavo.discoverygo.models.api;

import com.veltavo.discoverygo.models.api.enums.FormatEnum;

/**
 * A support page of the content API (contact, terms and the like): its content is markup or a
 * URL, as its format says.
 */
public class SupportPage {
    private String content;
    private FormatEnum format;

    public String getContent() {
        return content;
    }

    public FormatEnum getFormat() {
        return format;
    }
}
