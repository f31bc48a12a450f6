/*
 * Shows a web page inside a Cordova DroidGap activity, taking the address and the splash delay
 * from the launching intent. A static reference to the running instance lets other code call its
 * dialogs, its progress dialog and its finish methods. Choosing to open a downloaded package
 * finishes this activity and passes the package id and type to ACSPNative.SendMessage2Render. The
 * static askExitBrowser flag is reset in onCreate and in onUserLeaveHint. While it is false,
 * leaving the app on one device brand also closes the main ACSPApp activity.
 */
package com.calbezo.mamibaoxiang.App;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.calbezo.ACSPNative;
import com.calbezo.mamibaoxiang.ACSP.ACSPApp;
import com.calbezo.mamibaoxiang.ACSP.R;

import org.apache.cordova.DroidGap;

public class ACSPBrowser extends DroidGap {
	/**
	 * These are the values getNetStatus returns.
	 */
	private static final int NETSTATUS_DISCONNECTED = 0; //未连上
	private static final int NETSTATUS_WIFI = 1; //WIFI状态
	private static final int NETSTATUS_MOBILE = 2; //2G||3G||4G移动网络状态		
	/**
	 * Set in onCreate to the newest instance so other classes can reach it; nothing here clears
	 * it.
	 */
	public static ACSPBrowser ABBrowserActivity=null;
	public static ProgressDialog pgprogress;
	/**
	 * Both are read from static fields once, when this activity object is created, so they keep
	 * whatever those fields held at that moment.
	 */
	ACSPApp ABMainActivity = ACSPApp.ABMainAppActivity;
	ACSPNative ABNativeClass = ACSPNative.ACSPNativeClass;
	/**
	 * onUserLeaveHint checks this flag and then resets it to false. Setting it to true beforehand
	 * stops that callback from finishing both activities.
	 */
	public static boolean askExitBrowser=false;
	public String szBrand="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		askExitBrowser=false;
		super.onCreate(savedInstanceState);
	    Intent i =this.getIntent();
	    // Expects the string extras AddressUrl and splashtime in the launching intent.
	    String szUrl=(String)i.getExtras().get("AddressUrl");
        String szSplashtime=(String)i.getExtras().get("splashtime");
        getWindow().setWindowAnimations(0);
	    ABBrowserActivity=this;
	    szBrand=Build.BRAND;
        super.setIntegerProperty("splashscreen", R.drawable.lbsplash);
    	// splashtime is either the literal none, which keeps the default delay, or a decimal count
    	// given to splashScreenDelay; for example "3000" becomes 3000.
    	if(!szSplashtime.equals("none")){
		super.setIntegerProperty("splashScreenDelay", Integer.parseInt(szSplashtime)); 
		}
    	// errorUrl is set before loading so a failed load can fall back to the bundled
    	// connection_error page.
    	super.setStringProperty("errorUrl", "file:///android_asset/www/connection_error.html");   	
    	super.loadUrl(szUrl, 15000);
	    super.setIntegerProperty("loadUrlTimeoutValue", 15000);
	    // getNetStatus uses mContext, so it works only after onCreate has reached this line.
	    mContext=this;

      }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	super.onConfigurationChanged( newConfig ) ;
    }
    
    /**
     * Asks for confirmation before closing. The positive button finishes only this activity, and
     * the negative one just dismisses the dialog.
     */
    public void finishBrowser(){
    	// 定义一个LayoutInflater
        LayoutInflater inflater = getLayoutInflater();  
        // 把alert布局中的控件定义在View中
        View messageView = inflater.inflate(R.layout.alert, null, false);  
        // 创建一个AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this); 
        builder.setTitle("确认结束吗？");
        // 给构建器设置view
        builder.setView(messageView);
        builder.create();
        // 给确定按钮设置监听器
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which)
                    {
                        finish();
                    }
                });
        // 给取消按钮设置监听器
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which)
                    {
                    }
                });
        // builder根据构建器Builder中的参数构造对话框，并显示出来
        builder.show();    	
    }
    
   public void forcefinishBrowser(){
    	finish();
    }
    
    /**
     * finish() only schedules the activity's end, so the message to the renderer is still sent
     * during this call.
     */
    public void runPackage(String szUUID,String szType){
    	this.finish();
    	this.ABNativeClass.SendMessage2Render(szUUID, szType);
    }
    
    Context mContext;
	/**
	 * Wi-Fi is checked first, so when Wi-Fi and mobile are both connected the result is
	 * NETSTATUS_WIFI. mobNetInfo is null-checked because the mobile entry can be absent.
	 */
	public int getNetStatus() {
		int netstat = NETSTATUS_DISCONNECTED;
		ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if ( wifi.isConnected() ) {
			netstat = NETSTATUS_WIFI;
		} else if ( mobNetInfo != null && mobNetInfo.isConnected() ) {
			netstat = NETSTATUS_MOBILE;
		}
		return netstat;
	}  
          
    /**
     * Same dialog flow as the two-argument form, but it always sends the type abook.
     */
    public void askRunPackage(final String UUIDCode){
        // 定义一个LayoutInflater
        LayoutInflater inflater = getLayoutInflater();  
        // 把alert布局中的控件定义在View中
        View messageView = inflater.inflate(R.layout.alert, null, false);  
        // 创建一个AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this); 
        builder.setTitle("电子书下载完成。\r需要马上浏览吗？");
        // 给构建器设置view
        builder.setView(messageView);
        builder.create();
        // 给确定按钮设置监听器
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which)
                    {
                        finish();
                        ABNativeClass.SendMessage2Render(UUIDCode,"abook");
                    }
                });
        // 给取消按钮设置监听器
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which)
                    {
                    }
                });
        // builder根据构建器Builder中的参数构造对话框，并显示出来
        builder.show();
    }
    
    public void askRunPackage(final String UUIDCode,final String szType){
        // 定义一个LayoutInflater
        LayoutInflater inflater = getLayoutInflater();  
        // 把alert布局中的控件定义在View中
        View messageView = inflater.inflate(R.layout.alert, null, false);  
        // 创建一个AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this); 
        // endsWith matches any type ending in movie. Types that are neither that nor pdf leave the
        // dialog without a title.
        if(szType.endsWith("movie")){
          builder.setTitle("视频下载完成。\r需要马上浏览吗？");
        }
        else if(szType.equals("pdf")) {
        	builder.setTitle("电子书下载完成。\r需要马上浏览吗？");
        }
        // 给构建器设置view
        builder.setView(messageView);
        builder.create();
        // 给确定按钮设置监听器
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which)
                    {
                        // Closes the browser before sending, so the renderer gets the package id
                        // and type while this activity is ending.
                        finish();
                        ABNativeClass.SendMessage2Render(UUIDCode,szType);
                    }
                });
        // 给取消按钮设置监听器
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which)
                    {
                    }
                });
        // builder根据构建器Builder中的参数构造对话框，并显示出来
        builder.show();
    }

      
    public void ACSPPGProgressBarStart(String szMsg){
     	// The dialog is kept in a static field so ACSPPGProgressBarEnd can dismiss it. A second
     	// start replaces the reference to the first dialog.
     	pgprogress = ProgressDialog.show(this, "WARNING", szMsg);
      }
    
      public void ACSPPGProgressBarEnd(){
    	pgprogress.dismiss();
      }
      
    @Override  
    public boolean dispatchTouchEvent(MotionEvent ev) {  
       return super.dispatchTouchEvent(ev);
    } 
	   
	 //音量键不交给父类处理
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts as true so volume keys are reported as handled without reaching DroidGap. Every
		// other key returns the superclass result.
		boolean rc=true;
		
		System.out.println("keyCode = "+keyCode);
	   	switch(keyCode)
	   	{
	   	  case KeyEvent.KEYCODE_VOLUME_DOWN:
	   	  case KeyEvent.KEYCODE_VOLUME_UP:
	   		  break;
	   	  default:
	   		rc = super.onKeyDown(keyCode, event);
	   	}
		return rc;
  	 }

      @Override
      protected void onUserLeaveHint() {
      // 按下home键时被系统调用
      if((askExitBrowser==false)&&(szBrand.equals("Xiaomi"))){
    	finish();
      	ABMainActivity.finish();
      }
      // Reset after the check so that setting the flag spares only the next leave hint.
      askExitBrowser=false;
      super.onUserLeaveHint();
      }
      
	    @Override
	    protected void onPause() {
	    	super.onPause();
	    	
	    }

	    @Override
	    protected void onResume() {
	    	super.onResume();
	    	
	    }

	    @Override
	    public void onDestroy() {
	    	super.onDestroy();		
	    }
}
