/*
 * Shows genres in a vertical list and loads them page by page through GenresPagination. The host
 * activity must be a GenresListener; it is handed to the adapter, so a picked genre reaches it
 * directly. reloadContent clears the list and starts a new pagination, and it runs on resume until
 * the first page arrives. onDestroyView releases the pagination and drops the view references that
 * the callbacks check before touching the list.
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

import com.veltavo.discoverygo.adapters.GenresAdapter;
import com.veltavo.discoverygo.callback.BaseResultCallback;
import com.veltavo.discoverygo.callback.CollectionItemListener;
import com.veltavo.discoverygo.controls.pagination.GenresPagination;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.fragments.DiscoveryFragment;
import com.veltavo.discoverygo.interfaces.listeners.GenresListener;
import com.veltavo.discoverygo.models.api.Genre;
import com.veltavo.dsfgo.R;

import java.util.List;

/**
 * The genres of the front door's GENRES link, a page more as the list scrolls; a picked genre goes
 * to the host, a GenresListener.
 */
public class GenresFragment extends DiscoveryFragment implements CollectionItemListener {
    private GenresListener mGenresListener;
    private RecyclerView mGenresRecyclerView;
    private GenresAdapter mGenresAdapter;
    private GenresPagination mGenresPagination;

    public static GenresFragment newInstance() {
        return new GenresFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that is not a GenresListener fails at once with ClassCastException,
        // rather than later when a genre is picked.
        if (!(context instanceof GenresListener)) {
            throw new ClassCastException(context.toString() + " must implement GenresListener");
        }
        mGenresListener = (GenresListener) context;
    }

    @Override
    protected View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_genres, container, false);
        mGenresRecyclerView = (RecyclerView) view.findViewById(R.id.rv_genres);
        mGenresRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mGenresAdapter = new GenresAdapter(mGenresListener);
        mGenresRecyclerView.setAdapter(mGenresAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a screen with no loaded genres reloads, so coming back to a loaded screen keeps the
        // genres already shown.
        if (!isFragmentDataLoaded()) {
            reloadContent();
        }
    }

    @Override
    public void onDestroyView() {
        // The pagination is released before the view references are dropped; a callback that still
        // arrives finds a null adapter and does nothing.
        cancelPagination();
        mGenresRecyclerView = null;
        mGenresAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void reloadContent() {
        cancelPagination();
        // Before the view exists, or after onDestroyView, there is no list to fill, so nothing is
        // loaded.
        if (mGenresAdapter == null) {
            return;
        }
        mGenresAdapter.clearItems();
        // Marked not loaded so that a failure of this first page shows the genres error.
        setIsFragmentDataLoaded(false);
        showLoaderView();
        mGenresPagination = new GenresPagination(new BaseResultCallback<Genre>() {
            @Override
            public Context getContext() {
                return isActivityDestroyed() ? null : getActivity();
            }

            @Override
            public void onSuccess(List<Genre> genres) {
                if (mGenresAdapter != null) {
                    mGenresAdapter.addItems(genres);
                    showContentView();
                    // Each page is appended to the list; the first one swaps the loader for the
                    // content.
                    setIsFragmentDataLoaded(true);
                }
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);
                // A later page that fails leaves the genres already shown in place.
                if (!isFragmentDataLoaded()) {
                    onLoadFailed(ErrorType.GENRES_ERROR, error);
                }
            }
        });
        // The pagination's scroll listener asks for the later pages as the list scrolls.
        mGenresRecyclerView.addOnScrollListener(mGenresPagination.attachScrollListener(mGenresRecyclerView.getLayoutManager()));
        mGenresPagination.start();
    }

    private void cancelPagination() {
        if (mGenresPagination != null) {
            mGenresPagination.release();
            mGenresPagination = null;
        }
    }
}
