/*
 * Carries one input, sensor or control request to an ACSPRenderer as a Runnable. Each constructor
 * fills only the fields its kind of event needs and leaves the rest at zero or null. run()
 * switches on type to choose which renderer method to call and which fields to pass. Types that
 * run() does not list, such as taps, touch up, down and move and long press, fall through to the
 * three-argument MessageEvent with just x and y.
 */
package com.calbezo.mamibaoxiang.ACSP;

import android.hardware.SensorEvent;

final class RendererEvent implements Runnable{
	/**
	 * These codes are stored in type and read only by run(). Codes 1, 2 and 4 to 7, and any value
	 * not declared here, all go to its default branch.
	 */
	public final static int TYPE_DOUBLETAP=1;
	public final static int TYPE_SINGLETAP=2;
	public final static int TYPE_SCALEEVENT=3;
	public final static int TYPE_TOUCHUP=4;
	public final static int TYPE_TOUCHDOWN=5;
	public final static int TYPE_TOUCHMOVE=6;
	public final static int TYPE_LONGPRESS=7;
	public final static int TYPE_FLINGEVENT=8;
	public final static int TYPE_SCROLLEVENT=9;
	public final static int TYPE_SENDMESSAGE=10;
	public final static int TYPE_ACCELEMESSAGE=11;
	public final static int TYPE_SHAKEMESSAGE=12;
	public final static int TYPE_RUNPACKAGE=13;
	public final static int TYPE_REFRESHMYLIBRARY=14;
	public final static int TYPE_PLAYSTOPBGM=15;
	public final static int TYPE_PLAYSTOPAUDIO=16;
	public final static int TYPE_PLAYPLAYBGMAGAINFROMFILE=17;
	public final static int TYPE_PLAYPLAYBGMAGAINFROMRES=18;
	public final static int TYPE_EXITPACKAGE=19;
	public final static int TYPE_RESIZEPORTRAIT=20;
	public final static int TYPE_RESIZELANDSCAPE=21;
	
	private ACSPRenderer renderer;
	private int type;
	private int x;
	private int y;
	/**
	 * Read only for TYPE_SCALEEVENT.
	 */
	private int scale;
	/**
	 * End point of a fling or scroll, while x and y hold its start point.
	 */
	private int ex;
	private int ey;
	private int disX;
	private int velocityX;
	private int disY;
    private int velocityY;
    /**
     * who, target and idata are passed unchanged, together with szMsg, to the four-argument
     * MessageEvent for TYPE_SENDMESSAGE.
     */
    private int who;
    private int target;
    private int idata;
    private String szMsg;
    SensorEvent sensor;
    /**
     * Second string for TYPE_RUNPACKAGE, and only the four-argument String constructor sets it.
     */
    private String szType;
    
    
	RendererEvent( ACSPRenderer renderer, int type , int x , int y )
	{
		this.renderer = renderer;
		this.type = type;
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Used for scale events: iScale goes to scale, which run() passes on for TYPE_SCALEEVENT.
	 */
	RendererEvent( ACSPRenderer renderer, int type , int x , int y , int iScale)
	{
		this.renderer = renderer;
		this.type = type;
		this.x = x;
		this.y = y;
		scale=iScale;
	}
	
	/**
	 * Fling and scroll share this constructor. dx and dy are stored twice, as disX/disY for scroll
	 * and as velocityX/velocityY for fling, so the same arguments reach MessageEvent either way.
	 */
	RendererEvent( ACSPRenderer renderer, int type , int sx , int sy , int ex , int ey , int dx , int dy )
	{
		this.renderer = renderer;
		this.type = type;
		this.x = sx;
		this.y = sy;
		this.ex=ex;
		this.ey=ey;
		this.disX = dx;
		this.velocityX = dx;
		this.disY = dy;
		this.velocityY = dy;
	}
	
	RendererEvent( ACSPRenderer renderer, int type , int who , int target , int data , String szMsg )
	{
		this.renderer = renderer;
		this.type = type;
		this.who = who;
		this.target = target;
		this.idata = data;
		this.szMsg = szMsg;
	}
	
	RendererEvent( ACSPRenderer renderer, int type , SensorEvent sensor )
	{
		this.renderer = renderer;
		this.type = type;
		this.sensor = sensor;
	}
	
	RendererEvent( ACSPRenderer renderer, int type )
	{
		this.renderer = renderer;
		this.type = type;
	}
	
	/**
	 * Stores its string in szMsg, not szType, so szType stays null for events built this way.
	 */
	RendererEvent( ACSPRenderer renderer, int type , String szType )
	{
		this.renderer = renderer;
		this.type = type;
		this.szMsg = szType;
	}
	
	/**
	 * With TYPE_RUNPACKAGE, run() calls MessageRunPackEvent(szUUID, szType) with the arguments in
	 * that order.
	 */
	RendererEvent( ACSPRenderer renderer, int type , String szUUID , String szType )
	{
		this.renderer = renderer;
		this.type = type;
		this.szMsg = szUUID;
		this.szType = szType;
	}
	
	@Override
	public void run()
	{
		// Only type decides which fields are read. A constructor paired with a type it was not
		// meant for produces calls with zero or null arguments.
		switch(type){
		case TYPE_SCALEEVENT:
			renderer.MessageEvent( type, x, y, scale) ;
			break;
		case TYPE_FLINGEVENT:
			renderer.MessageEvent( type, x, y, ex, ey, velocityX, this.velocityY );
			break;
		case TYPE_SCROLLEVENT:
			renderer.MessageEvent( type, x, y, ex, ey, disX, this.disY );
			break;
		case TYPE_SENDMESSAGE:
			renderer.MessageEvent(who,target,idata,szMsg);
			break;
		case TYPE_ACCELEMESSAGE:
			renderer.AccelerometerEvent(this.sensor);
			break;
		case TYPE_SHAKEMESSAGE:
			renderer.ShakeEvent();
			break;
		case TYPE_RUNPACKAGE:
			renderer.MessageRunPackEvent(this.szMsg, this.szType);
			break;
		case TYPE_REFRESHMYLIBRARY:
			renderer.RefreshMyLibraryEvent();
			break;
		case TYPE_PLAYSTOPBGM:
			renderer.AskStopBGM();
			break;
		case TYPE_PLAYSTOPAUDIO:
			renderer.AskStopAudio();
			break;
		case TYPE_PLAYPLAYBGMAGAINFROMFILE:
			renderer.AskPlayBGMAgainFromFile();
			break;
		case TYPE_PLAYPLAYBGMAGAINFROMRES:
			renderer.AskPlayBGMAgainFromRes();
			break;
		case TYPE_EXITPACKAGE:
			renderer.AskExitPackage();
			break;
		case TYPE_RESIZEPORTRAIT:
			renderer.AskPortraitResizeRender();
			break;
		case TYPE_RESIZELANDSCAPE:
			renderer.AskLandScapeResizeRender();
			break;
		default:
			renderer.MessageEvent( type, x, y) ;
			break;
		}		
	}

}
