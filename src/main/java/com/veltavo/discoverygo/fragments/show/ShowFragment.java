/*
 * Loads a show's page into a RecyclerView through a ShowAdapter. reloadContent cancels earlier
 * requests and fetches the show, either by its page href or, when that is empty, through the
 * config's show-with-id template with the id filled in. onShowLoaded then gives the show to the
 * adapter and starts two loads at once. Episodes follow the next URL page after page, and clips
 * come from the argument href or the show's clips link. The page turns from loader to content at
 * the first episodes page, or at once when there is no episodes link. The host activity must
 * implement ShowListener, which the adapter receives for row actions.
 */
package com.veltavo.discoverygo.fragments.show;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.discoverygo.adapters.ShowAdapter;
import com.veltavo.discoverygo.callback.CollectionItemListener;
import com.veltavo.discoverygo.content.api.ConfigManager;
import com.veltavo.discoverygo.content.api.ContentLoader;
import com.veltavo.discoverygo.content.api.ShowFetcher;
import com.veltavo.discoverygo.controls.data.response.ApiResponse;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.fragments.DiscoveryFragment;
import com.veltavo.discoverygo.interfaces.listeners.ShowListener;
import com.veltavo.discoverygo.models.api.Moreepisodes;
import com.veltavo.discoverygo.models.api.MoreepisodesItem;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.api.parsers.pages.ShowPageParser;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.dsfgo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A show's page: the show (by its page href, or by id through the front door's show link), its
 * episodes by season from its more episodes feed, page after page, and its clips. The rows' actions
 * go to the host's ShowListener.
 */
public class ShowFragment extends DiscoveryFragment implements CollectionItemListener {
    /**
     * Keys for the four arguments of newInstance. They are always read from getArguments, which
     * the framework keeps when the fragment is re-created.
     */
    private static final String ARG_SHOW_HREF = "show_href";
    private static final String ARG_SHOW_ID = "show_id";
    private static final String ARG_SEASON_ID = "season_id";
    private static final String ARG_CLIPS_HREF = "clips";

    /**
     * The host activity, checked in onAttach.
     */
    private ShowListener mShowListener;
    private RecyclerView mShowRecyclerView;
    private ShowAdapter mShowAdapter;
    /**
     * Both loaders are null before the first load and after cancelRequests.
     */
    private ShowFetcher mShowFetcher;
    private ContentLoader mEpisodesLoader;
    private Show mShow;

    public static ShowFragment newInstance(String showHref, String showId, String seasonId, String clipsHref) {
        ShowFragment fragment = new ShowFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOW_HREF, showHref);
        args.putString(ARG_SHOW_ID, showId);
        args.putString(ARG_SEASON_ID, seasonId);
        args.putString(ARG_CLIPS_HREF, clipsHref);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host without ShowListener fails as soon as it attaches, before any view is built.
        if (!(context instanceof ShowListener)) {
            throw new ClassCastException(context + " must implement ShowListener");
        }
        mShowListener = (ShowListener) context;
    }

    @Override
    protected View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show, container, false);
        mShowRecyclerView = (RecyclerView) view.findViewById(R.id.rv_show);
        mShowRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Row actions go straight from the adapter to the host.
        mShowAdapter = new ShowAdapter(getDeviceForm(getActivity()), mShowListener);
        mShowRecyclerView.setAdapter(mShowAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once loaded, a resume only rebinds the existing rows instead of fetching again.
        if (!isFragmentDataLoaded()) {
            reloadContent();
        } else if (mShowAdapter != null) {
            // My videos may have changed on another screen.
            mShowAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Requests are cancelled before the view references are dropped. Callbacks that still
        // arrive see a null adapter and return.
        cancelRequests();
        mShowRecyclerView = null;
        mShowAdapter = null;
        super.onDestroyView();
    }

    private void cancelRequests() {
        if (mShowFetcher != null) {
            mShowFetcher.cancelRequests();
            mShowFetcher = null;
        }
        if (mEpisodesLoader != null) {
            mEpisodesLoader.cancelRequests();
            mEpisodesLoader = null;
        }
    }

    /**
     * Loads the show again from the start: the show, then its episodes and clips.
     */
    @Override
    public void reloadContent() {
        cancelRequests();
        // This is cleared before the adapter check, so a reload without a view still leaves the
        // page unloaded and the next resume retries.
        setIsFragmentDataLoaded(false);
        mShow = null;
        if (mShowAdapter == null) {
            return;
        }
        mShowAdapter.clearItems();
        showLoaderView();
        mShowFetcher = new ShowFetcher();
        Bundle args = getArguments();
        String href = args.getString(ARG_SHOW_HREF);
        // The page href wins; the id is used only when the href is null or empty.
        if (!TextUtils.isEmpty(href)) {
            mShowFetcher.fetchShowPage(getActivity(), href, new ShowCallback<ShowPageParser>() {
                @Override
                public void onSuccess(ShowPageParser page) {
                    onShowLoaded(page.getShow());
                }
            });
        } else {
            String showWithId = ConfigManager.getInstance().getHref(RelEnum.SHOW_WITH_ID);
            // The text {showId} in the template is replaced by the id, so a template ending in
            // shows/{showId} with id 42 gives shows/42. With no show-with-id link in the config,
            // the fetch gets null.
            mShowFetcher.fetchSingleShow(getActivity(), showWithId == null ? null
                    : showWithId.replace("{showId}", args.getString(ARG_SHOW_ID)), new ShowCallback<Show>() {
                @Override
                public void onSuccess(Show show) {
                    onShowLoaded(show);
                }
            });
        }
    }

    private void onShowLoaded(Show show) {
        if (mShowAdapter == null) {
            return;
        }
        // A null show counts as a load failure with the shows error.
        if (show == null) {
            onLoadFailed(ErrorType.SHOWS_ERROR, new Exception("Show is null"));
            return;
        }
        mShow = show;
        mShowAdapter.setShow(show);
        // Episodes and clips are requested together; neither waits for the other.
        loadEpisodes(show.getLinksHref(RelEnum.MOREEPISODES));
        String clipsHref = getArguments().getString(ARG_CLIPS_HREF);
        // A clips href from the arguments overrides the show's own clips link.
        loadClips(TextUtils.isEmpty(clipsHref) ? show.getLinksHref(RelEnum.CLIPS) : clipsHref);
    }

    /**
     * Loads a page of the episodes and, once it is in, the next one until the feed ends. The page
     * shows when the first page is in.
     */
    private void loadEpisodes(String href) {
        // A show without a more episodes link has no episodes to wait for, so the page shows at
        // once.
        if (href == null) {
            onFragmentDataLoaded();
            return;
        }
        // Every page of the chain uses the same loader, the one that cancelRequests cancels.
        if (mEpisodesLoader == null) {
            mEpisodesLoader = new ContentLoader();
        }
        mEpisodesLoader.loadMoreepisodes(getActivity(), href, new ShowCallback<ApiResponse<Moreepisodes>>() {
            @Override
            public void onSuccess(ApiResponse<Moreepisodes> response) {
                if (mShowAdapter == null) {
                    return;
                }
                List<Video> episodes = new ArrayList<>();
                for (MoreepisodesItem item : response.mResponseData.getItems()) {
                    // Entries without a video are skipped.
                    if (item.getItem() != null) {
                        episodes.add(item.getItem());
                    }
                }
                mShowAdapter.addEpisodes(episodes);
                // Only the first page switches to content; later pages just append.
                if (!isFragmentDataLoaded()) {
                    onFragmentDataLoaded();
                }
                // Pages follow the next URL until it is null or empty. A three-page feed makes
                // three calls, and only after the third does the list scroll to the season, since
                // that season's row may be on any page.
                if (!TextUtils.isEmpty(response.mNextUrl)) {
                    loadEpisodes(response.mNextUrl);
                } else {
                    scrollToSeason();
                }
            }
        });
    }

    /**
     * The clips are optional: a show without clips, or whose clips fail to load, shows none.
     */
    private void loadClips(String href) {
        // No clips link means no request.
        if (href == null) {
            return;
        }
        // This runs on mShowFetcher, the same fetcher as the show, so the cancellation in
        // cancelRequests covers it as well.
        mShowFetcher.fetchVideos(getActivity(), href, new LoadCallback<ApiResponse<List<Video>>>() {
            @Override
            public void onSuccess(ApiResponse<List<Video>> response) {
                if (mShowAdapter != null) {
                    mShowAdapter.addClips(response.mResponseData);
                }
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    /**
     * When the page was opened on a season, the list starts at that season.
     */
    private void scrollToSeason() {
        String seasonId = getArguments().getString(ARG_SEASON_ID);
        // A negative position leaves the list where it is.
        int position = mShowAdapter.getSeasonPosition(seasonId);
        if (position >= 0) {
            ((LinearLayoutManager) mShowRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        }
    }

    @Override
    protected void onFragmentDataLoaded() {
        // Marks the data loaded so that later resumes only refresh the rows.
        setIsFragmentDataLoaded(true);
        showContentView();
    }

    /**
     * A load of the show or its episodes: a failure shows the show page's error, whose retry
     * reloads the page.
     */
    private abstract class ShowCallback<T> implements LoadCallback<T> {
        @Override
        public void onError(Exception e) {
            // Only while the view exists. Both loaders are cancelled before the error is shown, so
            // one failed load ends the whole page's loading.
            if (mShowAdapter != null) {
                cancelRequests();
                onLoadFailed(ErrorType.SHOWS_ERROR, e);
            }
        }

        /**
         * Cancellation is silent.
         */
        @Override
        public void onCancelled() {
        }
    }
}
