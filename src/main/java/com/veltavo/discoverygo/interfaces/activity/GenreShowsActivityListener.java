package com.veltavo.discoverygo.interfaces.activity;

import com.veltavo.discoverygo.models.api.Genre;
import com.veltavo.discoverygo.models.api.Show;

/**
 * The host of a genre's shows: told when the genre has loaded and when a show is picked.
 */
public interface GenreShowsActivityListener {
    void onGenreLoaded(Genre genre);

    void onShowSelected(Show show);
}
