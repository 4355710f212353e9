/*
 * Binds search results, held as plain objects, to list cells. Each cell is inflated from the
 * collection item layout and shows a Collection's name, with its thumb fetched by Picasso from the
 * thumb URL.
 */
package com.pritavan.superheroeswallpapers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritavan.superheroeswallpapers.R;
import com.pritavan.superheroeswallpapers.models.Collection;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows each Collection of the search results: its name, and its thumb loaded from its URL.
 */
public class CollectionsAdapterSearch extends RecyclerView.Adapter<CollectionsAdapterSearch.ViewHolder> {

    private Context context;
    /**
     * The caller's list itself is kept, not copied, so getItemCount and binding always read its
     * current contents.
     */
    private List<Object> collectionsList;

    public CollectionsAdapterSearch(Context context, List<Object> collectionsList) {
        this.context = context;
        this.collectionsList = collectionsList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent but false for attach gives the cell layout params from the
        // RecyclerView and leaves attaching to it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_collection, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The list is typed Object, so every element must be a Collection; any other type throws
        // ClassCastException here.
        Collection collection = (Collection) collectionsList.get(position);
        holder.name.setText(collection.name);
        // Picasso loads off the main thread, and a new request into a recycled holder's ImageView
        // replaces its earlier one.
        Picasso.with(context).load(collection.thumb).into(holder.thumb);
    }

    @Override
    public int getItemCount() {
        return collectionsList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView thumb;

        /**
         * The two views are looked up once per holder, so binding never searches the view tree
         * again.
         */
        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            thumb = itemView.findViewById(R.id.thumb);
        }
    }
}
