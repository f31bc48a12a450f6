/*
 * Turns touch, gesture, pinch and sensor input into RendererEvent objects and queues them on the
 * GL thread of an OpenGL ES 2.0 surface drawn by ACSPRenderer. The surface redraws only when
 * asked, so a Timer calls requestRender on a fixed period, and onRenderStop and onRenderStart
 * cancel and recreate that Timer. The Ask* methods and SendMessage2Render let other code post
 * commands to the renderer the same way. A touch feeds the scale detector, then the gesture
 * detector, then the raw down/move/up handling. mLastTouchX and mLastTouchY are shared between the
 * raw touch handling and the pinch listener.
 */
package com.calbezo.mamibaoxiang.ACSP;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEvent;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.util.Timer;
import java.util.TimerTask;

class ACSPSurfaceView extends GLSurfaceView {

    static Activity mActivity ;
    public ACSP   parent;
	public ACSPRenderer mGLRender = null;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Minimum travel in pixels, along either axis, before onFling picks a swipe direction.
     */
    private static int SWIPE_MIN_DISTANCE = 10;
    /**
     * Holds the position of the latest ACTION_DOWN or ACTION_MOVE, and ScaleListener sends it as
     * the focus point of each scale event.
     */
    private float                mLastTouchX;
    private float                mLastTouchY;
    /**
     * A 40 ms period gives about 25 render requests per second while the timer runs.
     */
    private static final int	 RENDERPERIOD = 40; // ms
    private static final int 	CSPSM_SM_ACCELEROMETER = 1;
    private static final int 	CSPSM_SM_SHAKE = 10;
    private GestureDetector mGestures      = null;
    private Timer			renderTimer    = null;
    boolean loop = true;

    private TimerTask		renderTick;
    public DisplayMetrics dispSize ;
    // constructor
    public ACSPSurfaceView(Context context, ACSP _parent)
    {
        super(context);
        // Set context GLES 2.0
        setEGLContextClientVersion(2);
        mGLRender =	new ACSPRenderer(_parent);
        // Set the Renderer for drawing on the GLSurfaceView
        setRenderer(mGLRender);
        // In RENDERMODE_WHEN_DIRTY a frame is drawn only after requestRender, so the timer below
        // sets the frame rate.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        requestRender();
        // Start Timer
        if (renderTimer == null) {
            // Renderer Tick
        	renderTick = new TimerTask() {
                public void run() {
                	requestRender();
                }
            };
            renderTimer = new Timer();
            // The first tick fires 40 ms after construction and then every 40 ms, on the Timer's
            // own thread; requestRender may be called from any thread.
            renderTimer.schedule(renderTick, RENDERPERIOD, RENDERPERIOD);
        }
        

        
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        mGestures = new GestureDetector(new GestureDetector.SimpleOnGestureListener(){
        	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
        		int direction = 0;
        		int distance = 0;
        		// Horizontal travel is tested before vertical. For e1.x=300 and e2.x=100, 200 > 10
        		// gives direction 1 even when the vertical travel is larger.
        		if(e1.getX()- e2.getX()>SWIPE_MIN_DISTANCE ){
                	direction = 1;
                	distance = Math.abs( (int) velocityY);
                }
        		else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE){
        			direction = 2;
        			distance = Math.abs( (int) velocityY);
                }
                else if(e1.getY()- e2.getY()>SWIPE_MIN_DISTANCE ){
                	direction = 3;
                	distance = Math.abs( (int) velocityX);
                }
                else if(e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE){
                	direction = 4;
                	distance = Math.abs( (int) velocityX);
                }
                // direction and distance feed only this print; the event queued next carries the
                // raw points and velocities whatever the direction.
                if(direction!=0){
                	    System.out.println("##############################>>>>"+distance);
                }
        		// Coordinates and velocities are cast to int, so fractions of a pixel are dropped.
        		queueEvent(new RendererEvent(mGLRender, RendererEvent.TYPE_FLINGEVENT, (int) e1.getX(), (int) e1.getY(), (int) e2.getX(), (int) e2.getY(), (int) velocityX, (int) velocityY));
        		return super.onFling(e1, e2, velocityY, velocityX);
        	}
        	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY){
        		queueEvent(new RendererEvent(mGLRender, RendererEvent.TYPE_SCROLLEVENT, (int) e1.getX(), (int) e1.getY(), (int) e2.getX(), (int) e2.getY(), (int) distanceX, (int) distanceY));
        		return super.onScroll(e1, e2, distanceX, distanceY); 
        	}
        	public boolean onDoubleTap(final MotionEvent e){
        		final int x = (int) e.getX();
                final int y = (int) e.getY();
                queueEvent(new RendererEvent(mGLRender, RendererEvent.TYPE_DOUBLETAP, x, y)); 
        		return super.onDoubleTap(e);
        	}
        	public boolean onDoubleTapEvent(MotionEvent e){
        		return super.onDoubleTapEvent(e);
        	}
        	public boolean onDown(MotionEvent e){
        		return super.onDown(e);
        	}
            public void onLongPress (MotionEvent e) {
            	final int x = (int) e.getX();
                final int y = (int) e.getY();
            	queueEvent(new RendererEvent(mGLRender, RendererEvent.TYPE_LONGPRESS, x, y));
            	super.onLongPress(e);
            }
            public void onShowPress(MotionEvent e){
            	super.onShowPress(e);
            }
            public boolean onSingleTapConfirmed(MotionEvent e){
            	final int x = (int) e.getX();
                final int y = (int) e.getY();
            	queueEvent(new RendererEvent(mGLRender, RendererEvent.TYPE_SINGLETAP, x, y));
            	return super.onSingleTapConfirmed(e);
            }
            public boolean onSingleTapUp(MotionEvent e){
            	return super.onSingleTapUp(e);
            }
    	});

    }

    /**
     * queueEvent runs the RendererEvent on the GL thread, so the renderer sees these commands in
     * the order they were posted, between frames.
     */
    public void AskRunPackage(String UUID, String Type) {
    	queueEvent(new RendererEvent(mGLRender, RendererEvent.TYPE_RUNPACKAGE, UUID, Type));
    }

    public void OpenMyLibrary() {
    	queueEvent(new RendererEvent(mGLRender, RendererEvent.TYPE_REFRESHMYLIBRARY));
    }

    public void setDispSize(DisplayMetrics Size) {
    	dispSize = Size;
    }

    public void  setSwipDistance(int value){
    }

    public void askExitPackage() {
    	queueEvent(new RendererEvent(mGLRender, RendererEvent.TYPE_EXITPACKAGE));
    }

    public void AskStopBGM() {
    	queueEvent(new RendererEvent(mGLRender, RendererEvent.TYPE_PLAYSTOPBGM));
    }

    public void AskPlayBGMAgainFromFile() {
    	queueEvent(new RendererEvent(mGLRender, RendererEvent.TYPE_PLAYPLAYBGMAGAINFROMFILE));
    }
    public void AskResizeLandScape() {
    	queueEvent(new RendererEvent(mGLRender, RendererEvent.TYPE_RESIZELANDSCAPE));
    }
    public void AskResizePortrait() {
    	queueEvent(new RendererEvent(mGLRender, RendererEvent.TYPE_RESIZEPORTRAIT));
    }

    public void AskPlayBGMAgainFromRes() {
    	queueEvent(new RendererEvent(mGLRender, RendererEvent.TYPE_PLAYPLAYBGMAGAINFROMRES));
    }

    public void AskStopAudio() {
    	queueEvent(new RendererEvent(mGLRender, RendererEvent.TYPE_PLAYSTOPAUDIO));
    }

    /**
     * The Timer is set to null after cancel because a cancelled Timer cannot schedule again;
     * onRenderStart then builds a new one.
     */
    public void onRenderStop() {
        if (renderTimer != null) {
            renderTimer.cancel();
            renderTimer = null;
        }
    }

    public void SendMessage2Render(int who, int target, int iData, String szMsg) {
    	queueEvent(new RendererEvent(mGLRender, RendererEvent.TYPE_SENDMESSAGE, who, target, iData, szMsg));
    }

    /**
     * value is ignored; this asks for one extra frame outside the timer.
     */
    public void ReflushRender(int value) {
    	requestRender();
    }

    public void onRenderStart() {
        // Start Timer
        if (renderTimer == null) {
            // Renderer Tick
        	renderTick = new TimerTask() {
                public void run() {
                	requestRender();
                }
            };
            renderTimer = new Timer();
            // Unlike the constructor, a restart waits 500 ms before the first tick and then uses
            // the same 40 ms period.
            renderTimer.schedule(renderTick, 500, RENDERPERIOD);
        }
    }
    // touch event handler
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Both detectors see every event before the raw events are queued. A single tap therefore
        // yields TYPE_TOUCHDOWN and TYPE_TOUCHUP from here, plus TYPE_SINGLETAP from the gesture
        // listener.
        mScaleDetector.onTouchEvent(event);
    	mGestures.onTouchEvent(event);
    	boolean bRet = true;
        try {
        	// getAction is compared whole, so a second finger's pointer down or up carries an
        	// index in its bits and matches none of these branches.
        	if(event.getAction()==MotionEvent.ACTION_DOWN) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();
        		mLastTouchX = x;
                mLastTouchY = y;
            	queueEvent(new RendererEvent(mGLRender, RendererEvent.TYPE_TOUCHDOWN, x, y));
        	}
        	else if(event.getAction()==MotionEvent.ACTION_UP) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();

            	queueEvent(new RendererEvent(mGLRender, RendererEvent.TYPE_TOUCHUP, x, y));
        	}
        	else if(event.getAction()==MotionEvent.ACTION_MOVE) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();

            	mLastTouchX = x;
            	mLastTouchY = y;
            	queueEvent(new RendererEvent(mGLRender, RendererEvent.TYPE_TOUCHMOVE, x, y));
            	}
        }
        catch (UnsatisfiedLinkError e) {
            // If the queued work raises UnsatisfiedLinkError, the touch is reported as not
            // handled.
            bRet = false;
        }
        return bRet;
    }

    /* Sensor Events */
	public void SendSensorEvent(int iType, SensorEvent event)
	{
		// Only type 1, which forwards the raw SensorEvent, and type 10, which sends a shake with
		// no data, reach the renderer; other types are dropped.
		switch(iType)
		{
			case	CSPSM_SM_ACCELEROMETER:
				queueEvent(new RendererEvent(mGLRender, RendererEvent.TYPE_ACCELEMESSAGE, event));
				break;
			case	CSPSM_SM_SHAKE:
				queueEvent(new RendererEvent(mGLRender, RendererEvent.TYPE_SHAKEMESSAGE));
				break;
			default:
				break;
		}
	}

  class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
      /**
       * The factor builds up across every pinch for the life of this listener; it does not reset
       * to 1 when a new gesture starts.
       */
      private float mScaleFactor = 1.f;

      @Override public boolean onScale(final ScaleGestureDetector detector) {
          mScaleFactor *= detector.getScaleFactor();

          // Don't let the object get too small or too large.
          mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));


          // The scale goes out as an integer percent. Starting at 1.0, two pinch steps of 1.2 give
          // 1.44 and send 144. The clamp keeps the value between 10 and 500.
          queueEvent(new RendererEvent(mGLRender, RendererEvent.TYPE_SCALEEVENT, (int) mLastTouchX, (int) mLastTouchY, (int)(mScaleFactor * 100) ));
          return true;
      }
  }

}
