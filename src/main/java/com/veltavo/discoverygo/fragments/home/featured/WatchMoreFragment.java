/*
 * Shows an editorial collection from the fragment arguments as a horizontal watch-more row, and
 * appends one further page of items on scroll. onCreate reads the collection and
 * onCreateDelegateView builds the list and WatchMoreAdapter. onResume calls reloadContent while
 * the loaded flag is false and otherwise reattaches the adapter to the list. onPause keeps the
 * adapter's items in mWatchMoreItems once loaded. reloadContent empties the adapter, refills it
 * from the collection and starts a new pagination loader at the collection's next link.
 */
package com.veltavo.discoverygo.fragments.home.featured;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.veltavo.discoverygo.adapters.WatchMoreAdapter;
import com.veltavo.discoverygo.controls.decorations.SpacingItemDecoration;
import com.veltavo.discoverygo.controls.pagination.PaginationLoader;
import com.veltavo.discoverygo.controls.pagination.WatchMorePagination;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.fragments.DiscoveryFragment;
import com.veltavo.discoverygo.interfaces.activities.home.HomeActivityWatchMoreListener;
import com.veltavo.discoverygo.callback.BaseResultCallback;
import com.veltavo.discoverygo.callback.CollectionItemListener;
import com.veltavo.discoverygo.interfaces.listeners.WatchMoreListener;
import com.veltavo.discoverygo.interfaces.fragment.FragmentDataListener;
import com.veltavo.discoverygo.models.api.CollectionItem;
import com.veltavo.discoverygo.models.api.EditorialCollection;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.dsfgo.R;

import java.util.List;

public class WatchMoreFragment extends DiscoveryFragment implements CollectionItemListener, WatchMoreListener, FragmentDataListener {

    private String TAG = Logger.getTag(this.getClass());

    /**
     * Arguments key shared by newInstance and onCreate.
     */
    public static final String BUNDLE_WATCH_MORE = "watch_more";


    private RecyclerView mWatchMoreRecyclerView;
    private TextView mHeaderTextView;
    /**
     * Set from the collection by reloadContent. After data has loaded, onPause overwrites it with
     * the adapter's items so a recreated view shows what was on screen.
     */
    private List<CollectionItem> mWatchMoreItems;
    private EditorialCollection mWatchMore;
    private PaginationLoader mWatchMorePagination;
    /**
     * Limits the pages the loader may add, counted by mPageNumber, which nothing here resets.
     */
    private static final int TOTAL_PAGES_TO_SHOW = 2;
    private int mPageNumber = 0;

    //Callbacks
    private HomeActivityWatchMoreListener mHomeActivityWatchMoreListener;
    private WatchMoreAdapter mHomeWatchMoreAdapter;

    /**
     * Packs the collection into the arguments Bundle so it survives the fragment being recreated.
     */
    public static WatchMoreFragment newInstance(EditorialCollection watchMore) {
        WatchMoreFragment fragment = new WatchMoreFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_WATCH_MORE, watchMore);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement HomeActivityWatchMoreListener. Otherwise attaching
        // fails at once with a ClassCastException.
        try {
            mHomeActivityWatchMoreListener = (HomeActivityWatchMoreListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IHomeActivityWatchMoreListener");
        }

    }

    @Override
    public void onDetach() {
        // onItemClicked uses this listener unchecked, so clicks are only expected while the
        // fragment is attached.
        mHomeActivityWatchMoreListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_tab_featuredpage_watch_more, container, false);

        mHeaderTextView = view.findViewById(R.id.txt_watch_more_header);
        // Long collection names wrap to at most two lines in the header.
        mHeaderTextView.setMaxLines(2);
        mHeaderTextView.setText(mWatchMore != null ? mWatchMore.getName().toUpperCase() : "");

        mWatchMoreRecyclerView = view.findViewById(R.id.rv_watch_more);
        if (mWatchMoreRecyclerView != null) {

            int watchMoreSpacing = getActivity().getResources().getDimensionPixelSize(R.dimen.row_watch_more_divider_space);

            // The adapter is built with the device form of the current activity and with this
            // fragment as its item listener.
            mHomeWatchMoreAdapter = new WatchMoreAdapter(getDeviceForm(getActivity()), this);
            RecyclerView.ItemAnimator animator = mWatchMoreRecyclerView.getItemAnimator();
            if(animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }
            mWatchMoreRecyclerView.addItemDecoration(new SpacingItemDecoration(0, watchMoreSpacing));
            mWatchMoreRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            mWatchMoreRecyclerView.setAdapter(mHomeWatchMoreAdapter);
            // A view made again after the data loaded shows the items snapshotted at pause.
            setAdapterItems(mWatchMoreItems);
        }
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments == null) {
            showAndTrackErrorView(ErrorType.CURATEDLIST_ERROR, "No arguments provided to " + TAG);
            return;
        }
        // If the Bundle has no parcelable under the key, mWatchMore stays null and the error below
        // is shown.
        mWatchMore = arguments.getParcelable(BUNDLE_WATCH_MORE);
        if (mWatchMore == null) {
            // reloadContent then does nothing, so this is the only error shown for a missing
            // collection.
            showAndTrackErrorView(ErrorType.CURATEDLIST_ERROR, "Watch more bundle is null");
        }
    }

    @Override
    public void onDestroyView() {
        Logger.logEnter();
        // mWatchMoreItems is kept through this, so the next view can be filled again from it.
        mWatchMoreRecyclerView = null;
        mHomeWatchMoreAdapter = null;
        releasePagination();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Logger.logEnter();
        super.onPause();
        // If data has not loaded, the loader is dropped and a new one is made on resume. If it has
        // loaded, the adapter's items are kept for a later view.
        if(!isFragmentDataLoaded()) {
            releasePagination();
        } else {
            if(mHomeWatchMoreAdapter != null) {
                mWatchMoreItems = mHomeWatchMoreAdapter.getAdapterItems();
            } else {
                Logger.debug();
            }
        }
    }

    @Override
    public void onResume() {
        Logger.logEnter();
        super.onResume();
        // A failed or empty load keeps the flag false, so each resume tries reloadContent again.
        // Once loaded, the adapter is only reattached to the list.
        if(!isFragmentDataLoaded()) {
            reloadContent();
        } else {
            if (mHomeWatchMoreAdapter != null) {
                mHomeWatchMoreAdapter.attachRecyclerView(mWatchMoreRecyclerView);
            }
        }
    }

    @Override
    public final void reloadContent() {
        releasePagination();
        // The adapter is emptied even when there is no collection, so a reload without one leaves
        // the list blank.
        if(mHomeWatchMoreAdapter != null) {
            mHomeWatchMoreAdapter.clearItems();
        }
        if (mWatchMore != null) {
            mWatchMoreItems = mWatchMore.getItems();
            // getPagination builds the new loader here and starts it at the collection's next
            // page. It needs the list view, which exists once onCreateDelegateView has run.
            getPagination().setNextUrl(mWatchMore.getEmbedPagination().getNext());
            setAdapterItems(mWatchMoreItems);
            onFragmentDataLoaded();
        }
    }

    private void releasePagination() {
        // With no loader, there is nothing to release, so callers need not check first.
        if (mWatchMorePagination == null) {
            return;
        }
        //try to cancel existing pagination if available
        // The loader's scroll listener leaves the list with it.
        mWatchMorePagination.release(mWatchMoreRecyclerView);
        //release current reference always
        mWatchMorePagination = null;
    }

    @Override
    public void onFragmentDataLoaded() {
        // Only a non-empty item list sets the loaded flag. An empty collection shows the error
        // view, and the next resume reloads.
        if(mWatchMoreItems == null || mWatchMoreItems.size() == 0) {
            showAndTrackErrorView(ErrorType.CURATEDLIST_ERROR, "Watch More items is null or empty");
        } else {
            showContentView();
            setIsFragmentDataLoaded(true);
        }

    }

    @Override
    public final void onItemClicked(CollectionItem item) {
        // Only forwards the item to the activity. No last-clicked video is recorded here.
        mHomeActivityWatchMoreListener.onWatchMoreItemClicked(item);
    }

    /**
     * Lazily creates the loader and adds its scroll listener to the list. The same loader is
     * returned until releasePagination clears it.
     */
    private PaginationLoader getPagination() {
        if (mWatchMorePagination == null) {
            mWatchMorePagination = new WatchMorePagination(new BaseResultCallback<EditorialCollection>() {
                @Override
                public final void onSuccess(EditorialCollection collection) {
                    // With a cap of 2, the first success makes the count 1 and adds its items. The
                    // second makes it 2, so its items are not added.
                    mPageNumber++;
                    if (mPageNumber < TOTAL_PAGES_TO_SHOW) {
                        super.onSuccess(collection);
                        setAdapterItems(collection.getItems());
                    } else {
                        // Past the cap, the page is ignored and onStart is reused to refresh the
                        // adapter.
                        onStart();
                    }
                }

                @Override
                public final void onFailure(Exception exception) {
                    super.onFailure(exception);
                    if (!isFragmentDataLoaded()) {
                        // A failure shows the error view only before any content has loaded. It is
                        // reported as FEATURED_COLLECTION_ERROR, while the other error paths here
                        // use CURATEDLIST_ERROR.
                        showAndTrackErrorView(ErrorType.FEATURED_COLLECTION_ERROR, exception.getMessage());
                    }
                }

                @Override
                public final void onStart() {
                    super.onStart();
                    if (mHomeWatchMoreAdapter != null) {
                        // notifyDataChanged is posted to the list's message queue, so it runs
                        // after the current callback instead of during it.
                        mWatchMoreRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyAdapterChanged();
                            }
                        });
                    }
                }

                private void notifyAdapterChanged() {
                    if(mHomeWatchMoreAdapter != null) {
                        mHomeWatchMoreAdapter.notifyDataChanged();
                    }
                }

                @Override
                public final Context getContext() {
                    // Returns no context once the activity is destroyed.
                    return isActivityDestroyed() ? null : getActivity();
                }
            });
            mWatchMoreRecyclerView.addOnScrollListener(mWatchMorePagination.attachScrollListener(mWatchMoreRecyclerView.getLayoutManager()));
        }
        return mWatchMorePagination;
    }

    private void setAdapterItems(List<CollectionItem> items) {
        // Items are appended only when an adapter exists and the list is non-empty. Null or empty
        // input changes nothing.
        if (mHomeWatchMoreAdapter != null && items != null && items.size() > 0) {
            mHomeWatchMoreAdapter.addItems(items);
        }
    }
}
