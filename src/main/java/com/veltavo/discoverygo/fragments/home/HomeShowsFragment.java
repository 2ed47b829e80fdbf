/*
 * Shows one list of shows in a RecyclerView, filled page by page by a GenreShowsPagination built
 * on the href passed in the arguments. onResume calls reloadContent until a page has arrived.
 * reloadContent releases any earlier pagination, empties the adapter, shows the loader, then
 * starts a new pagination whose first success shows the content and marks the data loaded.
 * onDestroyView releases the pagination and drops the view references, so a page arriving later
 * finds a null adapter and is ignored. A click on a show goes to the host activity, which must be
 * a BaseActivity.
 */
package com.veltavo.discoverygo.fragments.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.discoverygo.activities.BaseActivity;
import com.veltavo.discoverygo.adapters.HomeShowsAdapter;
import com.veltavo.discoverygo.callback.BaseResultCallback;
import com.veltavo.discoverygo.callback.CollectionItemListener;
import com.veltavo.discoverygo.controls.pagination.GenreShowsPagination;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.fragments.DiscoveryFragment;
import com.veltavo.discoverygo.interfaces.listeners.ShowClickListener;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.dsfgo.R;

import java.util.List;

/**
 * The home screen's shows page: every show from the front door's shows link, a page more as the
 * list scrolls; a show opens its page.
 */
public class HomeShowsFragment extends DiscoveryFragment implements CollectionItemListener, ShowClickListener {
    /**
     * Bundle key under which newInstance stores the shows href that reloadContent reads back.
     */
    private static final String ARG_SHOWS_HREF = "shows_href";

    private RecyclerView mShowsRecyclerView;
    private HomeShowsAdapter mShowsAdapter;
    /**
     * Current pagination; null before the first load and after cancelPagination, and replaced on
     * each reload.
     */
    private GenreShowsPagination mShowsPagination;

    /**
     * The href travels in the arguments Bundle, which the framework keeps when the fragment is
     * re-created, rather than in a field.
     */
    public static HomeShowsFragment newInstance(String showsHref) {
        HomeShowsFragment fragment = new HomeShowsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOWS_HREF, showsHref);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_shows_recent, container, false);
        mShowsRecyclerView = (RecyclerView) view.findViewById(R.id.rv_shows);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mShowsRecyclerView.setLayoutManager(layoutManager);
        // The adapter gets the same layout manager the list uses, and this fragment as its click
        // listener.
        mShowsAdapter = new HomeShowsAdapter(getDeviceForm(getActivity()), this, layoutManager);
        mShowsRecyclerView.setAdapter(mShowsAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once onSuccess has marked the data loaded, a resume does not fetch again.
        if (!isFragmentDataLoaded()) {
            reloadContent();
        }
    }

    @Override
    public void onDestroyView() {
        // The pagination is released while the list still exists; with the adapter then null, any
        // late onSuccess does nothing.
        cancelPagination();
        mShowsRecyclerView = null;
        mShowsAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void reloadContent() {
        // The previous pagination is released and dropped before a new one is made, so only the
        // newest is held.
        cancelPagination();
        mShowsAdapter.clearItems();
        showLoaderView();
        mShowsPagination = new GenreShowsPagination(getArguments().getString(ARG_SHOWS_HREF), new BaseResultCallback<Show>() {
            @Override
            public Context getContext() {
                return getActivity();
            }

            @Override
            public void onSuccess(List<Show> shows) {
                // Null after onDestroyView; a page arriving then is dropped and the data stays
                // unloaded.
                if (mShowsAdapter != null) {
                    mShowsAdapter.addItems(shows);
                    showContentView();
                    setIsFragmentDataLoaded(true);
                }
            }

            @Override
            public void onFailure(Exception error) {
                showAndTrackErrorView(ErrorType.SHOWS_ERROR, error.getMessage());
            }
        });
        // The pagination's scroll listener is attached before start, so later pages follow the
        // user's scrolling.
        mShowsRecyclerView.addOnScrollListener(mShowsPagination.attachScrollListener(mShowsRecyclerView.getLayoutManager()));
        mShowsPagination.start();
    }

    private void cancelPagination() {
        if (mShowsPagination != null) {
            mShowsPagination.release();
            mShowsPagination = null;
        }
    }

    @Override
    public void onShowClicked(Show show) {
        ((BaseActivity) getActivity()).gotoShowPage(show);
    }
}
