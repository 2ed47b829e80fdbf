package com.veltavo.discoverygo.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.discoverygo.enums.DeviceForm;
import com.veltavo.discoverygo.interfaces.listeners.MoreShowsClickListener;
import com.veltavo.discoverygo.models.api.MoreshowsItem;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.util.ImageLoader;
import com.veltavo.dsfgo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the more shows list: each show's image and name, a click goes to the listener; a
 * loading row at the end while a page loads. The rows look the same on both device forms.
 */
public class MoreShowsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_SHOW = 0;
    private static final int TYPE_LOADING = 1;

    private final MoreShowsClickListener mListener;
    private final List<MoreshowsItem> mItems = new ArrayList<>();
    private boolean mLoading;

    public MoreShowsAdapter(DeviceForm deviceForm, MoreShowsClickListener listener) {
        mListener = listener;
    }

    public void addItems(List<MoreshowsItem> items) {
        mLoading = false;
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public List<MoreshowsItem> getItems() {
        return new ArrayList<>(mItems);
    }

    public void clearItems() {
        mLoading = false;
        mItems.clear();
        notifyDataSetChanged();
    }

    public void showLoading() {
        mLoading = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size() + (mLoading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < mItems.size() ? TYPE_SHOW : TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LOADING) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.row_home_loading, parent, false)) { };
        }
        return new ShowViewHolder(inflater.inflate(R.layout.row_show, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ShowViewHolder)) {
            return;
        }
        final Show show = mItems.get(position).getItem();
        ShowViewHolder showHolder = (ShowViewHolder) holder;
        showHolder.name.setText(show.getName());
        ImageLoader.loadImage(holder.itemView.getContext(), show.getLinksHref(RelEnum.IMAGE_16x9), showHolder.image, R.drawable.loading_16_x_9);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onShowClicked(show);
            }
        });
    }

    static final class ShowViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        ShowViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img_show);
            name = (TextView) itemView.findViewById(R.id.txt_show_name);
        }
    }
}
