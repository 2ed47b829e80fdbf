package com.veltavo.discoverygo.activities;

import android.os.Bundle;

import com.veltavo.dsfgo.R;

/**
 * The home screen, opened on a tab: 0 home, 1 shows, 2 genres (tablet).
 */
public class HomeActivity extends BaseActivity {
    public static final String EXTRA_TAB = "tab";
    public static final String EXTRA_SORT = "sort";
    public static final int TAB_SHOWS = 1;

    @Override
    protected boolean validateBundles() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }
}
