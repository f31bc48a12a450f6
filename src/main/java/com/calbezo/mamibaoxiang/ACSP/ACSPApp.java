/*
 * Main Cordova activity that loads a local HTML front end and connects it to a native library
 * reached through the static NativeApi, while also downloading and unpacking content packages.
 * onCreate records the activity and screen metrics, sets up the native side in InitACSP, and
 * builds a start URL whose hash fragment carries the user, the token and an optional launch
 * command. It then hands native start-up to a background thread. Worker threads and incoming
 * intents send string-tagged Messages to Handlers created on the main thread, and those Handlers
 * call page functions through run_js. A download stores its parameters in instance fields, runs
 * DownLoadManager and then ACSPUnPack on a worker thread, and reports each stage as a
 * callJS_from_native event.
 */
package com.calbezo.mamibaoxiang.ACSP;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.calbezo.ACSPNative;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Objects;
import java.util.UUID;

import org.apache.cordova.DroidGap;

public class ACSPApp extends DroidGap {

    ACSP ACSPBook = ACSP.ACSPMainClass;
    ACSPApp ABMainActivity = ACSPApp.this.ABMainAppActivity;

    /**
     * Static reference to the running activity, assigned in onCreate, so that handlers and static
     * helpers can reach run_js and Toast on it.
     */
    public static ACSPApp ABMainAppActivity = null;
    /**
     * Native bridge shared by every static and instance method here; it is null until InitACSP
     * creates it, so any use before onCreate reaches that call fails.
     */
    public static ACSPNative NativeApi = null;
    
    public static ProgressDialog pgprogress;
    static DisplayMetrics dispSize = null;
    static Context mContext = null;
     
    /**
     * Set by downloadCancel on whatever thread calls it and polled by the DownLoadManager read
     * loop on the download thread; downLoadContents resets it to false at the start of each
     * download.
     */
    public boolean bDownloadcancel = false;
    public String szAbsolutePath = null;
    
    Handler tHandle = null;
    Handler postHandle = null;
    Handler activityHandle = null;
    
    /**
     * Static guard that lets only one download run at a time; downLoadContents sets it and the
     * download thread clears it as its last step, whatever the outcome.
     */
    static boolean isDownloading = false;
    public String szPackLists = null;
    public String szServicePackID = null;
    public String szBrand = "";
    
    String coupon_num = "",it_id="",run_content="",show_present="",page_num="";

    /**
     * True until the first GetPackLists call, which returns the list cached by InitACSP instead of
     * querying native again.
     */
    public boolean m_bFirstPack = true;

    /**
     * Parameters of the download in progress, copied in downLoadContents and read later by the
     * worker thread and by the tHandle "end" branch.
     */
    String szDRM;
    String szDownloadUrl;
    String szPackGubun;
    String szPackName;
    String szPackTitle;
    String szPackType;
    String szPackUUID;
    String szPackVersion;
    String szSavePath;

//////////////////DownLoad Common///////////////
	static String szLoadUrl = "";
    static final int DOWNLOAD_DONE = 0;
    /**
     * 30 seconds; the page-load calls pass half of it, 15,000 ms, while the HTTP connect and read
     * timeouts use the full value.
     */
    static final int DEFAULT_TIMEOUT = 30 * 1000;
    /**
     * Return codes of getNetStatus.
     */
    private static final int NETSTATUS_DISCONNECTED = 0;
    private static final int NETSTATUS_WIFI = 1;
    private static final int NETSTATUS_MOBILE = 2;
///////////////////////////////////////////////
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
         
        // Turns off window animations on the window before the base activity builds its web view.
        this.getWindow().setWindowAnimations(0);
        
        super.onCreate(savedInstanceState);
       
        // Static context used by getNetStatus and LoadAssetsFile, which have no activity instance
        // of their own.
        mContext = getBaseContext();
        ABMainAppActivity =ACSPApp.this;
        
        // Screen size in pixels, captured now so that LoadACSPData can pass the width and height
        // to native initialisation on the background thread.
        dispSize = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dispSize);
                
        // Launch parameters come from the query of the intent's data URI; a missing parameter
        // becomes "" through Objects.toString, so the checks below compare against "" and never
        // see null.
        Uri uri = getIntent().getData();
        if (uri != null) {
         	coupon_num = Objects.toString(uri.getQueryParameter("cn"), "");
        	run_content = Objects.toString(uri.getQueryParameter("rc"), "");
        	show_present = Objects.toString(uri.getQueryParameter("sp"), "");
        	page_num = Objects.toString(uri.getQueryParameter("pn"), "");
        	it_id = Objects.toString(uri.getQueryParameter("it"), "");
        }
                
        szBrand = android.os.Build.BRAND;
        
//native 函数初始化。///////////////////
        InitACSP();
////////////////////////////////////////

        this.getIntent().putExtra("splashscreen", R.drawable.splash);
        this.getIntent().putExtra("errorUrl","file:///android_asset/www/connection_error.html");

        // The page reads its arguments from '#'-separated fields. Only the first non-empty
        // parameter among cn, rc and sp is used. For example, user "u1", token "t", cn "C9" and a
        // help flag of 1 give "...index.html#u1#t#goQR#C9##hide". The showContent case is chosen
        // by sp but carries it_id.
        szLoadUrl ="file:///android_asset/www/index.html#"+NativeApi.ACSPGetUserID()+"#"+NativeApi.ACSPGetUserToken();
        if(!coupon_num.equals(""))
        {
            szLoadUrl +="#goQR#"+coupon_num+"#";
        }
        else if(!run_content.equals(""))
        {
            szLoadUrl +="#runPack#"+run_content+"#"+page_num;
        }
        else if(!show_present.equals(""))
        {
            szLoadUrl +="#showContent#"+it_id+"#";
        } else {
            szLoadUrl +="###";
        }

        // Created on the main thread before the data thread starts, so run_js, which posts through
        // this handler, can be called from worker or native threads.
        postHandle = new Handler();

        // Appends a final field: "#show" when the native help flag is 0, otherwise "#hide".
        if(NativeApi.ACSP_isShowFirstHelp()==0) {
            szLoadUrl +="#show";
        } else {
            szLoadUrl +="#hide";
        }

        super.loadUrl(szLoadUrl, DEFAULT_TIMEOUT / 2);
        super.setIntegerProperty("loadUrlTimeoutValue", DEFAULT_TIMEOUT / 2);



      // Runs on the main thread and turns a string tag into a page call; the tags come from
      // onNewIntent ("service", "unlocksection") and loginReload ("ask_loginReload"). The pack ID
      // goes through toJsString so that it reaches the script as one quoted literal.
      activityHandle  = new Handler(){
     	       @Override
     	       public void handleMessage(Message msg) {
     	        String szStatus = (String)msg.obj;
                if(szStatus.equals("service"))
     	        {
                 	ABMainAppActivity.run_js("javascript:callJS_from_native('goto_service',"+toJsString(szServicePackID)+")");
                 } else if(szStatus.equals("unlocksection"))
                 {
                 	ABMainAppActivity.run_js("javascript:callJS_from_native('unlocksection',"+toJsString(szServicePackID)+")");
                 } else if(szStatus.equals("ask_loginReload"))
     	        {
     	         	ABMainAppActivity.run_js("javascript:ask_loginReload()");
     	        }
     	    }
     	};
        
        // Native initialisation runs off the main thread so that the web page can load meanwhile;
        // any exception it throws is dropped and nothing is reported.
        Thread loadDataThread = new Thread() {
	        	public void run() {
			      try {
			    	    LoadACSPData();
				    } catch (Exception e) {
				    }
				    
				 }
			};
        loadDataThread.start();
        
    }
      

    /**
     * Builds "<external storage>/android/data/<package>/" with a trailing slash and creates it.
     * That directory is then given to native, and other code joins relative paths straight onto
     * szAbsolutePath. The pack list is cached here for the first GetPackLists call, and the device
     * ID from GetUniqueID is registered.
     */
    public void InitACSP() {
    	String szPackName = getPackageName();
       	String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
		this.szAbsolutePath = sdpath + "/android/data/"+szPackName+"/";
        this.NativeApi 	= new ACSPNative(this.mContext);
    	File filePath 				= new File(this.szAbsolutePath);
    	filePath.mkdirs();
    	this.NativeApi.ACSPSetAbsoluteDir(this.szAbsolutePath);
    	this.szPackLists = this.NativeApi.ACSPGetPackInfo();
    	this.NativeApi.ACSPSetACSPApp(ACSPApp.this);	
    	String szUUID = GetUniqueID();
    	this.NativeApi.ACSPSetUniqueID(szUUID);
    }

    
    public void LoadACSPData() {
    	this.NativeApi.ACSPAppInit(dispSize.widthPixels,dispSize.heightPixels);
    }

    /**
     * Returns the list cached at start-up on the first call; every later call queries native again
     * and refreshes szPackLists.
     */
    public String GetPackLists() 
    {
    	String ret_szPackLists;
    	if(m_bFirstPack)
    	{
    		m_bFirstPack = false;
    		ret_szPackLists=this.szPackLists;
    	}else{
    		this.szPackLists = this.NativeApi.ACSPGetPackInfo();
        	ret_szPackLists=this.szPackLists;
    	}
    	return ret_szPackLists;
    }
    
    /**
     * Can be called from any thread, because the page call is made by activityHandle on the main
     * thread.
     */
    public void loginReload() {
    	 Message szMsg = Message.obtain();
	     szMsg.obj = "ask_loginReload";
	     activityHandle.sendMessage(szMsg);
    }
 
     @Override
     public void onConfigurationChanged(Configuration _newConfig) {
         super.onConfigurationChanged(_newConfig);
         return;
     }
     
     /**
      * Only raises the flag; the download loop sees it after its next 1024-byte read, and the
      * worker then reports "cancel" instead of unpacking.
      */
     public void downloadCancel()
     {
    	 this.bDownloadcancel = true;
     }
     
  
     /**
      * Asks for confirmation; only the positive button shuts down the native side and then
      * finishes the activity, while the negative button does nothing.
      */
     public void finishBrowser() {
    	 
    	 final View messageView = getLayoutInflater().inflate(R.layout.alert, null, false);
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle("确认结束吗？");
         builder.setView(messageView);
         builder.create();
         builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
        	   public void onClick(DialogInterface dialog, int whichButton) {
        		   
        	            //여기서 부터는 ok버튼을 눌렀을 때 이벤트 처리에 해당한다
        		       ACSPApp.NativeApi.FinishACSP();
            		   finish();

        	   }
        });
        
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
        	 public void onClick(DialogInterface dialog, int whichButton) {
            }
         });
        
        builder.show();
     }
     
     /**
      * Same shutdown as the positive button of finishBrowser, with no dialog.
      */
     public void forcefinishBrowser() {
    	 ACSPApp.NativeApi.FinishACSP();
		 finish();
     }

 
     /**
      * Checks the pairing written by UnLockSection. It decrypts the stored DRM data with the seed
      * and compares the result with "<GetUniqDrm>|||<component UUID>". It returns 1 on a match,
      * and 0 on a mismatch or when reading or decrypting throws.
      */
     public static int CheckUnLockSectionFromNative(String szPath, String szCompUUID, String szSeed)
     {
    	    String szDrmText = NativeApi.GetUniqDrm()+"|||"+szCompUUID;
     		try {
     			
     			String szSecurity = NativeApi.GetDrmDataToNative(szPath);
     		    String szAuthText =  ACSPSecurity.decrypt(szSeed,szSecurity);
     		    
     			if(szAuthText.equals(szDrmText))
						return 0x1;
					
     		} catch (Exception e) {
     			
     		}
     		return 0x0;
     }
     
    /**
     * Starts a download unless one is already running, in which case the call is ignored without
     * any feedback.
     */
    public void downLoadContents(String szTitle,String szUrl,String szPath,String szUUID,String szType,String szName,String szGubun,String szDrm,String szVersion)
	{
		if(isDownloading)
		{
			return;
		}
		else
		{
			isDownloading = true;
			Toast.makeText(ABMainAppActivity, "开始下载。", Toast.LENGTH_LONG).show();
			this.bDownloadcancel = false;
			this.szDownloadUrl 	= szUrl;
			this.szSavePath		= szPath;
			this.szPackUUID		= szUUID;
			this.szPackType		= szType;
			this.szPackTitle	= szTitle;
			this.szPackName		= szName;
			this.szPackGubun	= szGubun;
			this.szPackVersion	= szVersion;
			this.szDRM			= szDrm;
			
			// Created here on the calling thread, which needs a Looper. Every Message carries a
			// status tag in obj; for "error" the what field is a cause code, and for "dl_progress"
			// it is a whole percentage.
			tHandle = new Handler() {
				public void handleMessage(Message msg) {
					String szStatus = (String)msg.obj;
					int mValue=msg.what;
       
					// "start" shows a blocking progress dialog while native unpacks, and "end"
					// dismisses it.
					if(szStatus.equals("start")) {
						ACSPPGProgressBarStart("正在安装书籍。\r根据设备的性能\r约需要1~2分钟。\r请稍候。");
					} else if(szStatus.equals("end")) {
						ACSPPGProgressBarEnd();
						String szAppPath = "";
						
						// DRM packs are bound to this device after unpacking by writing encrypted
						// data into the pack's BOOKINFO under the native absolute path.
						if(ACSPApp.this.szDRM.equals("yes")) {
							szAppPath  = ACSPApp.NativeApi.GetAbsolutionPath() +"contents/"+ACSPApp.this.szPackUUID+"/BOOKINFO";
							UnLockSection(szAppPath,ACSPApp.this.szPackUUID);
						}
						
						ABMainAppActivity.run_js("javascript:callJS_from_native('dl_complete','0')");
						
					} else if(szStatus.equals("error")) {
						// Code 1 means the unpack failed after the "start" dialog was shown, so
						// the dialog is dismissed here. Code 2 means the download itself failed
						// before unpacking, when no dialog was open. Any other code keeps the
						// generic text.
						String szMessage = "发生未知错误。";
						if(mValue == 1) {
							szMessage = "正在下载的文件发生错误，请重新下载。";
							ACSPPGProgressBarEnd();
						} else if(mValue == 2) {
							szMessage = "网络不稳定，请确认网络状态。";
						}
						Toast.makeText(ABMainAppActivity, szMessage, Toast.LENGTH_LONG).show();
						ABMainAppActivity.run_js("javascript:callJS_from_native('dl_error',"+mValue+")");
					} else if(szStatus.equals("cancel")) {
						Toast.makeText(ABMainAppActivity, "已取消下载。", Toast.LENGTH_LONG).show();
						ABMainAppActivity.run_js("javascript:callJS_from_native('dl_cancel','download cancel')");
					} else if(szStatus.equals("dl_progress")) {
						ABMainAppActivity.run_js("javascript:callJS_from_native('dl_proging','"+mValue+"')");
					} else if(szStatus.equals("dl_prog_show")) {
						ABMainAppActivity.run_js("javascript:callJS_from_native('dl_prog_show','0')");
					} else if(szStatus.equals("run_ask")) {
					
					}
				}
	     	};
	     	
	     	// Worker order: download, then unpack, then report. The cancel flag is checked after
	     	// DownLoadManager returns, because a cancelled download still returns true.
	     	Thread thr = new Thread(new Runnable(){
	     		Message szMsg; 
	     		@Override
	     		public void run() {
	     			

	     			boolean nResult = DownLoadManager(szDownloadUrl, ACSPApp.this.szAbsolutePath+szSavePath, ACSPApp.this.szPackName);
     				
	     			if(nResult && !bDownloadcancel)
	     			{
	     				szMsg = Message.obtain();
		     			szMsg.obj = "start";
		     			tHandle.sendMessage(szMsg);
		     			// The archive path given to native is relative (szSavePath plus the pack
		     			// name), while the download used szAbsolutePath plus szSavePath; only a
		     			// result of exactly 1 counts as success.
		     			int nUnPackResult = NativeApi.ACSPUnPack(ACSPApp.this.szSavePath+"/"+ACSPApp.this.szPackName, szPackUUID,ACSPApp.this.szPackTitle,ACSPApp.this.szPackName,ACSPApp.this.szPackType,ACSPApp.this.szPackGubun,ACSPApp.this.szPackVersion);
		     			if(nUnPackResult == 0x1)
		     			{
		     				szMsg = Message.obtain();
			     		    szMsg.obj = "end";
			     		    tHandle.sendMessage(szMsg);
			     		    
		     				szMsg = Message.obtain();
			     		    szMsg.obj = "run_ask";
			     		    tHandle.sendMessage(szMsg);
		     		    } 
		     			else 
		     			{
		     				// A failed unpack deletes the downloaded archive so that the next
		     				// attempt starts from nothing instead of resuming it.
		     				String szFileName = ACSPApp.this.szAbsolutePath+ACSPApp.this.szSavePath+"/"+ACSPApp.this.szPackName;
			     			File file = new File(szFileName);
			     			file.delete();
			     			szMsg = Message.obtain();
			     		    szMsg.obj = "error";
			     		    szMsg.what = 0x1;
			     		    tHandle.sendMessage(szMsg);
		     			}
	     			}
	     			else if(bDownloadcancel)
	     			{
	     				szMsg = Message.obtain();
		     		    szMsg.obj = "cancel";
		     		    tHandle.sendMessage(szMsg);
	     			}
	     			else
	     			{
	     				szMsg = Message.obtain();
		     			szMsg.obj = "error";
		     		    szMsg.what = 0x2;
		     		    tHandle.sendMessage(szMsg);
	     			}
	     			// Cleared on every path, including cancel and error, so that a new download
	     			// can start.
	     			isDownloading = false;
	     		}
	     	});
	     	thr.start();
		}
	}
 
 /**
	 * 通过URL获得文件大小
	 * @param murl
	 */
	int getFileSizeWithUrl(String murl) {
	// Returns the Content-Length reported by connecting to the URL, or -1 when the server gives no
	// length or when any exception is thrown.
	int nFileSize = -1;
	URL url;
	try {
		url = new URL(murl);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.connect();
		nFileSize = conn.getContentLength();
		conn.disconnect();

	} catch (Exception e) {
	}
	return nFileSize;
	}
 
	
/**
 * Downloads into szFilePath/szFileName and resumes from the bytes already on disk. It returns
 * false on an IOException, an unknown server size for a large partial file, or a response with no
 * length. When cancelled, the loop stops early but the method still returns true.
 */
public boolean DownLoadManager(String szUrl, String szFilePath, String szFileName) {
		
		boolean nResult = true;
		int nLastPrgress = 0;
		RandomAccessFile output = null;
		
		try {
			 
			 Message szMsg = Message.obtain();
		     szMsg.obj = "dl_prog_show";
		     tHandle.sendMessage(szMsg);
		     
 
			File filePath = new File(szFilePath);
			filePath.mkdirs();
			File file = new File(szFilePath + "/" + szFileName);
			// A local file under 3000 bytes is treated as unusable and truncated to empty, so
			// resuming starts at 0.
			if (!file.exists()){
				file.createNewFile();
			} else {
				if(file.length()<3000) {
					file.delete();
					file.createNewFile();
				}
			}
			// For files over 5,000,000 bytes the server size is checked first. An equal size means
			// the file is complete and true is returned without a request. An unknown size hides
			// the page's progress bar and gives false. A larger local file is recreated empty.
			if(file.length()>5000000) {
				
				int nServerFileSize = getFileSizeWithUrl(szUrl);
				
				if(file.length() == nServerFileSize){
					return nResult;
				}else if(nServerFileSize == -1){
					run_js("javascript:callJS_from_native('dl_prog_hide','0')");
					return false;
				}else if(file.length() > nServerFileSize){
					file.delete();
					file.createNewFile();
				}
			}

			output = new RandomAccessFile(file
					.getAbsolutePath(), "rw");
			// The resume offset is the current file length, and the Range header asks only for the
			// bytes from that offset on.
			long startPosition = output.length();

			output.seek(startPosition);

			URL url = new URL(szUrl);
			
			URLConnection conn = url.openConnection();

			conn.setRequestProperty("Range", "bytes=" + startPosition + "-");

			conn.setConnectTimeout(DEFAULT_TIMEOUT);
			conn.setReadTimeout(DEFAULT_TIMEOUT);

			conn.connect();

			long allSize = conn.getContentLength();

			// If a resumed request is answered with anything other than 206 Partial Content, the
			// server is sending the whole file, so the local copy is truncated. setLength(0) also
			// moves the file pointer back to 0, so writing restarts at the beginning.
			if (startPosition > 0 && ((HttpURLConnection)conn).getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				output.setLength(0);
				startPosition = 0;
			}

			// getContentLength is -1 when unknown and 0 for an empty body; both count as failure.
			if (allSize < 1) {
				nResult = false;
			} else {
			
				// Total size equals bytes already held plus bytes still to come. For example, a
				// 2,000,000-byte offset and an 8,000,000-byte response give 10,000,000.
				long lenghtOfFile = (allSize + startPosition);
				
				if (allSize > 0 && allSize != startPosition) {

					InputStream input = conn.getInputStream();

					byte data[] = new byte[1024];

					int downfilesize = 0;
					int count;

					if (startPosition < lenghtOfFile) {

						while ((count = input.read(data)) != -1) {
							output.write(data, 0, count); 
							downfilesize += count;
							
							// Percentage of the whole file, counting the resumed part. With the
							// numbers above, after 3,000,000 more bytes the result is
							// (2,000,000+3,000,000)/10,000,000×100 = 50.
							int value = (int)((startPosition+(float)downfilesize) / lenghtOfFile * 100.0);

							// A message is sent only when the whole percentage changes, so a
							// download produces at most about 101 progress events, whatever its
							// size.
							if (nLastPrgress != value) {
								szMsg = Message.obtain();
								szMsg.obj = "dl_progress";
						     	szMsg.what = value;
						     	tHandle.sendMessage(szMsg);
						        nLastPrgress = value;
							}
							
							// The flag is polled after each chunk is written, so a cancel keeps
							// the partial file for a later resume.
							if(bDownloadcancel == true)
							{
								break;
							}
						}
					}
					if (input != null){
						input.close();
					}
					if (output != null) {
						output.close();
					}

				}
			} 
			
			
		} catch (IOException e) {
			// On any I/O failure the page's progress indicator is hidden here, because the caller
			// only reports the "error" event.
			run_js("javascript:callJS_from_native('dl_prog_hide','0')");
			nResult = false;
		} finally {
			// The finally block closes the file on every return path, including the early returns;
			// a second close after the normal close has no effect.
			try { if (output != null) output.close(); } catch (IOException e) { }
		}
		
		return nResult;
	}
	
    
    /**
     * The argument is a path relative to the bundled www folder and is appended without a
     * separator.
     */
    public void goUrl(String url) {
    	
        String szUrl= "file:///android_asset/www/";
        szUrl += url;
        super.loadUrl(szUrl, DEFAULT_TIMEOUT / 2);
        
    }
    
    /**
     * Opens the ACSP reader activity with the pack ID and type, starting at page "0".
     * REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one.
     */
    public void runPackage(String szUUID ,String szType)
    {
        Intent xintent = new Intent(this,ACSP.class);
        xintent.putExtra("CommandType", "runPackage");
        xintent.putExtra("PackID", szUUID);
        xintent.putExtra("PackType", szType);
        xintent.putExtra("PackPage", "0");
        xintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        xintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(xintent);
    }
    
    
    /**
     * Wi-Fi is checked first, so a device connected on both networks reports NETSTATUS_WIFI;
     * mobile counts only when its info exists and is connected.
     */
    public int getNetStatus() {
    	ConnectivityManager connectivityManager = (ConnectivityManager)ACSPApp.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (!wifi.isConnected())  {
			if (mobNetInfo != null && mobNetInfo.isConnected()) {
				return NETSTATUS_MOBILE;
			} else {
				return NETSTATUS_DISCONNECTED;
			}
		} else {
			return NETSTATUS_WIFI;
		}
    }
    
  /**
   * Confirmation that always opens the pack with the type "abook"; the negative button does
   * nothing.
   */
  public void askRunPackage(String UUIDCode)
  {
	   final String BookCode = UUIDCode;
	   final View messageView = getLayoutInflater().inflate(R.layout.alert, null, false);
       AlertDialog.Builder builder = new AlertDialog.Builder(this);
       builder.setTitle("电子书下载完成。\r需要马上浏览吗？");
       builder.setView(messageView);
       builder.create();
       builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
      	   public void onClick(DialogInterface dialog, int whichButton) {
      		   
      	            //여기서 부터는 ok버튼을 눌렀을 때 이벤트 처리에 해당한다
      		   		ACSPApp.this.runPackage(BookCode,"abook");
      	   }
      });
      
      builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
      	 public void onClick(DialogInterface dialog, int whichButton) {
          }
       });
      
      builder.show();
	   
  }
  
  public void askRunPackage(String UUIDCode,String szType)
  {
	   final String szPackType = szType;
	   final String BookCode = UUIDCode;
	   final View messageView = getLayoutInflater().inflate(R.layout.alert, null, false);
       AlertDialog.Builder builder = new AlertDialog.Builder(this);
       // A type ending in "movie" or equal to "pdf" gets a title; any other type shows the dialog
       // without one. The positive button passes the given type through to runPackage.
       if(szType.endsWith("movie"))
       {
    	   builder.setTitle("视频下载完成。\r需要马上浏览吗？");
       }
       else if(szType.equals("pdf"))
       {
    	   builder.setTitle("电子书下载完成。\r需要马上浏览吗？");   
       }
       builder.setView(messageView);
       builder.create();
       builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
      	   public void onClick(DialogInterface dialog, int whichButton) {
      		   
      	            //여기서 부터는 ok버튼을 눌렀을 때 이벤트 처리에 해당한다
      		   		ACSPApp.this.runPackage(BookCode,szPackType);
      	   }
      });
      
      builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
      	 public void onClick(DialogInterface dialog, int whichButton) {
          }
       });
      
      builder.show();
	   
  }
  

  private static String toJsString(String value) {
      String s = String.valueOf(value);
      StringBuilder sb = new StringBuilder("'");
      for (int i = 0; i < s.length(); i++) {
          char c = s.charAt(i);
          if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                  || c == '-' || c == '_' || c == '.') {
              sb.append(c);
          } else {
              sb.append(String.format("\\u%04x", (int) c));
          }
      }
      sb.append("'");
      return sb.toString();
  }

  /**
   * Posts to the main thread through postHandle and loads the given javascript: URL in the web
   * view, so worker threads can call the page.
   */
  public void run_js(final String szFunction) {
     
         postHandle.post(new Runnable() {
    		    public void run() {
    		    
                    ABMainAppActivity.loadUrl(szFunction);

                }
            });
    	}
     
  /**
   * Builds a name-based UUID. The high 64 bits are the hash of a fixed vendor string, and the low
   * 64 bits are the hash of ANDROID_ID shifted left by 32, so its low 32 bits are always zero. A
   * null ANDROID_ID is hashed as the text "null".
   */
  public String GetUniqueID()
  {
		
		 String android_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
		 String tmSerial = "" + android_id;
		 String vendorId = "vendor.example";
		 UUID deviceUuid = new UUID(
			        vendorId.hashCode(), 
			        ((long)tmSerial.hashCode() << 32));
		 String deviceId = deviceUuid.toString();
		 return deviceId;
	}
  
  /**
   * Returns the versionName of this package, or null when the package manager cannot find it.
   */
  public String GetMyAppVersion()
  {
	  String version= null;
	  try {
	        PackageInfo i = getPackageManager().getPackageInfo(getPackageName(), 0);
	        version = i.versionName;
	    } catch(PackageManager.NameNotFoundException e) { }
	  return version;
  }
  
  public String GetOSVersion()
  {
	  return android.os.Build.VERSION.RELEASE;
  }
  
  
  public String GetMyPhoneNumber()
  {
	  TelephonyManager tMgr =(TelephonyManager)super.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
	  return tMgr.getLine1Number();
  }

	/**
	 * Counterpart of CheckUnLockSectionFromNative. It encrypts "<GetUniqDrm>|||<UUID>" with the
	 * native seed and has native save it at szPath. It returns true only when native answers
	 * "success"; a null cipher or any exception gives false.
	 */
	public Boolean UnLockSection(String szPath, String szCompUUID)
	{
		Boolean nResult = false;			
		String szDrmText = NativeApi.GetUniqDrm()+"|||"+szCompUUID;
		String szSeed = NativeApi.GetUUIDSeed();
		try {
				String szAuthText = "error";
				String szSecurity =  ACSPSecurity.encrypt(szSeed,szDrmText);
				
				if(szSecurity!=null)
				{
					szAuthText = this.NativeApi.SaveDrmDataToNative(szPath,szSecurity);
				}
					
				if (szAuthText.equals("success"))
				{
					nResult = true;
				}	
		} catch (Exception e) {
			
		}
		
		return nResult;
	}
    
    /**
     * Returns 1 or 0 rather than a boolean, like IsDirectory, depending on whether File.renameTo
     * succeeded.
     */
    public static int RenameDir(String szSrcPath, String szTargetPath)
    {
    	File fileSrc = new File(szSrcPath);
    	File fileNew = new File(szTargetPath);
    	
    	return (fileSrc.renameTo(fileNew)?1:0);
    }

    /**
     * Reads a whole asset into a byte array sized from available(); on an IOException it prints
     * the trace and returns null.
     */
    public static byte[] LoadAssetsFile(String fileName)
    {
        
    	System.out.println("java LoadAssetsFile...............:"+fileName);
        byte[] fileData = null;
    	
    	AssetManager assetManager = mContext.getAssets();
    	try {
    	  
    	    InputStream ims = assetManager.open(fileName);
    	    
    	    // Get the size of the file
    	    long length = ims.available();
    	    fileData = new byte[(int)length];// Create a byte array that has the same size as the file.
    	  
    	    new DataInputStream(ims).readFully(fileData);
    	  
    	    ims.close();
    	} catch (IOException ex) {
    	    ex.printStackTrace();
    	    fileData = null;
    	}
    	return fileData;

    }
	
	/**
	 * Returns 1 for an existing directory and 0 for anything else, including a missing path.
	 */
	public static int IsDirectory(String szSrcPath)
	{
		File szDirPath = new File(szSrcPath);
		boolean bTemp = szDirPath.isDirectory();
		
		return (bTemp ? 0x1 : 0x0);
	}
    
    public static void MakeDir(String path)
    {
    	File filePath = new File(path);
    	filePath.mkdirs();
     	return;
    }

    /**
     * Removes only the direct entries of the directory and leaves the directory itself. Each
     * entry's File is formed by plain concatenation of path and name, with no separator added, and
     * File.delete leaves a non-empty subdirectory in place. A missing directory lists as null and
     * nothing happens.
     */
    public static void DeleteDir(String path)
    {
    	 File dir = new File(path);

    	 String[] children = dir.list();
    	 if ( children != null) {
    		 for (int i=0; i<children.length; i++) {
    			 String filename = children[i];
    			 File f = new File(path + filename);
    			 if ( f.exists())
    				 f.delete();
    		 }  
    		  
    	 }
    }
    
    /**
     * The dialog is kept in a static field because ACSPPGProgressBarEnd dismisses whatever this
     * call last created, so End is only valid after Start.
     */
    public void ACSPPGProgressBarStart(String szMsg)
    {
    	pgprogress = ProgressDialog.show(this, "WARNING", szMsg);
    }
    
    public void ACSPPGProgressBarEnd()
    {
    	pgprogress.dismiss();
    }
    
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		return super.onKeyDown(keyCode, event);
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onNewIntent(Intent intent) 
	{	
		super.onNewIntent(intent);
		this.getWindow().setWindowAnimations(0);
	    
       	// Intents delivered to the running activity can carry a "cmd" extra; "service" and
       	// "unlocksection" store the PackID and pass the tag to activityHandle, and any other
       	// command is ignored.
       	if(intent.getExtras() != null) {
       		String szcmd = (String) intent.getExtras().get("cmd");

       		if(szcmd!=null)
       		{
       			if(szcmd.equals("service"))
       			{
       				szServicePackID = (String) intent.getExtras().get("PackID");
         		    Message szMsg = Message.obtain();
       	     	    szMsg.obj = "service";
       	     	    activityHandle.sendMessage(szMsg);
       			}
       			else if(szcmd.equals("unlocksection"))
       			{
       				szServicePackID = (String) intent.getExtras().get("PackID");
         		    Message szMsg = Message.obtain();
        	     	szMsg.obj = "unlocksection";
        	     	activityHandle.sendMessage(szMsg);
       			}
       		}
      		 
       	}
	}
	
	
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
	} 
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}


    @Override
    protected void onResume() {
        super.onResume();
       
    }
    
    /**
     * Shuts down the native side and then ends the whole process with System.exit, so no static
     * state survives into a later launch.
     */
    public void onDestroy() {
         super.onDestroy();
         NativeApi.FinishACSP();
         System.exit(0);
         
    }

}
