/*
 * Shows a vertical, paged list of items fetched from a link passed in as a fragment argument, and
 * hands clicked shows to the hosting activity. On resume, unless the data is marked loaded,
 * reloadContent resets the list and starts a MoreShowsPagination whose callback adds each page to
 * the adapter. A page that arrives while the loaded flag is false decides the outcome: items mark
 * the fragment loaded, while no items or a failure show an error. onPause keeps loaded items for a
 * recreated view, and onDestroyView cancels paging and clears the flag so the next view reloads.
 */
package com.veltavo.discoverygo.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.veltavo.discoverygo.adapters.MoreShowsAdapter;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.callback.BaseResultCallback;
import com.veltavo.discoverygo.callback.CollectionItemListener;
import com.veltavo.discoverygo.controls.exceptions.SessionInvalidException;
import com.veltavo.discoverygo.controls.pagination.MoreShowsPagination;
import com.veltavo.discoverygo.controls.pagination.PaginationLoader;
import com.veltavo.discoverygo.controls.decorations.SpacingItemDecoration;
import com.veltavo.discoverygo.interfaces.activity.MoreShowsActivityListener;
import com.veltavo.discoverygo.interfaces.listeners.MoreShowsClickListener;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.models.api.Moreshows;
import com.veltavo.discoverygo.models.api.MoreshowsItem;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.dsfgo.R;

import java.util.ArrayList;
import java.util.List;

public class MoreShowsFragment extends DiscoveryFragment implements CollectionItemListener, MoreShowsClickListener
{
    private String TAG = Logger.getTag(getClass());

    /**
     * Argument key for the link; newInstance stores it and onCreate reads it.
     */
    private static final String BUNDLE_MORESHOWS_HREF = "show";

    /**
     * Set in onAttach; receives the shows that are clicked.
     */
    private MoreShowsActivityListener mMoreShowsActivityListener;

    private RecyclerView mMoreshowsRecyclerView;

    private MoreShowsAdapter mMoreshowsAdapter;

    /**
     * Holds the items saved in onPause, the empty list set by reloadContent, or the items of the
     * first successful page; it is null after onDestroyView.
     */
    private List<MoreshowsItem> mMoreshowsItems;

    /**
     * Built lazily from mMoreshowsHref and nulled by cancelRequests, so each reload starts paging
     * with a new loader.
     */
    private PaginationLoader mMoreshowsPagination;

    private String mMoreshowsHref;

    public MoreShowsFragment() { }

    public static MoreShowsFragment newInstance(String moreshowsHref)
    {
        // The link goes into the arguments so it survives recreation through the empty
        // constructor; onCreate looks for it there.
        MoreShowsFragment fragment = new MoreShowsFragment();

        Bundle args = new Bundle();

        args.putString(BUNDLE_MORESHOWS_HREF, moreshowsHref);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // Hosts that do not implement the listener fail here, with the activity named in the
            // message.
            mMoreShowsActivityListener = (MoreShowsActivityListener)activity;
        }
        catch(ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement IMoreShowsActivityListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // No arguments means no link, so the error view is shown and onCreate stops.
        if(args == null)
        {
            showAndTrackErrorView(ErrorType.MORE_SHOWS_ERROR, "No arguments provided to " + TAG);
            return;
       }

        mMoreshowsHref = args.getString(BUNDLE_MORESHOWS_HREF);

        if(mMoreshowsHref == null || mMoreshowsHref.isEmpty())
        {
            showAndTrackErrorView(ErrorType.MORE_SHOWS_ERROR, "Moreshows Href bundle is null or empty");
        }
    }

    @Override
    protected View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(R.layout.fragment_more_shows, container, false);
        // Row gap in pixels for the SpacingItemDecoration.
        int divider = getActivity().getResources().getDimensionPixelSize(R.dimen.row_more_shows_divider_space);

        // Set up the RV layout
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mMoreshowsRecyclerView = (RecyclerView)fragmentView.findViewById(R.id.rv_shows);
        RecyclerView.ItemAnimator animator = mMoreshowsRecyclerView.getItemAnimator();
        // With change animations off, updated rows are redrawn in place instead of cross-fading.
        if (animator instanceof SimpleItemAnimator)
        {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        mMoreshowsRecyclerView.setLayoutManager(layoutManager);
        mMoreshowsRecyclerView.addItemDecoration(new SpacingItemDecoration(divider, 0));

        mMoreshowsAdapter = new MoreShowsAdapter(getDeviceForm(getActivity()), MoreShowsFragment.this);

        mMoreshowsRecyclerView.setAdapter(mMoreshowsAdapter);

        // Items kept in mMoreshowsItems refill the view. onDestroyView drops them, and a recreated
        // view is reloaded by onResume.
        if(mMoreshowsItems != null)
        {
            addMoreshowsItems(mMoreshowsItems);
        }

        return fragmentView;
    }

    @Override
    public void onPause()
    {
        Logger.logMethodCall();
        super.onPause();
        // Paging still under way is cancelled, and with the flag still false onResume restarts it;
        // a loaded list is kept instead.
        if(!isFragmentDataLoaded())
        {
            cancelRequests();
        }
        else if(mMoreshowsAdapter != null)
        {
            mMoreshowsItems = mMoreshowsAdapter.getItems();
        }
    }

    @Override
    public void onResume()
    {
        Logger.logMethodCall();

        super.onResume();

        // Only a fragment not yet loaded, as on first start or after onDestroyView, fetches again.
        if(!isFragmentDataLoaded())
        {
            reloadContent();
        }
    }

    @Override
    public void onDestroyView()
    {
        // Drops the view references and saved items, then cancels paging, whose callbacks use the
        // adapter and list. The loaded flag is cleared, so onResume reloads into the next view.
        mMoreshowsRecyclerView = null;
        mMoreshowsAdapter = null;
        mMoreshowsItems = null;

        cancelRequests();
        setIsFragmentDataLoaded(false);

        super.onDestroyView();
    }

    private void cancelRequests()
    {
        // cancel all running pagination requests
        Logger.logCancel();

        // Its scroll listener is released, and the loader nulled so that getMoreshowsPagination
        // builds a new one on the next reload.
        if(mMoreshowsPagination != null)
        {
            mMoreshowsPagination.release(mMoreshowsRecyclerView);
            mMoreshowsPagination = null;
        }
    }

    @Override
    public final void reloadContent()
    {
        Logger.logMethodCall();

        // The old loader is cancelled first so it cannot add pages to the list cleared below.
        cancelRequests();

        showLoaderView();

        setIsFragmentDataLoaded(false);

        // Reset to empty; the first successful page replaces it.
        mMoreshowsItems = new ArrayList<>();

        if(mMoreshowsAdapter != null)
        {
            mMoreshowsAdapter.clearItems();
        }

        // Because cancelRequests nulled the loader above, this builds a new one for the link and
        // starts it.
        getMoreshowsPagination().start();
    }

    @Override
    protected void onFragmentDataLoaded()
    {
        Logger.logMethodCall();


        // If the first page holds 10 items, the content view appears and the flag is set, so later
        // failures are ignored and onPause saves the list. An empty page shows the error view
        // instead and leaves the flag false.
        if(mMoreshowsItems != null && mMoreshowsItems.size() != 0)
        {
            showContentView();

            setIsFragmentDataLoaded(true);
        }
        else
        {
            showAndTrackErrorView(ErrorType.MORE_SHOWS_ERROR, "Moreshows items is null or empty");
        }
    }

    @Override
    public final void onShowClicked(Show show)
    {
        mMoreShowsActivityListener.onShowSelected(show);
    }

    /**
     * Adds the given items to the adapter
     */
    private void addMoreshowsItems(List<MoreshowsItem> items)
    {
        // Null or empty pages add nothing; a non-empty page needs the adapter, which exists only
        // while the view does.
        if(items != null && items.size() > 0)
        {
            mMoreshowsAdapter.addItems(items);
        }
    }

    /**
     * Lazily creates the more shows pagination and hooks it to the list's scrolling
     */
    private PaginationLoader getMoreshowsPagination()
    {
        if(mMoreshowsPagination == null)
        {
            mMoreshowsPagination = new MoreShowsPagination(mMoreshowsHref, new BaseResultCallback<Moreshows>()
            {
                @Override
                public final void onSuccess(Moreshows moreshows)
                {
                    super.onSuccess(moreshows);
                    // Every page is appended to the adapter first; only a page that arrives before
                    // the fragment counts as loaded also decides the outcome.
                    addMoreshowsItems(moreshows.getItems());

                    if(!isFragmentDataLoaded())
                    {
                        // That page's items become mMoreshowsItems, which onFragmentDataLoaded
                        // then checks for emptiness.
                        mMoreshowsItems = moreshows.getItems();
                        onFragmentDataLoaded();
                    }
                }

                @Override
                public final void onFailure(Exception error)
                {
                    super.onFailure(error);

                    // Failures after the list has loaded are ignored so the items already shown
                    // stay. Before that, a session failure goes to the session handler and any
                    // other failure shows the error view.
                    if(!isFragmentDataLoaded())
                    {
                        if(error instanceof SessionInvalidException)
                        {
                            onSessionInvalidated();
                        }
                        else
                        {
                            showAndTrackErrorView(ErrorType.MORE_SHOWS_ERROR, error.getMessage());
                        }
                    }
                }

                @Override
                public final void onStart()
                {
                    super.onStart();
                    // The adapter is gone after onDestroyView, so the loading row is shown only
                    // while a view exists.
                    if(mMoreshowsAdapter != null)
                    {
                        mMoreshowsAdapter.showLoading();
                    }
                }

                @Override
                public final Context getContext()
                {
                    // Returns null once the activity is destroyed, so the loader gets no context
                    // after that.
                    return isActivityDestroyed() ? null : getActivity();
                }
            });
            // The list's scroll events reach the loader through the listener it returns; release
            // in cancelRequests undoes this.
            mMoreshowsRecyclerView.addOnScrollListener(mMoreshowsPagination.attachScrollListener(mMoreshowsRecyclerView.getLayoutManager()));
        }
        return mMoreshowsPagination;
    }
}
