package com.veltavo.models.interfaces.api;

/**
 * Something that comes in pages.
 */
public interface IPageable {
    IEmbedPagination getEmbedPagination();
}
