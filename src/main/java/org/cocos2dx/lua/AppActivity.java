/*
 * Hosts the game's native engine view and acts as the static Java bridge the native layer calls
 * for device services: push alarms, location, memory and disk figures, sharing, a network-loss
 * notice, and a portrait-image pipeline. onCreate runs one-time setup once per process (brand
 * splash, SDKs, connectivity receiver, location, crash handler) and publishes the activity through
 * the static instance and mActivity fields that the static entry points read. The portrait flow
 * runs onStartMakeImage, portrait_handler, imageChooseItem, onActivityResult, startCrop,
 * onActivityResult again, save_img and finally onEndMakeImage, sharing save_fname, size_x and
 * size_y between those steps. Results headed for native code are queued onto the GL thread with
 * runOnGLThread.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.netease.H22.R;
import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.MyCrashCallBack;
import com.netease.androidcrashhandler.MyNetworkUtils;
import com.netease.androidcrashhandler.MyPostEntity;
import com.netease.inner.pushclient.NativePushData;
import com.netease.ntsharesdk.OnShareEndListener;
import com.netease.ntsharesdk.ShareArgs;
import com.netease.ntsharesdk.ShareMgr;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.push.utils.PushSetting;
import com.netease.pushclient.NativePushManager;
import com.netease.pushclient.PushManager;
import com.netease.unisdk.gmbridge.UnisdkNtGmBridge;
import com.soundcloud.android.crop.Crop;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.util.EncodingUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the share SDK's end listener, so share results come back through onShareEnd.
 */
public class AppActivity extends Cocos2dxActivity implements OnShareEndListener {
	
	private final static String TAG = AppActivity.class.getSimpleName();
	/**
	 * instance and mActivity hold the same activity once onCreate has run; every static entry
	 * point below dereferences them, so none may be called before that.
	 */
	private static AppActivity instance;
	private Cocos2dxGLSurfaceView glSurfaceView;
	private static Activity mActivity = null;
	private static View mView = null;
	private static boolean isinit = false;
	public static final int MSG_MAKE_PORTRAIT = 1;   
	public static final int MSG_OPEN_GMSITE = 2;
	public static final int MSG_OPEN_DEV_GMSITE = 3;
	public static final int MSG_LAUNCH_BROWSER = 4;
	/**
	 * Indexed by the integer platform code the native side passes; getPlatform turns an index
	 * outside 0..2 into null.
	 */
	private static String[] platforms = new String[] {"Yixin","Weixin","Weibo"};
	/**
	 * True between onResume and onStop; exposed only through getIgnoreMsg.
	 */
	private static boolean ignoreMsg = false;
	private boolean delayPosted; 
	private IntentFilter mIntentFilter; 
	private ConnectivityManager mConnectivityManager;
    private BroadcastReceiver mReceiver;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 100;
    private static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 101;
    private static final int REQUEST_CODE_CROP_IMAGE_FROM_PHONE = 104;
    private static final int REQUEST_CODE_CROP_IMAGE_FROM_CAMERA = 105;
    public final static int max_crop_width = 600;
    public final static int max_crop_height = 600;
	/**
	 * Set by portrait_handler and read when the crop result arrives; 1 by 1 means a square crop
	 * and, on save, the fixed 105-pixel width.
	 */
	private volatile String save_fname = null;
	private volatile int size_x = 1;
	private volatile int size_y = 1;
	/**
	 * -1 marks "no fix yet"; requestLocation skips the native callback while either coordinate is
	 * still -1.
	 */
	private static double _longitude = -1;
	private static double _latitude = -1;
	/**
	 * The brand page hides only after both are true: the script side sets scriptLoaded through
	 * setHide, and the 3-second timer sets delayFinished. Whichever arrives second calls
	 * stopBrandPage.
	 */
	public volatile boolean scriptLoaded = false;
	public volatile boolean delayFinished = false;
	/**
	 * Guards against starting a second fade while one is running; cleared when the fade ends.
	 */
	private volatile boolean stopingBrandPage = false;
	/**
	 * Set by onPause so that the following onStart re-resumes the engine's surface view.
	 */
	private boolean isNeedResume = false;
	
	/**
	 * Needs glSurfaceView already created by onCreateView, since it is handed to the SDK before
	 * callbacks are registered and the SDK is initialised.
	 */
	protected void initSDK() {
		SdkMgr.init(this);
		SdkMgr.getInst().setGlView(glSurfaceView);
		UniSdkWrapper.ntRegisterCallbacks();
		UniSdkWrapper.ntInit();
	}
	
	protected void initShareSDK() {
		ShareMgr.getInst().setContext(this);
		ShareMgr.getInst().setShareEndListener(this);
	}
	
	//监控网络变化
	protected void initConnectionReceiver(){
		// Listens for the system connectivity broadcast; the receiver stays registered for the
		// activity's life.
		mIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mReceiver = new BroadcastReceiver() {      
            @Override      
            public void onReceive(Context context, Intent intent) {                 
                // The no-connectivity extra is only logged; only a wifi disconnect reaches native
                // code.
                if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {                     
                    Log.i(TAG, "network has lost");                      
                }
                // Reads the network-info extra carried by the broadcast to tell which network type
                // changed.
                NetworkInfo networkInfo = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);                 
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {                    
                    NetworkInfo.State state = networkInfo.getState();   
                    if (state == NetworkInfo.State.DISCONNECTED) {   
                        Log.i(TAG, "wifi has disconnected");                          
                        // Reports wifi with state 0; no other type or state is passed on by this
                        // receiver.
                        nativeNetworkChangedCallback("wifi", 0);
                    }   
                }      
            }  
        };   
        registerReceiver(mReceiver, mIntentFilter);
	}
	
	/**
	 * token is only logged; the index page is set before the browser opens so the page at url
	 * starts at the question form.
	 */
	public static void openGmBridge(String token,final String app_code_str,boolean istest,String url)
	{
		Log.i(TAG,"============= openGmBridge "+token+" "+app_code_str+" "+istest);
		UnisdkNtGmBridge.setIndexPage("/submit_question.html");
		UnisdkNtGmBridge.openBrowser(instance,url, app_code_str, istest);
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// 5/6/5 red, green, blue bits, no alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
	       
		return glSurfaceView;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A launch that only brings an existing task forward is finished at once, leaving the
		// running activity in place without a second setup.
		if((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			this.finish();
			return;
		}
		// isinit is static, so this block runs once per process; onDestroy exits the process when
		// finishing, which resets it for the next launch.
		if(!isinit) {
			mView = View.inflate(this, R.layout.brandpage, null);
			mView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// destruct brandpage when click it
					if (event.getAction() == MotionEvent.ACTION_UP && scriptLoaded) stopBrandPage();
					// Consumes every touch so input does not reach the game view while the splash
					// covers it.
					return true;
				}
			});
			Handler handler = new Handler();
			// After 3000 ms the timer marks the delay as done and hides the splash if the script
			// has already loaded; otherwise setHide does it later.
			delayPosted = handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					delayFinished = true;
					if (scriptLoaded) {
						stopBrandPage();
					}
				}
			}, 3000);
			// Adds the splash on top of the content frame that already holds the engine view.
			FrameLayout fl = (FrameLayout)this.findViewById (android.R.id.content);
			fl.addView(mView);
			VoiceManager.initAudioRDecorder();
			initSDK();
			initShareSDK();
			initConnectionReceiver();
			// Published only after SDK setup, so static bridges called during initSDK would still
			// see the old values.
			mActivity = this;
			instance = this;
			
			LocationManager locationManager = (LocationManager)mActivity.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria(); 
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			criteria.setSpeedRequired(false);
			// Coarse, low-power criteria; passing true restricts the choice to enabled providers,
			// so null means none is usable and location is skipped.
			String currentProvider = locationManager.getBestProvider(criteria,true);
			Log.d("Location", "currentProvider : "+currentProvider);
			if(currentProvider != null) {
				Location lastKnowLocation = 
					locationManager.getLastKnownLocation(currentProvider); 
				if(lastKnowLocation != null) {
					_longitude = lastKnowLocation.getLongitude(); 
					_latitude = lastKnowLocation.getLatitude();
					Log.d("Location", "lastKnowLocation "+_longitude+" "+_latitude);
				}
				// Updates at most every 1000 ms and only after a move of 5000 metres, delivered to
				// locationListener.
				locationManager.requestLocationUpdates(currentProvider,1000,5000,locationListener);
			}
			
			
			AndroidCrashHandler ach = AndroidCrashHandler.getInstance();
			MyNetworkUtils networkUtils = ach.getNetworkUtils();
			MyPostEntity defaultEntity = networkUtils.getDefaultPostEntity();
			
			// On a crash the callback attaches a text part named after the crash id with the
			// .stack suffix to the default upload entity.
			ach.setCallBack(
				new MyCrashCallBack() {
					@Override
					public void crashCallBack() {
						String crashID = AndroidCrashHandler.getInstance().getCrashIdentity();
						
						// upload crash stack
						MyPostEntity defaultEntity = AndroidCrashHandler.getInstance().getNetworkUtils().getDefaultPostEntity();
						defaultEntity.setFile("test lua content", crashID + ".stack", "text/plain");
					}
				}
			);
			
			// Tags every crash upload with the project parameter before handling starts.
			defaultEntity.setParam("project", "h22");
			ach.startCrashHandle(this);
			
			// Set last, so an exception earlier in setup leaves isinit false.
			isinit = true;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Forwards new intents so the SDK can handle launches aimed at the already running
		// activity.
		SdkMgr.getInst().handleOnNewIntent(intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Restores the engine surface after a stop and start cycle that followed a pause.
		resumeGLSurfaceView();
	}
	
	private void resumeGLSurfaceView() {
		// Reads the private mGLSurfaceView field of the direct superclass by reflection and
		// resumes it; any reflection failure is only printed.
		if(isNeedResume) {
			Cocos2dxGLSurfaceView glSurfaceView;  
			 
			Class superclass= this.getClass().getSuperclass();  
			Field field;  
			try {  
			    field = superclass.getDeclaredField("mGLSurfaceView");  
			    field.setAccessible(true);  
 
			    glSurfaceView = (Cocos2dxGLSurfaceView) field.get(this);  
			 
			    if (glSurfaceView != null) {  
			        glSurfaceView.onResume();  
			    }
			
			} catch (NoSuchFieldException e) {  
			     
			    e.printStackTrace();  
			  
			} catch (IllegalAccessException e) {  
			
			    e.printStackTrace();  
			  
			} catch (IllegalArgumentException e) {  
			     
			    e.printStackTrace();  
			  
			} 
		}
	}
	
	@Override
	protected void onResume() {
		// Set before the super call so the flag is already true during the rest of resume.
		ignoreMsg = true;
		super.onResume();
		SdkMgr.getInst().handleOnResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Marks that the next onStart must resume the surface view.
		isNeedResume = true;
		SdkMgr.getInst().handleOnPause();
	}
	@Override
	protected void onStop() {
		// Cleared before the super call, mirroring onResume.
		ignoreMsg = false;
		super.onStop();
		SdkMgr.getInst().handleOnStop();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		SdkMgr.getInst().handleOnRestart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only a real finish tears down the SDK and ends the process; a destroy caused by a
		// configuration change keeps both.
		if (isFinishing()) {
			SdkMgr.destroyInst();
			System.exit(0);
		}
	}
		
	/**
	 * Called from the script side once it has loaded; it hides the splash at once only if the
	 * 3-second delay has already passed.
	 */
	public static void setHide() {
		((AppActivity)mActivity).scriptLoaded = true;
		if (((AppActivity)mActivity).delayFinished) {
			((AppActivity)mActivity).stopBrandPage();
		}
	}
	
	/**
	 * Synchronized with the stopingBrandPage flag so the touch, the timer and setHide can race
	 * without starting two fades; once mView is null further calls do nothing.
	 */
	public synchronized void stopBrandPage() {
		if (mView != null && !stopingBrandPage) {
			stopingBrandPage = true;
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					// Waits 500 ms, then fades out over 500 ms; fillAfter keeps the view
					// transparent until it is removed.
					AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
					aa.setStartOffset(500);
					aa.setDuration(500);
					aa.setFillAfter(true);
					aa.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {}
						public void onAnimationRepeat(Animation animation) {}
						public void onAnimationEnd(Animation animation) {
							FrameLayout fl = (FrameLayout)mActivity.findViewById(android.R.id.content);
							fl.removeView(mView);
							mView = null;
							stopingBrandPage = false;
						}
					});
					mView.startAnimation(aa);
				}
			});
		}
	}
	/**
	 * Maps the SDK's exit answer to -1 for false and 1 for true.
	 */
	public static int tryExit() {
		if(UniSdkWrapper.tryExit() == false) {
			return -1;
		} else {
			return 1;
		}
	}
	public void exitApp() {
		SdkMgr.getInst().exit();
		finish();
	}
	
	public static boolean getIgnoreMsg() {
		return ignoreMsg;
	}
	
	/**
	 * Needs mActivity, so only valid after onCreate.
	 */
	public static void pushInit() {
		PushManager.init(mActivity);
		PushManager.startService();
	}

	public static boolean pushStartAfter(String alarmID, String title, String msg, int timedelay, int repeatType) {
		Calendar time = Calendar.getInstance();
		
		// Converts now to Unix seconds and adds the delay; for example 1,000,000 s now plus 3600
		// gives 1,003,600, then cast to int for pushStartAt.
		long timestamp = time.getTimeInMillis()/1000 + timedelay;
		
		return pushStartAt(alarmID, title, msg, (int)timestamp, repeatType);
	}
	
	public static boolean pushStartAt(String alarmID, String title, String msg, int timestamp, int repeatType) {
		// timestamp is Unix seconds; multiplying by 1000L keeps the product in long range.
		long time_push = timestamp * 1000L;

		// The clock value is an absolute instant; the GMT+8 zone only affects the hour, minute and
		// weekday fields read below.
		Calendar time = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		long time_now = time.getTimeInMillis();
		
		// A time already in the past is dropped and reports false.
		if (time_now > time_push) {
			Log.i(TAG, "pushStartAt drop " + time_now + ">" + time_push);
			return false;
		}
		
        // Each step below stops and returns false at its first failure, so a partly configured
        // alarm is never started.
        if(!NativePushManager.newAlarm(alarmID, title, msg, "")) {
        	Log.e(TAG, "pushStartAt newAlarm err");
        	return false;
        }
		
		// Moves the calendar to the target time so its GMT+8 fields give the alarm's hour and
		// minute.
		time.setTimeInMillis(time_push);
		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		Log.i(TAG, "pushStartAt id:" + alarmID + " time: " + timestamp + "(" + dateFormat.format(time.getTime()) + ")");
        if(!NativePushManager.setAlarmTime(alarmID, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), "GMT+8")) {
        	Log.e(TAG, "pushStartAt setAlarmTime err");
        	return false;
        }
        
        // repeatType 1 repeats daily, 2 weekly on the target weekday, anything else fires once at
        // timestamp.
        if (repeatType == 1) {
			// repeat for everyday
        	Log.i(TAG, "pushStartAt setWeekRepeat EVERYDAY");
        	// 0x007f sets the low seven bits, one per weekday.
        	if (!NativePushManager.setWeekRepeat(alarmID, 0x007f)) { 
            	Log.e(TAG, "pushStartAt setWeekRepeat err");
            	return false;
            }
        }
        else if (repeatType == 2) {
			// repeat for everyweek
			int week_day = (time.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			Log.i(TAG, "pushStartAt setWeekRepeat " + week_day);
            // (DAY_OF_WEEK + 5) % 7 makes Monday 0 and Sunday 6: Monday (2) gives 0 and bit 0x01,
            // Sunday (1) gives 6 and bit 0x40.
            if (!NativePushManager.setWeekRepeat(alarmID, 0x0001 << week_day)) {
            	Log.e(TAG, "pushStartAt setWeekRepeat err");
            	return false;
            }
        }
        else {
			// no repeat
            if(!NativePushManager.setOnceUnixtime(alarmID, timestamp)) {
            	Log.e(TAG, "pushStartAt setOnce err");
            	return false;
            }
        }
        
        // Started only after time and repeat are set.
        if(!NativePushManager.startAlarm(alarmID)) {
        	Log.e(TAG, "pushStartAt startAlarm err");
        	return false;
        }
        Log.i(TAG, "pushStartAt ok");
        return true;
	}
	
	public static boolean pushStop(String alarmID) {
		// When stopPush fails, the alarm is rebuilt from its stored name so its id can be
		// regenerated and the alarm and its notification cleared.
		boolean isSucc = NativePushManager.stopPush(alarmID);
		if (!isSucc) {
			/* stop push */
			String pushName = "nn_" + alarmID;
			// 新建一个NativePushData，内部自动生成id，这样就可以取消通知栏的消息
			NativePushData nativePushData = new NativePushData(pushName);
			// createPushID fills in the id that stopAlarm needs.
			nativePushData.createPushID(mActivity);
			nativePushData.stopAlarm(mActivity);
			PushSetting.rmNativePushNames(mActivity, pushName);
		}
		// Always reports true, whichever path ran.
		return true;
	}
	
	public static boolean pushStopAll() {
		// Stops each alarm recorded in the stored name set, then replaces the set with an empty
		// one so none remain registered.
		Set<String> nativePushNameSet = PushSetting.getNativePushNames(mActivity);
		for (Iterator it = nativePushNameSet.iterator(); it.hasNext();) {
			String pushName = (String)it.next();
			Log.i(TAG, "pushStopAll pushName:" + pushName);
			
			NativePushData nativePushData = PushSetting.getNativeNotification(mActivity, pushName);
			nativePushData.stopAlarm(mActivity);
      	}
		PushSetting.setNativePushNames(mActivity, new HashSet<String>());
		
		return true;
	}
	
	
	public static String getRegId () {
		return PushManager.getDevId();
	}
	
	public static void requestLocation() {
		Log.d("Location", "requestLocation "+_longitude+" "+_latitude);
		// With no fix yet nothing is sent; native code then waits for locationListener.
		if(_longitude == -1 || _latitude == -1) return;
		nativeLocationCallback(_longitude,_latitude);
	}
	
	@Override
	public void onLowMemory () {
		Log.d(TAG, "onLowMemory");
		// Native code sees the same level scale as from onTrimMemory.
		reportLowMemory(TRIM_MEMORY_COMPLETE);
	}
	
	@Override
	public void onTrimMemory (int level) {
		Log.d(TAG, "onTrimMemory: " + level);
		reportLowMemory(level);
	}
	
	private void reportLowMemory (final int level) {
		// Queued onto the GL thread so the native warning runs on the engine's render thread
		// rather than the UI thread.
		runOnGLThread(new Runnable () {
			@Override
			public void run () {
				onNativeLowMemoryWarning(level);
			}
		});
	}

	@SuppressLint("NewApi")
	public static String getBriefMemoryInfo () {
		final ActivityManager am = (ActivityManager)mActivity.getSystemService(ACTIVITY_SERVICE);		
		final ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memInfo);
		// Shifting right by 20 turns bytes into whole mebibytes, e.g. 1,610,612,736 >> 20 = 1536.
		String printStr = "meminfo availmem: " + (memInfo.availMem >> 20) + "M"
			+ "\nislowmemory: " + memInfo.lowMemory + "\nthreshold: " + (memInfo.threshold >> 20) +"M\n";
		
		// totalMem is only read from API 16 up.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			printStr +="totalmem: " + (memInfo.totalMem >> 20)+ "M\n";
		}
		int pid  = android.os.Process.myPid();
		Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(new int[]{pid});
		// getTotalPss is in kilobytes, so dividing by 1024 gives whole megabytes for this process.
		printStr += "pid: " + pid + "\n private used mem: " +	memoryInfoArray[0].getTotalPss()/1024 + "M";
		Log.d(TAG, printStr);
		return printStr;
	}

	@Override
	public void runOnGLThread(Runnable pRunnable) {
    	// Overrides the base version to queue directly onto the view built in onCreateView.
    	glSurfaceView.queueEvent(pRunnable);
    }
	
	public static String getTotalMem() {
		ActivityManager am = (ActivityManager)mActivity.getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memInfo);
		// Reports available, not total, memory, as integer megabytes with an M suffix.
		return memInfo.availMem/(1024*1024) + "M";
	}
	
	public static long getFreeMemSize() {
		ActivityManager am = (ActivityManager)mActivity.getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memInfo);
		return memInfo.availMem/(1024*1024);
	}
	
	public static String getSysTotalMem()
	{
		// Only the first line of /proc/meminfo is read; on Linux it is the MemTotal line in kB.
		String path = "/proc/meminfo";
		double initial_memory = 0;
		try {
			FileReader fileReader = new FileReader(path);
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			String str_memory = reader.readLine();
			// For "MemTotal: 3925432 kB" the split yields three fields, and field 1 gives 3925432
			// / 1024.0 = about 3833.4, returned as "3833.4...M".
			String[] array_memory = str_memory.split("\\s+");
			for (String num : array_memory) {
				Log.i(str_memory, num + "/t");
			}
			// An IOException leaves the value at 0, so "0.0M" is returned.
			initial_memory = Integer.valueOf(array_memory[1]).intValue() / 1024.0;
			reader.close();
		} catch (IOException e) {
			
		}
		return initial_memory + "M";
	}
	
	public static long getTotalMemSize()
	{
		String path = "/proc/meminfo";
		long initial_memory = 0;
		try {
			FileReader fileReader = new FileReader(path);
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			String str_memory = reader.readLine();
			String[] array_memory = str_memory.split("\\s+");
			for (String num : array_memory) {
				Log.i(str_memory, num + "/t");
			}
			// Integer division here truncates: 3925432 kB gives 3833.
			initial_memory = Integer.valueOf(array_memory[1]).intValue() / 1024;
			reader.close();
		} catch (IOException e) {
			
		}
		return initial_memory;
	}
	
	//获取手机或SDCard可使用存储空间(byte个数)
	@SuppressWarnings("deprecation")
	public static long getFreeDisksSpace() {
		File path;
        StatFs stat;
        String external_status = Environment.getExternalStorageState();
        long blockSize;
        long availableBlocks;
        // Uses external storage when mounted, otherwise the data partition.
        if (Environment.MEDIA_MOUNTED.equals(external_status)) {
            path = Environment.getExternalStorageDirectory();  
            Log.i(TAG, "getFreeDisksSpace external dir " + path.getPath());
			stat = new StatFs(path.getPath());
			blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();
            
        }
        else {
        	path = Environment.getDataDirectory();
            Log.i(TAG, "getFreeDisksSpace root " + path.getPath());
            stat = new StatFs(path.getPath());
			blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();
        }
        Log.i(TAG, "getFreeDisksSpace availCount " 
			+ String.valueOf(availableBlocks) + " blockSize " + String.valueOf(blockSize));
        // Free bytes are block size times available blocks, e.g. 4096 x 1,000,000 = 4,096,000,000.
        return blockSize * availableBlocks;
	}

	//获取手机/data可使用存储空间(byte个数)
	@SuppressWarnings("deprecation")
	public static long getDataFreeSpace()
	{
		File path;
		StatFs stat;

		path = Environment.getDataDirectory();
        Log.i(TAG, "getDataFreeSpace root " + path.getPath());
        stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();

        Log.i(TAG, "getDataFreeSpace availCount "
			+ String.valueOf(availableBlocks) + " blockSize " + String.valueOf(blockSize));
        // Same calculation as above, but always on the data partition.
        return blockSize * availableBlocks;
	}
	
	public static String nativeGetExternalCacheDirectory() {
		String ret;
		String external_status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(external_status)) {
        	// Returns the app-specific external files directory, creating it if absent; an
        	// unmounted card or null directory gives an empty string.
        	File f = mActivity.getExternalFilesDir(null);
        	if(f==null) ret = "";
        	else {
	        	ret = f.getPath();
	        	File f1 = new File(ret);
	        	if(!f1.exists()) f1.mkdirs();
        	}
        }
        else ret = "";
        return ret;
	}
	
	public static void onStartMakeImage(String save_fname, int size_x, int size_y) {
		Message msg = new Message();
    	// The file name and size ride in the bundle and are stored on instance, so the later crop
    	// result can use them.
    	msg.what = MSG_MAKE_PORTRAIT;
    	Bundle bundle = new Bundle();  
    	bundle.putString("save_fname", save_fname);
    	bundle.putInt("size_x", size_x);
    	bundle.putInt("size_y", size_y);
    	msg.setData(bundle); 
    	// Handing off through portrait_handler builds the chooser dialog on that handler's thread,
    	// not on the caller's.
    	portrait_handler.sendMessage(msg);
	}

	public static boolean ImageResize(final String fname, final String new_fname, int size_x, int size_y) {
		Log.d(TAG,"ImageResize "+fname+" "+new_fname+" "+size_x+" "+size_y);
		Bitmap bmp;
		float scale_ratio;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferQualityOverSpeed = true;
		bmp = BitmapFactory.decodeFile(fname, options);
		if(bmp != null) {
			Log.d(TAG, "bitmap width = " + bmp.getWidth() + " height = " + bmp.getHeight());
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			float x_scale_ratio = (float)size_x / width;
			float y_scale_ratio = (float)size_y / height;
			// Uses the larger ratio so the result covers both target sides: 1000x500 resized to
			// 100x100 gives ratios 0.1 and 0.2, picks 0.2, and saves 200x100.
			scale_ratio = (x_scale_ratio < y_scale_ratio) ? y_scale_ratio : x_scale_ratio;
			return instance.save_img(bmp, new_fname, scale_ratio);
		}
		return false;
	}
	
	/**
	 * Only MSG_MAKE_PORTRAIT is handled; other message codes are ignored.
	 */
	static Handler portrait_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_MAKE_PORTRAIT: {
					instance.save_fname = msg.getData().getString("save_fname");
					instance.size_x = msg.getData().getInt("size_x");
					instance.size_y = msg.getData().getInt("size_y");
					Log.d(TAG, "set save_name " + instance.save_fname);
					// The item order must match the index tests in imageChooseItem: 0 album, 1
					// camera, 2 cancel.
					final CharSequence[] items = {
	        		instance.getResources().getText(R.string.album),
	        		instance.getResources().getText(R.string.camera),
	        		instance.getResources().getText(R.string.cancel)};
					instance.imageChooseItem(items);
					break;
				}
			}
		};
	};
	
	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle(
					instance.getResources().getText(R.string.choose_image)).setItems(items, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
        
								// Each choice leads to onActivityResult under its own request
								// code.
								if (item == 0) {
									//相册
									Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(IMAGE_UNSPECIFIED);
									startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYSDCARD);
								} else if (item == 1) {
									//照相
									Intent intentC = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									// The camera writes to this external temp.jpg, which the
									// camera branch of onActivityResult reads back by rebuilding
									// the same Uri.
									intentC.putExtra(MediaStore.EXTRA_OUTPUT, makeExternalUri("temp.jpg"));
									startActivityForResult(intentC, REQUEST_CODE_GETIMAGE_BYCAMERA);
								} else if (item == 2) {
									dialog.dismiss();
								}
							}
						}
					).create();
		imageDialog.show();
	}
	
	public Uri makeUri(final String fname) {
		// Builds a file under the engine's writable path in an images folder, creating the folder
		// and an empty file when they are missing.
		File file = new File(Cocos2dxHelper.getCocos2dxWritablePath() + "/images/", fname);
		File parent = file.getParentFile();
		if(!parent.exists()) {
			parent.mkdirs();
		}
		
		if(!file.exists()) {
			try {
				file.createNewFile();
			} catch(Exception e) {
				Log.d(TAG, "makeUri except " + e.toString());
			}
		}
		return Uri.fromFile(file);
	}

	// 取出所有加载的设备文件路径
	private static ArrayList<String> getDevMountList() {
		ArrayList<String> list;
		try {
			// Reads the whole file at once, sized by available(), then splits the text on spaces.
			File fsrc = new File("/etc/vold.fstab");
			FileInputStream fin = new FileInputStream(fsrc);

			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);

			String content = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();

			String toSearch[] = content.split(" ");
			list = new ArrayList<String>();
			// A line such as "dev_mount sdcard /mnt/sdcard auto ..." makes the token two after the
			// keyword the mount point, kept only if it exists; any exception, including a keyword
			// too near the end, yields an empty list.
			for (int i = 0; i < toSearch.length; i++) {
				if (toSearch[i].contains("dev_mount"))
					if (new File(toSearch[i + 2]).exists())
						list.add(toSearch[i + 2]);
			}
		} catch (Exception e) {
			list = new ArrayList<String>();
		}
		return list;
	}

	// 这是外置sd卡的地址。
	public static String getExternalSdCardPath() {
		String path = null;
		String state = Environment.getExternalStorageState();
		Log.d(TAG, "---------------- state = "+state);

		// Mount points are scanned only when primary external storage is not mounted; otherwise
		// its directory is returned directly.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			ArrayList<String> devMountList = getDevMountList();

			for (String devMount : devMountList) {
				File file = new File(devMount);

				// Each writable directory overwrites path, so the result comes from the last
				// candidate passing this check, or null if its test folder cannot be created.
				if (file.isDirectory() && file.canWrite()) {
					path = file.getAbsolutePath();

					String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss")
							.format(new Date());
					File testWritable = new File(path, "test_" + timeStamp);

					// Proves writability by creating and removing a time-stamped test folder.
					if (testWritable.mkdirs()) {
						testWritable.delete();
					} else {
						path = null;
					}
				}
			}
			if (path != null) {
				File sdCardFile = new File(path);
				path = sdCardFile.getAbsolutePath();
			}
		} else {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
			Log.d(TAG, "path = "+path);
		}
		
		return path;
	}

	public Uri makeExternalUri(final String fname) {
			
		// Falls back to the engine's writable path when no external location is found.
		String extendFilePath = getExternalSdCardPath();
		if (extendFilePath == null){
			extendFilePath = Cocos2dxHelper.getCocos2dxWritablePath();
		}
		
		File file  = new File(extendFilePath , fname);  
		
		File parent = file.getParentFile();
		
		if(!parent.exists()) {
			parent.mkdirs();
		}
		
		// An empty file is created ahead so the target exists; failure is only logged and the Uri
		// is still returned.
		if(!file.exists()) {
			try {
				file.createNewFile();
			} catch(Exception e) {
				Log.d(TAG, "makeExternalUri except " + e.toString() + ", path = " + file.getAbsolutePath());
			}
		}
		
		return Uri.fromFile(file);
	}
	
	private void startCrop(final Uri source, final Uri outputUri) {
		Log.d("startCrop","start crop "+source+" "+outputUri);
		// From API 18 the crop starts at once; on older versions it starts after 200 ms. A 1x1
		// size gives a square crop, any other size that aspect ratio; output is capped at 600x600.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			if (instance.size_x == 1 && instance.size_y == 1)
				new Crop(source).output(outputUri).asSquare().withMaxSize(max_crop_width, max_crop_height).start(this);
			else
				new Crop(source).output(outputUri).withAspect(instance.size_x, instance.size_y)
							.withMaxSize(max_crop_width, max_crop_height).start(this);
		}
		else
		{
			//dely for start
			if (instance.size_x == 1 && instance.size_y == 1) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							new Crop(source).output(outputUri).asSquare().withMaxSize(max_crop_width, max_crop_height).start(instance);
						}
					}, 200);
			}
			else {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						new Crop(source).output(outputUri)
									.withAspect(instance.size_x, instance.size_y)
									.withMaxSize(max_crop_width, max_crop_height).start(instance);
					}
				}, 200);
			}
		}
	}

    @Override
   	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	Bitmap bmp;
    	int width;
    	
    	// Gallery picks crop from the chosen Uri into images/temp.jpg.
    	if (requestCode == REQUEST_CODE_GETIMAGE_BYSDCARD) {
    		if (data != null) {
    			Uri selectedImage = data.getData();
    			Log.d(TAG, "onActivityResult, REQUEST_CODE_GETIMAGE_BYSDCARD");
    			if (selectedImage != null) {
    				startCrop(selectedImage, makeUri("temp.jpg"));
    			}
			}
        }
    	
    	else if (requestCode == REQUEST_CODE_GETIMAGE_BYCAMERA) {
    		if(resultCode == Activity.RESULT_OK) {
	    		Log.d(TAG, "onActivityResult, REQUEST_CODE_GETIMAGE_BYCAMERA");
    			// The camera source is the external temp.jpg set when the capture intent was
    			// built.
    			startCrop(makeExternalUri("temp.jpg"), makeUri("temp.jpg"));
			} else {
				// A cancelled capture returns before the SDK forwarding at the end of this method.
				return;
			}
    	} 
    	else if (requestCode == Crop.REQUEST_CROP) {
			// handle crop output
			if(resultCode == RESULT_OK) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferQualityOverSpeed = true;
				// The crop output path comes from the result intent, not from the Uri passed in.
				bmp = BitmapFactory.decodeFile(Crop.getOutput(data).getPath(), options);
				if (bmp != null) {
					Log.d(TAG, "bitmap width = " + bmp.getWidth() + " height = " + bmp.getHeight());
					width = bmp.getWidth();
					Log.d(TAG, "small_fname = " + instance.save_fname);
					boolean saved;
					// A width of 1 means a square crop, saved 105 pixels wide: a 600-wide crop
					// gives scale 0.175 and 105x105.
					if(size_x == 1) {
						saved = save_img(bmp, instance.save_fname, 105.0f/width);
					} else {
						saved = save_img(bmp, instance.save_fname, (float) size_x/width);
					}
					Handler handler = new Handler();// 创建Handler
					// After a 100 ms delay the native completion is queued on the GL thread, and
					// only when the save succeeded.
					if (saved) handler.postDelayed(new Runnable() {
						public void run() {
							instance.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									onEndMakeImage(instance.save_fname);
								}
							});
						};
					}, 100);
				}
			}
    	}
    	// Every other result, including the crop, also reaches the SDK.
    	SdkMgr.getInst().handleOnActivityResult(requestCode, resultCode, data);
    };
	
	private boolean writeFile (String fileName, byte[] content) {
		try {
			Log.d(TAG, "writefile filename: " + fileName);
			// Only the part after the last slash is used, written to the app's private files; for
			// "/a/b/head.png" the file is "head.png".
			FileOutputStream fout = openFileOutput(fileName.substring(fileName.lastIndexOf( "/" )+1), Context.MODE_PRIVATE);
			fout.write(content);
			fout.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
    
	private boolean save_img(Bitmap bmp, String fname, float scale) {
		// Both target sides are truncated to int; Bitmap.createBitmap throws when either is zero,
		// so scale must yield at least one pixel each way.
		Bitmap small_bmp = Bitmap.createBitmap((int)(bmp.getWidth() * scale), (int)(bmp.getHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(small_bmp);
        RectF dstRect = new RectF(0, 0, small_bmp.getWidth(), small_bmp.getHeight());
        Rect srcRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawBitmap(bmp, srcRect, dstRect, paint);
        Log.d(TAG, "scaled bmp width height " + small_bmp.getWidth() + " " + small_bmp.getHeight());
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// A name containing .jpg or .jpeg is saved as JPEG, anything else as PNG, both at quality
		// 100.
		if (fname.contains(".jpg") || fname.contains(".jpeg")) {
			small_bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		} else {
			small_bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		byte[] img_content = stream.toByteArray();
		// The scaled bitmap is recycled after writing; the caller's source bitmap is left as is.
		boolean written = writeFile(fname, img_content);
		Log.d(TAG, "after compress size " + ((double)img_content.length / 1024) + "KB");
		small_bmp.recycle();
		return written;
	}
	
	private static String getPlatform(int platform) {
		String s;
		try {
			// Negative or too-large indexes are turned into null by catching the bounds exception.
			s = platforms[platform];
		} catch(ArrayIndexOutOfBoundsException e) {
			s = null;
		}
		return s;
	}
	
	public static boolean hasPlatform(int platform) {
		String plat = getPlatform(platform);
		if(plat == null) return false;
		
		// Asks the share SDK by the platform's name once the index is known to be valid.
		return ShareMgr.getInst().hasPlatform(platforms[platform]).booleanValue();
	}

	public static void shareToPlatform(final String jsonArgs,final int platform) {
		try {
			JSONObject jsonObj = new JSONObject(jsonArgs);
			ShareArgs args = new ShareArgs();
			Log.d("share","share " + jsonObj.toString());
			String plat = getPlatform(platform);
			if(plat == null) {
				shareCallback(2,"params platform error");
				return ;
			}
			if(jsonObj.has("text")) {
				Log.d("share","has text");
				String text = jsonObj.getString("text");
				args.setValue("text", text);
			}
			if(jsonObj.has("link")) {
				Log.d("share","has link");
				String link = jsonObj.getString("link");
				args.setValue("url", link);
			}
			if(jsonObj.has("title")) {
				Log.d("share","has title");
				String title = jsonObj.getString("title");
				args.setValue("title", title);
			}
			if(jsonObj.has("desc")) {
				Log.d("share","has desc");
				String desc = jsonObj.getString("desc");
				args.setValue("comment", desc);
			}
			if(jsonObj.has("img_url")) {
				Log.d("share","has img_url");
				String img_url = jsonObj.getString("img_url");
				args.setValue("img_url", img_url);
			}
			if(jsonObj.has("img_path")) {
				Log.d("share","has img_path");
				
				String img_path = jsonObj.getString("img_path");
				Bitmap big_data;
				// A missing or undecodable image aborts the share with type 2 before anything is
				// sent.
				Bitmap bmp = BitmapFactory.decodeFile(img_path);
				if(bmp == null) {
					shareCallback(2,"read img file error");
					return;
				}
				int w = bmp.getWidth();
				int h = bmp.getHeight();
				float scale;
				// Scales the longer side to 960: 1920x1080 gives 0.5 and 960x540; a square image
				// takes the height branch.
				if(w > h) {
					scale = 960.0f / w;
				} else {
					scale = 960.0f / h;
				}
				big_data = Bitmap.createScaledBitmap(bmp, (int)(w*scale), (int)(h*scale), true);
				args.setValue("img_data", big_data);
			}
			if(jsonObj.has("thumb_path")) {
				Log.d("share","has thumb_path");
				String thumb_path = jsonObj.getString("thumb_path");
				Bitmap thumb_data;
				Bitmap bmp = BitmapFactory.decodeFile(thumb_path);
				if(bmp == null) {
					shareCallback(2,"read img file error");
					return;
				}
				int w = bmp.getWidth();
				int h = bmp.getHeight();
				float sm_scale;
				if(w > h) {
					// The thumbnail works the same way with 100 as the longest side.
					sm_scale = 100.0f / w;
				} else {
					sm_scale = 100.0f / h;
				}
				thumb_data = Bitmap.createScaledBitmap(bmp, (int)(w*sm_scale), (int)(h*sm_scale), true);
				args.setValue("thumb_data", thumb_data);
			}
			
			// to_blog is required: getInt throws JSONException when it is absent, ending in the
			// parse-error callback; only a value of 1 is passed on.
			int to_blog = jsonObj.getInt("to_blog");
			if(to_blog == 1) {
				args.setValue("to_blog", to_blog);
			}
			// The SDK reports the outcome later through onShareEnd.
			ShareMgr.getInst().share(args, plat);
		} catch(JSONException e) {
			shareCallback(2,"json parse error");
		}
	}

	@Override
	public void onShareEnd(String platform, final int result, ShareArgs args) {
		String err;
		// Uses the SDK's failure text when there is one, otherwise "no error".
		if (args != null && args.getFailMsg() != null){
			err = args.getFailMsg();
		}else{
			err = "no error";
		}
		final String errMsg = err;
		
		// The native callback is queued on the GL thread instead of running on the SDK's calling
		// thread.
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				shareCallback(result,errMsg);
			}
		});
	}

	/**
	 * Implemented in native code; these are the engine-side receivers for the results above.
	 */
	private static native void nativeNetworkChangedCallback(String type, int state);
	private static native void nativeLocationCallback(double longitude_, double latitude_);
	private static native void shareCallback(int type, String msg);
	public static native void onEndMakeImage(String save_fname);
	private static native void onNativeLowMemoryWarning(int level);
	
	public static String nativeGetPackageVersionCode() {
		final PackageManager manager = mActivity.getPackageManager();
		String versionCode = "";
		try {
			PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
			// The numeric version code as a string; any lookup failure leaves an empty string.
			versionCode = info.versionCode + "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Keeps the static coordinates current for requestLocation and pushes each fix to native code
	 * at once.
	 */
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			Log.d("Location", "onLocationChanged");
			_longitude = location.getLongitude();
			_latitude = location.getLatitude();
			nativeLocationCallback(_longitude,_latitude);
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.d("Location", "onProviderDisabled");
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.d("Location", "onProviderEnabled");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) { 
			Log.d("Location", "onStatusChanged");
		}
	};
}
