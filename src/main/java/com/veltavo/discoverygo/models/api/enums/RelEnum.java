package com.veltavo.discoverygo.models.api.enums;

/**
 * Relation names of the links the content API serves. Gson maps the "rel" value of a link to the
 * constant of the same name; an unknown name becomes null.
 */
public enum RelEnum {
    SELF,
    NETWORKS,
    SETTINGS,
    AUTHORIZATION,
    AUTHORIZE,
    LOGOUT,
    AFFILIATE_ERRORS,
    AFFILIATES,
    WELCOME,
    SHOWS,
    GENRES,
    LIVESTREAMS,
    LIVE,
    CONTINUE_WATCHING,
    FAVORITE_SHOWS,
    WATCH_LATER,
    COLLECTION_WITH_SLUG,
    EXPANDED_CURATED_LIST,
    FEATURED,
    CONTACT,
    VIDEO_WITH_ID,
    SHOW_WITH_ID,
    GENRE_WITH_ID,
    CURATEDLIST_WITH_ID,
    LIVESTREAM_WITH_ID,
    VIDEOS,
    MOREEPISODES,
    CLIPS,
    MORESHOWS,
    PLAY,
    IMAGE_16x9,
    IMAGE_1x1,
    IMAGE_4x3
}
