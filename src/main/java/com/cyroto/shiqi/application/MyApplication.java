/*
 * Holds the objects that the whole process shares: four database managers, a Volley request queue,
 * an image loader with memory and disk caching, a typeface from assets, the "settings"
 * SharedPreferences, a location service, and lists, strings and flags that other code reads and
 * replaces. onCreate builds all of these and stores this instance in a static field, so
 * getMyApplication returns null until onCreate has run. The list getters hand out the stored list
 * objects themselves, so callers that add or remove items change the shared state directly, while
 * setters swap the whole reference. None of the accessors are synchronized.
 */
package com.cyroto.shiqi.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.widget.ArrayAdapter;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cyroto.imagecache.BitmapUtils;
import com.cyroto.shiqi.R;
import com.cyroto.shiqi.databases.DBManager;
import com.cyroto.shiqi.databases.LDBManager;
import com.cyroto.shiqi.databases.WPDBManager;
import com.cyroto.shiqi.databases.ZDBManager;
import com.cyroto.shiqi.location.LocationService;
import com.cyroto.shiqi.util.BitmapCache;
import com.cyroto.shiqi.wallpaper.entity.WallpaperCacheEntity;
import com.cyroto.shiqi.wallpaper.wallpaperentity.WallpaperEntity;
import com.cyroto.shiqi.weather.entity.IndexEntity;
import com.cyroto.shiqi.weather.entity.IndexTimeEntity;
import com.cyroto.shiqi.weather.entity.WeaInnerItemEntity;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	/**
	 * Set once in onCreate and read through getMyApplication, which makes this instance reachable
	 * without a Context.
	 */
	private static MyApplication application;
	private DBManager dbManager;
	private LDBManager ldbManager;
	private ZDBManager zdbManager;
	private WPDBManager wpdbManager;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private RequestQueue requestQueue;
	private List<IndexEntity> indexEntities;
	private List<IndexTimeEntity> indexTimeEntities;
	private List<WeaInnerItemEntity>weaInnerItemEntities;
	private List<String> nullDatas;
	private List<String>dbDataE;
	private List<String>dbDateC;
	private ArrayAdapter nullAdapter;
	private String UUIDStr;
	private String sourceId;
    private AssetManager am;
    private String AQI;
    private String currentCity;
    private String wallpaperUpdateTime;
    
    private boolean isFinishDownLoad;
    
    private boolean isUpdated;
    private boolean weaBcStatus;
    
    public LocationService locationService;
    private WallpaperCacheEntity cacheEntity;
    
    private List<WallpaperEntity>wallpaperEntities;
    private  BitmapUtils bitmapUtils;
    
    private BitmapCache bitmapCache;
    private  Typeface  tf;
    private List<String> cityManList;
    
    private String mainCity;
    
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else, so the static accessor already returns this instance
		// while the managers and services below are built.
		application = this;
		
		dbManager   =  new DBManager(this);
		zdbManager  = new ZDBManager(this);
		wpdbManager = new WPDBManager(this);
		ldbManager  = new LDBManager(this);

		// Built on the application context, so the queue is tied to the process and not to any one
		// activity.
		requestQueue = Volley.newRequestQueue(getApplicationContext());
		
		indexEntities = new ArrayList<IndexEntity>();
		dbDataE      = new ArrayList<String>();
		dbDateC       =new ArrayList<String>();
		cityManList   =new ArrayList<String>();
		// Both cities start as null and stay null until a setter is called, so readers must handle
		// null.
		currentCity   =null;
		mainCity       =null;
		// Stays false until some caller passes true to setIsFinishDownLoad.
		isFinishDownLoad = false;
		
		weaInnerItemEntities = new ArrayList<WeaInnerItemEntity>();
		wallpaperEntities    = new ArrayList<WallpaperEntity>();
		indexTimeEntities    =new ArrayList<>();
		
		
		// The image loader needs the cache directory, so it can only be set up once the
		// application context exists, here in onCreate.
		initBitmapUtils();
		
		sourceId ="1";
		// Starts as true; setWeaBcStatus is the only way to change it.
		weaBcStatus = true;
		
		bitmapCache   = new BitmapCache();
		cacheEntity   = new WallpaperCacheEntity();
		am = getAssets();
		// createFromAsset throws if the font file is missing from assets, which would stop
		// onCreate and so the whole app from starting.
		tf = Typeface.createFromAsset(am, "fonts/Kaiti.ttf");
		
		// Loaded eagerly here; getSharedPreferences() below only reloads it if this field is null.
		sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE);
		
		//当没有匹配城市时的列表数据
		nullDatas = new ArrayList<String>();
		nullDatas.add("无匹配城市");
		// One-item adapter whose single row is the no-match text above, so a city list can show
		// that row in place of an empty list.
		nullAdapter = new ArrayAdapter<String>(getBaseContext(), R.layout.null_city_layout, nullDatas);
		
		//定位服务初始化
		locationService = new LocationService(getApplicationContext());
	}
	
	
	public DBManager getDbManager() {
		return dbManager;
	}


	public void setDbManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}

    
	private void initBitmapUtils(){
		// Uses the app cache directory and two size arguments: 1024*1024*10 = 10,485,760 and
		// 1024*1024*50 = 52,428,800.
		bitmapUtils =new BitmapUtils(getApplicationContext(), getCacheDir().getAbsolutePath(), 1024*1024*10, 1024*1024*50);
		bitmapUtils.configThreadPoolSize(5);
		// RGB_565 stores 2 bytes per pixel and no alpha, which halves memory against ARGB_8888 but
		// drops transparency.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	    bitmapUtils.configDefaultConnectTimeout(8000);
	    bitmapUtils.configMemoryCacheEnabled(true);
	    bitmapUtils.configDiskCacheEnabled(true);
	}
	
	/**
	 * 下载是否完成
	 */
    public boolean isFinishDownLoad() {
		return isFinishDownLoad;
	}


	public void setIsFinishDownLoad(boolean isFinishDownLoad) {
		this.isFinishDownLoad = isFinishDownLoad;
	}


	
	public String getSourceId() {
		return sourceId;
	}


	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}
	
	
	public BitmapUtils getBitmapUtils() {
		return bitmapUtils;
	}


	public void setBitmapUtils(BitmapUtils bitmapUtils) {
		this.bitmapUtils = bitmapUtils;
	}


	public BitmapCache getBitmapCache() {
		return bitmapCache;
	}


	public void setBitmapCache(BitmapCache bitmapCache) {
		this.bitmapCache = bitmapCache;
	}

	
	public String getAQI() {
		return AQI;
	}


	public void setAQI(String AQI) {
		this.AQI = AQI;
	}
     
	
	

	public String getWallpaperUpdateTime() {
		return wallpaperUpdateTime;
	}


	public void setWallpaperUpdateTime(String wallpaperUpdateTime) {
		this.wallpaperUpdateTime = wallpaperUpdateTime;
	}


	public WallpaperCacheEntity getCacheEntity() {
		return cacheEntity;
	}


	public void setCacheEntity(WallpaperCacheEntity cacheEntity) {
		this.cacheEntity = cacheEntity;
	}


	public AssetManager getAm() {
		return am;
	}


	public Typeface getTf() {
		return tf;
	}

	
	public List<WallpaperEntity> getWallpaperEntities() {
		return wallpaperEntities;
	}


	public void setWallpaperEntities(List<WallpaperEntity> wallpaperEntities) {
		this.wallpaperEntities = wallpaperEntities;
	}


	

	public boolean isUpdated() {
		return isUpdated;
	}


	public void setIsUpdated(boolean isUpdated) {
		this.isUpdated = isUpdated;
	}


	
	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<String> getCityManList() {
		return cityManList;
	}


	public void setCityManList(List<String> cityManList) {
		this.cityManList = cityManList;
	}


	
	
	public void setMainCity(String mainCity) {
		this.mainCity = mainCity;
	}

	public String getMainCity() {
		return mainCity;
	}


	public ArrayAdapter getNullAdapter() {
		return nullAdapter;
	}


	/**
	 * Returns null if called before onCreate has run.
	 */
	public static MyApplication getMyApplication() {
		return application;
	}


	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public List<IndexEntity> getIndexEntities() {
		return indexEntities;
	}

	public void setIndexEntities(List<IndexEntity> indexEntities) {
		this.indexEntities = indexEntities;
	}
	
	/**
	 * @return UUID
	 */
	public String getUUID() {
		return UUIDStr;
	}


	public void setUUID(String uUIDStr) {
		UUIDStr = uUIDStr;
	}


	public List<IndexTimeEntity> getIndexTimeEntities() {
		return indexTimeEntities;
	}


	public void setIndexTimeEntities(List<IndexTimeEntity> indexTimeEntities) {
		this.indexTimeEntities = indexTimeEntities;
	}
	
	public List<WeaInnerItemEntity> getWeaInnerItemEntities() {
		return weaInnerItemEntities;
	}


	public void setWeaInnerItemEntities(
			List<WeaInnerItemEntity> weaInnerItemEntities) {
		this.weaInnerItemEntities = weaInnerItemEntities;
	}


	/**
	 * 获取SharedPreferences的实例
	 */
	public SharedPreferences getSharedPreferences() {
		
		// Guards against the field being null, even though onCreate sets it.
		if (sharedPreferences==null) {
			sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE);
		}
		return sharedPreferences;
	}
    
	/**
	 * 获取编辑器
	 */
	public SharedPreferences.Editor getEditor() {
		// Called for its side effect, so sharedPreferences is non-null before edit() is used.
		getSharedPreferences();
		// Each call makes a new Editor and overwrites the field; changes take effect only after
		// commit or apply on the returned editor.
		editor = sharedPreferences.edit();
		return editor;
	}


	
	public ZDBManager getZdbManager() {
		return zdbManager;
	}


	public void setZdbManager(ZDBManager zdbManager) {
		this.zdbManager = zdbManager;
	}


	public LDBManager getLdbManager() {
		return ldbManager;
	}


	public void setLdbManager(LDBManager ldbManager) {
		this.ldbManager = ldbManager;
	}


	
	public WPDBManager getWpdbManager() {
		return wpdbManager;
	}


	public void setWpdbManager(WPDBManager wpdbManager) {
		this.wpdbManager = wpdbManager;
	}


	
	public List<String> getDbDataE() {
		return dbDataE;
	}


	public List<String> getDbDateC() {
		return dbDateC;
	}


	public void setDbDataE(List<String> dbDataE) {
		this.dbDataE = dbDataE;
	}


	public void setDbDateC(List<String> dbDateC) {
		this.dbDateC = dbDateC;
	}


	public String getCurrentCity() {
		return currentCity;
	}


	public void setCurrentCity(String currentCity) {
		this.currentCity = currentCity;
	}


	public void setWeaBcStatus(boolean weaBcStatus) {
		this.weaBcStatus = weaBcStatus;
	}

    /**
     * True by default from onCreate.
     */
    public boolean isWeaBcStatus() {
		return weaBcStatus;
	}
    
    


	

}
