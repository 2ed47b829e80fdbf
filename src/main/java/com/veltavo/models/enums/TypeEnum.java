package com.veltavo.models.enums;

/**
 * Kinds of content the API serves: the video kinds (EPISODE, CLIP, PREVIEW, STUNT) and the kinds
 * that hold videos (SHOW, SERIES, SPECIAL). Gson maps a "type" value to the constant of the same name.
 */
public enum TypeEnum {
    EPISODE,
    CLIP,
    PREVIEW,
    STUNT,
    SHOW,
    SERIES,
    SPECIAL
}
