package com.veltavo.discoverygo.interfaces.listeners;

import com.veltavo.discoverygo.models.api.Genre;

/**
 * The host of the genres list, told when a genre is picked.
 */
public interface GenresListener {
    void onGenreSelected(Genre genre);
}
