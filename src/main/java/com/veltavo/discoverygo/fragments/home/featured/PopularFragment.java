/*
 * Shows one editorial collection as a horizontal strip of items under an uppercased header, with
 * more items fetched by a paginator as the strip scrolls. onCreate reads the collection from the
 * arguments and onCreateDelegateView builds the list and adapter. Until the fragment is marked
 * loaded, onResume calls reloadContent, which fills the adapter with the first page and points the
 * paginator at the next URL. The paginator is created lazily and tied to the list's scrolling; it
 * appends at most one more page and then ends the adapter's loading state. Item clicks go to the
 * host activity, which must implement IHomeActivityPopularListener.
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

import com.veltavo.discoverygo.adapters.PopularAdapter;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.callback.BaseResultCallback;
import com.veltavo.discoverygo.callback.CollectionItemListener;
import com.veltavo.discoverygo.controls.decorations.SpacingItemDecoration;
import com.veltavo.discoverygo.controls.pagination.PaginationLoader;
import com.veltavo.discoverygo.controls.pagination.PopularPaginator;
import com.veltavo.discoverygo.interfaces.activity.home.IHomeActivityPopularListener;
import com.veltavo.discoverygo.interfaces.fragment.FragmentDataListener;
import com.veltavo.discoverygo.interfaces.fragment.PopularItemListener;
import com.veltavo.discoverygo.fragments.DiscoveryFragment;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.models.api.CollectionItem;
import com.veltavo.discoverygo.models.api.EditorialCollection;
import com.veltavo.dsfgo.R;

import java.util.List;

public class PopularFragment extends DiscoveryFragment implements CollectionItemListener, PopularItemListener, FragmentDataListener {

    /**
     * Argument key under which newInstance stores the collection and onCreate reads it back.
     */
    public static final String BUNDLE_POPULAR = "popular";
    /**
     * Cap on successful paginator responses counted by mPageNumber: with 2, the first extra page
     * is appended and the second only ends loading.
     */
    private static final int TOTAL_PAGES_TO_SHOW = 2;

    private String TAG = Logger.getTag(getClass());
    /**
     * Counts successful page responses; reloadContent does not reset it, so the cap holds across
     * reloads of this instance.
     */
    private int mPageNumber = 0;
    private RecyclerView mPopularRecyclerView;
    private IHomeActivityPopularListener mHomeActivityPopularListener;
    private PopularAdapter mHomePopularAdapter;
    private EditorialCollection mPopular;
    private TextView mHeaderTextView;
    /**
     * Items to show: the collection's first page after reloadContent, or the adapter's contents
     * snapshotted in onPause once data is loaded.
     */
    private List<CollectionItem> mPopularItems;
    /**
     * Created on demand by getPagination and set back to null by clearPagination.
     */
    private PaginationLoader mPopularPagination;

    /**
     * The collection travels as a Parcelable argument; if it is null, onCreate shows the error
     * view.
     */
    public static PopularFragment newInstance(EditorialCollection popular){
        PopularFragment fragment = new PopularFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_POPULAR, popular);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time if the host cannot receive item clicks, keeping the exception type
        // but naming the interface in the message.
        try {
            mHomeActivityPopularListener = (IHomeActivityPopularListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IHomeActivityPopularListener");
        }
    }

    @Override
    public void onDetach() {
        // Clearing the reference after detach stops the fragment from holding on to the activity.
        mHomeActivityPopularListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_tab_featuredpage_popular, container, false);
        mHeaderTextView = view.findViewById(R.id.txt_popular_header);
        // The header shows the collection name in upper case, or nothing when onCreate found no
        // collection.
        mHeaderTextView.setText(mPopular != null ? mPopular.getName().toUpperCase() : "");
        mPopularRecyclerView = view.findViewById(R.id.rv_popular);
        if (mPopularRecyclerView != null){
            int spaceSize = getActivity().getResources().getDimensionPixelSize(R.dimen.shows_az_divider_space);
            mHomePopularAdapter = new PopularAdapter(getDeviceForm(getActivity()),this);
            mPopularRecyclerView.setAdapter(mHomePopularAdapter);
            RecyclerView.ItemAnimator animator = mPopularRecyclerView.getItemAnimator();
            // Turning off change animations stops items that are rebound in place from
            // cross-fading.
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }
            mPopularRecyclerView.addItemDecoration(new SpacingItemDecoration(0, spaceSize));
            mPopularRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            mPopularRecyclerView.setAdapter(mHomePopularAdapter);
            // A view made again after the data loaded shows the items snapshotted at pause.
            updateAdapter(mPopularItems);
        }
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments mPopular stays null, so reloadContent adds nothing and the fragment never
        // counts as loaded.
        if (args == null) {
            showAndTrackErrorView(ErrorType.POPULAR_COLLECTION_ERROR, "No arguments provided to " + TAG);
            return;
        }

        mPopular = args.getParcelable(BUNDLE_POPULAR);
        if(mPopular == null) {
            showAndTrackErrorView(ErrorType.POPULAR_COLLECTION_ERROR, "Popular bundle is null");
        }
    }

    @Override
    public void onDestroyView() {
        Logger.trace();
        mPopularRecyclerView = null;
        mHomePopularAdapter = null;

        clearPagination();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Logger.trace();
        super.onPause();
        // Before data is loaded, any paginator is dropped so the next onResume starts from
        // scratch; once loaded, the adapter's items, appended pages included, are kept for a view
        // that is built again.
        if(!isFragmentDataLoaded()) {
            clearPagination();
        } else if(mHomePopularAdapter != null) {
            mPopularItems = mHomePopularAdapter.getItems();
        } else {
            Logger.debug();
        }
    }

    @Override
    public void onResume() {
        Logger.trace();
        super.onResume();
        // If nothing is loaded yet, content is built now; if it is, the adapter restores its state
        // on the existing list.
        if(!isFragmentDataLoaded()) {
            reloadContent();
        } else {
            if (mHomePopularAdapter != null) {
                mHomePopularAdapter.resume(mPopularRecyclerView);
            }
        }
    }

    @Override
    public final void reloadContent() {
        // Starts from an empty adapter and a fresh paginator so the first page is not added twice.
        clearPagination();

        if (mHomePopularAdapter != null) {
            mHomePopularAdapter.clearItems();
        }

        if(mPopular != null) {
            mPopularItems = mPopular.getItems();
            // The first call to getPagination also attaches the paginator's scroll listener to
            // mPopularRecyclerView, so the list must already exist here.
            getPagination().setNextUrl(mPopular.getEmbedPagination().getNext());

            updateAdapter(mPopularItems);
            // The fragment counts as loaded only if the first page had items.
            onFragmentDataLoaded();
        }
    }

    private void clearPagination() {
        if (mPopularPagination == null) {
            return;
        }

        // The loader's scroll listener leaves the list with it.
        mPopularPagination.release(mPopularRecyclerView);
        mPopularPagination = null;
    }

    @Override
    public void onFragmentDataLoaded() {
        // Missing or empty items count as a failure: isFragmentDataLoaded stays false, so the next
        // onResume tries again.
        if(mPopularItems == null || mPopularItems.size() == 0) {
            showAndTrackErrorView(ErrorType.POPULAR_COLLECTION_ERROR, "Recent items is null or empty");
            return;
        }

        showContentView();
        setIsFragmentDataLoaded(true);
    }

    @Override
    public final void onItemClicked(CollectionItem item) {
        // The listener is set only between onAttach and onDetach.
        mHomeActivityPopularListener.onPopularItemClicked(item);
    }

    private PaginationLoader getPagination() {
        if (mPopularPagination == null) {
            mPopularPagination = new PopularPaginator(new BaseResultCallback<EditorialCollection>() {
                @Override
                public final void onSuccess(EditorialCollection editorialCollection) {
                    // Example: the first response makes it 1, which is below 2, so its items are
                    // appended; the second makes it 2, so only onStart runs and the adapter stops
                    // loading.
                    mPageNumber++;
                    // Only a limited number of pages is shown; afterwards paging stops
                    if (mPageNumber < TOTAL_PAGES_TO_SHOW) {
                        super.onSuccess(editorialCollection);
                        updateAdapter(editorialCollection.getItems());
                    } else {
                        onStart();
                    }
                }

                @Override
                public final void onFailure(Exception e) {
                    super.onFailure(e);
                    // If a later page fails, the items already shown stay in place; the error view
                    // appears only when nothing has loaded yet.
                    if (!isFragmentDataLoaded()) {
                        showAndTrackErrorView(ErrorType.FEATURED_COLLECTION_ERROR, e.getMessage());
                    }
                }

                @Override
                public final void onStart() {
                    super.onStart();
                    if (mHomePopularAdapter != null) {
                        // Posting runs finishLoading later on the list's UI thread instead of
                        // inside this callback.
                        mPopularRecyclerView.post(this::finishAdapterLoading);
                    }
                }

                private void finishAdapterLoading() {
                    // Checked again because the view may have been destroyed between the post and
                    // the run.
                    if (mHomePopularAdapter != null) {
                        mHomePopularAdapter.finishLoading();
                    }
                }

                @Nullable
                @Override
                public final Context getContext() {
                    // Returns null once the activity is destroyed, so the paginator gets no
                    // context from a dead activity.
                    return isActivityDestroyed() ? null : getActivity();
                }
            });
            // The listener returned here watches the list through its layout manager and stays
            // attached until clearPagination.
            mPopularRecyclerView.addOnScrollListener(mPopularPagination.attachScrollListener(mPopularRecyclerView.getLayoutManager()));
        }
        return mPopularPagination;
    }

    private void updateAdapter(List<CollectionItem> items) {
        // Null or empty pages are ignored, and so is any call before the view and adapter exist.
        if (mHomePopularAdapter != null && items != null && items.size() > 0) {
            mHomePopularAdapter.addItems(items);
        }
    }
}
