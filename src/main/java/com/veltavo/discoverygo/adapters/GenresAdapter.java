/*
 * Keeps the genres in one list and binds each one to a row_genre row, with no loading row or
 * paging state. addItems appends to the list, clearItems empties it, and each tap hands the tapped
 * genre to the listener.
 */
package com.veltavo.discoverygo.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.discoverygo.interfaces.listeners.GenresListener;
import com.veltavo.discoverygo.models.api.Genre;
import com.veltavo.discoverygo.util.ImageLoader;
import com.veltavo.dsfgo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the genres list: each genre's logo and name; a click goes to the listener.
 */
public class GenresAdapter extends RecyclerView.Adapter<GenresAdapter.GenreViewHolder> {
    private final GenresListener mListener;
    private final List<Genre> mGenres = new ArrayList<Genre>();

    public GenresAdapter(GenresListener listener) {
        mListener = listener;
    }

    public void addItems(List<Genre> genres) {
        // New genres go after the shown ones: with 10 shown and 5 added, rows 10 to 14 are
        // inserted.
        int start = mGenres.size();
        mGenres.addAll(genres);
        notifyItemRangeInserted(start, genres.size());
    }

    public void clearItems() {
        // The whole list is redrawn, since every row is gone.
        mGenres.clear();
        notifyDataSetChanged();
    }

    @Override
    public GenreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GenreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_genre, parent, false));
    }

    @Override
    public void onBindViewHolder(GenreViewHolder holder, int position) {
        final Genre genre = mGenres.get(position);
        holder.name.setText(genre.getName());
        // TextUtils.isEmpty covers both a null and an empty link. INVISIBLE rather than GONE keeps
        // the logo's space in the row.
        if (TextUtils.isEmpty(genre.getLogoGreyscaleUrl())) {
            holder.logo.setVisibility(View.INVISIBLE);
        } else {
            // Set again because a recycled row may have been hidden for a genre without a logo.
            holder.logo.setVisibility(View.VISIBLE);
            ImageLoader.loadImageSimple(holder.itemView.getContext(), genre.getLogoGreyscaleUrl(), holder.logo);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The genre is the one at this position, captured when the row was bound.
                mListener.onGenreSelected(genre);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mGenres.size();
    }

    static final class GenreViewHolder extends RecyclerView.ViewHolder {
        final ImageView logo;
        final TextView name;

        GenreViewHolder(View itemView) {
            super(itemView);
            logo = (ImageView) itemView.findViewById(R.id.img_genre_logo);
            name = (TextView) itemView.findViewById(R.id.txt_genre_name);
        }
    }
}
