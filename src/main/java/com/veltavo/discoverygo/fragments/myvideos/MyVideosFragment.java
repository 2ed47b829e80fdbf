/*
 * Hosts the my videos tabs in a ViewPager whose adapter gets the child fragment manager and this
 * fragment as the MyVideosData the tabs report to. On first creation it opens the tab index from
 * its arguments. reloadContent is passed on to the pager adapter. An item opened from a tab goes
 * to the host BaseActivity, which picks the page by the item's type.
 */
package com.veltavo.discoverygo.fragments.myvideos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.veltavo.discoverygo.activities.BaseActivity;
import com.veltavo.discoverygo.callback.CollectionItemListener;
import com.veltavo.discoverygo.fragments.DiscoveryFragment;
import com.veltavo.discoverygo.interfaces.myvideos.MyVideosData;
import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.myvideos.MyVideosItem;
import com.veltavo.discoverygo.myvideos.MyVideosPagerAdapter;
import com.veltavo.dsfgo.R;

/**
 * The my videos page: the tabs continue watching (0), favorite shows (1) and watch later (2),
 * opened on one of them.
 */
public class MyVideosFragment extends DiscoveryFragment implements MyVideosData, CollectionItemListener {
    private static final String ARG_TAB = "tab";

    private ViewPager mViewPager;
    private MyVideosPagerAdapter mPagerAdapter;

    public static MyVideosFragment newInstance(int tab) {
        MyVideosFragment fragment = new MyVideosFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TAB, tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_videos, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.vp_my_videos);
        mPagerAdapter = new MyVideosPagerAdapter(getActivity(), getChildFragmentManager(), this);
        mViewPager.setAdapter(mPagerAdapter);
        // After re-creation the ViewPager restores its own current page, so the argument tab is
        // applied only on a fresh start.
        if (savedInstanceState == null) {
            showTab(getArguments().getInt(ARG_TAB));
        }
        return view;
    }

    public void showTab(int tab) {
        // False jumps straight to the tab without the paging animation.
        mViewPager.setCurrentItem(tab, false);
    }

    @Override
    public void reloadContent() {
        mPagerAdapter.reloadContent();
    }

    @Override
    public void openMyVideosItem(MyVideosItem item) {
        // Items whose content is not a ContentModel are ignored.
        if (item.getItem() instanceof ContentModel) {
            ((BaseActivity) getActivity()).gotoPageByType((ContentModel) item.getItem());
        }
    }
}
