package com.veltavo.discoverygo.models.api.enums;

/**
 * How a support page carries its content: MARKUP is the HTML itself, URL the address of the page.
 * Gson maps the "format" value to the constant of the same name.
 */
public enum FormatEnum {
    MARKUP,
    URL
}
