package com.veltavo.discoverygo.interfaces.activity;

/**
 * The host of a web view fragment, told the title of each page the fragment finishes loading.
 */
public interface IWebViewActivityListener {
    void updateTitle(String title);
}
