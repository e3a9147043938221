/*
 * Binds feed items into video cards that show the description image, title, date and category
 * name. A tap starts YouTubeActivity with the item's seven values under DATA_TRANSFER, then
 * finishes the context cast to YouTubeActivity, so the adapter must be built with that activity as
 * its context. The list is held by reference and can be swapped with replaceItems; there is no
 * paging and no progress row.
 */
package com.cylerio.updates;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {

    /**
     * Held by reference; a null list shows no rows.
     */
    private List<FeedItem> items;
    private Context context;

    public VideoAdapter(Context context, List<FeedItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return (items == null || items.size() == 0) ? 0 : items.size();
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cardview_youtube_recyclerview, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {

        // Every entry must be non-null, since this adapter has no progress row type.
        final FeedItem item = items.get(position);

        // Caches both the fetched and the transformed image on disk.
        RequestOptions requestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL);

        // The card thumbnail is the description image, with a placeholder on error.
        Glide.with(context).load(item.getDescriptionImage()).centerCrop().apply(requestOptions)
                .thumbnail(0.3f)
                .error(R.drawable.placeholder).into(holder.thumbnail);

        holder.title.setText(item.getTitle());
        holder.date.setText(item.getDate());
        holder.categoryTitle.setText(item.getCategoryName());

        // Same values, in the same order, as the array FeedAdapter sends to this activity under
        // the same key.
        final String data[] = {item.getCategoryImage(), item.getCategoryName(), item.getTitle(), item.getDate(), item.getCategoryIdentifier(), item.getThumbnail(), item.getVideoId()};

        holder.videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent watchVideo = new Intent(context, YouTubeActivity.class);
                watchVideo.putExtra("DATA_TRANSFER", data);

                // The current activity is finished right after this, so the new video screen
                // replaces it rather than stacking on top of it.
                context.startActivity(watchVideo);
                ((YouTubeActivity) context).finish();
            }
        });
    }

    /**
     * The new list is kept by reference. notifyDataSetChanged() is called before the swap.
     */
    void replaceItems(List<FeedItem> list) {
        // Unlike the FeedAdapter version, this has no loading flag to clear.
        notifyDataSetChanged();
        items = list;
    }

    public class VideoHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView date;
        ImageView thumbnail;
        TextView categoryTitle;
        ConstraintLayout videoLayout;

        public VideoHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.youtube_thumbnail);
            title = itemView.findViewById(R.id.youtube_title);
            date = itemView.findViewById(R.id.youtube_date);
            videoLayout = itemView.findViewById(R.id.youtube_videoLayout);
            categoryTitle = itemView.findViewById(R.id.youtube_recyclerView_categoryTitle);
        }
    }
}
