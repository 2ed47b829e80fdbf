package com.veltavo.discoverygo.models.api;

import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.models.api.EmbedPagination;
import com.veltavo.models.interfaces.api.IPageable;

import java.util.List;

/**
 * A curated list: its name, description and header images, one page of its entries and the link to
 * the next page.
 */
public class Curatedlist extends ContentModel implements IPageable {
    private static final String WIDTH = "{width}";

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
     * The image link of this rel, sized to the given width where the link has a {width} slot;
     * null when the list has no such image.
     */
    public String getImageHref(RelEnum rel, int width) {
        String href = getLinksHref(rel);
        return href == null ? null : href.replace(WIDTH, String.valueOf(width));
    }

    /**
     * Never null: a page without pagination has no next page.
     */
    @Override
    public EmbedPagination getEmbedPagination() {
        return embedPagination != null ? embedPagination : new EmbedPagination();
    }
}
