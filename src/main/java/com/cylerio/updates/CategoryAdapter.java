/*
 * Shows a list of Category items as cards and opens a detail screen when a card is tapped. For
 * each row, getItemViewType looks the image name up among the app's drawables, and
 * onBindViewHolder branches on that result, so both resolve the same name. The type string given
 * at construction decides which screen a tap opens. setItems replaces the whole list at once.
 */
package com.cylerio.updates;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private Context context;
    private List<Category> items;
    /**
     * Matched case-insensitively in the click handler: "category_home" and "sub" each open a
     * screen, and any other value makes cards ignore taps.
     */
    private String type;

    public CategoryAdapter(Context context, List<Category> items, String type) {
        this.context = context;
        this.items = items;
        this.type = type;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with the parent but attachToRoot false lets the card take the parent's layout
        // params while RecyclerView attaches the view itself.
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View view = layoutInflater.inflate(R.layout.cardview_categories, parent, false);

        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        final Category category = items.get(position);

        // The view type comes from getItemViewType below, where 2 means the image is a bundled
        // drawable.
        if(holder.getItemViewType() == 2) {
            // getIdentifier returns the id of the drawable named by the image string, looked up in
            // this package; getItemViewType already found that id nonzero for this row.
            int imageReference = context.getResources().getIdentifier(category.getImage(), "drawable", "com.cylerio.updates");
            holder.image.setImageResource(imageReference);
        } else {
            // Remote path: Glide shows a half-size thumbnail while the full image loads, and shows
            // the placeholder drawable if the load fails.
            Glide.with(context).load(category.getImage())
                    .thumbnail(0.5f)
                    .error(R.drawable.placeholder).into(holder.image);

        }

        holder.name.setText(category.getName());

        // Order is id, thumbnail, name, identifier; the receiving screens read the DATA_TRANSFER
        // array by these indexes.
        final String[] data = {category.getId(), category.getThumbnail(), category.getName(), category.getIdentifier()};

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;

                // category_home also passes a marker extra saying the screen was reached from a
                // sub-category list; sub passes only the data array.
                if(type.equalsIgnoreCase("category_home")){
                    intent = new Intent(context, CategoryHomeCategoryObject.class);
                    intent.putExtra("DATA_TRANSFER", data);
                    intent.putExtra("TYPE_TRANSFER", "FROM_SUB_CATEGORY");
                } else if(type.equalsIgnoreCase("sub")) {
                    intent = new Intent(context, CategorySubHome.class);
                    intent.putExtra("DATA_TRANSFER", data);
                } else {
                    // Returning before startActivity makes a tap do nothing for any other type.
                    return;
                }

                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so RecyclerView never calls onBindViewHolder or
        // getItemViewType on it.
        if(items == null || items.size() == 0) {
            return 0;
        }

        return items.size();
    }

    /**
     * Holds the three views, looked up once per inflated card, so binding does not repeat
     * findViewById.
     */
    static class  CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView image;
        CardView card;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.category_categoryImage);
            name = itemView.findViewById(R.id.category_categoryName);
            card = itemView.findViewById(R.id.category_cardview);
        }

    }

    /**
     * notifyDataSetChanged() notifies before the list is swapped, so the refresh that follows
     * draws with the new items.
     */
    void setItems(List<Category> items) {
        notifyDataSetChanged();
        this.items = items;
    }

    // 2 marks a bundled drawable, 1 an image that has to be loaded remotely
    @Override
    public int getItemViewType(int position) {
        // Example: an image string naming a drawable in this package gives a nonzero id and type
        // 2; a string that matches no resource makes getIdentifier return 0, which gives type 1.
        int imageReference = context.getResources().getIdentifier(items.get(position).getImage(), "drawable", "com.cylerio.updates");

        if (imageReference != 0) {
            return 2;
        }

        return 1;
    }
}
