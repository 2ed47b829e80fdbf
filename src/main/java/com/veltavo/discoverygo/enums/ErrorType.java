/*
 * Lists the error kinds a screen can report, each tied to the string resource of its message.
 */
package com.veltavo.discoverygo.enums;

import com.veltavo.dsfgo.R;

/**
 * The kinds of error a screen shows, each with the message the error view shows for it.
 */
public enum ErrorType {
    /**
     * Each constant passes its message's string resource id, so a new kind needs its string as
     * well.
     */
    UNKNOWN_APPLICATION_ERROR(R.string.error_unknown_application),
    MINIMUM_VERSION_ERROR(R.string.error_minimum_version),
    WELCOME_PAGES_ERROR(R.string.error_welcome_pages),
    HOME_SCREEN_ERROR(R.string.error_home_screen),
    FEATURED_COLLECTION_ERROR(R.string.error_featured_collection),
    POPULAR_COLLECTION_ERROR(R.string.error_popular_collection),
    RECENT_COLLECTION_ERROR(R.string.error_recent_collection),
    SHOWS_ERROR(R.string.error_shows),
    MORE_SHOWS_ERROR(R.string.error_more_shows),
    GENRES_ERROR(R.string.error_genres),
    CURATEDLIST_ERROR(R.string.error_curatedlist),
    LIVESTREAM_ERROR(R.string.error_livestream),
    SETTINGS_ERROR(R.string.error_settings),
    AFFILIATE_LOGIN_ERROR(R.string.error_affiliate_login),
    VIDEO_PLAYER_ERROR(R.string.error_video_player),
    UP_NEXT_ERROR(R.string.error_up_next),
    STREAM_FORBIDDEN_ERROR(R.string.error_stream_forbidden);

    /**
     * A string resource id, not text; it must be resolved with a Context to get the message.
     */
    public final int messageRes;

    ErrorType(int messageRes) {
        this.messageRes = messageRes;
    }
}
