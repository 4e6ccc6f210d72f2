/*
 * Feeds a list of answer categories to a spinner, one text row per entry; the list is held by
 * reference, so entries added to it show after notifyDataSetChanged.
 */
package com.cyroto.shiqi.forum.answer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyroto.shiqi.forum.answer.entity.AnswerCategories;

import java.util.List;

/**
 * The category spinner of the ask and edit screens: one row per answer category, showing its name.
 */
public class MyAnswerAdapter extends BaseAdapter {
    private Context context;
    private List<AnswerCategories> answerCategoriesList;

    public MyAnswerAdapter(Context context, List<AnswerCategories> answerCategoriesList) {
        this.context = context;
        this.answerCategoriesList = answerCategoriesList;
    }

    @Override
    public int getCount() {
        return answerCategoriesList.size();
    }

    @Override
    public Object getItem(int position) {
        return answerCategoriesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // BaseAdapter's default getDropDownView calls getView, so this platform row serves
            // both the closed spinner and its dropdown; the row's root is a TextView, which the
            // cast below relies on.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        ((TextView) convertView).setText(answerCategoriesList.get(position).getName());
        return convertView;
    }
}
