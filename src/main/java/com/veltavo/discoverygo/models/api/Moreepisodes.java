package com.veltavo.discoverygo.models.api;

import com.veltavo.models.api.EmbedPagination;
import com.veltavo.models.interfaces.api.IPageable;

/**
 * A page of a show's further episodes, with the link to the next page.
 */
public class Moreepisodes implements IPageable {
    private EmbedPagination embedPagination;

    /**
     * Never null: a page without pagination has no next page.
     */
    @Override
    public EmbedPagination getEmbedPagination() {
        return embedPagination != null ? embedPagination : new EmbedPagination();
    }
}
