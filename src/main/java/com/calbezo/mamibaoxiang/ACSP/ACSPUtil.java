/*
 * Provides device services to the renderer and the native layer. It reads the accelerometer and
 * detects shakes, reports network state as an integer code, and switches screen orientation. It
 * also draws text into an ARGB pixel buffer for ACSPNative. Accelerometer samples arrive through
 * onSensorChanged and go to the ACSPSurfaceView set by setRender, so setRender must be called
 * before SensorMgr enables the sensor. The sensor manager, the default accelerometer and the
 * text-drawing canvas, bitmap and paint are static, so every instance shares them.
 */
package com.calbezo.mamibaoxiang.ACSP;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calbezo.ACSPNative;

import java.util.Timer;
import java.util.TimerTask;

public class ACSPUtil implements SensorEventListener {

	Context			mContext;
	public	ACSPSurfaceView    Render = null;
	private 		Timer		nettimer = null;
	private TimerTask			NetworkTick;
	/**
	 * 0 means landscape and any other value means portrait, as set by setCurOrientation.
	 */
	public	int			contents_orientation = 0;
	public  int			system_orientation = 0;
	public  ACSPNative	NativeApi = null;
	public	static	Canvas		canvas;
	public	static	Bitmap		bitmap;
	/**
	 * The Paint is static and reused, so a call to GetTextBuff with neither bold nor italic keeps
	 * whatever typeface an earlier call set.
	 */
	public	static	Paint		paint = new Paint();

	private static final int CSPSM_SM_ACCELEROMETER = 1;
    private static final int CSPSM_SM_GYROSCOPE = 2;
    private static final int CSPSM_SM_ROTATION_VECTOR = 3;
	private static final int CSPSM_SM_PRESSURE = 4;
    private static final int CSPSM_SM_PROXIMITY = 5;
    private static final int CSPSM_SM_ORIENTATION = 6;
    private static final int CSPSM_SM_TEMPERATURE = 7;
    private static final int CSPSM_SM_GRAVITY = 8;
    private static final int CSPSM_SM_LIGHT = 9;
    private static final int CSPSM_SM_SHAKE = 10;
    private static final int CSPSM_SM_LOCATION = 11;
    /* Shake event*/
    private static float threshold = 0.10f;
    /**
     * Minimum gap in event-timestamp nanoseconds between accelerometer messages once
     * configureSensor has run.
     */
    private static long  interval = 1000;
    private static final int	NETSTATUS_DISCONNECTED = 0;
    private static final int	NETSTATUS_WIFI         = 1;
    private static final int	NETSTATUS_MOBILE       = 2;
    /**
     * 0 marks that no accelerometer sample has been seen yet; the first sample only seeds the
     * last_* values.
     */
    private long lastUpdate = 0 ;
    private float x;
    private float y;
    private float z;
    private float last_x;
    private float last_y;
    private float last_z;
    private long  now;
    private  long  sendMsgTime;
    private static boolean hasSensor = false;
    private static SensorManager mSensorMgr;
    /**
     * These statics are overwritten by each constructor, so all instances use the sensor found by
     * the most recent one.
     */
    private static Sensor mAccel;

    public void setRender(ACSPSurfaceView _render) {
    	Render = _render;
    }

    public void setSysOrientation(int Mode) {
    	system_orientation = Mode;
    }

    public int  getSysOrientation() {
    	return system_orientation;
    }

    public void setCurOrientation(Activity activity, int Mode) {
    	contents_orientation = Mode;
    	// A change happens only from the opposite fixed orientation. If the activity requested
    	// something else, such as unspecified or sensor, it is left as is.
    	if(Mode==0) { // Landscape
    		if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    	} else {
    		if(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE )
    			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    	}
    }

    public int  getCurOrientation() {
    	return contents_orientation;
    }

	public boolean hasSensor(){
	    return hasSensor;
    }

    public void configureSensor(int _interval){
        // Milliseconds become nanoseconds to match SensorEvent.timestamp. For example, 200 gives
        // 200,000,000.
        interval = 1000000L*_interval;
    }

    /**
     * Returns 1 for wifi, 2 for mobile and 0 otherwise. Wifi wins when both are connected, and
     * mobile counts only when wifi is absent or down.
     */
    public int onNetworkStatus() {
        ConnectivityManager connManager =(ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        int bStatus = NETSTATUS_DISCONNECTED;

        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // devices without a mobile or wifi radio return null here
        if (networkInfo == null || !networkInfo.isConnected()) {
           if (info != null && info.isConnected()) { 
        	   bStatus =  NETSTATUS_MOBILE;
           }
           else
        	   bStatus = NETSTATUS_DISCONNECTED;
	    } else { // WIFI is connected
	      bStatus =  NETSTATUS_WIFI;
	    }

        return bStatus;
    }

    public void SensorMgr(boolean _bEnable, int _interval) {
        if(_bEnable){
            configureSensor(_interval);
            // Only the default accelerometer is registered, at game rate. Disabling unregisters
            // this listener from every sensor it was registered for.
            mSensorMgr.registerListener(this, mAccel, SensorManager.SENSOR_DELAY_GAME);
        }
        else
           mSensorMgr.unregisterListener(this);
    }

    public void onSensorChanged(final SensorEvent event) {
	    if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
		    x = event.values[0];
	        y = event.values[1];
            z = event.values[2];
            now = event.timestamp;

		    if(lastUpdate ==0 ){
		        lastUpdate =  now;
		        sendMsgTime = now;
			    last_x = x ;
			    last_y = y ;
			    last_z = z ;
			}
			else {
				long diffTime = (now - lastUpdate);
	            // A zero or negative gap skips the sample, which avoids division by zero and keeps
	            // the stored previous values.
	            if (diffTime > 0) {
	                // The change in x+y+z is divided by the gap in nanoseconds and scaled to a
	                // per-millisecond rate. A change of 3.0 over 20,000,000 ns gives 0.15, which
	                // is above 0.10 and sends a shake; a change of 0.5 gives 0.025 and sends
	                // nothing.
	                float speed = Math.abs(x + y + z - last_x - last_y - last_z)/ diffTime * 1000000;
	                if (speed > threshold) {
		                Render.SendSensorEvent(CSPSM_SM_SHAKE, event);
		            }

			        // Throttle: with a 200 ms interval, samples every 20 ms produce an
			        // accelerometer message about once every ten samples, while shake checks run
			        // on every sample.
			        if((now - sendMsgTime)>interval){
				        Render.SendSensorEvent(CSPSM_SM_ACCELEROMETER, event);
					    sendMsgTime = now;
			        }
			        last_x = x ;
	                last_y = y ;
	                last_z = z ;
	                lastUpdate =  now;
	            }
		    }
	    }
        else if(event.sensor.getType() == CSPSM_SM_ROTATION_VECTOR){
            x = event.values[0];
	        y = event.values[1];
            z = event.values[2];
            System.out.println("###### ORIENTATION : "+x+", "+y+", "+z);
	    }
	    else if(event.sensor.getType() == CSPSM_SM_PRESSURE){
	        x = event.values[0];
            y = event.values[1];
            z = event.values[2];
            System.out.println("###### ORIENTATION : "+x+", "+y+", "+z);
	    }
	    else if(event.sensor.getType() == CSPSM_SM_ORIENTATION || event.sensor.getType() == CSPSM_SM_GRAVITY){
	    }
	    else if(event.sensor.getType() == CSPSM_SM_LIGHT || event.sensor.getType() == CSPSM_SM_TEMPERATURE){
	    }
   }

    public void onAccuracyChanged(final Sensor sensor, int accuracy) {
    }

    /**
     * Draws Str, split on newlines, into the static bitmap and returns its ARGB pixels at
     * textWidth x textHeight, where textWidth is the widest line. The widest line must be wider
     * than zero or createBitmap throws.
     */
    public int[] GetTextBuff(String Str, int FontSize, int Align, int bBold, int bItallic, int RGBColor) {
    	Rect rect = new Rect();
    	String[] lines = Str.split("\\n");
    	int[]  nlineWidth = new int[lines.length];

    	// Bold with italic and italic alone switch to the serif family; bold alone uses the
    	// default bold face.
    	if (bBold>0 && bItallic > 0) {
    		paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC));
    	} else if (bBold > 0 ) {
    		paint.setTypeface(Typeface.DEFAULT_BOLD);
    	} else if (bItallic > 0) {
    		paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
    	}
    	paint.setAntiAlias(true);
    	paint.setTextSize(FontSize);
    	paint.setColor(RGBColor);
    	//calculate the rectangle the text will occupy
    	int nWidth = 0;
    	int nTop = 0;

        for(int i=0;i<lines.length;i++){
        	paint.getTextBounds(lines[i], 0, lines[i].length(), rect);
        	nlineWidth[i] = rect.width();
        	// rect.top is negative above the baseline, so nTop ends as the greatest ascent among
        	// all lines and places every baseline below.
        	nTop = Math.min(nTop, rect.top);
        	if(nlineWidth[i]>nWidth) {
        		nWidth = nlineWidth[i];
        	}
        }
        int textWidth = nWidth;

        // Each line is given FontSize pixels of height, so three lines at size 20 give 60.
        int textHeight = FontSize*lines.length;

        // The bitmap is twice the text size on each axis, but only its top-left textWidth by
        // textHeight area is read back.
        bitmap = Bitmap.createBitmap(textWidth*2, textHeight*2, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        bitmap.eraseColor(Color.TRANSPARENT);

        //draw each line with the requested alignment
        int nStartX;
        for(int i=0;i<lines.length;i++) {
        	nStartX = 0;
        	switch(Align) {
	        	case 0: // Left alignment
	        		nStartX = 0;
	        		break;
	        	case 1: // Center alignment
	        		int nSapce = textWidth - nlineWidth[i];
	        		if( nSapce <= 0) {
	        			nStartX = 0;
	        		} else {
	        			nStartX = nSapce/2;
	        		}
	        		break;
	        	case 2: // Right alignment
	        		nStartX = textWidth -  nlineWidth[i];
	        		break;
	        	default:
	        		break;
        	}

        	// The baseline offset comes from the tallest measured line and is applied to every
        	// line.
        	canvas.drawText(lines[i], nStartX, -nTop+FontSize*i, paint);
        }

        int size = textWidth * textHeight;
        int [] iBuff = new int[ size];
        bitmap.getPixels(iBuff, 0, textWidth, 0, 0, textWidth, textHeight);
        // Native code receives the dimensions here, separately from the returned pixel array.
        NativeApi.ACSPSetTextInfo(textWidth, textHeight);

        return iBuff;
    }

    public ACSPUtil(Context context) {
    	mContext = context;
    	NativeApi = new ACSPNative(context);

        mSensorMgr = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
		mAccel = mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

    	// hasSensor becomes true once a default accelerometer is found and is never set back to
    	// false.
    	if (mAccel != null){
	    	hasSensor = true;
    	}
	}

}
