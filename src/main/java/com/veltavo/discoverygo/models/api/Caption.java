/*
 * Holds one caption file of a stream as read from JSON, turning its raw type string into a
 * CaptionFileType.
 */
package com.veltavo.discoverygo.models.api;

/**
 * A caption file of a stream: its type, URL and language.
 */
public class Caption {
    public enum CaptionFileType {
        VTT,
        SCC,
        UNKNOWN
    }

    private String fileType;
    private String fileUrl;
    private String fileLang;

    public CaptionFileType getFileType() {
        // Names are compared ignoring case, so "vtt" gives VTT; a null or unlisted type matches
        // nothing and falls through to UNKNOWN.
        for (CaptionFileType type : CaptionFileType.values()) {
            if (type.name().equalsIgnoreCase(fileType)) {
                return type;
            }
        }
        return CaptionFileType.UNKNOWN;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileLang() {
        return fileLang;
    }
}
