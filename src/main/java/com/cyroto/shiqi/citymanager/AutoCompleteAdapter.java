/*
 * List adapter for city search results, where each row shows a city string and an add button. On
 * each bind it reads the activity's current city list to label the button, and it hides the button
 * for the no-match entry. A click parses the row string by type and by the separators it contains,
 * then hands the extracted name to the ItemOnclick set through setItemOnclick.
 */
package com.cyroto.shiqi.citymanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cyroto.shiqi.R;

import java.util.List;

public class AutoCompleteAdapter extends BaseAdapter {
	private List<String> cityList;
	private Context context;
	private List<String> userCities;// 已经添加的城市
	private int type;// 不同的类型决定如何解析城市字符串
	private boolean witchLanguage;// 根据当前语言判断城市名的分隔方式
	private CityManagerActivity activity;

	/**
	 * Must be set before any add button is clicked, because click() is called on it directly.
	 */
	private ItemOnclick itemOnclick;

	public void setItemOnclick(ItemOnclick itemOnclick) {
		this.itemOnclick = itemOnclick;
	}

	public AutoCompleteAdapter(Context context, List<String> cityList,
			CityManagerActivity activity, int type, boolean witchLanguage) {
		this.cityList = cityList;
		this.context = context;
		this.type = type;
		this.witchLanguage = witchLanguage;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return cityList.size();
	}

	@Override
	public Object getItem(int position) {
		return cityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater iFlater = LayoutInflater.from(context);
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = iFlater.inflate(R.layout.city_manager_item, null);
			viewHolder.addBtn = (Button) view.findViewById(R.id.add);
			viewHolder.city = (TextView) view.findViewById(R.id.city);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// A new listener is attached on every bind, so it reads the position of the row now shown
		// rather than one a recycled view held before.
		viewHolder.addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {

				String currentCity = cityList.get(position);
				// For type 0, a comma after a parenthesis passes the whole string. Otherwise the
				// part after the first comma is sent with its parentheses stripped, so "a,(b)"
				// gives "b". Failing that, the part before the first dot is sent. A string with
				// none of these separators sends nothing.
				if (type == 0) {
					if (currentCity.contains("(") && currentCity.contains(",")
							&& currentCity.indexOf(",") > currentCity.indexOf("(")) {
						itemOnclick.click(clickedView, currentCity);
					} else if (currentCity.contains(",")) {
						String city = currentCity.split(",")[1].replace("(", "").replace(")", "");
						itemOnclick.click(clickedView, city);
					} else if (currentCity.contains(".")) {
						itemOnclick.click(clickedView, currentCity.split("\\.")[0]);
					}

				} else {
					// For other types, the first case is the same. Next comes the text before the
					// first comma, and failing that the part after the first dot without
					// parentheses, so "a.(b)" gives "b".
					if (currentCity.contains("(") && currentCity.contains(",")
							&& currentCity.indexOf(",") > currentCity.indexOf("(")) {
						itemOnclick.click(clickedView, currentCity);
					} else if (currentCity.contains(",")) {
						itemOnclick.click(clickedView, currentCity.split(",")[0]);
					} else if (currentCity.contains(".")) {
						String city = currentCity.split("\\.")[1].replace("(", "").replace(")", "");
						itemOnclick.click(clickedView, city);
					}
				}
			}
		});
		viewHolder.city.setText(cityList.get(position));
		// The no-match entry hides the button and adds padding; the else branch restores both
		// because a recycled view may still carry them.
		if (cityList.get(position).equals("无匹配城市")) {
			viewHolder.addBtn.setVisibility(View.GONE);
			viewHolder.city.setPadding(0, 20, 0, 20);
		} else {
			viewHolder.addBtn.setVisibility(View.VISIBLE);
			userCities = activity.getList();
			String city;
			// The key compared with the user's cities is the text before the first dot or comma;
			// without that separator the whole string is used.
			if (witchLanguage) {
				city = cityList.get(position).split("\\.")[0];
			} else {
				city = cityList.get(position).split(",")[0];
			}
			if (userCities.contains(city)) {
				viewHolder.addBtn.setText("已添加");
			} else {
				viewHolder.addBtn.setText("添加");
			}
			viewHolder.city.setPadding(0, 0, 0, 0);
		}

		return view;
	}

	class ViewHolder {
		private TextView city;
		private Button addBtn;
	}

	public interface ItemOnclick {
		void click(View view, String city);
	}

}
