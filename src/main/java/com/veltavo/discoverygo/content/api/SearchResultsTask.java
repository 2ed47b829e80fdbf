package com.veltavo.discoverygo.content.api;

import com.veltavo.discoverygo.remote.callback.BaseFetcher;

/**
 * Owns the requests and the worker of a search; SearchResultsPageTask loads each page.
 */
public final class SearchResultsTask extends BaseFetcher {
}
