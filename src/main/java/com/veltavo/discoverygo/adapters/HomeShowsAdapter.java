package com.veltavo.discoverygo.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.discoverygo.enums.DeviceForm;
import com.veltavo.discoverygo.interfaces.listeners.ShowClickListener;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.util.ImageLoader;
import com.veltavo.dsfgo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a list of shows: each show's image and name; a click goes to the listener.
 */
public class HomeShowsAdapter extends RecyclerView.Adapter<HomeShowsAdapter.ShowViewHolder> {
    private final ShowClickListener mListener;
    private final List<Show> mShows = new ArrayList<Show>();

    /**
     * The rows look the same on both device forms and in any layout manager of the list.
     */
    public HomeShowsAdapter(DeviceForm deviceForm, ShowClickListener listener, LinearLayoutManager layoutManager) {
        mListener = listener;
    }

    public void addItems(List<Show> shows) {
        int start = mShows.size();
        mShows.addAll(shows);
        notifyItemRangeInserted(start, shows.size());
    }

    public List<Show> getItems() {
        return new ArrayList<Show>(mShows);
    }

    public void clearItems() {
        mShows.clear();
        notifyDataSetChanged();
    }

    @Override
    public ShowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_show, parent, false));
    }

    @Override
    public void onBindViewHolder(ShowViewHolder holder, int position) {
        final Show show = mShows.get(position);
        holder.bind(show);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onShowClicked(show);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mShows.size();
    }

    /**
     * A show's row (row_show), in this list and in the more shows list.
     */
    static final class ShowViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        ShowViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img_show);
            name = (TextView) itemView.findViewById(R.id.txt_show_name);
        }

        /**
         * Shows the show's name and image.
         */
        void bind(Show show) {
            name.setText(show.getName());
            ImageLoader.loadImage(itemView.getContext(), show.getLinksHref(RelEnum.IMAGE_16x9), image, R.drawable.loading_16_x_9);
        }
    }
}
