package com.veltavo.models.interfaces.api;

/**
 * The paging part of a paged result: the URL of the next page, if any.
 */
public interface IEmbedPagination {
    String getNext();

    void setNext(String next);
}
