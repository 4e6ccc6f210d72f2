/*
 * Lets the user see the installed version, set update preferences and check a server for a newer
 * build. The switch states are saved to shared preferences under "update" as a comma-separated
 * list, both on the back arrow and in onDestroy. Turning on the first switch runs updateVersion on
 * a background AsyncTask, which parses an XML version record, compares it with the installed
 * version and posts a message to MyHandler. On the UI thread, the handler either shows an
 * up-to-date toast or a confirm dialog; accepting may request storage permission first, and
 * DownLoadService does the download.
 */
package com.cyroto.shiqi.settings;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.application.MyApplication;
import com.cyroto.shiqi.network.util.NetWorkUtils;
import com.cyroto.shiqi.settings.entity.AppVersionEntity;
import com.cyroto.shiqi.settings.service.DownLoadService;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CheckVersionActivity extends AppCompatActivity {
	private TextView versionName;
	private Switch userUpdate,autoUpdate,notifyUpdate;
	private Toast mToast;
	private String[] versionConfig;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Created in onCreate on the main thread, so the handler is bound to the main Looper and its
	 * messages run on the UI thread even when posted from the AsyncTask.
	 */
	private MyHandler ttHandler;
	private boolean isAuto,isUser,isNotify;
	/**
	 * Holds the preference tokens being built for saving; it starts empty in onCreate and both the
	 * back arrow and onDestroy append to it.
	 */
	private StringBuilder sb;
	/**
	 * Full APK URL remembered when an update is offered, so the download can start after a
	 * permission grant, which carries no URL of its own.
	 */
	private String downPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_version);
		sharedPreferences = MyApplication.getMyApplication().getSharedPreferences();
		editor = MyApplication.getMyApplication().getEditor();
		ttHandler = new MyHandler(this);
		sb = new StringBuilder();
		initView();
	}

	private void initView() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.back);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the comma-terminated list from the two switches; with both on it appends
				// "auto,ask," before the list is committed.
				isAuto = autoUpdate.isChecked();
				if (isAuto){
					sb.append("auto,");
				}
				isNotify = notifyUpdate.isChecked();
				if (isNotify){
					sb.append("ask,");
				}
				editor.putString("update",sb.toString()).commit();
				finish();
			}
		});
		versionName = (TextView) findViewById(R.id.version_name);
		versionName.setText(getVersionName(this));
		userUpdate = (Switch) findViewById(R.id.switch_btn_one);
		autoUpdate = (Switch) findViewById(R.id.switch_btn_two);
		notifyUpdate = (Switch) findViewById(R.id.switch_btn_three);
		// A missing key means no preference was ever saved, so the notify switch defaults to on.
		String update = sharedPreferences.getString("update",null);
		notifyUpdate.setChecked(update == null);
		if (update != null){
			// split drops the trailing empty token, so "auto,ask," yields just ["auto", "ask"];
			// any unrecognised token is ignored.
			if (update.contains(",")){
				versionConfig = update.split(",");
				for (int i = 0;i < versionConfig.length;i++){
					if (versionConfig[i].equals("auto")){
						autoUpdate.setChecked(true);
					}else if (versionConfig[i].equals("ask")){
						notifyUpdate.setChecked(true);
					}
				}
			}else {
				if (update.equals("auto")){
					autoUpdate.setChecked(true);
				}else if (update.equals("ask")){
					notifyUpdate.setChecked(true);
				}
			}
		}
		// Reacts only to turning the switch on. The application's isFinishDownLoad flag is set
		// true when the user accepts an update and false when storage permission is denied, so
		// while it is true a new check is refused with a toast.
		userUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked){
					if (!MyApplication.getMyApplication().isFinishDownLoad()){
						updateAppVersion();
					}else {
						showToast("软件正在下载");
					}
				}
			}
		});
	}
	
	public String getVersionName(Context context) {
		return this.getPackageInfo(context).versionName;
	}
	
    public int getVersionCode(Context context) {
        return this.getPackageInfo(context).versionCode;
    }
	
    /**
     * Returns null if the package lookup throws, after printing the stack trace.
     */
    private PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
            		PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }
	
	/**
	 * Reuses one Toast instance, so quick successive calls replace the text on screen instead of
	 * queueing several toasts.
	 */
	public void showToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(CheckVersionActivity.this, text,
					Toast.LENGTH_SHORT);

		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	public void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}
	
	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity alive; if it
	 * has been collected, the message is dropped.
	 */
	static class MyHandler extends Handler {  
        WeakReference<CheckVersionActivity> mActivity;  
  
        MyHandler(CheckVersionActivity activity) {  
            mActivity = new WeakReference<CheckVersionActivity>(activity);  
        }  
  
        @Override  
        public void handleMessage(Message msg) {  
        	CheckVersionActivity theActivity = mActivity.get();  
        	if (theActivity == null) {
        		return;
        	}
            // 1365 is the 0x555 that updateAppVersion posts when a newer version exists; the
            // server path is prefixed with the host and port 806 to form the APK URL.
            if (msg.what == 1365) {  
                String url = msg.getData().getString("url");  
				theActivity.downLoadApp(NetWorkUtils.getHostRequestUrl(null)+":806/"+url);
				theActivity.setDownPath(NetWorkUtils.getHostRequestUrl(null)+":806/"+url);
            }  
            // 273 is the 0x111 posted when the server version is not newer.
            if (msg.what == 273) {  
            	theActivity.showToast("当前已是最新版本");
            }
            // 1911 is the 0x777 posted once storage permission is granted; it starts the download
            // with the URL saved under 1365.
            if (msg.what == 1911){
            	theActivity.downLoadAppMethod(theActivity.getDownPath());
            }
        }  
    }  
	
	@SuppressWarnings("deprecation")
	public void updateAppVersion() {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Network and parsing run here, off the UI thread; results reach the UI only
				// through ttHandler messages.
				AppVersionEntity entity = updateVersion();
				if (entity != null) {
					String newVersion = entity.getVersion();
					String curVersion = getVersionName(CheckVersionActivity.this);
					// Both versions must contain a dot, otherwise nothing is posted and no toast
					// appears; the same happens when the fetch returns null.
					if (newVersion == null || !newVersion.contains(".")) {
						return null;
					}
					if (curVersion == null || !curVersion.contains(".")) {
						return null;
					}
					
					String[] nrr = newVersion.split("\\.");
					String[] crr = curVersion.split("\\.");
					
					String[] newArr = new String[4];
					String[] curArr = new String[4];
					if (nrr.length == 1) {
						newArr[0] = nrr[0];
						newArr[1] = "0";
						newArr[2] = "0";
						newArr[3] = "0";
					} else if (nrr.length == 2) {
						newArr[0] = nrr[0];
						newArr[1] = nrr[1];
						newArr[2] = "0";
						newArr[3] = "0";
					} else if (nrr.length == 3) {
						newArr[0] = nrr[0];
						newArr[1] = nrr[1];
						newArr[2] = nrr[2];
						newArr[3] = "0";
					} else if (nrr.length == 4) {
						newArr[0] = nrr[0];
						newArr[1] = nrr[1];
						newArr[2] = nrr[2];
						newArr[3] = nrr[3];
					}
					
					if (crr.length == 1) {
						curArr[0] = crr[0];
						curArr[1] = "0";
						curArr[2] = "0";
						curArr[3] = "0";
					} else if (crr.length == 2) {
						curArr[0] = crr[0];
						curArr[1] = crr[1];
						curArr[2] = "0";
						curArr[3] = "0";
					} else if (crr.length == 3) {
						curArr[0] = crr[0];
						curArr[1] = crr[1];
						curArr[2] = crr[2];
						curArr[3] = "0";
					} else if (crr.length == 4) {
						curArr[0] = crr[0];
						curArr[1] = crr[1];
						curArr[2] = crr[2];
						curArr[3] = crr[3];
					}
					
					// The parts are compared numerically from left to right, and the first larger
					// part decides the result. For example, new "1.2.10" against current "1.2.9"
					// gives [1,2,10,0] and [1,2,9,0]; the third part, 10, is greater than 9, so
					// the update message is posted. Comparing them as strings would have ranked
					// "10" below "9".
					if (Integer.valueOf(newArr[0]) > Integer.valueOf(curArr[0])) {
						Message message = Message.obtain();
						Bundle bundle = new Bundle();
						bundle.putString("url", entity.getPath());
						message.setData(bundle);
						message.what = 0x555;
						ttHandler.sendMessage(message);
					} else if (Integer.valueOf(newArr[0]).equals(Integer.valueOf(curArr[0]))) {
						if (Integer.valueOf(newArr[1]) > Integer.valueOf(curArr[1])) {
							Message message = Message.obtain();
							Bundle bundle = new Bundle();
							bundle.putString("url", entity.getPath());
							message.setData(bundle);
							message.what = 0x555;
							ttHandler.sendMessage(message);
						} else if (Integer.valueOf(newArr[1]).equals(Integer.valueOf(curArr[1]))) {
							if (Integer.valueOf(newArr[2]) > Integer.valueOf(curArr[2])) {
								Message message = Message.obtain();
								Bundle bundle = new Bundle();
								bundle.putString("url", entity.getPath());
								message.setData(bundle);
								message.what = 0x555;
								ttHandler.sendMessage(message);
							} else if (Integer.valueOf(newArr[2]).equals(Integer.valueOf(curArr[2]))) {
								if (Integer.valueOf(newArr[3]) > Integer.valueOf(curArr[3])) {
									Message message = Message.obtain();
									Bundle bundle = new Bundle();
									bundle.putString("url", entity.getPath());
									message.setData(bundle);
									message.what = 0x555;
									ttHandler.sendMessage(message);
								}else {
									ttHandler.sendEmptyMessage(0x111);
								}
							}else {
								ttHandler.sendEmptyMessage(0x111);
							}
						}else {
							ttHandler.sendEmptyMessage(0x111);
						}
					}else {
						ttHandler.sendEmptyMessage(0x111);
					}
				}
				return "OK";
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
			}
		}.execute("");
	}
	
	/**
	 * Asks the server for the newest release, using the application's UUID as the token. Only an
	 * HTTP 200 response is parsed; any other status, or any exception (which is printed), yields
	 * null.
	 */
	public AppVersionEntity updateVersion() {
		String token = MyApplication.getMyApplication().getUUID();
		String url = NetWorkUtils.getHostRequestUrl(null)+":806/service/app.asmx/getNewest?token="+token+"&platformId=1&appId=shiqi&publishType=1";
		HttpURLConnection urlConnection = null;
		try {
			URL u = new URL(url);
			urlConnection = (HttpURLConnection) u.openConnection();
			// Connect and read each time out after 10 seconds, so an unreachable server ends the
			// check instead of leaving the background task waiting.
			urlConnection.setConnectTimeout(10 * 1000);
			urlConnection.setReadTimeout(10 * 1000);
			if (urlConnection.getResponseCode() == 200) {
				InputStream inStream = urlConnection.getInputStream();
				return parseVersionXML(inStream);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early return after parsing, so the connection is
			// always released.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return null;
	}
	
	/**
	 * Walks the pull-parser events and fills a single entity by tag name at any depth; unknown
	 * tags are skipped, and a repeated tag overwrites the earlier value.
	 */
	private AppVersionEntity parseVersionXML(InputStream inStream) throws Exception {
		AppVersionEntity entity = null;
		XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = pullParserFactory.newPullParser();
		parser.setInput(inStream, "UTF-8");
		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			String nodeName = parser.getName();
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				// The entity exists only once START_DOCUMENT has been seen, and the tag branches
				// below write into it.
				entity = new AppVersionEntity();
				break;
			case XmlPullParser.START_TAG:
				if ("Name".equals(nodeName)) {
					// nextText consumes the element's text and moves the parser to its end tag.
					entity.setName(parser.nextText());
				} else if ("Version".equals(nodeName)) {
					entity.setVersion(parser.nextText());
				} else if ("Path".equals(nodeName)) {
					entity.setPath(parser.nextText());
				}else if ("Size".equals(nodeName)) {
					entity.setSize(parser.nextText());
				}else if ("Md5".equals(nodeName)) {
					entity.setMd5(parser.nextText());
				}
				break;
			}
			eventType = parser.next();
		}
		return entity;
	}
	
	/**
	 * The dialog cannot be dismissed by tapping outside, so the user must choose. "No" only shows
	 * a toast; "Yes" sets the download flag and continues to getApp.
	 */
	public void downLoadApp(final String url) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setCancelable(false);
		dialog.setTitle("版本更新");
		dialog.setMessage("已检测到最新版本，是否更新");
		dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showToast("您取消了更新");
			}
		});
		dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MyApplication.getMyApplication().setIsFinishDownLoad(true);
				getApp(url);
			}
		});
		dialog.show();
	}
	
	/**
	 * On API 23 and above, writing to external storage needs a runtime grant. Request code 4 is
	 * answered in onRequestPermissionsResult, which resumes the download through the handler.
	 */
	public void getApp(String url) {
		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 4);
			} else {
				downLoadAppMethod(url);
			}
		} else {
			downLoadAppMethod(url);
		}
	}
	
	@Override
    protected void onDestroy() {
    	super.onDestroy();
		// Saves the switch state again on destroy, so leaving by any route other than the back
		// arrow still commits the preference.
		isAuto = autoUpdate.isChecked();
		if (isAuto){
			sb.append("auto,");
		}
		isNotify = notifyUpdate.isChecked();
		if (isNotify){
			sb.append("ask,");
		}
		editor.putString("update",sb.toString()).commit();
    }
	
	/**
	 * The download runs in DownLoadService, which receives the APK URL in the "apkUrl" extra.
	 */
	private void downLoadAppMethod(String url) {
		Intent updateIntent = new Intent(this, DownLoadService.class);
		updateIntent.putExtra("apkUrl", url);
		startService(updateIntent);
	}

	public void setDownPath(String downPath) {
		this.downPath = downPath;
	}

	public String getDownPath() {
		return downPath;
	}

	@TargetApi(23)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 4:
			// An empty result array, as on a cancelled request, is treated the same as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Posts 0x777 (1911) instead of downloading directly, because the URL exists only
				// in downPath, which the handler reads.
				ttHandler.sendEmptyMessage(0x777);
			} else {
				// Clears the flag so that the user can run the check again after a denial.
				MyApplication.getMyApplication().setIsFinishDownLoad(false);
				Toast.makeText(this, "您未授予该权限", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
}
