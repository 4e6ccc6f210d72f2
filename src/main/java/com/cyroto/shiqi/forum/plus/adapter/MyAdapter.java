/*
 * Adapts the caller's list of categories to a spinner, showing each name and exposing each
 * category's id as the item id.
 */
package com.cyroto.shiqi.forum.plus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyroto.shiqi.forum.plus.entity.BlessingCategories;

import java.util.List;

/** The publish screen's category spinner: one row a category, showing its name. */
public class MyAdapter extends BaseAdapter {
    private final Context context;
    private final List<BlessingCategories> categories;

    public MyAdapter(Context context, List<BlessingCategories> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the server category id, so the spinner's selected item id can be used as
        // the category directly.
        return categories.get(position).getBlessingCategoryId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The system dropdown-item layout has a TextView as its root, which makes the cast hold;
        // BaseAdapter also uses getView for the dropdown rows.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false));
        view.setText(categories.get(position).getName());
        return view;
    }
}
