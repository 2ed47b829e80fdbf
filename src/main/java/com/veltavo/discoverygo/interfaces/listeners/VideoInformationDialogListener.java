package com.veltavo.discoverygo.interfaces.listeners;

/**
 * Implemented by the activity that hosts the video information dialog; told when the dialog is
 * shown and when it goes away.
 */
public interface VideoInformationDialogListener {
    void onDialogShown();

    void onDialogDismissed();
}
