/*
 * Shows the city name passed in the fragment arguments and opens CityManagerActivity when it is
 * tapped. What the tap does depends on the host activity. Under MainActivity, the "city" extra of
 * the result goes to the parent WeatherFragment's handlerCMBack. onResume shows the location icon
 * only when the saved location succeeded and equals the shown name.
 */
package com.cyroto.shiqi.weather.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroto.shiqi.MainActivity;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.citymanager.CityManagerActivity;
import com.cyroto.shiqi.weather.WeatherInnerActivity;

public class CityFragment extends FatherFragment {
    private TextView city;
    private String cityName;
    private View mView;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private ImageView locIcon;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            cityName = bundle.getString("cityName");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not applied.
        mView = inflater.inflate(R.layout.location_fragment, null);
        initView(mView);
        return mView;
    }

    private void initView(View view) {
        city = (TextView) view.findViewById(R.id.city_name);
        city.setText(cityName);
        locIcon = (ImageView) view.findViewById(R.id.loc_icon);
        sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Under WeatherInnerActivity it calls the host's two setters before starting the
                // manager, and no result comes back.
                if (getActivity() instanceof WeatherInnerActivity) {
                    WeatherInnerActivity activity = (WeatherInnerActivity) getActivity();
                    activity.setShouldeRequest();
                    activity.setToCityActivity();
                    Intent intent = new Intent(getActivity(), CityManagerActivity.class);
                    startActivity(intent);
                }

                // Under MainActivity it starts for a result with request code 0, handled in
                // onActivityResult.
                if (getActivity() instanceof MainActivity) {
                    Intent intent = new Intent(getActivity(), CityManagerActivity.class);
                    startActivityForResult(intent, 0);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 equals Activity.RESULT_CANCELED; the request code is not checked, and a
        // missing intent is ignored.
        if (data != null && resultCode == 0 && getActivity() instanceof MainActivity) {
            WeatherFragment weatherFragment = (WeatherFragment) getParentFragment();
            weatherFragment.handlerCMBack(data.getStringExtra("city"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // "北京" is used when no location city has been saved.
        String locCity = sharedPreferences.getString("locationCity", "北京");
        boolean isSucceedLoc = sharedPreferences.getBoolean("isLocation", false);
        // Icon visible only when location succeeded and the shown name equals the located city.
        if (isSucceedLoc) {
            if (!city.getText().toString().equals(locCity)) {
                locIcon.setVisibility(View.GONE);
            } else {
                locIcon.setVisibility(View.VISIBLE);
            }
        } else {
            locIcon.setVisibility(View.GONE);
        }
    }

    public String getCityName() {
        return cityName;
    }

    @Override
    public void onDestroyView() {
        // Drops the view reference so the fragment does not keep the destroyed view.
        mView = null;
        super.onDestroyView();
    }
}
