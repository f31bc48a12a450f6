/*
 * Takes sound, music and vibration messages from the native layer and carries them out through
 * `Media` objects and the system vibrator. Three lazily created players are kept in static fields:
 * resource background music, file background music and spoken audio. Effects are kept in two
 * name-keyed maps. The maps must be filled by an "add" message before the matching "play", "stop",
 * "pause" or "resume" message finds anything. The app-wide stop, start, pause and release methods
 * walk over the players, the maps or both. The replay methods reuse the names that the last play
 * message recorded.
 */
package com.calbezo.mamibaoxiang.ACSP;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import com.calbezo.ACSPNative;

import java.util.HashMap;
import java.util.Iterator;

public class ACSPMedia {
	/**
	 * Message codes that soundMsgFromNative switches on. A code matching none of these values
	 * falls through the switch, has no effect and returns 0.
	 */
	public static final int SM_PlaySoundItem = 0;
	public static final int SM_StopSoundItem = 1;
	public static final int SM_PlayBGMOnFile = 2;
	public static final int SM_StopBGMOnFile = 3;
	public static final int SM_AddEffectItem  = 4;
	public static final int SM_PlayEffectItem = 5;
	public static final int SM_ReleaseEffectpool = 6;
	public static final int SM_AddEffectOnFile = 7;
	public static final int SM_PlayEffectOnFile = 8;
	public static final int SM_FreeEffectOnFile = 9;
	public static final int SM_vibrator = 10;
	public static final int SM_PlayAudioOnFile = 11;
	public static final int SM_StopAudioOnFile = 12;
	public static final int SM_StopEffectOnFile = 13;
	public static final int SM_PauseAudioOnFile = 14;
	public static final int SM_ResumeAudioOnFile = 15;
	public static final int SM_PauseBGMOnFile = 16;
	public static final int SM_ResumeBGMOnFile = 17;
	public static final int SM_PauseEffectOnFile = 18;
	public static final int SM_ResumeEffectOnFile = 19;
	public static final int SM_GETBGMSTATUS = 20;
	public static final int SM_GETAUDIOSTATUS = 21;
	public static final int SM_PlayBGMOnLauncher = 22;
	public static final int SM_PlayAudioOnLauncher = 23;
	public static final int SM_AddEffectOnLauncher = 24;
	public static final int SM_PlayEffectOnLauncher = 25;
    
    Context mContext;
    
    ACSPNative mACSPNative = null;
    ACSP mACSPMain=null;
    ACSPSurfaceView mSurface = null;
    /**
     * Stays null until SM_PlayBGMOnFile arrives. While it is null, replayBGMFromFile does nothing.
     */
    public String mszBGMFileName = null;
    /**
     * Set together with mbBGMResOnLauncher by SM_PlaySoundItem (flag false) and
     * SM_PlayBGMOnLauncher (flag true). replayBGMFromRes uses both values to repeat the same kind
     * of play call.
     */
    public String mszBGMResName = null;
    public boolean mbBGMResOnLauncher = false;
    
    /*设置铃声库*/
    static SoundPool mSoundPool = null;
    static MediaPlayer mp = null;
    static AudioManager am = null;
    
    /*KILL声音应用*/
    public static boolean KillFlag = false;
    public static MediaPlayer file_audio_play = null;
    public static String resSoundPath = null;
    
    /**
     * Static fields, so every instance shares the same three players. Each one is created on first
     * use. The file player is built with mode 1 and the audio player with mode 2.
     */
    static Media mBGMedia = null;
    static Media mAudioMedia = null;
    static Media mFileMedia = null;
    
  //辅助响铃
    public static final int maxSoundPoolLen = 50;
    /**
     * mSoundHashAsset holds effects added by SM_AddEffectItem, with setFileName mode 0. mSoundHash
     * holds effects added by SM_AddEffectOnFile, with mode 1.
     */
    static HashMap<String, Media> mSoundHashAsset = null;
    static HashMap<String, Media> mSoundHash = null;
    static int[] mPlayID = null;
    static HashMap<String, Integer> mSoundPoolMap = null;
    
    /**
     * The effect maps and the AudioManager are static. Constructing another instance replaces both
     * maps with empty ones for all instances.
     */
    public ACSPMedia(Context parent, ACSPNative api, ACSP mainPage,ACSPSurfaceView surface)
    {
    	mContext = parent;
    	mACSPNative = api;
    	
    	am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    	mACSPMain=mainPage;
    	mSurface = surface;
    	
    	mSoundHashAsset = new HashMap<String,Media>();
    	mSoundHash = new HashMap<String,Media>();
    }
    
    /**
     * Raises the music stream by one step and shows the system volume UI. volumeDown lowers it the
     * same way.
     */
    public void volumeUp()
    {
        am.adjustStreamVolume(
            AudioManager.STREAM_MUSIC,
            AudioManager.ADJUST_RAISE,  
            AudioManager.FLAG_SHOW_UI);
    }
    
    public void volumeDown()
    {
        am.adjustStreamVolume(
                AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI);
    }
    
    /**
     * Maps the ringer mode to 1 for silent, 2 for vibrate and 3 for normal. Any other mode value
     * leaves the result at 0.
     */
    public int checkAudioStatus()
    {
        int status = 0;
        switch(am.getRingerMode())
        {
	        case AudioManager.RINGER_MODE_SILENT:
	            status = 1;
	            break;
	       
	        case AudioManager.RINGER_MODE_VIBRATE:
	            status = 2;
	            break;
        
	        case AudioManager.RINGER_MODE_NORMAL:
	            status = 3;
	            break;
        }

        return status;
    }
    
    /**
     * Replays the last file from SM_PlayBGMOnFile. It always passes 1 as the data argument,
     * whatever data the original message carried.
     */
    public void replayBGMFromFile()
    {
    	if( mszBGMFileName!=null)
    	{
        		if(mFileMedia==null)
        		{
        			
        			mFileMedia = new Media(mContext,mACSPNative,1,mSurface);
        		}
        		mFileMedia.playBGMFile(mszBGMFileName, 1);
    	}
    }
    
    /**
     * Uses the launcher play call or the normal one according to which message last set
     * mszBGMResName. Like the file replay, it always passes data 1.
     */
    public void replayBGMFromRes()
    {
    	if( mszBGMResName!=null)
    	{
    			if(mBGMedia==null)
    			{
    				
    				mBGMedia = new Media(mContext,mACSPNative,1,mSurface);
    			}
    			if(mbBGMResOnLauncher)
    				mBGMedia.playBGMSoundOnLauncher(mszBGMResName, 1);
    			else
    				mBGMedia.playBGMSound(mszBGMResName, 1);
    	}
    }
    
    /**
     * 逻辑层发来的声音、音乐、振动消息
     */
    public int soundMsgFromNative(int msg,int data,String szSoundName)
    {
    	// Only SM_GETBGMSTATUS and SM_GETAUDIOSTATUS change this. Every other message returns 0.
    	int nRet=0;
    	switch(msg)
    	{
    	case SM_PlaySoundItem:
    	{
    		if(mBGMedia==null)
    			mBGMedia = new Media(mContext,mACSPNative,0,mSurface);
    		// The name is recorded before playing so that replayBGMFromRes can repeat it later.
    		mszBGMResName = szSoundName;
    		mbBGMResOnLauncher = false;
    		mBGMedia.playBGMSound(szSoundName,data);
    	}
    	break;
    	case SM_StopSoundItem:
    	{
    		if(mBGMedia!=null)
    		{
    			mBGMedia.stopBGMSound();
    		}
    	}
    	break;
    	case SM_PlayBGMOnFile:
    	{
    		if(mFileMedia==null)
    			mFileMedia = new Media(mContext,mACSPNative,1,mSurface);
    		mszBGMFileName = szSoundName;
    		mFileMedia.playBGMFile(szSoundName, data);
    	}
    	break;
    	case SM_StopBGMOnFile:
    	{
    		if(mFileMedia!=null)
    			mFileMedia.stopBGMSound();
    	}
    	break;
    	case SM_AddEffectItem:
    	{
    		// The key scan has the same effect as containsKey. Adding a name that is already
    		// present keeps the first Media; for example, adding "a" twice leaves one entry.
    		boolean bAlreadHas=false;
			Iterator<String> iter = mSoundHashAsset.keySet().iterator(); 
    		while (iter.hasNext()) 
    		{   
    			String iterkey = iter.next(); 
                
                if(iterkey.equals(szSoundName))
                {
                	bAlreadHas =  true;
                	break;
                }
    		} 

    		
    		 if(bAlreadHas==false)
    		 {
    			// Effects kept in mSoundHashAsset are not touched by SM_ReleaseEffectpool or
    			// SM_FreeEffectOnFile. Only ReleaseSoundPool releases them.
    			Media ResSound = new Media(mContext,mACSPNative,0,mSurface);
     			mSoundHashAsset.put(szSoundName, ResSound);
     			ResSound.setFileName(szSoundName, 0);
    		 }
    	}
    	break;
    	case SM_PlayEffectItem:
    	{
    		Media ResSound = mSoundHashAsset.get(szSoundName);
    		if(ResSound != null)
    		{
    			// Plays the name that setFileName stored when the effect was added, passing data
    			// 0.
    			ResSound.playBGMSound(ResSound.szFileName, 0);
    		}
    	}
    	break;
    	case SM_ReleaseEffectpool:
    	{
    		// Every file effect is released and then the map is emptied. Until a name is added
    		// again, play, stop, pause and resume messages for it find nothing.
    		Iterator<String> iter = mSoundHash.keySet().iterator(); 
    		while (iter.hasNext()) 
    		{   
    			String iterkey = iter.next(); 
                Media Soundclass = mSoundHash.get(iterkey);
                
                Soundclass.releaseBGMSound();
    		} 

    		
    		mSoundHash.clear();    		
    	}
    	
    	break;
    	case SM_AddEffectOnFile:
    	{
    		// Same duplicate check as SM_AddEffectItem, applied to mSoundHash.
    		boolean bAlreadHas=false;
			Iterator<String> iter = mSoundHash.keySet().iterator(); 
    		while (iter.hasNext()) 
    		{   
    			String iterkey = iter.next(); 
                
                if(iterkey.equals(szSoundName))
                {
                	bAlreadHas =  true;
                	break;
                }
    		} 

    		
    		 if(bAlreadHas==false)
    		 {
    			Media Soundclass = new Media(mContext,mACSPNative,0,mSurface);
     			mSoundHash.put(szSoundName, Soundclass);
     			Soundclass.setFileName(szSoundName, 1);
    		 }
    		
    	}
    	break;
    	case SM_PlayEffectOnFile:
    	{
    		Media Soundclass = mSoundHash.get(szSoundName);
    		if(Soundclass != null)
    		{
    			// Plays through playBGMFile with data 0, unlike asset effects, which use
    			// playBGMSound.
    			Soundclass.playBGMFile(Soundclass.szFileName, 0);
    		}
    	}
    	break;
    	// Same steps as SM_ReleaseEffectpool: release every file effect, then clear the map.
    	case SM_FreeEffectOnFile:
    	{
    		Iterator<String> iter = mSoundHash.keySet().iterator(); 
	    	while (iter.hasNext()) 
	    	{   
	    		String iterkey = iter.next(); 
	            Media Soundclass = mSoundHash.get(iterkey);
	          
	            Soundclass.releaseBGMSound();
	           
	    	} 
	    	
	    	
	    	mSoundHash.clear(); 
    	}
    	break;
    	case SM_vibrator:
    	{
    		// data is the vibration time in milliseconds; 0 cancels a running vibration.
    		Vibrator(data);
    	}
    	break;
    	case SM_PlayAudioOnFile:
    	{
    		if(mAudioMedia==null)
    			mAudioMedia = new Media(mContext,mACSPNative,2,mSurface);
    		// The same player serves SM_PlayAudioOnLauncher, so a new audio message of either kind
    		// reuses this object.
    		mAudioMedia.playBGMFile(szSoundName, data);
    	}
    	break;
    	case SM_StopAudioOnFile:
    	{
    		if(mAudioMedia!=null)
    			mAudioMedia.stopBGMSound();
    	}
    	break;
    	case SM_StopEffectOnFile:
    	{
    		Media Soundclass = mSoundHash.get(szSoundName);
    		if(Soundclass != null)
    		{
    			Soundclass.stopBGMSound();
    		}
    	}
    	break;
    	case SM_PauseAudioOnFile:
    	{
    		if(mAudioMedia!=null)
    			mAudioMedia.pauseBGMSound();
    	}
    	break;
    	case SM_ResumeAudioOnFile:
    	{
    		if(mAudioMedia!=null)
    			mAudioMedia.startBGMSound();
    	}
    	break;
    	case SM_PauseBGMOnFile:
    	{
    		if(mFileMedia!=null)
    			mFileMedia.pauseBGMSound();
    	}
    	break;
    	case SM_ResumeBGMOnFile:
    	{
    		if(mFileMedia!=null)
    			mFileMedia.startBGMSound();
    	}	
    	break;
    	case SM_PauseEffectOnFile:
    	{
    		Media Soundclass = mSoundHash.get(szSoundName);
    		if(Soundclass != null)
    		{
    			Soundclass.pauseBGMSound();
    		}
    	}
    	break;
    	case SM_ResumeEffectOnFile:
    	{
    		Media Soundclass = mSoundHash.get(szSoundName);
    		if(Soundclass != null)
    		{
    			Soundclass.startBGMSound();
    		}
    	}
    	break;
    	case SM_GETBGMSTATUS:
    	{
    		// Reports 0 when the resource player has never been created, and 1 only while
    		// GetBGMPlayStatus is true. SM_GETAUDIOSTATUS follows the same rule for the audio
    		// player.
    		if(mBGMedia==null)
    		{
    			nRet = 0;
    		}
    		else
    		{
    			boolean status = mBGMedia.GetBGMPlayStatus();
    			if(status)
    				nRet = 1;
    			else
    				nRet =  0;
    		}
    		
    	}
    	break;
    	case SM_GETAUDIOSTATUS:
    	{
    		if(mAudioMedia==null)
    		{
    			nRet = 0;
    		}
    		else
    		{
    			boolean status = mAudioMedia.GetBGMPlayStatus();
    			if(status)
    				nRet = 1;
    			else
    				nRet =  0;
    		}
    	}
    	break;
    	case SM_PlayBGMOnLauncher:
    	{
    		if(mBGMedia==null)
    			mBGMedia = new Media(mContext,mACSPNative,0,mSurface);
    		mszBGMResName = szSoundName;
    		// True makes replayBGMFromRes call playBGMSoundOnLauncher instead of playBGMSound.
    		mbBGMResOnLauncher = true;
    		mBGMedia.playBGMSoundOnLauncher(szSoundName,data);
    	}
    	break;
    	case SM_PlayAudioOnLauncher:
    	{
    		if(mAudioMedia==null)
    			mAudioMedia = new Media(mContext,mACSPNative,2,mSurface);
    		mAudioMedia.playBGMSoundOnLauncher(szSoundName, data);
    	}
    	break;
    	case SM_AddEffectOnLauncher:
    	{
    		
    	}
    	break;
    	case SM_PlayEffectOnLauncher:
    	{
    		// Looks in mSoundHashAsset, the same map that SM_AddEffectItem fills, but plays
    		// through the launcher call.
    		Media ResSound = mSoundHashAsset.get(szSoundName);
    		if(ResSound != null)
    		{
    			ResSound.playBGMSoundOnLauncher(ResSound.szFileName, 0);
    		}
    	}
    	break;
    	}
    	return nRet;
    }
    
    /**
     * Releases every effect in both maps; the entries stay in the maps afterwards. The three
     * players are not touched here; releaseBGMSound handles those.
     */
    public void ReleaseSoundPool()
    {
    	Iterator<String> iter1 = mSoundHashAsset.keySet().iterator(); 
    	while (iter1.hasNext()) 
    	{   
    		String iterkey = iter1.next(); 
            Media Soundclass = mSoundHashAsset.get(iterkey);
            
            Soundclass.releaseBGMSound();
    	} 
    	 
    	
    	Iterator<String> iter2 = mSoundHash.keySet().iterator(); 
    	while (iter2.hasNext()) 
    	{   
    		String iterkey = iter2.next(); 
            Media Soundclass = mSoundHash.get(iterkey);
           
            Soundclass.releaseBGMSound();
           
    	} 
    }
    
    /**
     * Stops the three players and every effect in both maps.
     */
    public void stopBGMSound()
    {
    	if(mBGMedia != null)
		{
			mBGMedia.stopBGMSound();
		}
    	
    	if(mAudioMedia != null)
    	{
    		mAudioMedia.stopBGMSound();
    	}
    	
    	if( mFileMedia!= null)
    	{
    		mFileMedia.stopBGMSound();
    	}
    	
    	Iterator<String> iter1 = mSoundHashAsset.keySet().iterator(); 
    	while (iter1.hasNext()) 
    	{   
    		String iterkey = iter1.next(); 
            Media Soundclass = mSoundHashAsset.get(iterkey);
            
            Soundclass.stopBGMSound();
    	} 

    	
    	Iterator<String> iter2 = mSoundHash.keySet().iterator(); 
    	while (iter2.hasNext()) 
    	{   
    		String iterkey = iter2.next(); 
            Media Soundclass = mSoundHash.get(iterkey);
            
            Soundclass.stopBGMSound();
    	}  	
    }
    
    /**
     * Releases only the three players. Effects are left to ReleaseSoundPool.
     */
    public void releaseBGMSound()
    {
    	if(mBGMedia!=null)
        	mBGMedia.releaseBGMSound();
        
        if(mAudioMedia!=null)
        	mAudioMedia.releaseBGMSound();
        
        if(mFileMedia!=null)
        	mFileMedia.releaseBGMSound();
    }
    
    /**
     * Calls startBGMSound on every player and every effect that exists, without checking earlier
     * state.
     */
    public void startBGMSound()
    {
    	if(mBGMedia != null)
		{
			mBGMedia.startBGMSound();
		}
    	
    	if(mAudioMedia != null)
    	{
    		mAudioMedia.startBGMSound();
    	}
    	
    	if( mFileMedia!= null)
    	{
    		mFileMedia.startBGMSound();
    	}
    	
    	Iterator<String> iter1 = mSoundHashAsset.keySet().iterator(); 
    	while (iter1.hasNext()) 
    	{   
    		String iterkey = iter1.next(); 
            Media Soundclass = mSoundHashAsset.get(iterkey);
            
            Soundclass.startBGMSound();
    	} 

    	
    	Iterator<String> iter2 = mSoundHash.keySet().iterator(); 
    	while (iter2.hasNext()) 
    	{   
    		String iterkey = iter2.next(); 
            Media Soundclass = mSoundHash.get(iterkey);
            
            Soundclass.startBGMSound();
    	}  	
    }
    
    /**
     * The three players are paused only if they report playing. Every effect in both maps is
     * paused unconditionally.
     */
    public void pauseBGMSound()
    {
    	if(mBGMedia != null)
		{
    		if(mBGMedia.GetBGMPlayStatus())
			mBGMedia.pauseBGMSound();
		}
    	
    	if(mAudioMedia != null)
    	{
    		if(mAudioMedia.GetBGMPlayStatus())
    		mAudioMedia.pauseBGMSound();
    	}
    	
    	if( mFileMedia!= null)
    	{
    		if(mFileMedia.GetBGMPlayStatus())
    		mFileMedia.pauseBGMSound();
    	}
    	
    	Iterator<String> iter1 = mSoundHashAsset.keySet().iterator(); 
    	while (iter1.hasNext()) 
    	{   
    		String iterkey = iter1.next(); 
            Media Soundclass = mSoundHashAsset.get(iterkey);
            
            Soundclass.pauseBGMSound();
    	} 

    	
    	Iterator<String> iter2 = mSoundHash.keySet().iterator(); 
    	while (iter2.hasNext()) 
    	{   
    		String iterkey = iter2.next(); 
            Media Soundclass = mSoundHash.get(iterkey);
            
            Soundclass.pauseBGMSound();
    	}  	
    }
    
    /**
     * 振动；time为0时停止振动
     */
    public void Vibrator(int time)
    {
    	// A SecurityException from the vibrator is swallowed, so vibration silently does nothing
    	// when it is not permitted.
    	try{
            Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (time == 0) {
                vib.cancel();
            } else {
                vib.vibrate(time);
            }
           } catch (SecurityException e) {

           }
    }
}
