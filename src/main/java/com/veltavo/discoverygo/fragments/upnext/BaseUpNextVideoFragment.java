/*
 * Runs an up-next panel beside the video player. onCreate takes the player view model from the
 * fragment arguments, and onResume calls reloadContent while data is missing. reloadContent
 * fetches the now-playing video by the model's self href, and onFragmentDataLoaded then binds it
 * into the now-playing layout through showNowPlaying and bindVideo. Subclasses supply the
 * more-episodes id and the up-next source; playUpNextVideo asks for that video and stores it
 * through setUpNextVideo. Three loaders are shared, and cancelTasks cancels them and sets them to
 * null, so each load method creates its loader again on demand.
 */
package com.veltavo.discoverygo.fragments.upnext;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.callback.CollectionItemListener;
import com.veltavo.discoverygo.content.api.ContentLoader;
import com.veltavo.discoverygo.content.api.VideoLoader;
import com.veltavo.discoverygo.controls.exceptions.SessionInvalidException;
import com.veltavo.discoverygo.controls.data.response.ApiResponse;
import com.veltavo.discoverygo.interfaces.activities.videoplayer.VideoPlayerActivityListener;
import com.veltavo.discoverygo.interfaces.activity.videoplayer.vod.IVodVideoPlayerActivityListener;
import com.veltavo.discoverygo.fragments.DiscoveryFragment;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.helpers.ThemeColors;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.util.ImageLoader;
import com.veltavo.discoverygo.models.api.Moreepisodes;
import com.veltavo.discoverygo.models.api.MoreepisodesItem;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;
import com.veltavo.dsfgo.R;
import com.veltavo.models.enums.TypeEnum;

public abstract class BaseUpNextVideoFragment extends DiscoveryFragment implements CollectionItemListener {

    /**
     * Tracks what the panel is showing. onCreateDelegateView resets it to UNKNOWN, so
     * showNowPlaying binds again after the view is recreated instead of returning at its guard.
     */
    public enum VideoInfoState {
        UNKNOWN,
        NOW_PLAYING,
        UP_NEXT
    }

    /**
     * Callback through which both protected loaders and requestUpNextVideo hand over the next
     * video; playUpNextVideo passes what it receives to setUpNextVideo, including null.
     */
    public interface UpNextVideoLoadedListener {
        public void onUpNextVideoLoaded(Video video);
    }

    /**
     * Set in onAttach from the host activity and used when the show name row is tapped.
     */
    IVodVideoPlayerActivityListener mVodVideoPlayerActivityListener;
    private VideoPlayerActivityListener mVideoPlayerActivityListener;
    /**
     * Filled by a successful now-playing fetch and read by showNowPlaying; null until then.
     */
    protected Video mNowPlayingVideo;
    /**
     * The video queued to play next; hasUpNextVideo treats null as none.
     */
    public Video mUpNextVideo;
    protected VodVideoPlayerViewModel mVideoPlayerViewModel;
    private ImageView mVideoThumbnail;
    private TextView mShowNameTextView;
    private TextView mVideoNameTextView;
    private TextView mSeasonEpisodeTextView;
    private TextView mDescriptionTextView;
    private TextView mMetaDataTextView;
    public TextView mUpNextCountdownTextView;
    private View mShowNameLayoutContainer;
    public View mNowPlayingLayoutContainer;
    public View mUpNextLayoutContainer;
    public View mThumbnailLayoutContainer;
    /**
     * Holds the most recent more-episodes response; only its first item is used.
     */
    private Moreepisodes mMoreepisodes;
    /**
     * Created lazily by loadUpNextVideo; cancelTasks cancels it and sets it to null.
     */
    protected VideoLoader mUpNextVideoTask;
    private VideoLoader mNowPlayingVideoTask;
    private ContentLoader mMoreepisodesTask;
    public long mUpNextTimeRemaining;
    public BaseUpNextVideoFragment.VideoInfoState mVideoInfoState;
    String TAG = Logger.getTag(getClass());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            // Populate the video to play on this fragment.
            mVideoPlayerViewModel = extras.getParcelable("video_to_play");
            // A missing view model only shows the error view. loadNowPlayingVideo reads its self
            // href, so reloadContent calls it only when this value has been set.
            if (mVideoPlayerViewModel == null) {
                showAndTrackErrorView(ErrorType.UP_NEXT_ERROR, "Video To Play bundle is null or empty");
            }
        } else {
            showAndTrackErrorView(ErrorType.UP_NEXT_ERROR, "No arguments provided to Up Next Video fragment");
        }
    }

    /**
     * The host activity must implement both listener interfaces; a failed cast is rethrown with a
     * message naming the interface that is missing.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mVideoPlayerActivityListener = (VideoPlayerActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IVideoPlayerActivityListener");
        }
        try {
            mVodVideoPlayerActivityListener = (IVodVideoPlayerActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IVodVideoPlayerActivityListener");
        }
    }

    /**
     * Looks up every view the panel binds. It resets the state to UNKNOWN so a recreated view is
     * not treated as already showing.
     */
    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_up_next_video, container, false);
        mVideoThumbnail = rootView.findViewById(R.id.img_video_thumbnail);
        mShowNameTextView = rootView.findViewById(R.id.txt_show_name);
        mVideoNameTextView = rootView.findViewById(R.id.txt_video_name);
        mSeasonEpisodeTextView = rootView.findViewById(R.id.txt_season_episode_numbers);
        mDescriptionTextView = rootView.findViewById(R.id.txt_video_description);
        mMetaDataTextView = rootView.findViewById(R.id.txt_video_meta);
        mUpNextCountdownTextView = rootView.findViewById(R.id.txt_up_next_countdown);
        mShowNameLayoutContainer = rootView.findViewById(R.id.layout_show_name_container);
        mNowPlayingLayoutContainer = rootView.findViewById(R.id.layout_now_playing_container);
        mUpNextLayoutContainer = rootView.findViewById(R.id.layout_up_next_container);
        mThumbnailLayoutContainer = rootView.findViewById(R.id.layout_thumbnail_container);
        mVideoInfoState = VideoInfoState.UNKNOWN;
        mShowNameTextView.setTextColor(ThemeColors.getPrimaryColor());
        return rootView;
    }

    /**
     * Drops the image and text views so late callbacks find null, while the four container views
     * stay referenced. Pending requests are cancelled so they stop delivering results.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mVideoThumbnail = null;
        mShowNameTextView = null;
        mVideoNameTextView = null;
        mSeasonEpisodeTextView = null;
        mDescriptionTextView = null;
        mMetaDataTextView = null;
        cancelTasks();
    }

    @Override
    public void onPause() {
        Logger.trace();
        super.onPause();
        // Tasks are cancelled only while data is still missing; onResume then reloads through
        // reloadContent. Once the data is loaded, pausing leaves the tasks running.
        if (!isFragmentDataLoaded()) {
            cancelTasks();
        }
    }

    @Override
    public void onResume() {
        Logger.trace();
        super.onResume();
        if (!isFragmentDataLoaded()) {
            reloadContent();
        }
        if (mUpNextLayoutContainer != null) {
            // Colours are applied again on each resume, so the containers follow the current
            // theme.
            mUpNextLayoutContainer.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.discovery));
        }
        if (mNowPlayingLayoutContainer != null) {
            mNowPlayingLayoutContainer.setBackgroundColor(ThemeColors.getPrimaryColor());
        }
    }

    /**
     * Gets a video from the feed and calls the up next listener onUpNextVideoLoaded method.
     *
     * @param listener notified with the first video of the more episodes feed
     */
    protected final void loadUpNextFromMoreEpisodes(final UpNextVideoLoadedListener listener) {
        // Without an id no request is made and the listener is never called.
        if (getMoreEpisodesId() == null) {
            return;
        }
        // The loader is null on the first call and after cancelTasks, so a fresh one is created
        // here.
        if (mMoreepisodesTask == null) {
            mMoreepisodesTask = new ContentLoader();
        }
        mMoreepisodesTask.loadMoreepisodes(getActivity(), getMoreEpisodesId(), new LoadCallback() {
            @Override
            public void onSuccess(Object result) {
                ApiResponse response = (ApiResponse) result;
                // Any exception while reading the items is caught below and tracked, and the
                // listener is then not called.
                mMoreepisodes = (Moreepisodes) response.mResponseData;
                try {
                    // An empty feed ends the request without a listener call or an error; only the
                    // first item is used.
                    if (mMoreepisodes.getItems().size() > 0) {
                        MoreepisodesItem moreepisodesItem = mMoreepisodes.getItems().get(0);
                        Video nextVideo = moreepisodesItem.getItem();
                        listener.onUpNextVideoLoaded(nextVideo);
                    }
                } catch (Exception e) {
                    trackError(ErrorType.UP_NEXT_ERROR);
                }
            }

            @Override
            public void onError(Exception e) {
                e.getMessage();
                Logger.error();
                // A feed failure is only tracked, and no error view is shown, unlike a failed
                // now-playing fetch.
                trackError(ErrorType.UP_NEXT_ERROR);
            }

            @Override
            public void onCancelled() {
                Logger.debug();
            }
        });
    }

    /**
     * Fetches a video by its self link and hands it to the up next listener.
     *
     * @param videoHref the self link of the video that plays next
     * @param listener  notified with the fetched video
     */
    protected final void loadUpNextVideo(String videoHref, final UpNextVideoLoadedListener listener) {
        // The loader is null on the first call and after cancelTasks, so a fresh one is created
        // here.
        if (mUpNextVideoTask == null) {
            mUpNextVideoTask = new VideoLoader();
        }
        mUpNextVideoTask.fetchSingleVideo(getActivity(), videoHref, new LoadCallback() {
            @Override
            public void onSuccess(Object result) {
                Video video = (Video) result;
                listener.onUpNextVideoLoaded(video);
            }

            @Override
            public void onError(Exception e) {
                e.getMessage();
                Logger.error();
                // A failed up-next fetch goes to onLoadFailed, and the listener is not called.
                onLoadFailed(ErrorType.UP_NEXT_ERROR, e);
            }

            @Override
            public void onCancelled() {
                Logger.debug();
            }
        });
    }

    /**
     * Retrieve the Video that is now playing.
     */
    private void loadNowPlayingVideo() {
        if (mNowPlayingVideoTask == null) {
            mNowPlayingVideoTask = new VideoLoader();
        }
        // Depends on mVideoPlayerViewModel being set, which reloadContent checks before calling
        // this method.
        mNowPlayingVideoTask.fetchSingleVideo(getActivity(), mVideoPlayerViewModel.getSelfHref(), new LoadCallback() {
            @Override
            public void onSuccess(Object result) {
                Video video = (Video) result;
                mNowPlayingVideo = video;
                // Storing the video first matters, because onFragmentDataLoaded binds
                // mNowPlayingVideo.
                onFragmentDataLoaded();
            }

            @Override
            public void onError(Exception e) {
                e.getMessage();
                Logger.error();
                // An invalid session gets its own handling; every other error shows the error view
                // with the exception message.
                if (e instanceof SessionInvalidException) {
                    onSessionInvalidated();
                } else {
                    showAndTrackErrorView(ErrorType.UP_NEXT_ERROR, e.getMessage());
                }
            }

            @Override
            public void onCancelled() {
                Logger.debug();
            }
        });
    }

    /**
     * Each loader is set to null after it is cancelled, so the next load call builds a new one
     * instead of reusing a cancelled loader.
     */
    private void cancelTasks() {
        Logger.debug();
        if (mMoreepisodesTask != null) {
            mMoreepisodesTask.cancelRequests();
            mMoreepisodesTask = null;
        }
        if (mNowPlayingVideoTask != null) {
            mNowPlayingVideoTask.cancelRequests();
            mNowPlayingVideoTask = null;
        }
        if (mUpNextVideoTask != null) {
            mUpNextVideoTask.cancelRequests();
            mUpNextVideoTask = null;
        }
    }

    @Override
    public final void reloadContent() {
        Logger.trace();
        // Requests still in flight are cancelled first, so a reload starts only new ones.
        cancelTasks();
        // Without a view model onCreate has shown the error view, which stays.
        if (!isFragmentDataLoaded() && mVideoPlayerViewModel != null) {
            loadNowPlayingVideo();
        }
    }

    /**
     * Passing null clears the queued video. A non-null video relies on mVideoPlayerViewModel being
     * set, because its roadblock flag is read here.
     */
    public final void setUpNextVideo(Video upNextVideo) {
        mUpNextVideo = upNextVideo;
        if (mUpNextVideo != null) {
            DiscoveryApplication.getInstance();
            // The video is marked as roadblock initiated only when the application has roadblock
            // enabled and the current player model already started one.
            if (DiscoveryApplication.isRoadBlockEnabled() && mVideoPlayerViewModel.isRoadBlockInitiated()) {
                mUpNextVideo.setIsRoadBlockInitiated(true);
            }
        }
    }

    public final boolean hasUpNextVideo() {
        return (mUpNextVideo != null);
    }

    /**
     * A null id turns loadUpNextFromMoreEpisodes into a no-op.
     */
    protected abstract String getMoreEpisodesId();

    /**
     * Subclasses decide where the next video comes from and report it through the listener; the
     * protected final loaders above are available for this.
     */
    protected abstract void requestUpNextVideo(UpNextVideoLoadedListener listener);

    @Override
    public void onFragmentDataLoaded() {
        Logger.trace();
        // When the view is already gone, the loaded flag stays false, so the next onResume calls
        // reloadContent and fetches the video again.
        if (getView() == null) {
            showAndTrackErrorView(ErrorType.UP_NEXT_ERROR, "View has been destroyed");
            return;
        }
        // The view is bound before the loaded flag is set, so the flag is true only after the
        // now-playing info is shown.
        showNowPlaying();
        setIsFragmentDataLoaded(true);
    }

    /**
     * Returns early when the state is already NOW_PLAYING. For example, a second call after a
     * completed load binds nothing; only onCreateDelegateView resetting the state allows a rebind.
     */
    public final void showNowPlaying() {
        if (mVideoInfoState == BaseUpNextVideoFragment.VideoInfoState.NOW_PLAYING) {
            return;
        }
        mVideoInfoState = BaseUpNextVideoFragment.VideoInfoState.NOW_PLAYING;
        Logger.trace();

        // Both containers are used without null checks, so this needs a created view;
        // onFragmentDataLoaded makes sure getView is non-null before calling.
        mNowPlayingLayoutContainer.setVisibility(View.VISIBLE);
        mUpNextLayoutContainer.setVisibility(View.GONE);

        if (mThumbnailLayoutContainer != null) {
            // The empty click listener makes the thumbnail area consume taps.
            mThumbnailLayoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NOOP. Consumes the click so it does not reach the views underneath.
                }
            });
        }

        bindVideo(mNowPlayingVideo);
    }

    /**
     * Bind the view to the Video object.
     *
     * @param video The video essential information
     */
    public final void bindVideo(final Video video) {
        Logger.trace();

        // A null video or a video without a show leaves the views as they are, with only a warning
        // logged.
        if (video == null) {
            Logger.warn();
            return;
        }

        if (video.getShow() == null) {
            Logger.warn();
            return;
        }

        // The thumbnail view is null once the view is destroyed, and then nothing is bound.
        if (mVideoThumbnail != null) {

            // Load the thumbnail once its width is known.
            mVideoThumbnail.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Before layout the measured width is 0, so the listener stays registered and
                    // tries again on every pre-draw. For example, the first pass measures 0 and
                    // keeps waiting; a later pass measures 720, removes the listener and requests
                    // a 16x9 image 720 pixels wide.
                    int width = 0;
                    if (mVideoThumbnail != null) {
                        width = mVideoThumbnail.getMeasuredWidth();
                    }
                    if(width != 0) {
                        mVideoThumbnail.getViewTreeObserver().removeOnPreDrawListener(this);
                        String croppedImage16x9Url = video.getImageHref(RelEnum.IMAGE_16x9, width);
                        ImageLoader.loadImage(getActivity(), croppedImage16x9Url, mVideoThumbnail, R.drawable.loading_16_x_9);
                    }
                    // Returning true lets every frame draw, whether or not the image was
                    // requested.
                    return true;
                }
            });

            // For a stunt the show name becomes the title with up to two lines, and the
            // season/episode line and show name row are hidden.
            if (video.getTypeEnum() == TypeEnum.STUNT) {
                mVideoNameTextView.setText(video.getShowName());
                mVideoNameTextView.setMaxLines(2);
                mSeasonEpisodeTextView.setVisibility(View.GONE);
                mShowNameLayoutContainer.setVisibility(View.GONE);
            } else {
                mVideoNameTextView.setText(video.getName());
                mSeasonEpisodeTextView.setText(video.getSeasonEpisodeNumbers());
            }
            mDescriptionTextView.setText(video.getDescription().getStandard());
            // The wide details string is parsed as HTML before display.
            mMetaDataTextView.setText(Html.fromHtml(video.getWideDetails(getActivity())));
            mShowNameTextView.setText(video.getShow().getName());
            // Tapping the show name row passes this video's show to the player activity.
            mShowNameLayoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mVodVideoPlayerActivityListener.onShowSelected(video.getShow());
                }
            });
        }
    }

    /**
     * Requests the Video that is playing next and keeps it for continuous play.
     */
    public final void playUpNextVideo() {
        // The callback marks the player model for continuous play on every delivery, even when the
        // video is null, and then stores whatever arrived as the up-next video.
        requestUpNextVideo(new UpNextVideoLoadedListener() {
            @Override
            public void onUpNextVideoLoaded(Video video) {
                String logMessage = null;
                if (video != null) {
                    logMessage = video.getName();
                }
                logMessage = String.format("onUpNextVideoLoaded(%s)", logMessage);
                Logger.trace();

                mVideoPlayerViewModel.setIsContinuousPlay(true);
                setUpNextVideo(video);
            }
        });
    }

}
