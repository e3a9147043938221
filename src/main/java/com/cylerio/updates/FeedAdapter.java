/*
 * Binds a list of feed items into post cards or a spinner row inside a RecyclerView, and asks a
 * listener for more items as scrolling nears the end. A null entry in the list becomes a progress
 * row (view type 0). A non-null entry is type 2 when its category image names a bundled drawable
 * and type 1 otherwise, and onBindViewHolder uses that type to pick how the category image is
 * loaded. The list is held by reference, so the owner edits it and then calls the matching notify
 * method. The loading flag is shared: the scroll callback sets it after one request, and only
 * resetLoading or replaceItems clear it.
 */
package com.cylerio.updates;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * Provides the views in the RecyclerView and requests more items whenever the scroll position reaches the threshold.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate rows, look up drawables, run image requests and start the activities opened
     * by taps.
     */
    private Context context;
    /**
     * May contain null entries, which render as progress rows; getItemCount counts them like any
     * other item.
     */
    private List<FeedItem> items;
    private LoadMoreListener loadMoreListener;
    /**
     * True from the moment a load-more request is made until the owner calls resetLoading or
     * replaceItems; while it is true, further scrolls request nothing.
     */
    private boolean loading;
    /**
     * When true, taps on the card header open the category screen; the post image is clickable
     * either way.
     */
    private boolean linkHeaders;
    private int lastVisiblePosition;
    private int visibleThreshold = 5;

    public FeedAdapter(Context context, List<FeedItem> items, boolean headerLinks, RecyclerView recyclerView) {
        this.context = context;
        this.items = items;
        linkHeaders = headerLinks;

        // The scroll listener is attached only if the RecyclerView already has a
        // LinearLayoutManager when the adapter is built. Set the layout manager first, or no
        // load-more request will ever be made.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Example: with 20 items and a last visible row of 15, 20 <= 15 + 5 holds, so
                    // a request is made.
                    lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();

                    // With a threshold of 5 this fires when the last visible row is within 5 of the
                    // end. Only one request is made until resetLoading or replaceItems clears the flag.
                    if (!loading && (getItemCount() <= (lastVisiblePosition + visibleThreshold))) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }

                        // The flag is set even when no listener is registered, so a listener added
                        // later gets nothing until the flag is cleared.
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items rather than failing.
        return (items == null || items.size() == 0) ? 0 : items.size();
    }

    /**
     * Only one listener is kept; a new one replaces the previous one.
     */
    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * The new list is kept by reference, not copied. notifyDataSetChanged() is called before the
     * swap. A new list pages from its start again.
     */
    void replaceItems(List<FeedItem> list) {
        notifyDataSetChanged();
        items = list;
        loading = false;
    }

    @Override
    public int getItemViewType(int position) {
        // Here we are defining our own item type based on information in the object. This is what the adapter will use
        // to determine if the current ViewHolder should be the PostHolder
        if (items.get(position) != null) {

            // getIdentifier returns 0 when no drawable of that name exists in this package. A
            // category image value that is not a drawable name, such as a web address, therefore
            // gives type 1 and is loaded as an image request.
            if (context.getResources().getIdentifier(items.get(position).getCategoryImage(), "drawable", "com.cylerio.updates") != 0) {
                return 2;
            } else {
                return 1;
            }

        } else return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Types 1 and 2 share one card layout and differ only in how onBindViewHolder fills the
        // category image. Any other type, which is 0 for a null item, gets the progress row.
        if (viewType == 1 || viewType == 2) {
            View layoutView = LayoutInflater.from(context).inflate(R.layout.cardview_main_post, parent, false);
            holder = new PostHolder(layoutView);
        } else {
            View progressView = LayoutInflater.from(context).inflate(R.layout.progressbar, parent, false);
            holder = new ProgressHolder(progressView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // For a progress row this item is null; it is read only in the card branch, which is
        // reached only for non-null items.
        final FeedItem item = items.get(position);

        if (holder instanceof FeedAdapter.PostHolder) {

            // Caches both the fetched and the transformed image on disk; both image requests below
            // share these options.
            RequestOptions requestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL);

            // The description shows only for an item that has one.
            if (!item.getDescription().equalsIgnoreCase("")) {
                ((PostHolder) holder).postDescription.setVisibility(View.VISIBLE);
            } else {
                ((PostHolder) holder).postDescription.setVisibility(View.GONE);
            }

            // Type 2 shows the bundled drawable named by the category image. Otherwise the category
            // image is handed to the image request with a placeholder.
            if (holder.getItemViewType() == 2) {
                // This is the same lookup as in getItemViewType, so the id is non-zero here as
                // long as the list has not changed since the type was computed.
                int imageID = context.getResources().getIdentifier(item.getCategoryImage(), "drawable", "com.cylerio.updates");
                ((PostHolder) holder).categoryImage.setImageResource(imageID);
            } else {
                // A thumbnail at 30% size is shown first, and the placeholder replaces the image
                // if the load fails.
                Glide
                        .with(context)
                        .load(item.getCategoryImage())
                        .apply(requestOptions)
                        .centerCrop()
                        .error(R.drawable.placeholder)
                        .thumbnail(0.3f)
                        .into(((PostHolder) holder).categoryImage);
            }


            // The description image always goes through an image request, with a half-size
            // thumbnail first and the placeholder on failure.
            Glide.
                    with(context)
                    .load(item.getDescriptionImage())
                    .centerCrop()
                    .apply(requestOptions)
                    .thumbnail(0.5f)
                    .error(R.drawable.placeholder)
                    .into(((PostHolder) holder).postImage);

            ((PostHolder) holder).categoryName.setText(item.getCategoryName());
            ((PostHolder) holder).postDate.setText(item.getDate());
            ((PostHolder) holder).postTitle.setText(item.getTitle());
            ((PostHolder) holder).postDescription.setText(item.getDescription());

            // Both click targets receive these seven values, in this order, under the key
            // DATA_TRANSFER. VideoAdapter builds an identical array for the same activity, so keep
            // the order in step across both adapters.
            final String[] data = {item.getCategoryImage(), item.getCategoryName(), item.getTitle(), item.getDate(), item.getCategoryIdentifier(), item.getThumbnail(), item.getVideoId()};

            View.OnClickListener profileClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent category = new Intent(context, CategoryHomePostObject.class);
                    category.putExtra("DATA_TRANSFER", data);
                    context.startActivity(category);
                }
            };

            View.OnClickListener imageClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent video = new Intent(context, YouTubeActivity.class);
                    video.putExtra("DATA_TRANSFER", data);
                    context.startActivity(video);
                }
            };

            // Header listeners are set only when linkHeaders is true. That value is fixed per
            // adapter, so recycled holders never mix the two behaviours.
            if (linkHeaders) {
                ((PostHolder) holder).mainProfileLayout.setOnClickListener(profileClickListener);
                ((PostHolder) holder).categoryName.setOnClickListener(profileClickListener);
                ((PostHolder) holder).postDate.setOnClickListener(profileClickListener);
            }

            ((PostHolder) holder).postImage.setOnClickListener(imageClickListener);

        } else {
            ((ProgressHolder) holder).progressBar.setIndeterminate(true);
        }

    }

    /**
     * Looks up the card's child views once, so each bind only sets their contents.
     */
    public class PostHolder extends RecyclerView.ViewHolder {
        ImageView categoryImage;
        TextView categoryName;
        TextView postDate;
        TextView postTitle;
        TextView postDescription;
        ImageView postImage;
        FrameLayout mainProfileLayout;

        public PostHolder(View itemView) {
            super(itemView);

            categoryImage = itemView.findViewById(R.id.categoryImage);
            categoryName = itemView.findViewById(R.id.categoryName);
            postDate = itemView.findViewById(R.id.postDate);
            postTitle = itemView.findViewById(R.id.postTitle);
            postDescription = itemView.findViewById(R.id.postDescription);
            postImage = itemView.findViewById(R.id.postImage);
            mainProfileLayout = itemView.findViewById(R.id.main_profile_frameLayout);
        }
    }

    /**
     * Holds the spinner shown for a null item; binding only makes it indeterminate.
     */
    public static class ProgressHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }
    }

    // Allows the next scroll past the threshold to request more items
    public void resetLoading() {
        // The owner calls this after appending a page; if it is never called, no further load-more
        // requests are made.
        loading = false;
    }
}
