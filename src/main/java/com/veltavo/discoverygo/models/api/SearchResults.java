package com.veltavo.discoverygo.models.api;

import com.veltavo.models.api.EmbedPagination;
import com.veltavo.models.interfaces.api.IPageable;

import java.util.List;

/**
 * One page of a search: the matching shows and videos as collection entries, and the link to the
 * next page.
 */
public class SearchResults implements IPageable {
    private List<CollectionItem> items;
    private EmbedPagination embedPagination;

    public List<CollectionItem> getItems() {
        return items;
    }

    /**
     * Never null: a page without pagination has no next page.
     */
    @Override
    public EmbedPagination getEmbedPagination() {
        return embedPagination != null ? embedPagination : new EmbedPagination();
    }
}
