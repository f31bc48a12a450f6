/*
 * Unpacks a pack on a background thread and reports progress through a `Handler`. `run` posts
 * "start", calls `ACSPUnPack`, and then posts "end" when the result is 1 or "error" otherwise. The
 * handler shows the progress bar on "start", hides it on both "end" and "error", and asks the main
 * activity to run the pack only after "end".
 */
package com.calbezo.mamibaoxiang.App;

import android.os.Handler;
import android.os.Message;

import com.calbezo.ACSPNative;
import com.calbezo.mamibaoxiang.ACSP.ACSPApp;

class unPackThread extends Thread {
	String Title;
	String UUIDCode;
	String PackPath;
	String PackName;
	String Type;
	String PackVersion;
	String Gubun;
	
	/**
	 * Both static instances are captured when the object is constructed, not when the thread runs.
	 */
	ACSPNative ABNativeClass = ACSPNative.ACSPNativeClass;
	ACSPApp ABMainActivity = ACSPApp.ABMainAppActivity;
	Message szMsg;
	public unPackThread(String szPackPath, String szUUIDCode, String szTitle, String szPackName, String szType, String szGubun, String szVersion) {

		this.PackPath = szPackPath;
		this.UUIDCode = szUUIDCode;
		this.Title = szTitle;
		this.PackName = szPackName;
		this.Type = szType;
		this.Gubun = szGubun;
		this.PackVersion = szVersion;
	}
	
	/**
	 * Built as a field without a `Looper` argument, the handler binds to the looper of the thread
	 * that constructs this object, so that thread must have one. Its callbacks run there, not on
	 * the unpacking thread.
	 */
	Handler myHandle = new Handler() {
		public void handleMessage(Message msg) {
			String xComText = (String)msg.obj;
			// "run_ask" is accepted but does nothing, and any other text is ignored.
			if(xComText.equals("start")){
				ABMainActivity.ACSPPGProgressBarStart("正在安装书籍。\r根据设备的性能\r约需要1~2分钟。\r请稍候。");
			}else if(xComText.equals("end")){
				ABMainActivity.ACSPPGProgressBarEnd();
				ABMainActivity.askRunPackage(UUIDCode, Type);
			}else if(xComText.equals("error")){
				ABMainActivity.ACSPPGProgressBarEnd();
			}else if(xComText.equals("run_ask")){
			
			}
		}
	};
	
	
	public void run() {
		// A fresh `Message` is obtained for each send, because a sent message belongs to the queue
		// until it has been dispatched.
		szMsg = Message.obtain();
		szMsg.obj = "start";
		myHandle.sendMessage(szMsg);
		
		if( ABNativeClass.ACSPUnPack(this.PackPath, this.UUIDCode, this.Title, this.PackName, this.Type, this.Gubun, this.PackVersion) == 1){
			szMsg = Message.obtain();
			szMsg.obj = "end";
			myHandle.sendMessage(szMsg);
		}else{
			szMsg = Message.obtain();
			szMsg.obj = "error";
			myHandle.sendMessage(szMsg);
		}
	}
}
