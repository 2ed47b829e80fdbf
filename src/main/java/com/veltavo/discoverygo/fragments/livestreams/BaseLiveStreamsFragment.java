/*
 * Shows a paged list of live streams in a RecyclerView, laid out vertically or horizontally as the
 * subclass chooses, and forwards taps on a stream to the host activity. onCreateDelegateView
 * builds the list, its spacing and the adapter, and refills it from mLiveStreams. onResume calls
 * reloadContent while no data is loaded. That empties the list and starts a pagination loader
 * whose callback appends every page through updateAdapter. The first page received while not yet
 * loaded goes to onFragmentDataLoaded, which shows either the content or an error. onPause and
 * onDestroyView either back up the loaded items or drop the loader, so the next resume either
 * keeps the list or reloads it.
 */
package com.veltavo.discoverygo.fragments.livestreams;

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

import com.veltavo.discoverygo.adapters.LiveStreamsAdapter;
import com.veltavo.discoverygo.callback.BaseResultCallback;
import com.veltavo.discoverygo.callback.CollectionItemListener;
import com.veltavo.discoverygo.controls.decorations.HorizontalItemDecoration;
import com.veltavo.discoverygo.controls.decorations.VerticalItemDecoration;
import com.veltavo.discoverygo.controls.exceptions.SessionInvalidException;
import com.veltavo.discoverygo.controls.pagination.PaginationLoader;
import com.veltavo.discoverygo.controls.network.pagination.UrlPaginationLoader;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.interfaces.activities.LiveStreamSelectionListener;
import com.veltavo.discoverygo.interfaces.listeners.LiveStreamsListener;
import com.veltavo.discoverygo.fragments.DiscoveryFragment;
import com.veltavo.discoverygo.content.api.ConfigManager;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.models.api.LiveStream;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.dsfgo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Basic livestreams fragment
 */
public abstract class BaseLiveStreamsFragment extends DiscoveryFragment implements CollectionItemListener, LiveStreamsListener
{
    /**
     * Created in onCreateDelegateView and set to null in onDestroyView; subclasses may use it only
     * after calling the super onCreateDelegateView.
     */
    protected RecyclerView mLiveStreamsRecyclerView;
    /**
     * A new adapter is made for each created view; subclasses set fields on it directly.
     */
    protected LiveStreamsAdapter mLiveStreamsAdapter;
    /**
     * Built lazily by getPagination and bound to the RecyclerView current at that time; null means
     * no request flow is active.
     */
    private PaginationLoader mLiveStreamsPagination;
    /**
     * Backup of the items: it takes the first loaded page in onSuccess, the adapter's items in
     * onPause, and an empty list in reloadContent. onFragmentDataLoaded reads it to choose between
     * content and error.
     */
    private List<LiveStream> mLiveStreams;
    private String TAG = Logger.getTag(getClass());
    /**
     * Host activity, cast in onAttach and cleared in onDetach.
     */
    private LiveStreamSelectionListener mLiveStreamsActivityListener;

    /**
     * Sets the layout manager direction, the decoration class and the adapter mode.
     */
    public abstract LiveStreamsAdapter.Orientation getOrientation();

    /**
     * The layout must contain a RecyclerView with id rv_livestreams, which onCreateDelegateView
     * looks up.
     */
    public abstract int getLayoutResId();

    /* --------------------------------------------------------------------------------
     * Lifecycle Methods
     * -------------------------------------------------------------------------------- */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // The host must implement LiveStreamSelectionListener; otherwise attaching fails with
            // a ClassCastException that names the activity.
            mLiveStreamsActivityListener = (LiveStreamSelectionListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement ILiveStreamsActivityListener");
        }
    }

    @Override
    public void onDetach()
    {
        Logger.logMethodCall();
        // Cleared so the fragment keeps no reference to the detached activity.
        mLiveStreamsActivityListener = null;

        super.onDetach();
    }

    /* --------------------------------------------------------------------------------
     * Abstract Lifecycle Methods
     * -------------------------------------------------------------------------------- */
    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view itself.
        View v = inflater.inflate(getLayoutResId(), container, false);

        // Set horizontal resources
        int horizontalSpacing = getActivity().getResources().getDimensionPixelSize(R.dimen.livestream_divider_space);

        // Initialize RecyclerView
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // VERTICAL maps to a vertical layout manager; any other orientation gives a horizontal
        // one.
        linearLayoutManager.setOrientation(getOrientation() == LiveStreamsAdapter.Orientation.VERTICAL ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);

        // Remove blink from items getting tapped
        mLiveStreamsRecyclerView = (RecyclerView) v.findViewById(R.id.rv_livestreams);
        RecyclerView.ItemAnimator animator = mLiveStreamsRecyclerView.getItemAnimator();
        // Only SimpleItemAnimator offers setSupportsChangeAnimations; a null or other animator is
        // left unchanged.
        if (animator instanceof SimpleItemAnimator)
        {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        mLiveStreamsRecyclerView.setLayoutManager(linearLayoutManager);

        // Both decorations take the livestream_divider_space spacing; the vertical one also needs
        // the activity.
        RecyclerView.ItemDecoration spaceItemDecoration;
        if (getOrientation() == LiveStreamsAdapter.Orientation.VERTICAL)
        {
            spaceItemDecoration = new VerticalItemDecoration(getActivity(),
                                                             horizontalSpacing);
        }
        else
        {
            spaceItemDecoration = new HorizontalItemDecoration(horizontalSpacing);
        }

        mLiveStreamsRecyclerView.addItemDecoration(spaceItemDecoration);

        // The adapter is given this fragment as its listener.
        mLiveStreamsAdapter = new LiveStreamsAdapter(getOrientation(), this);
        mLiveStreamsRecyclerView.setAdapter(mLiveStreamsAdapter);

        // Refills a recreated view from the backed-up items until onResume reloads it. Nothing is
        // added while that list is null or empty.
        if (mLiveStreamsAdapter != null)
        {
            updateAdapter(mLiveStreams);
        }

        return v;
    }

    @Override
    public void onPause()
    {
        Logger.logMethodCall();
        super.onPause();

        // With no data loaded, the loader is dropped, which cancels any pending request; onResume
        // starts a new one anyway.
        if (!isFragmentDataLoaded())
        {
            clearPagination();
        }
        else
        {
            // Back up the loaded items
            if (mLiveStreamsAdapter != null)
            {
                // Keeps the shown items so that a recreated view can be refilled without waiting
                // for the network.
                mLiveStreams = mLiveStreamsAdapter.getItems();
            }
        }
    }

    @Override
    public void onResume()
    {
        Logger.logMethodCall();
        super.onResume();

        // A fragment that already holds loaded data keeps its list across pause and resume.
        if (!isFragmentDataLoaded())
        {
            reloadContent();
        }
    }

    @Override
    public void onDestroyView()
    {
        Logger.logMethodCall();

        // The loader's scroll listener belongs to this RecyclerView. Dropping the loader and
        // clearing the loaded flag make onResume reload, with a new loader bound to the next view.
        mLiveStreamsRecyclerView = null;
        clearPagination();
        setIsFragmentDataLoaded(false);

        super.onDestroyView();
    }

    /* --------------------------------------------------------------------------------
     * Helper methods
     * -------------------------------------------------------------------------------- */
    private void clearPagination()
    {
        Logger.logMethodCall();

        // Cancel the live streams request, release its scroll listener and dereference
        if (mLiveStreamsPagination != null)
        {
            // The RecyclerView is passed so the loader can detach the scroll listener it
            // registered there.
            mLiveStreamsPagination.release(mLiveStreamsRecyclerView);
            mLiveStreamsPagination = null;
        }
    }

    /* --------------------------------------------------------------------------------
     * Listeners
     * -------------------------------------------------------------------------------- */
    @Override
    public final void reloadContent()
    {
        // The order matters: clearing the old loader first makes getPagination build a fresh one
        // starting from the first page, and resetting the loaded flag makes onSuccess pass that
        // first page to onFragmentDataLoaded.
        Logger.logMethodCall();

        clearPagination();
        showLoaderView();
        setIsFragmentDataLoaded(false);

        // Invalidate any current live streams
        mLiveStreams = new ArrayList<>();

        // Clear previous dataset
        if (mLiveStreamsAdapter != null)
        {
            mLiveStreamsAdapter.clearItems();
        }

        // Start web service flow
        getPagination().start();
    }

    @Override
    public void onFragmentDataLoaded()
    {
        // Called from onSuccess only while no data is loaded. For example, a first page of 0 items
        // leads to LIVESTREAM_ERROR and leaves the flag false, so the next onResume tries again.
        Logger.logMethodCall();

        // Verify live streams did get returned
        if (mLiveStreams == null || mLiveStreams.size() == 0)
        {
            showAndTrackErrorView(ErrorType.LIVESTREAM_ERROR, "Live Streams is null or empty");
        }
        else
        {
            showContentView();
            setIsFragmentDataLoaded(true);
        }
    }

    @Override
    public final void onLiveStreamSelected(LiveStream liveStream)
    {
        // This is null between onDetach and the next onAttach.
        mLiveStreamsActivityListener.onLiveStreamItemSelected(liveStream);
    }

    private PaginationLoader getPagination()
    {
        // Reuses the existing loader. A new one uses the configured LIVESTREAMS href and registers
        // its scroll listener on the current RecyclerView's layout manager, so the view must
        // already exist.
        if (mLiveStreamsPagination == null)
        {
            mLiveStreamsPagination = new UrlPaginationLoader(ConfigManager.getInstance().getHref(RelEnum.LIVESTREAMS),
                                                             new BaseResultCallback<LiveStream>()
                                                             {
                                                                 @Override
                                                                 public final void onSuccess(List<LiveStream> liveStreams)
                                                                 {
                                                                     super.onSuccess(liveStreams);
                                                                     // Every page is appended, whether it is the first
                                                                     // page or one requested later by scrolling.
                                                                     updateAdapter(liveStreams);

                                                                     // Only the first page, received while not loaded,
                                                                     // becomes mLiveStreams and decides the view state.
                                                                     // Later pages only grow the list.
                                                                     if (!isFragmentDataLoaded())
                                                                     {
                                                                         mLiveStreams = liveStreams;
                                                                         onFragmentDataLoaded();
                                                                     }
                                                                 }

                                                                 @Override
                                                                 public final void onFailure(Exception networkException)
                                                                 {
                                                                     super.onFailure(networkException);
                                                                     // Once data is shown, a failed page is ignored so
                                                                     // the list stays visible. Before that, an invalid
                                                                     // session goes to onSessionInvalidated and any other
                                                                     // failure shows an error with its message.
                                                                     if (!isFragmentDataLoaded())
                                                                     {
                                                                         if (networkException instanceof SessionInvalidException)
                                                                         {
                                                                             onSessionInvalidated();
                                                                         }
                                                                         else
                                                                         {
                                                                             showAndTrackErrorView(ErrorType.LIVESTREAM_ERROR, networkException.getMessage());
                                                                         }
                                                                     }
                                                                 }

                                                                 @Override
                                                                 public final void onStart()
                                                                 {
                                                                     super.onStart();
                                                                     // Each request start adds the adapter's loading
                                                                     // item, for example at the end of the list while the
                                                                     // next page is fetched.
                                                                     if (mLiveStreamsAdapter != null)
                                                                     {
                                                                         mLiveStreamsAdapter.showLoadingItem();
                                                                     }
                                                                 }

                                                                 @Override
                                                                 public final Context getContext()
                                                                 {
                                                                     // Returns null once the activity is destroyed,
                                                                     // otherwise the host activity.
                                                                     return isActivityDestroyed() ? null : getActivity();
                                                                 }
                                                             });

            // Register listener for pagination
            mLiveStreamsRecyclerView.addOnScrollListener(mLiveStreamsPagination.attachScrollListener(mLiveStreamsRecyclerView.getLayoutManager()));
        }

        return mLiveStreamsPagination;
    }

    private void updateAdapter(List<LiveStream> liveStreams)
    {
        if (mLiveStreamsAdapter != null)
        {
            // A null or empty page adds nothing, so the adapter keeps its current items.
            if (liveStreams != null && liveStreams.size() > 0)
            {
                mLiveStreamsAdapter.addItems(liveStreams);
            }
        }
    }
}
