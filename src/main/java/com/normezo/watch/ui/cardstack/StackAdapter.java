/*
 * Base adapter for CardStackView that holds items in its own list and passes each bind to bindView
 * with the item at that position.
 */
package com.normezo.watch.ui.cardstack;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

public abstract class StackAdapter<T> extends CardStackView.Adapter<CardStackView.ViewHolder> {
    public final Context context;

    public final LayoutInflater layoutInflater;

    public List<T> data;

    public StackAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.data = new ArrayList<>();
    }

    public abstract void bindView(T data, final int position, CardStackView.ViewHolder holder);

    public Context getContext() {
        return context;
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    @Override
    public void onBindViewHolder(CardStackView.ViewHolder holder, final int position) {
        final T item = getItem(position);
        bindView(item, position, holder);
    }

    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Copies into the adapter's own list, so later changes to the passed list do not reach the
     * adapter; null empties it. It does not notify; updateData also refreshes the view.
     */
    public void setData(List<T> data) {
        this.data.clear();
        if (null != data) {
            this.data.addAll(data);
        }
    }

    public void updateData(List<T> tData) {
        setData(tData);
        notifyDataSetChanged();
    }
}
