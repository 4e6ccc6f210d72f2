/*
 * Binds a list of WeaInnerItemEntity records into RecyclerView cells, one per record, each a fifth
 * of the given screen width. Display state lives in fields set from outside. mode decides whether
 * cells show data, and only 0 does; otherwise they blank themselves. position picks the
 * highlighted cell, and setAqi attaches an air-quality image to the one cell whose reformatted
 * date matches. setWeathers, setMode and setPosition only store values, so a rebind such as
 * notifyDataSetChanged must follow for them to show; setAqi triggers the rebind itself.
 */
package com.cyroto.shiqi.weather.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.util.DataManager;
import com.cyroto.shiqi.weather.entity.WeaInnerItemEntity;

import java.util.HashMap;
import java.util.List;

public class MyWeatherAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<WeaInnerItemEntity> weathers;
    private int screenWidth;
    /**
     * Index of the highlighted cell; it starts at 0, so the first cell is highlighted until
     * setPosition is called.
     */
    private int position;
    private HashMap<String, Integer> innerIconMap;
    /**
     * Only 0 makes onBindViewHolder fill in data; the starting -1 and every other value bind blank
     * cells.
     */
    private int mode = -1;
    /**
     * Air-quality value handed to DataManager.getAqi for the cell whose date equals date; it stays
     * -1 until setAqi runs.
     */
    private int aqi = -1;
    private String date;

    public MyWeatherAdapter(Context context, List<WeaInnerItemEntity> weathers, int screenWidth) {
        this.context = context;
        this.weathers = weathers;
        this.screenWidth = screenWidth;
        innerIconMap = DataManager.getWeaInnerMap();
    }

    public void setItemOnclickListener(WeaItemOnclickListener itemOnclickListener) {
        this.itemOnclickListener = itemOnclickListener;
    }

    private WeaItemOnclickListener itemOnclickListener;

    /**
     * Stores both values and rebinds every cell. date must be in the form built in
     * onBindViewHolder, e.g. "3/5" for an entry dated "3月5日", or no cell will match.
     */
    public void setAqi(String date, int aqi) {
        this.aqi = aqi;
        this.date = date;
        notifyDataSetChanged();
    }

    public interface WeaItemOnclickListener {
        void onClick(View view, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.weather_inner_wea_item, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    /**
     * Swaps only the list reference, with no notification; getItemCount reads this list directly,
     * so the caller must trigger a rebind afterwards.
     */
    public void setWeathers(List<WeaInnerItemEntity> weathers) {
        this.weathers = weathers;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;

        ViewGroup.LayoutParams lp = viewHolder.itemLay.getLayoutParams();
        // E.g. a screenWidth of 1080 gives cells 216 wide, five across; integer division drops any
        // remainder.
        lp.width = screenWidth / 5;
        viewHolder.itemLay.setLayoutParams(lp);

        String date = weathers.get(position).getDate();

        // Turns "3月5日" into "3/5"; the result is both shown and compared with the date given to
        // setAqi.
        if (date.contains("月")) {
            date = date.replace("月", "/");
        }
        if (date.contains("日")) {
            date = date.replace("日", "");
        }

        if (mode == 0) {
            viewHolder.week.setText(weathers.get(position).getWeek());
            viewHolder.date.setText(date);



            viewHolder.weaIcon.setVisibility(View.VISIBLE);
            viewHolder.connect.setVisibility(View.VISIBLE);

            viewHolder.weather.setText(weathers.get(position).getWeather());//天气

            viewHolder.highTemp.setText(String.valueOf(weathers.get(position).getHighTemp())); //高温

            viewHolder.lowTemp.setText(String.valueOf(weathers.get(position).getLowTemp())); //低温

            viewHolder.windD.setText(weathers.get(position).getWindD());
            viewHolder.windP.setText(weathers.get(position).getWindP());

            // If the icon key is not in the map, the image is cleared so a recycled holder does
            // not keep its previous image.
            if (innerIconMap.get(weathers.get(position).getIcon()) != null) {
                viewHolder.weaIcon.setImageResource(innerIconMap.get(weathers.get(position).getIcon()));
            } else {
                viewHolder.weaIcon.setImageDrawable(null);
            }


            viewHolder.connect.setImageResource(R.drawable.connect);


            // Only the matching cell can show the air-quality image; a -1 id from
            // DataManager.getAqi hides it there too.
            if (date.equals(this.date)) {
                int id = DataManager.getAqi(aqi);
                if (id != -1) {
                    viewHolder.aqiImage.setVisibility(View.VISIBLE);
                    viewHolder.aqiImage.setImageResource(id);
                } else {
                    viewHolder.aqiImage.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.aqiImage.setVisibility(View.INVISIBLE);
            }

        } else {
            // Clears every text and hides the weather, connector and air-quality icons so a
            // recycled holder shows nothing.
            viewHolder.week.setText("");
            viewHolder.date.setText("");
            viewHolder.weather.setText("");
            viewHolder.highTemp.setText("");
            viewHolder.lowTemp.setText("");
            viewHolder.windD.setText("");
            viewHolder.windP.setText("");
            viewHolder.weaIcon.setVisibility(View.INVISIBLE);
            viewHolder.connect.setVisibility(View.INVISIBLE);
            viewHolder.aqiImage.setVisibility(View.INVISIBLE);
        }

        // The background is set in both branches on every bind, so a recycled holder never keeps
        // another position's highlight.
        if (position == this.position) {
            viewHolder.itemLay.setBackgroundResource(R.drawable.wall_toolbar_zhe);
        } else {
            viewHolder.itemLay.setBackgroundColor(context.getResources().getColor(R.color.NULL));
        }

        // The listener is read at bind time, so one set later reaches only cells bound afterwards;
        // the position passed on click is the one captured at that bind.
        if (itemOnclickListener != null) {
            viewHolder.itemLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemOnclickListener.onClick(view, position);
                }
            });
        }


    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPosition(int pos) {
        this.position = pos;
    }

    @Override
    public int getItemCount() {
        return weathers.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView week, date, weather, highTemp, lowTemp, windD, windP;
        private ImageView ariIcon, weaIcon, aqiImage;
        private LinearLayout itemLay;
        private ImageView connect;

        public MyViewHolder(View itemView) {
            super(itemView);

            // Each view is looked up once per holder and reused on every later bind of it.
            week = (TextView) itemView.findViewById(R.id.week);
            date = (TextView) itemView.findViewById(R.id.calendar);
            weather = (TextView) itemView.findViewById(R.id.wea_desc);
            highTemp = (TextView) itemView.findViewById(R.id.high_temp);
            lowTemp = (TextView) itemView.findViewById(R.id.low_temp);
            windD = (TextView) itemView.findViewById(R.id.wind);
            windP = (TextView) itemView.findViewById(R.id.wind_lev);
            weaIcon = (ImageView) itemView.findViewById(R.id.wea_icon);
            itemLay = (LinearLayout) itemView.findViewById(R.id.item_lay);
            connect = (ImageView) itemView.findViewById(R.id.connect);
            aqiImage = (ImageView) itemView.findViewById(R.id.index);

        }
    }
}
