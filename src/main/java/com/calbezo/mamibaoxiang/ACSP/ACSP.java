/*
 * Hosts one content package that native code renders on an ACSPSurfaceView and carries out the
 * package's requests on the Android side. onCreate reads the package ID and type from the launch
 * intent, sets the storage paths and the native binding, picks the orientation native reports, and
 * builds the surface view, the media, util and user helpers and a main-thread Handler before it
 * asks the surface view to run the package. Native calls the static MsgFromNative. Some requests
 * are answered at once: network status, system orientation and free external space. The rest are
 * posted to mHandler, so browser, mail, market, video and navigation back to ACSPApp run on the
 * main thread. Most of this state is static and is only set in onCreate, so the static entry
 * points assume an instance has already been created.
 */
package com.calbezo.mamibaoxiang.ACSP;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.calbezo.ACSPNative;
import com.calbezo.mamibaoxiang.App.ACSPVideo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Activity that owns the surface view, the helper objects and the handler for the package that is
 * playing. It also holds static slots through which native and other classes reach them.
 */
public class ACSP extends Activity {

	/**
	 * The sensor code is handled inside MsgFromNative and is never posted to the handler.
	 */
	static private final int	CSPUM_SENSOR_ONOFF						= 1;

	// ACSP Main Message Const Value
	static private final int 	START_SERVICE_MSG	= 10001; 
	/**
	 * Each of these values serves twice: as the iType native passes to MsgFromNative and as
	 * msg.what on mHandler. The literal 21 has no constant and marks the internet-video variant of
	 * CSPUM_SHOW_VIDEO.
	 */
	static private final int CSPUM_MARKET                          = 5;
	static private final int CSPUM_NET_STATUS						= 6;			
	static private final int CSPUM_SET_ORIENTATION                  = 7;
	static private final int CSPUM_GET_SYS_ORIENTATION              = 8;
	static private final int CSPUM_SET_SWIP_THRESHOLD               = 9;
	static private final int CSPUM_SHOW_CANVASROOM                  = 10;
	static private final int CSPUM_ACCOUNT						= 11;
	static private final int CSPUM_DESTROY_APP						= 12;
	static private final int CSPUM_SHOWBROWSER						= 13;
	static private final int CSPUM_EMAILER							= 14;
	static private final int CSPUM_EXTERNAL_MEM_SIZE				= 15;
	static private final int CSPUM_START_CONTENT					= 16;
	static private final int CSPUM_END_CONTENT						= 17;
	static private final int CSPUM_START_PROGRESS					= 18;
	static private final int CSPUM_END_PROGRESS						= 19;
	static private final int CSPUM_SHOW_VIDEO						= 20;

	/**
	 * UNLOCKPAGE and SERVICE run the same exit steps and differ only in the "cmd" extra sent to
	 * ACSPApp.
	 */
	static private final int CSPUM_UNLOCKPAGE  						= 25;
	static private final int CSPUM_SERVICE  						= 24;

	// SpecialKeyManager
	static private final int	CSPSKM_BACK								= 1;
	/**
	 * Only the menu key is forwarded to native with this code; onKeyDown routes back to the finish
	 * dialog instead.
	 */
	static private final int	CSPSKM_MENU								= 2;

	// System
	static private final int	CSPUM_SYSTEM_OFF				 		= 0;
	
	/**
	 * Static so that MsgFromNative, the handler and other classes can reach the current surface
	 * view. Each onCreate replaces it.
	 */
	public static ACSPSurfaceView glSurfaceView = null;
	/**
	 * Read once when the class is initialised, so a later change to ACSPApp.ABMainAppActivity does
	 * not show here.
	 */
	static ACSPApp ABMainApp = ACSPApp.ABMainAppActivity;
	/**
	 * Set in onCreate. The static asset loaders call getAssets() on it, so they require an
	 * instance to have been created first.
	 */
	static Context mContext;
	/**
	 * Created in onCreate. MsgFromNative posts to it for every request that touches the UI.
	 */
	static Handler mHandler = null;
	static Intent xintent = null;
	public static ACSPMedia cspMedia = null;
	public static ACSPUtil cspUtil = null;
	public static ACSPUser cspUser = null;
	/**
	 * The portrait pair is written only in onNewIntent. The landscape pair is written in Resize,
	 * FinishPackageWidthoutAsk and the service and unlock cases, each time after portrait has been
	 * requested.
	 */
	public static int nPortrait_width = 0;
	public static int nPortrait_height = 0;
	public static int nLandScape_width = 0;
	public static int nLandScape_height = 0;
	public static ACSP ACSPMainClass = null;
	/**
	 * Set by InitACSP. LoadAssetsFileOnFile overwrites this single file on every call.
	 */
	public static String szTempFilePath;	
	static String szABVerion = null;
	static String m_szDRM = null; 
	static String m_szDRMCheckUrl = null; 
	static DisplayMetrics dispSize;
	static boolean bOrentation = false;
	static String m_szDefaultStoreUrl = "http://store.example/home/phone_bak/";
	
	public  String szAbsolutePath;

	String isNetAvailable = "NO";
	/**
	 * Becomes true after AskRunPackage in onCreate or onNewIntent, and false on every path that
	 * leaves the package.
	 */
	public boolean isPackagePlay = false;
	/**
	 * When true, the next onPause skips pausing sound and stopping render. onPause then clears it,
	 * so it covers only one pause.
	 */
	public boolean isPackForceExit = false;

	/**
	 * Captured from ACSPNative.ACSPNativeClass when the instance is constructed.
	 */
	ACSPNative NativeApi = ACSPNative.ACSPNativeClass;

	Intent acp_intent = null;
	String service_type = null;
	String service_title = null;
	String service_msg = null;
	String service_id = null;
	Intent my_intent = null;
	String coupon_num = null;
	String it_id = null;
	String run_content = null;
	String show_present = null;
	String page_num = null;
	/**
	 * Keeps askFinishPackage from stacking a second confirmation dialog while one is showing.
	 */
	boolean isAskFinish = false;
	public String szBrand = "";

	public void onCreate(Bundle savedInstanceState) {
		
		Intent intent = getIntent();
		String szPackID = (String)intent.getExtras().get("PackID");
		String szPackType = (String)intent.getExtras().get("PackType");
		String szPackPage = (String)intent.getExtras().get("PackPage");

		// InitACSP runs first, so native already has this activity and the storage paths are set
		// before ACSPGetOrientation is asked about the package.
		InitACSP();

		// Native value 1 selects portrait; every other value, for example 0 or 2, selects
		// landscape.
		int nOrientation = NativeApi.ACSPGetOrientation(szPackID);
		if (nOrientation == 1)
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		else
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		super.onCreate(savedInstanceState);

		ACSPMainClass = this;

		// Keeps the display on for as long as this window is in front.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//Animation
		getWindow().setWindowAnimations(0);

 		mContext = getBaseContext();
		// This local shadows the static dispSize field. The metrics measured here are what the
		// surface view is given.
		DisplayMetrics dispSize = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dispSize);
		szBrand = android.os.Build.BRAND;

		// The surface view must exist before the helpers, because ACSPMedia takes it as an
		// argument and cspUtil.setRender is handed it.
		glSurfaceView = new ACSPSurfaceView(this, this);
		setContentView(glSurfaceView);

		glSurfaceView.setDispSize(dispSize);
		glSurfaceView.onRenderStart();

		cspUtil = new ACSPUtil(this);
		cspMedia = new ACSPMedia(mContext, NativeApi, this, glSurfaceView);
		cspUtil.setRender(glSurfaceView);
		cspUser = new ACSPUser(this);		

		// Registered again now that the helpers exist; InitACSP made the first registration.
		NativeApi.ACSPSetACSP(this);
		
		// The Handler is built during onCreate on the main thread, so handleMessage runs there.
		// This lets MsgFromNative hand UI work over from whatever thread native uses.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String szMsg = (String)msg.obj;
				int i = msg.what;
				switch (i) {
				// End of content asks the user first instead of finishing directly. The
				// start/progress codes arrive here and are ignored.
				case CSPUM_END_CONTENT:
					askFinishPackage();
					break;
				case CSPUM_START_CONTENT:
					break;
				case CSPUM_END_PROGRESS:
					break;
				case CSPUM_START_PROGRESS:
					break;
				case CSPUM_MARKET:
					gotoMarket(szMsg);
					break;
				case CSPUM_SET_ORIENTATION:
					// MsgFromNative maps iData 0 to "LANDSCOPE" and any other value to "PORTRAIT".
					// Here those become 0 and 1, so iData 0 gives 0 and iData 5 gives 1.
					cspUtil.setCurOrientation(ACSP.this, szMsg.equals("LANDSCOPE") ? 0 : 1);
					break;
				case CSPUM_ACCOUNT:
					askAccount(szMsg);
					break;
				case CSPUM_DESTROY_APP:
					finish();
					break;
				case CSPUM_SHOWBROWSER:
					openBrowser(szMsg);
					break;
				case CSPUM_EMAILER:
					openEmailer(szMsg);
					break;
				case CSPUM_SHOW_VIDEO:
					showVideo(0, szMsg);
					break;
				// Posted by MsgFromNative for CSPUM_SHOW_VIDEO when iData is 1.
				case 21:
					// internet video
					showVideo(1, szMsg);
					break;
				// Leaves the package in a fixed order. It clears the play flag, requests portrait,
				// pushes the measured size to native, asks the surface to exit the package and
				// releases all sound. Only then does it bring ACSPApp forward with PackID set to
				// the message text.
				case CSPUM_SERVICE:
				{
					isPackagePlay = false;
					setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					DisplayMetrics dispSize = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dispSize);
					nLandScape_width = dispSize.widthPixels;
					nLandScape_height = dispSize.heightPixels;				
					NativeApi.ACSPAppResize(nLandScape_width, nLandScape_height);
					if (glSurfaceView != null)
						glSurfaceView.askExitPackage();
					if (cspMedia != null) {
						cspMedia.stopBGMSound();
						cspMedia.releaseBGMSound();
						cspMedia.ReleaseSoundPool();
					}
	
					Intent intent = new Intent(mContext, ACSPApp.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);				
					intent.putExtra("cmd", "service");
					intent.putExtra("PackID", szMsg);
					// REORDER_TO_FRONT brings an existing ACSPApp to the front rather than
					// stacking a new one. This activity is not finished here.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);				
					startActivity(intent);
				}
					break;
				// Same exit sequence as the service case, but ACSPApp receives cmd
				// "unlocksection".
				case CSPUM_UNLOCKPAGE:
				{
					isPackagePlay = false;
					setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					DisplayMetrics dispSize = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dispSize);
					nLandScape_width = dispSize.widthPixels;
					nLandScape_height = dispSize.heightPixels;				
					NativeApi.ACSPAppResize(nLandScape_width, nLandScape_height);
					if (glSurfaceView != null)
						glSurfaceView.askExitPackage();

					if (cspMedia != null) {
						cspMedia.stopBGMSound();
						cspMedia.releaseBGMSound();
						cspMedia.ReleaseSoundPool();
					}
	
					Intent intent = new Intent(mContext, ACSPApp.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);				
					intent.putExtra("cmd", "unlocksection");
					intent.putExtra("PackID", szMsg);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);				
					startActivity(intent);
				}
					break;
				default:
					break;
				}
			}
		};
		
		// The package starts only after mHandler exists, so requests it makes right away have a
		// handler to post to.
		glSurfaceView.AskRunPackage(szPackID, szPackType);
		isPackagePlay = true;
	}

	/**
	 * Re-measures the window and reports the size to native. Nothing else in the activity changes.
	 */
	public void Resize()
	{
		DisplayMetrics dispSize1 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dispSize1);
		nLandScape_width = dispSize1.widthPixels;
		nLandScape_height = dispSize1.heightPixels;				
		NativeApi.ACSPAppResize(nLandScape_width, nLandScape_height);
	}

	/**
	 * Runs the service-case exit sequence without a dialog and returns to ACSPApp with cmd
	 * "goApp". The local xintent shadows the static field, and the activity stays alive.
	 */
	public void FinishPackageWidthoutAsk() {
		isPackagePlay = false;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		DisplayMetrics dispSize = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dispSize);
		nLandScape_width = dispSize.widthPixels;
		nLandScape_height = dispSize.heightPixels;				
		NativeApi.ACSPAppResize(nLandScape_width, nLandScape_height);
		if (glSurfaceView != null)
			glSurfaceView.askExitPackage();
		
		if (cspMedia != null) {
			cspMedia.stopBGMSound();
			cspMedia.releaseBGMSound();
			cspMedia.ReleaseSoundPool();
		}
		
		bOrentation = false;
		Intent xintent = new Intent(mContext, ACSPApp.class);
		xintent.putExtra("cmd", "goApp");
		xintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);				
		xintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);				
		startActivity(xintent);
	}

	/**
	 * Shows a confirm dialog once. isAskFinish is set after show(), so another back press or
	 * end-of-content request while the dialog is up does nothing. Either button clears the flag
	 * again.
	 */
	public void askFinishPackage() {
		if (isAskFinish == false) {
			View messageView = this.getLayoutInflater().inflate(R.layout.alert, null, false);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("确认结束吗？");
			builder.setView(messageView);
			builder.create();

			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					isPackagePlay = false;

					if (glSurfaceView != null) {					
						// Rendering stops before the package is told to exit, and then the
						// activity finishes.
						glSurfaceView.onRenderStop();
						glSurfaceView.askExitPackage();
					}

					bOrentation = false;
					isAskFinish = false; 
					finish();					
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					isAskFinish = false; 
				}
			});
			builder.show();
			isAskFinish = true;
		}
	}
	
	/**
	 * Builds paths under external storage. For package name p, szAbsolutePath is
	 * "<external>/android/data/p/" and szTempFilePath is that path plus "Temp", which is a file,
	 * not a folder. It then stores the DRM string and app version native returns.
	 */
	public void InitACSP(){
		String szPackName = this.getPackageName();
		String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
		szAbsolutePath = sdpath+"/android/data/"+szPackName+"/";
		szTempFilePath = szAbsolutePath + "Temp";
		NativeApi.ACSPSetACSP(this);
		m_szDRM = NativeApi.GetUniqDrm();
		szABVerion = NativeApi.ACSPGetAppVer();
	}

	public ACSPMedia GetMediaPointer() {
		return cspMedia;
	}

	public ACSPNative GetNativeApi() {
		return NativeApi;
	}

	/**
	 * Passes a routed message to the surface view unchanged.
	 */
	public void SendMessage2Render(int who, int target, int iData, String szMsg)
	{
		glSurfaceView.SendMessage2Render(who, target, iData, szMsg);
	}

	/**
	 * Despite its name, this overload starts the given package with the given type on the surface
	 * view.
	 */
	public void SendMessage2Render(String szMsg, String szType)
	{
		glSurfaceView.AskRunPackage(szMsg, szType);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Static route from native to the media helper. Messages are dropped while cspMedia is null.
	 */
	public static void soundMsgFromNative(int iType, int iData, String msg) {
		if (cspMedia != null)
			cspMedia.soundMsgFromNative(iType, iData, msg);
	}

	/**
	 * check is ignored; the call only schedules one more frame.
	 */
	public void ReflushRender(int check) {
		if (glSurfaceView != null)
			glSurfaceView.requestRender();
	}

	/**
	 * Opens the asset "<szDir>.zip" and walks its entries in order until one's name equals
	 * fileName exactly, including any folder prefix inside the zip. That entry is read fully into
	 * memory. For example, ("img", "a.png") reads entry "a.png" from asset "img.zip". It returns
	 * null when no entry matches or when an IOException occurs.
	 */
	public static byte[]	LoadAssetsFile(String szDir, String fileName) {
		byte[]	result = null;

		AssetManager assetManager = mContext.getAssets();
		
		try {
			InputStream fis = assetManager.open(szDir + ".zip");
			ZipInputStream zis = new ZipInputStream(fis);
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				String entryName = ze.getName();
				if (entryName.equals(fileName)) {
					ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream(); 
					byte[] buffer = new byte[1024];
					int len;
					
					// The ZipInputStream signals the end of the current entry with -1, so only the
					// matched entry is copied.
					while((len=zis.read(buffer)) >= 0) {
						byteArrayOutput.write(buffer, 0, len);
					}

					result = byteArrayOutput.toByteArray();
					byteArrayOutput.close();

					fis.close();
					zis.close();

					return result;
				}
			}
				
			fis.close();
			zis.close();
		}
		catch (IOException e) {
			e.printStackTrace();
			return null;
	    }
		
		return result;
	}

	/**
	 * The buffer is sized from available() and filled by readFully(). Returns null on
	 * IOException.
	 */
	public static byte[] 	LoadAssetsFile(String fileName) {
		byte[] data;
		AssetManager assetManager = mContext.getAssets(); 

		try {
			InputStream fis = assetManager.open(fileName);
			// If fewer than available() bytes can be read, readFully throws EOFException, which is
			// an IOException, and the method returns null.
			long filesize = fis.available();
			data = new byte[(int)filesize];
			new DataInputStream(fis).readFully(data);
			fis.close();

		}
		catch (IOException e) {
			data = null;
			e.printStackTrace(); 
		}

		return data;

	}
	
	/**
	 * Copies an asset byte for byte into szTempFilePath, replacing whatever was there.
	 * Try-with-resources closes both streams. On an IOException the trace is printed and a partly
	 * written file can remain.
	 */
	public static void	LoadAssetsFileOnFile(String SrcFile) {
		AssetManager assetManager = mContext.getAssets();
		try (InputStream fis = assetManager.open(SrcFile);
			FileOutputStream fos = new FileOutputStream(szTempFilePath)) {
				
			byte[] buffer = new byte[1024];
			
			for(;;) {
				int readcount = fis.read(buffer, 0, 1024);
				if (readcount == -1) 
					break;
					
				fos.write(buffer, 0, readcount);
			}
		}
		catch (IOException e) {
			e.printStackTrace(); 
		}
	}

	/**
	 * Delegates text rasterising to cspUtil and returns its pixel array unchanged.
	 */
	public int [] GetTextBuff(String  szText, int nFontSize, int Align, int bBold, int bItalic, int RGBColor ) {
		return cspUtil.GetTextBuff(szText, nFontSize, Align, bBold, bItalic, RGBColor);
	}

	public void openBrowser(String szUrl) {
		String szAddress = "";
		if (!szUrl.contains("http://") && !szUrl.contains("https://"))
			szAddress = "http://";
		szAddress += szUrl;
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(Uri.parse(szAddress));
		startActivity(intent);
	}

	/**
	 * Prefixes "mailto:" and sends ACTION_SENDTO, so a mail app opens addressed to szUrl.
	 */
	public void openEmailer(String szUrl) {
		String szMailUrl = "mailto:";
		Uri uri = Uri.parse(szMailUrl + szUrl);
		xintent = new Intent(Intent.ACTION_SENDTO, uri);
		startActivity(xintent);
	}

	public void gotoMarket(String szUrl) {
		String szMarketUrl = "market://";
		szMarketUrl += szUrl;
		xintent = new Intent(android.content.Intent.ACTION_VIEW);
		xintent.setData(Uri.parse(szMarketUrl));
		startActivity(xintent);
	}

	/**
	 * Type 0 is tagged "LOCAL" and any other value "INTERNET". ACSPVideo receives the tag along
	 * with the address.
	 */
	public void showVideo(int type, String szUrl) {
		xintent = new Intent(mContext, ACSPVideo.class);
		xintent.putExtra("AddressUrl", szUrl);
		if(type == 0)
			xintent.putExtra("type", "LOCAL");
		else
			xintent.putExtra("type", "INTERNET");
		startActivity(xintent);
	}

	public void askAccount(String szMsg) {
	}	

	/**
	 * Logs the sizes. The internal helpers return bytes, while the external helpers have already
	 * divided by 1048576 before formatSize scales them again.
	 */
	public static void	SHOW_MEMORYSIZE() {
		Log.i("MemoryStatus", "< MemoryStatus >");
		Log.i("MemoryStatus", "Total Internal MemorySize : " + formatSize(getTotalInternalMemorySize()));
		Log.i("MemoryStatus", "Available Internal MemorySize : " + formatSize(getAvailableInternalMemorySize()));

		if (isExternalMemoryAvailable()) {
			Log.i("MemoryStatus", "Total External MemorySize : " + formatSize(getTotalExternalMemorySize()));
			Log.i("MemoryStatus", "Available External MemorySize : " + formatSize(getAvailableExternalMemorySize()));
		}
	}

	private static boolean isExternalMemoryAvailable()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Block count times block size gives the total size in bytes.
	 */
	private static long getTotalInternalMemorySize()
	{
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	private static long getAvailableInternalMemorySize()
	{
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * Returns whole mebibytes (bytes / 1048576), or -1 when external storage is not mounted.
	 */
	private static long getTotalExternalMemorySize()
	{
		if (isExternalMemoryAvailable())
		{
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return (totalBlocks * blockSize) / 1048576;
		}
		else
		{
			return -1;
		}
	}

	private static long getAvailableExternalMemorySize()
	{
		if (isExternalMemoryAvailable())
		{
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return (availableBlocks * blockSize) / 1048576;
		}
		else
		{
			return -1;
		}
	}

	/**
	 * Divides by 1024 at most twice, tagging KB and then MB, and inserts a comma every three
	 * digits from the right. For example, 5000000000 becomes 4882812 and then 4768, which is
	 * printed as "4,768MB". 500 stays "500" with no suffix, and -1 gives "-1".
	 */
	private static String formatSize(long size)
	{
		String suffix = null;
		if (size >= 1024)
		{
			suffix = "KB";
			size /= 1024;
			if (size >= 1024)
			{
				suffix = "MB";
				size /= 1024;
			}
		}
		StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
		int commaOffset = resultBuffer.length() - 3;
		while (commaOffset > 0)
		{
			resultBuffer.insert(commaOffset, ',');
			commaOffset -= 3;
		}
		if (suffix != null) resultBuffer.append(suffix);
		return resultBuffer.toString();
	}

	/**
	 * Entry point from native. NET_STATUS, GET_SYS_ORIENTATION and EXTERNAL_MEM_SIZE answer with a
	 * value. The other known codes are posted to mHandler and return 0. Unknown codes go to
	 * cspUser, with "" as its message and msg, msg1 and msg2 shifted one place along; msg3 is not
	 * passed.
	 */
	public static int MsgFromNative(int iType, int iData, String msg, String msg1, String msg2, String msg3) {
		int retVal=0;
		// msg must not be null. The marker "__blank__" stands for an empty string coming from
		// native.
		if (msg.equals("__blank__")) msg="";
		switch (iType) {
			case 0:
				break;
			case CSPUM_SENSOR_ONOFF:
				if (cspUtil != null)
					cspUtil.SensorMgr(msg.equals("on"), iData);
				break;
			case CSPUM_START_CONTENT:
				{
					Message m = Message.obtain();
					m.obj = msg;
					m.what = CSPUM_START_CONTENT;
					mHandler.sendMessage(m);
				}
				break;
			case CSPUM_END_CONTENT: 
				{
					Message m = Message.obtain();
					m.obj = msg;
					m.what = CSPUM_END_CONTENT;
					mHandler.sendMessage(m);
				}
				break;
			case CSPUM_START_PROGRESS: 
				{
					Message m = Message.obtain();
					m.what = CSPUM_START_PROGRESS;
					mHandler.sendMessage(m);
				}
				break;
			case CSPUM_END_PROGRESS: 
				{
					Message m = Message.obtain();
					m.what = CSPUM_END_PROGRESS;
					mHandler.sendMessage(m);
				}
				break;
			case CSPUM_MARKET:
				{
					Message m = Message.obtain();
					m.obj = msg;
					m.what = CSPUM_MARKET;
					mHandler.sendMessage(m);
				}
				break;
			case CSPUM_NET_STATUS:
				if (cspUtil != null)
					retVal = cspUtil.onNetworkStatus();
				break;
			case CSPUM_SET_ORIENTATION:
				{
					Message m = Message.obtain();
					m.what = CSPUM_SET_ORIENTATION;
					// iData 0 becomes the text "LANDSCOPE"; every other value becomes "PORTRAIT".
					if (iData == 0) m.obj = "LANDSCOPE";
					else m.obj = "PORTRAIT";
					mHandler.sendMessage(m);
				}
				break;
			case CSPUM_GET_SYS_ORIENTATION:
				if (cspUtil != null) retVal = cspUtil.getSysOrientation();
				break;
			case CSPUM_SHOW_CANVASROOM:
				{ 
					Message m = Message.obtain();
					m.obj = msg;
					m.what = CSPUM_SHOW_CANVASROOM;
					mHandler.sendMessage(m);
				}
				break;
			case CSPUM_SET_SWIP_THRESHOLD:
				break;
			case CSPUM_ACCOUNT:
				{
					Message m = Message.obtain();
					m.obj = msg;
					m.what = CSPUM_ACCOUNT;
					mHandler.sendMessage(m);
				}
				break;
			case CSPUM_DESTROY_APP:
				{
					Message m = Message.obtain();
					m.what = CSPUM_DESTROY_APP;
					mHandler.sendMessage(m);
				}
				break;
			case CSPUM_SHOWBROWSER:
				{
					Message m = Message.obtain();
					m.obj = msg;
					m.what = CSPUM_SHOWBROWSER;
					mHandler.sendMessage(m);
				}
				break;
			case CSPUM_EMAILER:
				{
					Message m = Message.obtain();
					m.obj = msg;
					m.what = CSPUM_EMAILER;
					mHandler.sendMessage(m);
				}
				break;
			case CSPUM_EXTERNAL_MEM_SIZE:
				{
					// When external storage is not mounted the helper returns -1, and native gets
					// -1 back.
					retVal = (int)getAvailableExternalMemorySize();
				}
				break;
			case CSPUM_SHOW_VIDEO:
				// iData 0 posts a local video and 1 an internet one under code 21. Any other value
				// posts nothing.
				if (iData == 0) {
					Message m = Message.obtain();
					m.obj = msg;
					m.what = CSPUM_SHOW_VIDEO;
					mHandler.sendMessage(m);
				} else if (iData == 1) {
					Message m = Message.obtain();
					m.obj = msg;
					m.what = 21;
					mHandler.sendMessage(m);
				}
				break;
			case CSPUM_SERVICE:
				{
					Message m = Message.obtain();
					m.obj = msg;
					m.what = CSPUM_SERVICE;
					mHandler.sendMessage(m);
				}
				break;
			case CSPUM_UNLOCKPAGE:
				{
					Message m = Message.obtain();
					m.obj = msg;
					m.what = CSPUM_UNLOCKPAGE;
					mHandler.sendMessage(m);
				}
				break;
			default:
				retVal = cspUser.MsgFromNative(iType, iData, "", msg, msg1, msg2);
				break;
		}
		return retVal;
	}	



	/**
	 * Unless a forced exit was flagged, pausing stops the background music and the renderer. The
	 * flag is cleared on every pause.
	 */
	protected void onPause() {
		if (isPackForceExit == false)
		{
			if (cspMedia != null) cspMedia.pauseBGMSound();		
			if (glSurfaceView != null) 
				glSurfaceView.onRenderStop();
		}
		isPackForceExit = false;
		super.onPause();
	}

	
	/**
	 * Runs a different package in the existing activity. Orientation follows the same rule as
	 * onCreate, and the new size goes to native and the surface view before rendering restarts. An
	 * intent without extras changes nothing.
	 */
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);

		//Animation
		getWindow().setWindowAnimations(0);

		if (glSurfaceView != null)
		{
			if (intent.getExtras() != null) 
			{
				String szPackID = (String)intent.getExtras().get("PackID");
				String szPackType = (String)intent.getExtras().get("PackType");
				String szPackPage = (String)intent.getExtras().get("PackPage");

				int nOrientation = NativeApi.ACSPGetOrientation(szPackID);
				if (nOrientation == 1)
					setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
				else
					setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

				DisplayMetrics dispSize = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dispSize);
				nPortrait_width = dispSize.widthPixels;
				nPortrait_height = dispSize.heightPixels;				
				NativeApi.ACSPAppResize(nPortrait_width, nPortrait_height);
				glSurfaceView.AskResizePortrait();

				glSurfaceView.onRenderStart();
				glSurfaceView.AskRunPackage(szPackID, szPackType);
				isPackagePlay = true;
			}
		}
	}

	protected void onResume() {
		if (glSurfaceView != null) {
			glSurfaceView.onRenderStart();
			// Sends system message 3 to native on resume. The background music restarts only when
			// the surface view exists.
			NativeApi.ACSPAppSystemMsg(3);
			cspMedia.startBGMSound();
		}
		super.onResume();	
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onLowMemory() {
		super.onLowMemory();
	}

	
	protected void onRestart() {
		super.onRestart();
	}

	
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	
	protected void onStop() {
		// Every stop asks the surface view to end the running package.
		glSurfaceView.askExitPackage();
		super.onStop();
		
	}
	
    /**
     * Shows szMsg as a dialog title. Both buttons only dismiss the dialog.
     */
    public void showalert(String szMsg) { 
    	View messageView = this.getLayoutInflater().inflate(R.layout.alert, null, false);

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(szMsg);
        builder.setView(messageView);
        builder.create();
        
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) { 
            }
        });  
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
            }
        });
        builder.show();  
    }

	/**
	 * Volume keys adjust the media volume, menu goes to native and back opens the finish dialog.
	 * These keys return true and so are consumed; all other keys fall through to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		
		System.out.println("keyCode = " + keyCode);

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (cspMedia != null) {
				cspMedia.volumeUp();
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (cspMedia != null) {
				cspMedia.volumeDown();
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			NativeApi.ACSPAppKeyDown(CSPSKM_MENU);
			break;
		case KeyEvent.KEYCODE_BACK:
			askFinishPackage();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}
	
	/**
	 * Returning true for the menu and back key-up keeps the default Activity handling of those
	 * keys from running. Back therefore only opens the dialog from onKeyDown.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		
		System.out.println("keyCode = " + keyCode);

		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_BACK:
			break;
		default:
			result = super.onKeyUp(keyCode, event);
			break;
		}

		return result;
	}




}
