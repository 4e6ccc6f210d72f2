/*
 * RecyclerView adapter that shows one tile per WeaInnerItemEntity, each one fifth of the screen
 * wide. The mode field decides whether tiles show data or are blanked. The position field picks
 * the one tile drawn with the selected background. setWeathers, setMode and setPosition only store
 * values, so the caller must notify the adapter to rebind.
 */
package com.cyroto.shiqi.weather;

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

    /**
     * Held by reference and read directly by getItemCount and binding, so it must not be null.
     */
    private List<WeaInnerItemEntity> weathers;

    //选中
    private int position;

    //模式: 0 显示天气数据, 其他清空显示
    private int mode = -1;

    //图标相应索引
    private HashMap<String, Integer> innerIconMap;

    //屏幕宽度，板块宽度动态适配
    private int screenWidth;

    private WeaItemOnclickListener itemOnclickListener;


    public interface WeaItemOnclickListener{
        void onClick(View v, int position);
    }

    public MyWeatherAdapter(Context context, List<WeaInnerItemEntity> weathers, int screenWidth) {
        this.context = context;
        this.weathers = weathers;
        this.screenWidth = screenWidth;
        // The icon map is fetched once here and used for every bind.
        innerIconMap = DataManager.getWeaInnerMap();
    }

    public void setItemOnclickListener(WeaItemOnclickListener itemOnclickListener) {
        this.itemOnclickListener = itemOnclickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(context).inflate(R.layout.weather_inner_wea_item, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    public void setWeathers(List<WeaInnerItemEntity> weathers) {
        this.weathers = weathers;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        ViewGroup.LayoutParams lp = viewHolder.itemLay.getLayoutParams();
        // Integer division: 1080 px gives 216 per tile, and 1082 also gives 216, leaving 2 px
        // unused.
        lp.width = screenWidth / 5;
        viewHolder.itemLay.setLayoutParams(lp);

        // Example: "3月15日" becomes "3/15". replace changes every occurrence, and a null date
        // throws.
        String date = weathers.get(position).getDate();
        if (date.contains("月")){
            date = date.replace("月","/");
        }
        if (date.contains("日")){
            date = date.replace("日","");
        }

        if (mode == 0) {
            //加载数据
            viewHolder.week.setText(weathers.get(position).getWeek());
            viewHolder.date.setText(date);
            viewHolder.weaIcon.setVisibility(View.VISIBLE);
            viewHolder.connect.setVisibility(View.VISIBLE);
            viewHolder.weather.setText(weathers.get(position).getWeather());
            viewHolder.highTemp.setText(String.valueOf(weathers.get(position).getHighTemp()));
            viewHolder.lowTemp.setText(String.valueOf(weathers.get(position).getLowTemp()));
            viewHolder.windD.setText(weathers.get(position).getWindD());
            viewHolder.windP.setText(weathers.get(position).getWindP());
            // An icon key missing from the map leaves whatever image the recycled holder showed
            // before.
            if (innerIconMap.get(weathers.get(position).getIcon()) != null){
                viewHolder.weaIcon.setImageResource(innerIconMap.get(weathers.get(position).getIcon()));
            }
            viewHolder.connect.setImageResource(R.drawable.connect);

        } else {
            viewHolder.week.setText("");
            viewHolder.date.setText("");
            viewHolder.weather.setText("");
            viewHolder.highTemp.setText("");
            viewHolder.lowTemp.setText("");
            viewHolder.windD.setText("");
            viewHolder.windP.setText("");

            // INVISIBLE keeps the icons' space, so blank tiles keep their size.
            viewHolder.weaIcon.setVisibility(View.INVISIBLE);
            viewHolder.connect.setVisibility(View.INVISIBLE);
        }

        if (position == this.position){
            //被选中，改变背景颜色；
            viewHolder.itemLay.setBackgroundResource(R.drawable.wall_toolbar_zhe);
        }else {
            viewHolder.itemLay.setBackgroundColor(context.getResources().getColor(R.color.NULL));
        }

        // The listener gets the position captured at bind time. With no listener set, a recycled
        // view keeps any click listener it already had.
        if (itemOnclickListener != null){
            viewHolder.itemLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemOnclickListener.onClick(v,position);
                }
            });
        }
    }

    /**
     * 模式设定
     * @param mode
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getItemCount() {
        return weathers.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView week,date,weather,highTemp,lowTemp,windD,windP;

        ImageView weaIcon;

        LinearLayout itemLay;

        ImageView connect;

        ImageView ariIcon;

        /**
         * All child views are looked up once per holder, not on each bind.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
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
        }
    }
}
