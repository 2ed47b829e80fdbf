package com.veltavo.models.api;

import com.veltavo.models.interfaces.api.IMediaContent;
import com.veltavo.models.interfaces.api.IPageable;

import java.util.Collections;
import java.util.List;

/**
 * One page of a list of media content: {"result": [...], "embedPagination": {"next": url}}.
 * The pagination is null when the answer has none, which means there is no next page.
 */
public class PaginatedResult<T extends IMediaContent> implements IPageable {
    private List<T> result;
    private EmbedPagination embedPagination;

    public PaginatedResult() {
    }

    public PaginatedResult(List<T> result, EmbedPagination embedPagination) {
        this.result = result;
        this.embedPagination = embedPagination;
    }

    public List<T> getResult() {
        return result != null ? result : Collections.<T>emptyList();
    }

    @Override
    public EmbedPagination getEmbedPagination() {
        return embedPagination;
    }
}
