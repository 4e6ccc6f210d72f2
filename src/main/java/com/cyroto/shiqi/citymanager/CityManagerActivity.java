/*
 * Manages the user's ordered list of saved cities and its search box. The list is stored in shared
 * preferences as one "@"-joined string under "cities" and mirrored into the application object.
 * Rows can be dragged to reorder, deleted, or added from autocomplete suggestions. Suggestions
 * come first from city names cached from the cityList table; when nothing local matches, an online
 * lookup appends parsed results to the same list. On leaving through the toolbar or the back key,
 * the first saved city goes back to the caller under "city" with result code 0. onCreate must
 * build the suggestion data and its adapter before the views, because the search view is handed
 * that adapter.
 */
package com.cyroto.shiqi.citymanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.citymanager.entity.CityEntity;
import com.cyroto.shiqi.databases.DBManager;
import com.cyroto.shiqi.util.ToastUtil;
import com.cyroto.shiqi.util.VolleyErrorHelper;
import com.cyroto.shiqi.util.request.XMLRequest;
import com.cyroto.shiqi.weight.SearchView;
import com.mobeta.android.dslv.DragSortListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CityManagerActivity extends AppCompatActivity implements SearchView.SearchViewListener, View.OnClickListener ,SearchView.PutCityClick{


    /**
     * Default maximum number of local suggestions per query. It also serves as the initial
     * capacity of the suggestion list.
     */
    private static int DEFAULT_HINT_SIZE = 100;

    /**
     * Static, so a value set through setHintSize applies to every instance of this screen,
     * including one already showing.
     */
    private static int hintSize = DEFAULT_HINT_SIZE;
    private Button addBtn;

    /**
     * Ordered saved cities. Index 0 is the city returned to the caller, and the order here is
     * exactly what getCityJson persists.
     */
    private List<String> list;
    private BaseAdapter adapter;

    private ImageView switchBtn;

    private SearchView searchView;

    //选項配置器
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * Mirrors the "switchStatus" preference, which defaults to true. It is flipped and saved on
     * each tap of switchBtn.
     */
    private boolean switchStatus;

    private RelativeLayout currentCityLay;
    private TextView cityNameLay;
    /**
     * City shown in the current-location bar and appended by the add button. It is replaced with
     * 北京 in initViews when there is no usable located city.
     */
    private String cityName;


    /**
     * Stays null until the first getAutoCompleteData call creates it. It is then handed to the
     * adapter, and every later update clears and refills this same instance before notifying the
     * adapter.
     */
    private  List<String> autoCompleteData;

    //适配器
    private AutoCompleteAdapter autoCompleteAdapter;

    //数据库管理
    private DBManager dbManager;

    /**
     * Entities parsed by the latest online lookup. They are cleared when a new lookup starts and
     * written to the database by putData.
     */
    private List<CityEntity> cityEntities;

    /**
     * Changes the suggestion cap for all instances. It does not resize a suggestion list that
     * already exists.
     */
    public static void setHintSize(int hintSize) {
        CityManagerActivity.hintSize = hintSize;
    }

    private RequestQueue requestQueue;
    // the online search in flight: a newer query cancels it, so only its answer fills the rows
    private XMLRequest cityRequest;

    /**
     * English entries look like "Beijing,(北京)" and Chinese ones like "北京.(Beijing)". Either is
     * just the bare name when the other name is empty. Mode 0 searches the English list and mode 1
     * the Chinese one.
     */
    private List<String> dbDataE;
    private List<String> dbDataC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_manager);

        dbManager = MyApplication.getMyApplication().getDbManager();
        cityEntities = new ArrayList<>();
        cityName = MyApplication.getMyApplication().getCurrentCity();

        requestQueue = MyApplication.getMyApplication().getRequestQueue();

        sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
        editor = MyApplication.getMyApplication().getEditor();
        // A null value means no cities were ever saved, or the last save stored a null string
        // after the list emptied.
        String cities = sharedPreferences.getString("cities", null);

        list = new ArrayList<String>();

        if (cities!=null){
            // "北京@上海" splits into ["北京","上海"]. Arrays.asList gives a fixed-size view, so it is
            // copied into the ArrayList that drag and delete later modify.
            List<String> cityList = Arrays.asList(cities.split("@"));
            list.addAll(cityList);
            MyApplication.getMyApplication().setCityManList(cityList);
        }

        // initData must run first. It creates autoCompleteAdapter, which initViews passes to the
        // search view. While it runs, currentCityLay is still null, which is why
        // getAutoCompleteData checks for null.
        initData();
        initViews();
    }

    public List<String> getList() {
        return list;
    }

    /**
     * 拖动监听
     */
    private DragSortListView.DropListener onDrop =new DragSortListView.DropListener(){
        // The item is read by position but removed by value, which drops its first equal entry,
        // and is then reinserted at the target. Dragging from 2 to 0 on [A,B,C] gives [C,A,B]. The
        // new order is saved immediately.
        @Override
        public void drop(int from, int to) {
            String item = list.get(from);
            adapter.notifyDataSetChanged();
            list.remove(item);
            list.add(to,item);
            editor.putString("cities", getCityJson());
            editor.commit();
            // getCityJson returns null for an empty list, so the application list is only
            // refreshed when at least one city remains.
            if (getCityJson()!=null){
                List<String> cityList = Arrays.asList(getCityJson().split("@"));
                MyApplication.getMyApplication().setCityManList(cityList);
            }
        }
    };

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        // Saves the list only when it is non-empty. The returned city falls back from the first
        // saved city to the current city, then to 北京.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mainCity;
                //先检查列表中是否有城市
                if (list.size()>0){
                    //如果有城市
                    mainCity = list.get(0);
                    editor.putString("cities", getCityJson());
                    editor.commit();
                    if (getCityJson() != null) {
                        List<String> cityList = Arrays.asList(getCityJson().split("@"));
                        MyApplication.getMyApplication().setCityManList(cityList);
                    }
                }else {
                    //如果没有城市
                    if (MyApplication.getMyApplication().getCurrentCity()!=null){
                        mainCity = MyApplication.getMyApplication().getCurrentCity();
                    }else {
                        mainCity = "北京";
                    }

                }

                Intent intent = new Intent();
                intent.putExtra("city", mainCity);
                // The caller reads the chosen city from the "city" extra. The result code is
                // always 0.
                setResult(0, intent);
                finish();
            }
        });

        DragSortListView lv = (DragSortListView) findViewById(R.id.dslv);
        lv.setDropListener(onDrop);


        searchView = (SearchView) findViewById(R.id.main_search_layout);

        switchBtn = (ImageView) findViewById(R.id.switch_btn);
        switchBtn.setOnClickListener(this);
        // The icon reflects the stored switch state, which is true when the preference has never
        // been written.
        switchStatus = sharedPreferences.getBoolean("switchStatus", true);
        if (switchStatus) {
            switchBtn.setImageResource(R.drawable.on);
        } else {
            switchBtn.setImageResource(R.drawable.off);
        }

        currentCityLay = (RelativeLayout) findViewById(R.id.current_city_lay);
        cityNameLay = (TextView) findViewById(R.id.current_city);

        addBtn = (Button) findViewById(R.id.add);

        // "正在定位" is treated like a missing location. Both cases fall through to the default-city
        // branch below.
        if (cityName != null && !cityName.equals("正在定位")) {
            boolean isSuccessLoc = sharedPreferences.getBoolean("isLocation",true);
            if (isSuccessLoc){
                cityNameLay.setText("当前位置是" + cityName);
            }else {
                cityNameLay.setText("当前位置:定位失败");
            }

            // The bar offering to add the current city is shown only when that city is not already
            // saved.
            if (list.contains(cityName)) {
                currentCityLay.setVisibility(View.GONE);
            } else {
                currentCityLay.setVisibility(View.VISIBLE);
            }
        } else {
            cityNameLay.setText("当前默认位置是北京");
            // Setting the field to 北京 makes the add button append the default city rather than
            // null.
            cityName = "北京";
            if (list.contains(cityName)){
                currentCityLay.setVisibility(View.GONE);
            }else {
                currentCityLay.setVisibility(View.VISIBLE);
            }
        }

        addBtn.setOnClickListener(this);

        searchView.setSearchViewListener(this);
        searchView.setPutCityClick(this);
        searchView.setAutoCompleteAdapter(autoCompleteAdapter);

        // Row views are recycled through a ViewHolder. Every row re-evaluates which position holds
        // the current city on each bind, because reordering moves it.
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = LayoutInflater.from(CityManagerActivity.this);
                ViewHolder viewHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_handle_right, null);
                    viewHolder = new ViewHolder();
                    viewHolder.city = (TextView) convertView.findViewById(R.id.text);
                    viewHolder.remove = (ImageView) convertView.findViewById(R.id.v);
                    viewHolder.moveV = (ImageView) convertView.findViewById(R.id.drag_handle);
                    viewHolder.currentCity = (TextView) convertView.findViewById(R.id.current_city);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // Only the row matching the current city gets the label and loses its drag handle.
                // Its label reads 当前城市 when the last location succeeded and 默认城市 otherwise.
                if (list.contains(MyApplication.getMyApplication().getCurrentCity())) {
                    int index = list.indexOf(MyApplication.getMyApplication().getCurrentCity());
                    if (position == index) {
                        //显示
                        viewHolder.currentCity.setVisibility(View.VISIBLE);

                        sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
                        boolean isLocation = sharedPreferences.getBoolean("isLocation", true);
                        if (isLocation) {
                            viewHolder.currentCity.setText("当前城市");
                        } else {
                            viewHolder.currentCity.setText("默认城市");
                        }

                        //隐藏拖动图标
                        viewHolder.moveV.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.currentCity.setVisibility(View.INVISIBLE);

                        viewHolder.moveV.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolder.currentCity.setVisibility(View.INVISIBLE);

                    viewHolder.moveV.setVisibility(View.VISIBLE);
                }



                viewHolder.city.setText(list.get(position));
                // position is captured when the row is bound. The listener is replaced on every
                // bind so it removes the index currently shown.
                viewHolder.remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        list.remove(position);
                        adapter.notifyDataSetChanged();
                        editor.putString("cities", getCityJson());
                        editor.commit();
                        String cityJson = getCityJson();
                        if (cityJson != null) {
                            List<String> cityList = Arrays.asList(cityJson.split("@"));
                            MyApplication.getMyApplication().setCityManList(cityList);
                            autoCompleteAdapter.notifyDataSetChanged();
                        } else {
                            // When the last city is removed, getCityJson gives null, so the stored
                            // key is cleared and the application gets an empty list.
                            MyApplication.getMyApplication().setCityManList(new ArrayList<String>());
                        }
                    }
                });
                return convertView;
            }

            class ViewHolder {
                private ImageView remove;
                private TextView city;
                private ImageView moveV;
                private TextView currentCity;
            }
        };
        lv.setAdapter(adapter);
    }


    private void initData() {
        getDbData();
        getAutoCompleteData(null,-1);
    }

    private void getDbData() {
        dbDataE = MyApplication.getMyApplication().getDbDataE();
        dbDataC = MyApplication.getMyApplication().getDbDateC();

        //缓存为空时从数据库读取城市列表
        if (MyApplication.getMyApplication().getDbDataE().size()==0){
            // The query runs only when the application's cached English list is empty. Later
            // openings reuse the cached lists without touching the database.
            SQLiteDatabase database = dbManager.getDb();
            //查询全部城市的英文名和中文名
            Cursor cursor = database.rawQuery("select city_e,city_c from cityList", null);

            while (cursor.moveToNext()){
                String city_e = cursor.getString(cursor.getColumnIndex("city_e"));
                String city_c = cursor.getString(cursor.getColumnIndex("city_c"));

                // The English entry carries the Chinese name in parentheses after a comma. Rows
                // with an empty Chinese name keep just the English name.
                if (!city_c.equals("")){
                    dbDataE.add(city_e+",("+city_c+")");
                }else {
                    dbDataE.add(city_e);
                }

                // The Chinese entry uses a dot before the parentheses. The dedup step below relies
                // on that dot to tell the two formats apart.
                if (!city_e.equals("")){
                    dbDataC.add(city_c+".("+city_e+")");
                }else {
                    dbDataC.add(city_c);
                }

            }

            cursor.close();
            database.close();


            // Handing the filled lists back to the application lets other openings of this screen
            // skip the query.
            MyApplication.getMyApplication().setDbDataE(dbDataE);
            MyApplication.getMyApplication().setDbDateC(dbDataC);
        }

    }

    /**
     * 返回监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike the toolbar button, the back key always saves, even an empty list, which clears
        // the stored key. It then returns the same fallback city.
        if (keyCode==KeyEvent.KEYCODE_BACK){
            editor.putString("cities", getCityJson());
            editor.commit();
            if (getCityJson()!=null){
                List<String> cityList = Arrays.asList(getCityJson().split("@"));
                MyApplication.getMyApplication().setCityManList(cityList);
            }

            //返回的城市
            String mainCity;
            if (list.size()>0){
                mainCity = list.get(0);
            }else {
                if (MyApplication.getMyApplication().getCurrentCity()!=null){
                    mainCity = MyApplication.getMyApplication().getCurrentCity();
                }else {
                    mainCity = "北京";
                }
            }

            Intent intent = new Intent();
            intent.putExtra("city",mainCity);
            setResult(0, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //自动填充数据
    private void getAutoCompleteData(String content,int mode) {
        // Cancelling the pending online lookup first keeps a late reply from appending stale rows
        // after the list is rebuilt for new input.
        if (cityRequest != null) {
            cityRequest.cancel();
        }
        // Any typing hides the current-location bar. It is null only on the call made from
        // onCreate.
        if (currentCityLay!=null&&currentCityLay.getVisibility() == View.VISIBLE){
            currentCityLay.setVisibility(View.GONE);
        }

        //本地完全匹配
        String cityTemp = null;
        // cityTemp is a second match pattern. For empty, null or non-letter input it becomes the
        // literal text "null", so only the plain content match applies.
        if (content==null){
            content = "";
            cityTemp = "null";
        }

        // A query of "china" in any case is searched as "beijing".
        if (content.toUpperCase().equals("CHINA")||content.equals("china")){
            content = "beijing";
        }

        if (!content.equals("")){
            if(content.substring(0,1).matches("[a-zA-Z]")){
                // Capitalises the first letter so lowercase input still hits capitalised English
                // names: "shang" also matches "Shanghai,(上海)".
                cityTemp = content.replaceFirst(content.substring(0,1),content.substring(0,1).toUpperCase());
            }else {
                cityTemp = "null";
            }
        }

        // On the first call the list is only created, so nothing is matched and no lookup starts.
        // The adapter is then built around the empty list.
        if (autoCompleteData == null) {
            // 初始化autoCompleteData
            autoCompleteData = new ArrayList<>(hintSize);
        } else {
            autoCompleteData.clear();
            // Mode 0 and any unknown mode search English entries with both patterns. Mode 1
            // searches Chinese entries with the plain text only.
            if (mode ==0){
                autoCompleteData.clear();

                int flag = 0;
                // An empty query is contained in every entry, so it returns the first hintSize
                // entries in database order.
                for (int i = 0; i < dbDataE.size() && flag < hintSize; i++) {
                    if (dbDataE.get(i).contains(content.trim())||dbDataE.get(i).contains(cityTemp)) {
                        autoCompleteData.add(dbDataE.get(i));
                        flag++;
                    }
                }
            }else if(mode == 1){
                autoCompleteData.clear();

                int flag = 0;
                for (int i = 0; i < dbDataC.size() && flag < hintSize; i++) {
                    if (dbDataC.get(i).contains(content.trim())) {
                        autoCompleteData.add(dbDataC.get(i));
                        flag++;
                    }
                }
            }else {
                autoCompleteData.clear();

                int flag = 0;
                for (int i = 0; i < dbDataE.size() && flag < hintSize; i++) {
                    if (dbDataE.get(i).contains(content.trim())||dbDataE.get(i).contains(cityTemp)) {
                        autoCompleteData.add(dbDataE.get(i));
                        flag++;
                    }
                }
            }

            //如果有没有获取到数据则
            if (autoCompleteData.size()==0){
                //联网获取数据
                getCityFromNet(content.trim());
            }
        }

        //去重
        ArrayList<String> temList = new ArrayList<>();
        // Dedup compares a key per entry: the part before the first dot for Chinese entries, or
        // the part after the first comma for English ones. "北京.(Beijing)" and "北京.(Peking)" both
        // give "北京", so only the first is kept. The network reply arrives later and is not
        // deduplicated here.
        boolean isHave = false;
        for (int i=0;i<autoCompleteData.size();i++){
            String data = autoCompleteData.get(i);

            if (data.contains(".")){
                data = data.split("\\.")[0];
            }else if (data.contains(",")){
                data = data.split(",")[1];
            }

            for (int j=0;j<temList.size();j++){
                String newData = temList.get(j);

                if (newData.contains(".")){
                    newData = newData.split("\\.")[0];
                }else if (newData.contains(",")){
                    newData = newData.split(",")[1];
                }


                if (newData.equals(data)){
                    isHave = true;
                    break;
                }else {
                    isHave = false;
                }
            }

            if (!isHave){
                temList.add(autoCompleteData.get(i));
            }
        }

        // The list is replaced in place, so the adapter built around this instance sees the
        // result.
        if (autoCompleteData.size()>0){
            autoCompleteData.clear();
            autoCompleteData.addAll(temList);
        }

        // The adapter mode is 0 when the device language is Chinese and 1 otherwise, and is fixed
        // when the adapter is first created.
        if (autoCompleteAdapter == null) {
            if (isZh()){
                autoCompleteAdapter = new AutoCompleteAdapter(this, autoCompleteData,this,0, isZh());
            }else {
                autoCompleteAdapter = new AutoCompleteAdapter(this, autoCompleteData,this,1, isZh());
            }

        } else {
            autoCompleteAdapter.notifyDataSetChanged();
        }
    }



    //获取城市数据
    private void getCityFromNet(String city) {

        // Entities from the previous lookup are dropped so that putData only ever inserts results
        // of the latest query.
        if (cityEntities.size()>0){
            cityEntities.clear();
        }

        // The text is URL-encoded before being placed into the path part of the proxy URL.
        String cityTemp = Uri.encode(city);

        String token = MyApplication.getMyApplication().getUUID();
        String url = "http://weather-proxy.example/service/sq/weather.asmx/Proxy?token="+token+"&sourceId=1&urlPart=/geolookup/conditions/q/China/"+cityTemp+".json&culture=zh-cn";
        XMLRequest xmlRequest = new XMLRequest(
                url,
                new Response.Listener<XmlPullParser>() {

                    @Override
                    public void onResponse(XmlPullParser response) {

                        try {
                            // Walks the whole XML reply. Every <string> element's text is treated
                            // as a JSON document, and a JSON error only skips that element.
                            int eventType = response.getEventType();
                            while (eventType!=XmlPullParser.END_DOCUMENT){
                                switch (eventType){
                                    case XmlPullParser.START_TAG:
                                        String nodeName = response.getName();
                                        if ("string".equals(nodeName)){
                                            String weaData = response.nextText();
                                            Log.i("bing","weaData = " + weaData);
                                            //将数据转化为对应的类型

                                            try {
                                                JSONObject object = new JSONObject(weaData);

                                                // Each "results" entry becomes one suggestion. The
                                                // "l" field is kept as the row key (qwz), and there
                                                // is no location.
                                                if (object.has("response")) {
                                                    JSONObject jsonObject = object.getJSONObject("response");
                                                    if (jsonObject.has("results")){
                                                        JSONArray jsonArray = jsonObject.getJSONArray("results");
                                                        for(int i=0;i<jsonArray.length();i++){
                                                            CityEntity cityEntity = new CityEntity();
                                                            JSONObject cityJSONObject = jsonArray.getJSONObject(i);
                                                            String city = cityJSONObject.getString("city");
                                                            String state = "";
                                                            if (cityJSONObject.has("state")){
                                                                state = cityJSONObject.getString("state");
                                                            }
                                                            String country = cityJSONObject.getString("country");
                                                            if (country.equals("TW")||country.equals("TaiWan")){
                                                                country = "China";
                                                            }
                                                            // The display form is "city(state,country)". With
                                                            // city "Shanghai", no state and country "CN", this
                                                            // gives "Shanghai(,CN)". Country "TW" or "TaiWan" is
                                                            // shown as "China".
                                                            String data = city + "(" + state + ","+country+ ")";
                                                            String qwz = cityJSONObject.getString("l");

                                                            // Only the first character decides the column. A
                                                            // Latin letter stores the text as the English name
                                                            // and a Chinese character as the Chinese name.
                                                            // Anything else leaves both names unset, so they are
                                                            // saved as empty strings.
                                                            int flag = checkTextLanguage(city);

                                                            if (flag==0){
                                                                cityEntity.setCityEN(data);
                                                            }else if(flag ==1){
                                                                cityEntity.setCityCN(data);
                                                            }

                                                            cityEntity.setLoc("");
                                                            cityEntity.setQwz(qwz);

                                                            cityEntities.add(cityEntity);
                                                            autoCompleteData.add(data);
                                                        }
                                                    }
                                                }

                                                // A single "location" reply is also kept, reading
                                                // country_name instead of country. Its lat and lon
                                                // are joined as "lat,lon" into loc.
                                                if (object.has("location")){
                                                    JSONObject jsonObject = object.getJSONObject("location");
                                                    String city = jsonObject.getString("city");

                                                    String state = "";
                                                    if (jsonObject.has("state")){
                                                        state = jsonObject.getString("state");
                                                    }
                                                    String country = jsonObject.getString("country_name");
                                                    if (country.equals("TW")||country.equals("TaiWan")){
                                                        country = "China";
                                                    }
                                                    String data = city + "(" + state + ","+country+ ")";
                                                    String qwz = jsonObject.getString("l");
                                                    String lat = jsonObject.getString("lat");
                                                    String lon = jsonObject.getString("lon");
                                                    String loc = lat + "," + lon;

                                                    CityEntity cityEntity = new CityEntity();

                                                    int flag = checkTextLanguage(city);

                                                    if (flag==0){
                                                        cityEntity.setCityEN(data);
                                                    }else if(flag ==1){
                                                        cityEntity.setCityCN(data);
                                                    }

                                                    cityEntity.setLoc(loc);
                                                    cityEntity.setQwz(qwz);

                                                    cityEntities.add(cityEntity);
                                                    autoCompleteData.add(data);
                                                }



                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        break;
                                    case XmlPullParser.END_TAG:
                                        break;
                                    default:
                                        break;
                                }
                                eventType = response.next();
                            }

                            // A placeholder row tells the user nothing matched. An XML or IO error
                            // skips both this and the notify.
                            if (autoCompleteData.size()==0){
                                autoCompleteData.add("无匹配城市");
                            }

                            autoCompleteAdapter.notifyDataSetChanged();
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            // Network failures only raise a toast. The suggestion list is left as the local search
            // left it.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    ToastUtil.showToast(VolleyErrorHelper.getMessage(volleyError));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        cityRequest = xmlRequest;
        requestQueue.add(xmlRequest);
    }

    /**
     * 判断当前区域是否为中文区
     */
    private boolean isZh() {
        // The locale's language code is checked. "zh" counts as Chinese regardless of region.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh")) {
            return true;
        } else {
            return false;
        }
    }

    //搜索功能的回调----每次输入都会调用此接口，获取补全数据
    @Override
    public void onRefreshAutoComplete(String text,int mode) {
        // Called on each input change. The mode chooses which cached name list is searched.
        getAutoCompleteData(text,mode);
    }

    //搜索接口回调----单击搜索按钮时被调用
    @Override
    public void onSearch(String text) {
        //匹配字符和数字
        Pattern pC = Pattern.compile("[a-zA-Z]*");
        // Each pattern ends in "*", so it also matches an empty string. Blank input therefore
        // takes the English branch.
        Pattern pS = Pattern.compile("[\u4e00-\u9fa5]*");
        Pattern pN = Pattern.compile("[0-9]*");
        Matcher mN = pN.matcher(text.trim());
        Matcher mC = pC.matcher(text.trim());
        Matcher mS = pS.matcher(text.trim());
        //数据库
        if(mC.matches()){
            //输入的是英文
            SQLiteDatabase database = dbManager.getDb();
            // The lookup uses the untrimmed text as an exact match on the English name.
            Cursor cursor = database.query("cityList",new String[]{"city_c"},"city_e=?",new String[]{text},null,null,null);
            while(cursor.moveToNext()){
                String city_c = cursor.getString(cursor.getColumnIndex("city_c"));
            }
            cursor.close();
            database.close();

        }else if(mS.matches()){
            //输入的是中文

        }
    }

    //清楚全部自动填充数据
    @Override
    public void onClean() {
        // Clears the rows without notifying the adapter. The view refreshes on the next notify.
        if (autoCompleteData.size() > 0) {
            autoCompleteData.clear();
        }
    }

    /**
     * 验证文本是属于哪种语言 英文  0
     *                     汉字  1
     *                     其他 -1
     * @param cityName
     * @return
     */
    private int checkTextLanguage(String cityName) {
        // Null returns -1. "Shanghai" gives 0 from "S", "上海" gives 1, and "1st" gives -1.
        int flag = -1;
        String city = null;
        if (cityName!=null){
            city = cityName.substring(0, 1);
        }else {
            return  flag;
        }

        //匹配字符和数字
        Pattern pC = Pattern.compile("[a-zA-Z]*");
        Pattern pS = Pattern.compile("[\u4e00-\u9fa5]*");
        Pattern pN = Pattern.compile("[0-9]*");
        Matcher mN = pN.matcher(city.trim());
        Matcher mC = pC.matcher(city.trim());
        Matcher mS = pS.matcher(city.trim());

        if (mC.matches()){
            flag = 0;
        }else if(mS.matches()){
            flag = 1;
        }

        return flag;
    }

    //点击事件
    @Override
    public void onClick(View v) {
        // Both cases share this listener, which initViews registers for addBtn and switchBtn.
        switch (v.getId()) {
            case R.id.add:{
                //在添加时隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                currentCityLay.setVisibility(View.GONE);
                // Appends cityName without saving it. The list is persisted later by a drag, a
                // delete or leaving the screen.
                if (addBtn.getText().toString().equals("添加")) {
                    list.add(cityName);
                    adapter.notifyDataSetChanged();
                }
                break;
            }

            case R.id.switch_btn: {
                // The new state is saved with commit, so it is written before this returns.
                if (switchStatus) {
                    switchStatus = false;
                    switchBtn.setImageResource(R.drawable.off);
                } else {
                    switchStatus = true;
                    switchBtn.setImageResource(R.drawable.on);
                }
                editor.putBoolean("switchStatus", switchStatus);
                editor.commit();
                break;
            }
        }
    }

    //将数据插入数据库
    private void insertIntoDB(List<CityEntity> cityEntity) {
        // Rows are keyed by qwz. An entity is inserted only when no row with the same qwz exists,
        // so repeated adds do not duplicate rows.
        if (cityEntity.size()!=0){
            Cursor cursor = null;
            SQLiteDatabase database = dbManager.getDb();//获取实例
            for(int i=0;i<cityEntity.size();i++){
                //查询数据库中是否已存在主键，当不存在时才插入
                int flag = 0;
                String qwzKey = cityEntity.get(i).getQwz();

                String sql = "select * from cityList where qwz = ?";
                // Each entity gets its own cursor, closed after counting, before the next query
                // reuses the variable.
                cursor = database.rawQuery(sql , new String[]{String.valueOf(qwzKey)});

                while (cursor.moveToNext()){
                    flag++;
                }
                cursor.close();


                if (flag==0){
                    String city_e = cityEntity.get(i).getCityEN();
                    String city_c = cityEntity.get(i).getCityCN();
                    String qwz_e = cityEntity.get(i).getQwz();
                    String loc_e = cityEntity.get(i).getLoc();

                    //执行SQL语句，空值写入空串
                    String douParSQL = "insert into cityList(city_e,qwz,loc,city_c) values(?,?,?,?)";

                   // Null fields are written as empty strings, matching how getDbData treats an
                   // empty name as missing.
                   database.execSQL(douParSQL, new Object[]{city_e == null ? "" : city_e, qwz_e == null ? "" : qwz_e,
                           loc_e == null ? "" : loc_e, city_c == null ? "" : city_c});
                }

            }

            if (cursor!=null){
                cursor.close();
            }

            if (database!=null){
                database.close();//释放数据库资源
            }
        }
    }

    //autocomplete 接口回调
    @Override
    public void putData(View v, String cityName) {
        //在添加时隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The clicked view must be a Button. Its caption decides whether this click adds the city.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        Button btn = (Button) v;
        // A city already in the list is ignored. The adapter is still notified either way.
        if (btn.getText().toString().equals("添加") && !list.contains(cityName)) {
            list.add(cityName);

            // Every entity from the latest online lookup is offered for insertion, not only the
            // chosen one. insertIntoDB skips any qwz already stored.
            insertIntoDB(cityEntities);
        }
        adapter.notifyDataSetChanged();
    }

    private String getCityJson() {
        // Joins the list with "@": ["北京","上海"] gives "北京@上海". An empty list returns null, and
        // storing null through the editor removes the "cities" key.
        String result = null;
        if (list.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i)).append("");
                if (i + 1 < list.size()) {
                    sb.append("@");
                }
            }
            result = sb.toString();
        }
        return result;
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
