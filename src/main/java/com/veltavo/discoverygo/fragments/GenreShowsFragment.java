/*
 * Shows a vertical list of the shows in one genre, reached through a link passed in as a fragment
 * argument. On resume, unless the data is already marked loaded, reloadContent cancels earlier
 * work, fetches the genre through a GenreRepository, reports it to the hosting activity, and
 * starts a pagination loader built from the genre's shows link and hooked to the list's scrolling.
 * The loaded flag inherited from DiscoveryFragment decides, across onPause, onResume and
 * onDestroyView, whether work is cancelled, kept or restarted, and onPause keeps the adapter's
 * items in mShows once loaded. Show clicks are passed on to the activity.
 */
package com.veltavo.discoverygo.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.veltavo.discoverygo.adapters.HomeShowsAdapter;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.callback.CollectionItemListener;
import com.veltavo.discoverygo.content.api.GenreRepository;
import com.veltavo.discoverygo.controls.exceptions.SessionInvalidException;
import com.veltavo.discoverygo.controls.pagination.GenreShowsPagination;
import com.veltavo.discoverygo.controls.pagination.PaginationLoader;
import com.veltavo.discoverygo.controls.decorations.SpacingItemDecoration;
import com.veltavo.discoverygo.interfaces.activity.GenreShowsActivityListener;
import com.veltavo.discoverygo.interfaces.listeners.ShowClickListener;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.models.api.Genre;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.util.analytics.Analytics;
import com.veltavo.dsfgo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GenreShowsFragment extends DiscoveryFragment implements CollectionItemListener, ShowClickListener
{
    /**
     * Per-class log tag, also put into the error message when the fragment has no arguments.
     */
    private String TAG = Logger.getTag(getClass());

    /**
     * Argument key under which newInstance stores the genre link and onCreate reads it back.
     */
    private static final String BUNDLE_GENRE_HREF = "genre_href";

    /**
     * The hosting activity, set in onAttach; it is told when the genre loads and when a show is
     * clicked.
     */
    private GenreShowsActivityListener mGenreActivityListener;

    private RecyclerView mShowsRecyclerView;

    /**
     * Created lazily by getShowsPagination once the genre is known, and nulled by cancelRequests
     * so each reload gets a fresh loader.
     */
    private PaginationLoader mShowsPagination;

    private String mGenreHref;

    /**
     * Fetches the genre; rebuilt on each reload because cancelRequests nulls it.
     */
    private GenreRepository mGenreTask;

    /**
     * Null until loadGenre succeeds; getShowsPagination reads its shows link, so it must be set
     * before paging starts.
     */
    private Genre mGenre;

    /**
     * Holds either the items saved in onPause or the empty list set by reloadContent;
     * onFragmentDataLoaded treats an empty list as an error.
     */
    List<Show> mShows;

    HomeShowsAdapter mHomeAllShowsAdapter;

    public GenreShowsFragment()
    {
        // Required empty constructor
    }

    /**
     * The link goes into the arguments rather than a field, so it is still there when the system
     * recreates the fragment through the empty constructor.
     */
    public static GenreShowsFragment newInstance(String genreHref)
    {
        GenreShowsFragment fragment = new GenreShowsFragment();

        Bundle args = new Bundle();
        args.putString(BUNDLE_GENRE_HREF, genreHref);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // The cast fails for any host that does not implement the listener; the rethrow keeps
            // the exception type but names the activity.
            mGenreActivityListener = (GenreShowsActivityListener)activity;
        }
        catch(ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement IGenreShowsActivityListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments there is no link to read, so the genre error view is shown and
        // onCreate stops here.
        if(args == null)
        {
            showAndTrackErrorView(ErrorType.GENRES_ERROR, "No arguments provided to " + TAG);
            return;
        }

        mGenreHref = args.getString(BUNDLE_GENRE_HREF);
        if(mGenreHref == null || mGenreHref.isEmpty())
        {
            showAndTrackErrorView(ErrorType.GENRES_ERROR, "Genre Href bundle is null or empty");
        }
    }

    @Override
    protected View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(R.layout.fragment_home_shows_recent, container, false);

        // Pixel size of the gap the SpacingItemDecoration puts between rows.
        int divider = getActivity().getResources().getDimensionPixelSize(R.dimen.shows_az_divider_space);

        // Set up the RV layout
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mShowsRecyclerView = (RecyclerView)fragmentView.findViewById(R.id.rv_shows);
        RecyclerView.ItemAnimator animator = mShowsRecyclerView.getItemAnimator();
        // With change animations off, a row whose item changes is redrawn in place instead of
        // cross-fading.
        if (animator instanceof SimpleItemAnimator)
        {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        mShowsRecyclerView.setLayoutManager(layoutManager);
        mShowsRecyclerView.addItemDecoration(new SpacingItemDecoration(divider, 0));


        // Set up the adapter
        mHomeAllShowsAdapter = new HomeShowsAdapter(getDeviceForm(getActivity()), this, layoutManager);
        mShowsRecyclerView.setAdapter(mHomeAllShowsAdapter);

        // mShows holds the items saved in onPause after data had loaded. A recreated view is
        // refilled from it until onResume reloads, as onDestroyView cleared the loaded flag.
        if(mShows != null)
        {
            addShows(mShows);
        }

        return fragmentView;
    }

    @Override
    public void onDestroyView()
    {
        Logger.logMethodCall();

        // Drops the view references and cancels requests, because their callbacks use the list and
        // adapter. The loaded flag is cleared, so onResume reloads with a new loader.
        mShowsRecyclerView = null;
        mHomeAllShowsAdapter = null;

        cancelRequests();
        setIsFragmentDataLoaded(false);

        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        Logger.logMethodCall();
        super.onPause();
        // While data is still loading, pending work is cancelled, and because the flag stays false
        // onResume starts over. Once loaded, the adapter's items are kept in mShows for a
        // recreated view.
        if(!isFragmentDataLoaded())
        {
            cancelRequests();
        }
        else if(mHomeAllShowsAdapter != null)
        {
            mShows = mHomeAllShowsAdapter.getItems();
        }
    }

    @Override
    public void onResume()
    {
        Logger.logMethodCall();
        super.onResume();
        // A loaded fragment keeps its list; otherwise, as on first start or after onDestroyView,
        // the content is fetched again.
        if(!isFragmentDataLoaded())
        {
            reloadContent();
        }
    }

    private void cancelRequests()
    {
        // cancel all running pagination and genre requests
        Logger.logCancel();
        // Both references are nulled so that the next reload builds a new loader for the current
        // genre and list; the old loader's scroll listener is released.
        if(mShowsPagination != null)
        {
            mShowsPagination.release(mShowsRecyclerView);
            mShowsPagination = null;
        }

        if(mGenreTask != null)
        {
            mGenreTask.cancelRequests();
            mGenreTask = null;
        }
    }

    @Override
    public final void reloadContent()
    {
        Logger.logMethodCall();
        // Earlier genre loads and paging are stopped first, so their callbacks cannot add to the
        // list being reset below.
        cancelRequests();

        showLoaderView();
        setIsFragmentDataLoaded(false);

        mGenre = null;
        // A fresh empty list replaces any saved items, so nothing stale refills the view.
        mShows = new ArrayList<Show>();

        if(mHomeAllShowsAdapter != null)
        {
            mHomeAllShowsAdapter.clearItems();
        }

        // Always true here because cancelRequests has just nulled the task, so each reload uses a
        // new repository.
        if(mGenreTask == null)
        {
            mGenreTask = new GenreRepository();
        }
        // Load the genre, then start paginating its shows
        mGenreTask.loadGenre(getActivity(), mGenreHref, new LoadCallback<Genre>()
        {
            @Override
            public final void onSuccess(Genre genre)
            {
                Logger.logMethodCall();
                mGenre = genre;
                mGenreActivityListener.onGenreLoaded(mGenre);
                // Paging needs the genre's shows link, so it starts only after mGenre is set; this
                // first call is where getShowsPagination creates the loader.
                getShowsPagination().start();
            }

            @Override
            public final void onError(Exception exception)
            {
                // A session failure goes to the shared session handler instead of the genre error
                // view.
                if(exception instanceof SessionInvalidException)
                {
                    onSessionInvalidated();
                }
                else
                {
                    showAndTrackErrorView(ErrorType.GENRES_ERROR, exception.getMessage());
                }
            }

            @Override
            public final void onCancelled()
            {
                Logger.logCancel();
                // A cancelled load shows the content view rather than an error.
                showContentView();
            }
        });
    }

    @Override
    protected void onFragmentDataLoaded()
    {
        Logger.logMethodCall();
        // With, say, 15 shows in mShows, the list is shown, the flag is set and a visit event is
        // logged. With 0 shows, the genre error view appears and the flag stays false, so the next
        // onResume reloads.
        if(mShows != null && mShows.size() != 0)
        {
            showContentView();
            setIsFragmentDataLoaded(true);

            // Track entering a genre
            HashMap<String, String> params = new HashMap<String, String>();
            // The genre name is sent as the event property, or an empty string if no genre is set.
            params.put(getString(R.string.ab_event_genre_property), mGenre == null ? "" : mGenre.getName());
            Analytics.logCustomEvent(getString(R.string.ab_event_visited_genre), params, getActivity());
        }
        else
        {
            showAndTrackErrorView(ErrorType.GENRES_ERROR, "Shows is null or empty");
        }
    }

    @Override
    public final void onShowClicked(Show show)
    {
        mGenreActivityListener.onShowSelected(show);
    }

    /**
     * Adds the given shows to the adapter
     */
    private void addShows(List<Show> shows)
    {
        // Null or empty lists are ignored; otherwise the adapter must exist, which holds only
        // while the view is alive.
        if(shows != null && shows.size() > 0)
        {
            mHomeAllShowsAdapter.addItems(shows);
        }
    }

    /**
     * Lazily creates the shows pagination and hooks it to the list's scrolling
     */
    private PaginationLoader getShowsPagination()
    {
        if(mShowsPagination == null)
        {
            // Needs both mGenre and the list view, so this is reached only after the genre has
            // loaded into a live view.
            String showsHref = mGenre.getLinksHref(RelEnum.SHOWS);
            mShowsPagination = new GenreShowsPagination(showsHref, new ShowsPaginationCallback(this));
            // The listener that the loader returns is added to the list so that its scrolling
            // reaches the loader; release in cancelRequests undoes this.
            mShowsRecyclerView.addOnScrollListener(mShowsPagination.attachScrollListener(mShowsRecyclerView.getLayoutManager()));
        }
        return mShowsPagination;
    }
}
