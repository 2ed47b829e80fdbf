package com.veltavo.discoverygo.models.api;

import com.veltavo.models.api.EmbedPagination;
import com.veltavo.models.interfaces.api.IPageable;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a show's further episodes, with the link to the next page.
 */
public class Moreepisodes implements IPageable {
    private List<MoreepisodesItem> items;
    private EmbedPagination embedPagination;

    /**
     * The page's episodes, never null.
     */
    public List<MoreepisodesItem> getItems() {
        return items != null ? items : new ArrayList<MoreepisodesItem>();
    }

    /**
     * Never null: a page without pagination has no next page.
     */
    @Override
    public EmbedPagination getEmbedPagination() {
        return embedPagination != null ? embedPagination : new EmbedPagination();
    }
}
