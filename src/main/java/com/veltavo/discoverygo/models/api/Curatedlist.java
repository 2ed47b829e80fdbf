package com.veltavo.discoverygo.models.api;

import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.models.api.EmbedPagination;
import com.veltavo.models.interfaces.api.IPageable;

import java.util.List;

/**
 * A curated list: its name, description and header images, one page of its entries and the link to
 * the next page.
 */
public class Curatedlist extends ContentModel implements IPageable {
    private String description;
    private List<CuratedlistItem> items;
    private EmbedPagination embedPagination;

    public String getDescription() {
        return description;
    }

    public List<CuratedlistItem> getItems() {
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
