package com.appyet.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The list adapters bind no row clicks, so the screen that shows a list adds them here: every row
 * view attached to the RecyclerView reports its adapter position to the listener when tapped.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static void addTo(final RecyclerView recyclerView, final OnItemClickListener listener) {
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = recyclerView.getChildAdapterPosition(v);
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position);
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });
    }
}
