package com.veltavo.core.rx;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The Rx schedulers the app works on: IO for network and disk, main for the UI.
 */
public class Scheduler {

    public io.reactivex.Scheduler getIoScheduler() {
        return Schedulers.io();
    }

    public io.reactivex.Scheduler getMainScheduler() {
        return AndroidSchedulers.mainThread();
    }
}
