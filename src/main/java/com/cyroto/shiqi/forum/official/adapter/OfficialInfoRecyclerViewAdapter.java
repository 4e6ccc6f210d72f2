/*
 * Adapter for a RecyclerView whose first row is a header and whose other rows each stand for one
 * JiaChiEntity. getItemViewType picks the row type from the position, and onCreateViewHolder
 * inflates the header or content layout to match. getItemCount adds one row for the header.
 */
package com.cyroto.shiqi.forum.official.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.forum.entity.JiaChiEntity;

import java.util.List;

public class OfficialInfoRecyclerViewAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private List<JiaChiEntity> jiaChiEntities;
    private static final int ITEM_TYPE_HEADER = 0;
    private static final int ITEM_TYPE_CONTENT = 1;

    public OfficialInfoRecyclerViewAdapter(Context context, List<JiaChiEntity> jiaChiEntities) {
        this.context = context;
        this.jiaChiEntities = jiaChiEntities;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        int type = ITEM_TYPE_CONTENT;
        // Only position 0 is the header; every other position is content.
        if (position == 0) {
            type = ITEM_TYPE_HEADER;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == ITEM_TYPE_HEADER) {
            return new ViewHoldHeader(inflater.inflate(R.layout.official_info_header_layout, parent, false));
        }
        return new ViewHoldContent(inflater.inflate(R.layout.official_info_content_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHoldHeader) {

        } else if (holder instanceof ViewHoldContent) {

        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header: with 3 entities there are 4 rows, and entity i sits at
        // position i + 1.
        return jiaChiEntities.size() + 1;
    }

    class ViewHoldHeader extends RecyclerView.ViewHolder {
        public ViewHoldHeader(View itemView) {
            super(itemView);

        }
    }

    class ViewHoldContent extends RecyclerView.ViewHolder {
        public ViewHoldContent(View itemView) {
            super(itemView);
        }
    }
}
