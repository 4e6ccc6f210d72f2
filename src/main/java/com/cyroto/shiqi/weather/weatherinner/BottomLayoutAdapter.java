/*
 * Binds date strings into RecyclerView cells inflated from index_bottom_layout_item and tracks a
 * single selected indicator across cells through the shownIndicator field. The adapter keeps the
 * caller's list reference, so later changes to that list show once the adapter is notified. The
 * click listener must be set before cells are bound, because onBindViewHolder attaches click
 * handlers only when one is present, and cells bound earlier stay unclickable until they are
 * rebound.
 */
package com.cyroto.shiqi.weather.weatherinner;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroto.shiqi.R;

import java.util.List;

/**
 * One cell per calList entry. Positions 0 to 2 get the labels today, tomorrow and the day after,
 * and later cells hide the label. A click shows the cell's indicator in place of the last one
 * and reports its text and position.
 */
public class BottomLayoutAdapter extends RecyclerView.Adapter {
    private List<String> calList;
    private Context context;
    private ItemOnclickListener itemOnclickListener;
    private ImageView shownIndicator;

    public BottomLayoutAdapter(Context context, List<String> cal) {
        this.context = context;
        this.calList = cal;

    }

    public void setItemOnclickListener(ItemOnclickListener itemOnclickListener) {
        this.itemOnclickListener = itemOnclickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.index_bottom_layout_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder viewHolder = (MyViewHolder) holder;
        // Holders are recycled, so the indicator and the day label are reset on every bind;
        // otherwise a reused cell could keep another cell's indicator or hidden label.
        viewHolder.indicator.setVisibility(View.GONE);
        viewHolder.indicator.setTag(position);
        viewHolder.day.setVisibility(View.VISIBLE);
        if (position == 0) {
            viewHolder.day.setText("今天");
        } else if (position == 1) {
            viewHolder.day.setText("明天");
        } else if (position == 2) {
            viewHolder.day.setText("后天");
        } else {
            viewHolder.day.setVisibility(View.GONE);
        }
        viewHolder.cal.setText(calList.get(position));
        if (itemOnclickListener != null) {
            // The handler captures this bind's position and holder but reads the text from calList
            // at click time.
            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = calList.get(position);
                    showIndicator(viewHolder.indicator, position);
                    itemOnclickListener.itemClick(text, position);
                }
            });
        }


    }

    /**
     * Hides the indicator shown by the last click, then shows the given indicator only when pos lies
     * within calList. Otherwise it is left hidden.
     */
    private void showIndicator(ImageView view, int pos) {
        // shownIndicator is replaced before the range check, so the next click hides this view
        // even if it was never made visible.
        if (shownIndicator != null) {
            shownIndicator.setVisibility(View.GONE);
        }
        shownIndicator = view;

        // With five entries and pos 2, iterations 0 and 1 set GONE, then iteration 2 sets VISIBLE
        // and stops; with an empty list the loop never runs and the view keeps its current
        // visibility.
        for (int i = 0; i < calList.size(); i++) {
            if (i == pos) {
                view.setVisibility(View.VISIBLE);
                break;
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count is read from the list on each call, so bound positions index calList as long
        // as the list is not changed without notifying the adapter.
        return calList.size();
    }

    /**
     * Looks up the cell's views once per holder, so binding only sets their content; layout is the
     * view that takes clicks.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView day;
        private TextView cal;
        private ImageView indicator;
        private RelativeLayout layout;

        public MyViewHolder(View itemView) {
            super(itemView);

            day = (TextView) itemView.findViewById(R.id.top_text_one);
            cal = (TextView) itemView.findViewById(R.id.bottom_text_one);
            indicator = (ImageView) itemView.findViewById(R.id.img_one);
            layout = (RelativeLayout) itemView.findViewById(R.id.day);
        }
    }

    /**
     * Receives the clicked cell's text from calList and its adapter position.
     */
    public interface ItemOnclickListener {
        void itemClick(String cal, int position);
    }
}
