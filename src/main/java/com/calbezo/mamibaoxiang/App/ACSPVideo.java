/*
 * Plays a single video full screen. `onCreate` reads the address and the "type" extra, starts
 * playback at once with a media controller, and shows a toast saying that the back key closes the
 * video. Rotation locks the screen to the new orientation, and the volume and menu keys are
 * swallowed while back still closes the activity.
 */
package com.calbezo.mamibaoxiang.App;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.calbezo.mamibaoxiang.ACSP.R;

public class ACSPVideo extends Activity {
	private VideoView mVideoView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abvideo);
		Intent intent = getIntent();
		String szAddressUrl;
		String szAddressType;
		// The launching intent must carry extras, because `getExtras()` is dereferenced without a
		// check.
		szAddressUrl= (String) intent.getExtras().get("AddressUrl");
		szAddressType= (String) intent.getExtras().get("type");

			
		
		mVideoView = findViewById(R.id.videoView1);
		MediaController mediaco = new MediaController(this);
		mVideoView.setMediaController(mediaco);
	

		
		// Writing the constant first makes a missing "type" extra fall through to the URI branch
		// instead of throwing.
		if("LOCAL".equals(szAddressType)){
			mVideoView.setVideoPath(szAddressUrl);
		}else{
			mVideoView.setVideoURI(Uri.parse(szAddressUrl)); 
		}
		
		mVideoView.setMediaController(new MediaController(this)); 
		mVideoView.requestFocus();
		mVideoView.start();
		Toast.makeText(this, "点击返回将关闭视频。", Toast.LENGTH_LONG).show();
	}

    // 화면 방향이 바뀌면 바뀐 방향으로 고정시킨다 
    @Override 
    public void onConfigurationChanged(Configuration newConfig) { 
    	super.onConfigurationChanged(newConfig); 

    	// Each rotation pins the activity to the orientation just reached, so a later sensor
    	// change does not flip the video back.
    	if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE) {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	} else {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	} 
    } 

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("keyCode = " + keyCode);
		// Returning true consumes the volume and menu keys so their default actions do not run;
		// back and every other key go to the superclass, which finishes the activity on back.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_MENU:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
