package com.veltavo.models.api;

import com.veltavo.models.interfaces.api.IEmbedPagination;

/**
 * The paging object embedded in a paged API answer: {"next": "<url of the next page>"}.
 */
public class EmbedPagination implements IEmbedPagination {
    private String next;

    @Override
    public String getNext() {
        return next;
    }

    @Override
    public void setNext(String next) {
        this.next = next;
    }
}
