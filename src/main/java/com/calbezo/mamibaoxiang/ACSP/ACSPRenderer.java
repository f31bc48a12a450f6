/*
 * Drives the native engine from the GL thread. Each frame ticks its timer and renders, and touch,
 * gesture, sensor, shake, event and pack requests are forwarded to the same native API. The first
 * onDrawFrame initialises native rendering, asks the parent to resize, and only then sets bFirst
 * to 1. Resize requests made before that frame are skipped, apart from recording the size. A
 * requested pack is not run at once: MessageRunPackEvent stores it, and onDrawFrame runs it after
 * a delay counted in frames.
 */
package com.calbezo.mamibaoxiang.ACSP;

import android.hardware.SensorEvent;
import android.opengl.GLSurfaceView;

import com.calbezo.ACSPNative;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ACSPRenderer implements GLSurfaceView.Renderer{
	final static private int  CSPSM_SM_ACCELEROMETER=1;
	final static private int  CSPSM_SM_LOCATION=11;
	
	private float x;
	private float y;
	private float z;
	ACSP mParent = null;
	public ACSPNative NativeApi = null;
	/**
	 * 0 until the first frame has initialised native rendering, then 1. Every native resize call
	 * waits for 1.
	 */
	int bFirst = 0;
	int nCount = 0;
	/**
	 * Default size, used until onSurfaceChanged reports the real one.
	 */
	int width = 1280;
    int height = 700;
    public String szPackUUID = null;
    public String szPackType = null;
    public boolean bFinsih = false;
	
	public ACSPRenderer(ACSP parent)
	{
		mParent = parent;
		NativeApi = mParent.GetNativeApi();
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {		
    }
	
	public void onSurfaceChanged(GL10 gl, int w, int h) {
        this.width = w;
        this.height = h;
        // Before the first frame the new size is stored but not sent. Native resizing starts once
        // onDrawFrame has run ACSPAppRenderInit and mParent.Resize.
        if(bFirst == 1)
        {
        	NativeApi.ACSPAppRenderResize(w, h);
        }
    }
	
	public  void AskStopBGM(){
		if(NativeApi!=null)
		{
			NativeApi.ACSPBGMPlayStop();
		}
	}
	
	public  void AskExitPackage(){
		if(NativeApi!=null)
		{
			NativeApi.ACSPPackExit();
		}
	}
	
	public  void AskStopAudio(){
		if(NativeApi!=null)
		{
			NativeApi.ACSPAudioPlayStop();
		}
	}
	
	public  void AskPlayBGMAgainFromFile(){
		mParent.GetMediaPointer().replayBGMFromFile();
	}
	
	public  void AskPlayBGMAgainFromRes(){
		mParent.GetMediaPointer().replayBGMFromRes();
	}
	
	/**
	 * 按竖屏状态下的尺寸重新布局
	 */
	public  void  AskPortraitResizeRender(){
	   if(bFirst == 1)
       {
       	  NativeApi.ACSPAppResize(ACSP.nPortrait_width, ACSP.nPortrait_height);
       }
	}
	
	/**
	 * 按横屏状态下的尺寸重新布局
	 */
	public void AskLandScapeResizeRender(){
		   if(bFirst == 1)
	       {
	       	  NativeApi.ACSPAppResize(ACSP.nLandScape_width, ACSP.nLandScape_height);
	       }
	}
	
	public void onDrawFrame(GL10 gl) {
		// Initialisation comes before the first tick and render, so the native side never renders
		// uninitialised.
		if(bFirst == 0)
		{
		   NativeApi.ACSPAppRenderInit();
		   mParent.Resize();
		   NativeApi.ACSPAppTimerTick();
		   NativeApi.ACSPAppRender();
		   bFirst = 1;
		}
		else if(bFirst == 1)
		{
			// 延迟若干帧后再运行请求的包
			if(szPackUUID != null && szPackType != null)
			{
				nCount++;
				// nCount starts at 0 and goes up by one each frame, so the pack runs on the 41st
				// frame after the request. Clearing both fields stops it from running again.
				if(nCount>40)
				{
				    NativeApi.ACSPRunPack(szPackUUID,szPackType,0);
				    szPackUUID = null;
					szPackType = null;
				}
			}
			
			NativeApi.ACSPAppTimerTick();
    	    NativeApi.ACSPAppRender();
		}
    }
	
	public void MessageEvent(int msg,int data1,int data2)
	{
		// Scale, fling and scroll go through the other overloads. Any type not listed is dropped.
		switch(msg)
		{
		case RendererEvent.TYPE_TOUCHDOWN:
			NativeApi.ACSPAppMouseDown(data1, data2);
			break;
			
		case RendererEvent.TYPE_TOUCHUP:
			NativeApi.ACSPAppMouseUp(data1, data2);
			break;

		case RendererEvent.TYPE_TOUCHMOVE:
			NativeApi.ACSPAppMouseMove(data1, data2);
			break;
			
		case RendererEvent.TYPE_LONGPRESS:
			NativeApi.ACSPAppMouseLongpressEvent(data1, data2);
			break;
		case RendererEvent.TYPE_DOUBLETAP:
			NativeApi.ACSPAppMouseDoubleTapEvent(data1, data2);
			break;
		case RendererEvent.TYPE_SINGLETAP:
			NativeApi.ACSPAppMouseSingleTapEvent(data1, data2);
			break;
		}
	}
	
	public void MessageEvent(int who,int target ,int iData,String szMsg)
	{
		NativeApi.ACSPAppSendEvent(who, target, iData, szMsg);
	}
	
	/**
	 * A new request replaces any pending one and restarts the 41-frame delay.
	 */
	public void MessageRunPackEvent(String uuid,String type)
	{
		szPackUUID = uuid;
		szPackType = type;
		nCount = 0;
	}
	
	public void RefreshMyLibraryEvent()
	{
		NativeApi.ACSPRefreshMyLibrary();
	}
	
	public void AccelerometerEvent(SensorEvent event)
	{
			x = event.values[0];
			y = event.values[1];
			z = event.values[2];
		    // y is passed before x. The same reading is sent twice, under the location code and
		    // then the accelerometer code.
		    NativeApi.ACSPAppSensorEvent(CSPSM_SM_LOCATION, y, x,  z, event.timestamp);
	        NativeApi.ACSPAppSensorEvent(CSPSM_SM_ACCELEROMETER, y, x,  z, event.timestamp);
	}
	
	public void ShakeEvent()
	{
		NativeApi.ACSPAppShakeEvent();
	}
	
	public void MessageEvent(int msg,int focusX,int focusY,int scaleSize)
	{
		switch(msg)
		{
		// Any other msg is ignored.
		case RendererEvent.TYPE_SCALEEVENT:
			NativeApi.ACSPAppScaleEvent(focusX, focusY, scaleSize);
			break;
		}
	}
	
	public void MessageEvent(int msg,int sx,int sy, int tx,int ty,int velocityX, int velocityY)
	{
		switch(msg)
		{
		case RendererEvent.TYPE_FLINGEVENT:
			NativeApi.ACSPAppMouseFlingEvent(sx,sy,tx,ty,velocityX,velocityY);
			break;
		case RendererEvent.TYPE_SCROLLEVENT:
			NativeApi.ACSPAppMouseScrollEvent(sx,sy,tx,ty,velocityX,velocityY);
			break;
		}
	}
}
