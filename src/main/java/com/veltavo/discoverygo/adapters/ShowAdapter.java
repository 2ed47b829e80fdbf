/*
 * Builds a flat list out of one show, its episode rows and its clip rows. Position 0 is the
 * header, which is bound from mShow. The next positions come from mRows, and the last ones come
 * from mClipRows, and getRow maps an adapter position onto those two lists. Until setShow supplies
 * a show the adapter reports no items at all, even if episodes or clips were already added.
 * Episodes and clips can arrive in several calls, each appending to its own list, so clips stay
 * after every episode. Each call redraws the whole list, and clearItems empties everything again.
 */
package com.veltavo.discoverygo.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.discoverygo.enums.DeviceForm;
import com.veltavo.discoverygo.interfaces.listeners.ShowListener;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.util.ImageLoader;
import com.veltavo.discoverygo.util.myvideos.MyVideosManager;
import com.veltavo.dsfgo.R;
import com.veltavo.models.enums.TypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a show's page: the show's header (image, name, description, info, follow and more
 * shows), then its episodes under a title per season, then its clips under their own title. A
 * video row plays the video (a preview opens the preview player), opens its page, adds it to or
 * removes it from my videos, and opens the page of the show it belongs to when that is another.
 * The rows look the same on both device forms.
 */
public class ShowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_VIDEO = 2;
    private static final String CLIPS_TITLE = "clips";

    private final ShowListener mListener;
    private Show mShow;
    /**
     * The rows after the header: an Integer is a season's title, CLIPS_TITLE the clips' title, a
     * Video a video.
     */
    private final List<Object> mRows = new ArrayList<>();
    /**
     * Clip rows are kept apart from mRows so that episodes appended later still come before the
     * clips; when non-empty, the first element is CLIPS_TITLE.
     */
    private final List<Object> mClipRows = new ArrayList<>();
    /**
     * The season of the last title added, kept across addEpisodes calls so a season split over two
     * calls gets one title. For example, seasons 1,1,2 then 2,3 give the rows title 1, episode,
     * episode, title 2, episode, episode, title 3, episode.
     */
    private Integer mLastSeason;

    public ShowAdapter(DeviceForm deviceForm, ShowListener listener) {
        mListener = listener;
    }

    public void setShow(Show show) {
        // The header, and whether any rows show at all, depend on this show, so the whole list is
        // redrawn.
        mShow = show;
        notifyDataSetChanged();
    }

    /**
     * Adds episodes in the order given, with a season title wherever the season changes.
     */
    public void addEpisodes(List<Video> episodes) {
        for (Video episode : episodes) {
            // A season number of 0 or less counts as no season: no title is added and mLastSeason
            // is left as it was.
            Integer season = episode.getSeasonNumber() > 0 ? episode.getSeasonNumber() : null;
            if (season != null && !season.equals(mLastSeason)) {
                mRows.add(season);
                mLastSeason = season;
            }
            mRows.add(episode);
        }
        notifyDataSetChanged();
    }

    public void addClips(List<Video> clips) {
        // The clips title is added once, with the first non-empty batch; an empty first batch adds
        // nothing.
        if (mClipRows.isEmpty() && !clips.isEmpty()) {
            mClipRows.add(CLIPS_TITLE);
        }
        mClipRows.addAll(clips);
        notifyDataSetChanged();
    }

    public void clearItems() {
        // A null show makes getItemCount return 0, and clearing mLastSeason makes the next
        // episodes start with a new season title.
        mShow = null;
        mRows.clear();
        mClipRows.clear();
        mLastSeason = null;
        notifyDataSetChanged();
    }

    /**
     * The adapter position of the season's title, or -1 when the page has no such season.
     */
    public int getSeasonPosition(String seasonId) {
        for (int index = 0; index < mRows.size(); index++) {
            Object row = mRows.get(index);
            // The seasonId text is compared with the season number's text, so "2" matches the
            // title row holding 2; the first match wins.
            if (row instanceof Integer && String.valueOf(row).equals(seasonId)) {
                // Plus one because the header takes position 0.
                return index + 1;
            }
        }
        return -1;
    }

    private Object getRow(int position) {
        // Position 0 is the header, so position must be at least 1. With 5 rows in mRows, position
        // 7 gives index 6, which reads mClipRows.get(1).
        int index = position - 1;
        return index < mRows.size() ? mRows.get(index) : mClipRows.get(index - mRows.size());
    }

    @Override
    public int getItemCount() {
        // One header plus every episode and clip row, but only once a show is set.
        return mShow == null ? 0 : 1 + mRows.size() + mClipRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        // Any non-Video row is either a season number or CLIPS_TITLE, and both use the title
        // layout.
        return getRow(position) instanceof Video ? TYPE_VIDEO : TYPE_TITLE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The default branch covers TYPE_VIDEO.
        switch (viewType) {
            case TYPE_HEADER:
                return new HeaderViewHolder(inflater.inflate(R.layout.row_show_header, parent, false));
            case TYPE_TITLE:
                return new TitleViewHolder(inflater.inflate(R.layout.row_show_title, parent, false));
            default:
                return new VideoViewHolder(inflater.inflate(R.layout.row_show_video, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class matches the view type it was created for, so it tells which row kind
        // to bind.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind(mShow);
        } else if (holder instanceof TitleViewHolder) {
            Object row = getRow(position);
            TextView title = ((TitleViewHolder) holder).title;
            // A season row passes its number as the format argument of the season string; the
            // clips title shows a string resource, not the CLIPS_TITLE text.
            title.setText(row instanceof Integer
                    ? title.getContext().getString(R.string.show_season, row)
                    : title.getContext().getString(R.string.show_clips));
        } else {
            ((VideoViewHolder) holder).bind((Video) getRow(position));
        }
    }

    /**
     * An inner class, so its click handlers can reach the adapter's mListener.
     */
    final class HeaderViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView description;
        final Button info;
        final Button twitter;
        final Button moreShows;

        HeaderViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img_show);
            name = (TextView) itemView.findViewById(R.id.txt_show_name);
            description = (TextView) itemView.findViewById(R.id.txt_show_description);
            info = (Button) itemView.findViewById(R.id.btn_show_info);
            twitter = (Button) itemView.findViewById(R.id.btn_show_twitter);
            moreShows = (Button) itemView.findViewById(R.id.btn_more_shows);
        }

        /**
         * Holders are recycled, so every view and click listener is set again on each bind.
         */
        void bind(final Show show) {
            ImageLoader.loadImage(itemView.getContext(), show.getLinksHref(RelEnum.IMAGE_16x9), image, R.drawable.loading_16_x_9);
            name.setText(show.getName());
            description.setText(show.getDescription());
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.showInformationDialog(show);
                }
            });
            // The follow button shows only when the show has a non-empty Twitter username.
            boolean hasTwitter = show.getTwitter() != null && !TextUtils.isEmpty(show.getTwitter().getUsername());
            twitter.setVisibility(hasTwitter ? View.VISIBLE : View.GONE);
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.followOnTwitter(show);
                }
            });
            // More shows is offered only when the show carries a MORESHOWS link.
            moreShows.setVisibility(show.getLinksHref(RelEnum.MORESHOWS) != null ? View.VISIBLE : View.GONE);
            moreShows.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.openMoreShows(show);
                }
            });
        }
    }

    /**
     * Static because it needs no adapter state; its text is set in onBindViewHolder.
     */
    static final class TitleViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        TitleViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.txt_show_section_title);
        }
    }

    /**
     * An inner class, because binding reads mShow and a click calls notifyItemChanged.
     */
    final class VideoViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView numbers;
        final TextView showName;
        final Button details;
        final Button myVideos;

        VideoViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img_video);
            name = (TextView) itemView.findViewById(R.id.txt_video_name);
            numbers = (TextView) itemView.findViewById(R.id.txt_season_episode_numbers);
            showName = (TextView) itemView.findViewById(R.id.txt_video_show_name);
            details = (Button) itemView.findViewById(R.id.btn_video_details);
            myVideos = (Button) itemView.findViewById(R.id.btn_my_videos);
        }

        void bind(final Video video) {
            ImageLoader.loadImage(itemView.getContext(), video.getLinksHref(RelEnum.IMAGE_16x9), image, R.drawable.loading_16_x_9);
            name.setText(video.getName());
            numbers.setText(video.getSeasonEpisodeNumbers());
            final Show owner = video.getShow();
            // True only when the video names an owner with an id that differs from the page's
            // show. mShow is set here, because rows are counted only while a show exists.
            boolean otherShow = owner != null && owner.getId() != null && !owner.getId().equals(mShow.getId());
            showName.setVisibility(otherShow ? View.VISIBLE : View.GONE);
            // The text is set even when the name is hidden, so a recycled row never keeps another
            // video's show name.
            showName.setText(owner != null ? owner.getName() : null);
            showName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.openShowPage(owner);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A preview opens the preview player together with the page's show; any other
                    // type plays directly.
                    if (video.getTypeEnum() == TypeEnum.PREVIEW) {
                        mListener.openPreviewPlayer(mShow, video);
                    } else {
                        mListener.playVideo(video);
                    }
                }
            });
            details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.openVideoPage(video);
                }
            });
            // The bookmark state is read at bind time, and the click acts on that captured value.
            final boolean added = MyVideosManager.getInstance().getBookmark(video.getId()) != null;
            myVideos.setText(added ? R.string.show_remove_from_my_videos : R.string.show_add_to_my_videos);
            myVideos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (added) {
                        mListener.removeFromMyVideos(video);
                    } else {
                        mListener.addToMyVideos(video);
                    }
                    // Rebinding the row reads the bookmark again, so the label follows whatever
                    // the listener changed.
                    notifyItemChanged(getAdapterPosition());
                }
            });
        }
    }
}
