/*
 * Supplies the three My Videos tabs to a view pager: continue watching, favorite shows and watch
 * later, each created once in the constructor from the same MyVideosData. Titles are chosen by
 * position, so they stay correct only while the list keeps this order; reloadContent refreshes
 * every tab.
 */
package com.veltavo.discoverygo.myvideos;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.veltavo.discoverygo.fragments.myvideos.ContinueWatchingFragment;
import com.veltavo.discoverygo.fragments.myvideos.FavoriteShowsFragment;
import com.veltavo.discoverygo.fragments.myvideos.MyVideosTab;
import com.veltavo.discoverygo.fragments.myvideos.WatchLaterFragment;
import com.veltavo.discoverygo.callback.CollectionItemListener;
import com.veltavo.discoverygo.interfaces.myvideos.MyVideosData;
import com.veltavo.dsfgo.R;

import java.util.ArrayList;
import java.util.List;

public final class MyVideosPagerAdapter extends FragmentStatePagerAdapter implements CollectionItemListener {
    private Context mContext;
    /**
     * Page positions follow insertion order: 0 continue watching, 1 favorite shows, 2 watch later;
     * getCount and getItem read this list.
     */
    public List<MyVideosTab> mMyVideosTabs;

    public MyVideosPagerAdapter(Context context, FragmentManager fm, MyVideosData myVideosData) {
        super(fm);
        mContext = context;
        mMyVideosTabs = new ArrayList<>();
        mMyVideosTabs.add(ContinueWatchingFragment.newInstance(myVideosData));
        mMyVideosTabs.add(FavoriteShowsFragment.newInstance(myVideosData));
        mMyVideosTabs.add(WatchLaterFragment.newInstance(myVideosData));
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // Position 0, and any position other than 1 or 2, gets the continue watching title.
        switch (position) {
            case 1:
                return mContext.getString(R.string.favorite_shows);
            case 2:
                return mContext.getString(R.string.watch_later_title);
            default:
                return mContext.getString(R.string.continue_watching);
        }
    }

    @Override
    public final Fragment getItem(int position) {
        // Returns the instance built in the constructor rather than a new one on each call.
        return mMyVideosTabs.get(position);
    }

    @Override
    public final int getCount() {
        return mMyVideosTabs.size();
    }

    @Override
    public final void reloadContent() {
        // Asks each tab to refresh; called through CollectionItemListener.
        for (MyVideosTab tab : mMyVideosTabs) {
            tab.refresh();
        }
    }
}
