/*
 * Keeps a SoundPool of short clips, each loaded once under a string key and later played by that
 * key. Both setSoundFile forms skip loading when the key already exists, so the first file
 * registered under a key wins. release() frees the pool and nulls it, which ends the object's use.
 */
package com.calbezo.mamibaoxiang.ACSP;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Iterator;

class Sound {
	Context mContext;
	private SoundPool soundPool;
	private HashMap<String, Integer> soundBeep;

	public Sound(Context context){
		mContext=context;
		soundPool = new SoundPool(ACSPMedia.maxSoundPoolLen, AudioManager.STREAM_MUSIC,0);
		soundBeep = new HashMap<String,Integer>();
	}
	public void setSoundFile(String resName, String key){
		Iterator iter=soundBeep.keySet().iterator();
		String iterkey;
		while(iter.hasNext()){
		  iterkey=(String) iter.next();
		  if(iterkey.equals(key)){
			return;  
		  }
		}
		// Loads with priority 1; the returned sound id is what playSound later looks up by key.
		soundBeep.put(key, soundPool.load(resName, 1));
	}
	
	public void setSoundFile(String FileName){
		String key=FileName;
		// Example: setSoundFile("click.ogg") opens the asset sound/click.ogg and stores it under
		// the key click.ogg.
		String Filename="sound/"+FileName;
		AssetFileDescriptor afd;
		try{
			afd=mContext.getResources().getAssets().openFd(Filename);
			if(afd!=null){
			  Iterator iter=soundBeep.keySet().iterator();
			  String iterkey;
			  while(iter.hasNext()){
			    iterkey=(String) iter.next();
			    if(iterkey.equals(key)){
				  afd.close();
				  return;  
			    }
			  }
			  // A missing asset or any other exception is caught and ignored below, leaving the
			  // key unregistered.
			  soundBeep.put(key, soundPool.load(afd, 1));
			}
		}
		catch(Exception e){
		}
	}
	public void playSound(String key){
		 // Plays at full left and right volume, with priority 0, no loop and normal rate 1.
		 soundPool.play(soundBeep.get(key).intValue(), 1, 1, 0, 0, 1);
	}
	public void release(){
		soundPool.release();
		soundPool=null;
		soundBeep.clear();
	}
}
