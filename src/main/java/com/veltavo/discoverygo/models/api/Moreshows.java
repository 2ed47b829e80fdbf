package com.veltavo.discoverygo.models.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The shows a show's page suggests next to it (its MORESHOWS link), in one page.
 */
public class Moreshows {
    private List<MoreshowsItem> items;

    /**
     * The shows, never null.
     */
    public List<MoreshowsItem> getItems() {
        return items != null ? items : new ArrayList<MoreshowsItem>();
    }
}
