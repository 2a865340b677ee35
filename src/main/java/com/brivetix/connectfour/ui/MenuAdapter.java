/*
 * Shows a list of menu titles in a RecyclerView, one inflated menu_item row per title, and reports
 * taps to a single listener by row index.
 */
package com.brivetix.connectfour.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivetix.connectfour.R;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {
    private String[] titles;
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Holds the row's root view so binding can find the text and attach the click handler.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private View menuItem;

        ViewHolder(View menuItem) {
            super(menuItem);
            this.menuItem = menuItem;
        }
    }

    public MenuAdapter(String[] titles) {
        this.titles = titles;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        View menuItem = viewHolder.menuItem;
        // The index is captured when the row is bound, so a tap reports that index until the row
        // is bound again.
        final int adapterPosition = viewHolder.getAdapterPosition();

        TextView text = menuItem.findViewById(R.id.menu_item_text);
        text.setText(titles[adapterPosition]);

        // Each bind replaces the row's previous click listener, so a recycled row reports its new
        // index.
        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before setListener is called are ignored.
                if (listener != null) {
                    listener.onClick(adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    public interface Listener {
        void onClick(int position);
    }
}
