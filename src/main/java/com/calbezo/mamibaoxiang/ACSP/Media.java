/*
 * Plays background music or one-shot audio through one MediaPlayer per instance, from a file path
 * or from assets under "sound/" or "ABLauncher/media/". Each play method creates the player on
 * first use, stops and resets it, loads the source, sets looping and volume, and then starts it.
 * For a non-zero audio type, a completion listener either asks the ACSPSurfaceView to stop or
 * replay, or restarts the same player. releaseBGMSound frees the player, and the next play creates
 * a new one.
 */
package com.calbezo.mamibaoxiang.ACSP;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.calbezo.ACSPNative;

import java.io.IOException;

class Media {

	public MediaPlayer mp = null;
	Context mContext;
	/**
	 * Type 1 is treated as background music and type 2 as an audio player; 0 installs no
	 * completion listener.
	 */
	int Audio_type = 0;
	public String szFileName;
	public int mstatus;
	ACSPNative mACSPNative = null;
	ACSPSurfaceView mSurface = null;
	/**
	 * Stores the last loop flag so the completion listener, which runs later, can choose between
	 * ending and replaying.
	 */
	int mLoop = 0;
	public Media(Context context, ACSPNative acspnative, int audiotype, ACSPSurfaceView surface) {
		mContext = context;
		mACSPNative = acspnative;
		mstatus = 0;
		Audio_type = audiotype;
		mSurface = surface;
	}

	/**
	 * Does nothing before the first play or after releaseBGMSound.
	 */
	public void startBGMSound() {
		if (null != mp ) {
			mp.start();
		}
	}

	public void BGMPlayEnd() {
		if(null != mSurface) {
			mSurface.AskStopBGM();
		}
	}

	public void AudioPlayEnd() {
		if (null != mSurface) {
			mSurface.AskStopAudio();
		}
	}

	public void playBGMFile(String szFilePath, int bLoop) {
		if(mp == null) {
			mp = new MediaPlayer();
		}
		// A playing player is stopped before reset; reset then returns it to the idle state, so a
		// new source can be set.
		if(mp.isPlaying()) {
			stopBGMSound();
		}
		mp.reset();
		try {

			mp.setDataSource(szFilePath);
			// prepare runs synchronously and blocks until the file is ready. An IOException here
			// or in setDataSource is caught below, so nothing plays and no error is reported.
			mp.prepare();

			mLoop = bLoop;
			mp.setVolume(1.0f, 1.0f);

			if (bLoop == 0) {
				mp.setLooping(false);
			} else {
				mp.setLooping(true);
			}
			mp.start();
			// The listener is set after start and replaces any listener from an earlier play on
			// this player.
			if (Audio_type != 0) {
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer arg0) {
						switch(Audio_type) {
						case	1: //BGM
							if (mLoop == 0) {
								BGMPlayEnd();
							} else
							mSurface.AskPlayBGMAgainFromFile();
							break;
						case 2: // Audio player
							if (mLoop == 0) {
								AudioPlayEnd();
							} else
							startBGMSound();
							break;
						default:
							break;
						}

					 }
				});
			}
		}catch (IOException e) {

		}
	}

	public void setFileName(String szFileName, int state) {
		this.szFileName = szFileName;
		this.mstatus = state;
	}
	public void playBGMSound(String Path, int bLoop) {
		AssetFileDescriptor afd = null;

        try{

        	String assetpath = "sound/"+Path;
		    if(mp == null){
				mp = new MediaPlayer();
			}
			if(mp.isPlaying())
				stopBGMSound();
		    mp.reset();
		    afd = mContext.getAssets().openFd(assetpath);
		    // A zero-length asset is skipped, which leaves the player reset with no source.
		    if(afd.getLength() > 0){
			    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),afd.getLength());

			    mLoop = bLoop;
			    if(bLoop ==0)
			       mp.setLooping(false);
			    else
				  mp.setLooping(true);
			    mp.setVolume(1.0f, 1.0f);
			    // Here looping is set before prepare, whereas playBGMFile sets it after; any
			    // exception, including a missing asset, is swallowed.
			    mp.prepare();
			    mp.start();

			    if (Audio_type != 0) {
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer arg0) {
							switch(Audio_type) {

							case	1: //BGM
								if (mLoop == 0) {
									BGMPlayEnd();
								} else
								mSurface.AskPlayBGMAgainFromRes();
								break;
							case 2: // Audio player
								if (mLoop == 0) {
									AudioPlayEnd();
								} else
								startBGMSound();
								break;
							default:
								break;
							}

						 }
					});
			    }
		    }
        }
        catch(Exception e){

        }
        finally{
        	// The asset descriptor is closed in every case, whether the load succeeded or failed.
        	try{ if(afd != null) afd.close(); } catch(IOException e){ }
        }
	}

	public void playBGMSoundOnLauncher(String Path, int bLoop) {
		AssetFileDescriptor afd = null;

        try{

        	// This method matches playBGMSound apart from this asset folder, and a looping replay
        	// still goes through AskPlayBGMAgainFromRes.
        	String assetpath = "ABLauncher/media/"+Path;
		    if(mp == null){
				mp = new MediaPlayer();
			}
			if(mp.isPlaying())
				stopBGMSound();
		    mp.reset();
		    afd = mContext.getAssets().openFd(assetpath);
		    if(afd.getLength() > 0){
			    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),afd.getLength());

			    mLoop = bLoop;
			    if(bLoop ==0)
			       mp.setLooping(false);
			    else
				  mp.setLooping(true);
			    mp.setVolume(1.0f, 1.0f);
			    mp.prepare();
			    mp.start();

			    if (Audio_type != 0) {
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer arg0) {
							switch(Audio_type) {

							case	1: //BGM
								if (mLoop == 0) {
									BGMPlayEnd();
								} else
								mSurface.AskPlayBGMAgainFromRes();
								break;
							case 2: // Audio player
								if (mLoop == 0) {
									AudioPlayEnd();
								} else
								startBGMSound();
								break;
							default:
								break;
							}

						 }
					});
			    }
		    }
        }
        catch(Exception e){

        }
        finally{
        	try{ if(afd != null) afd.close(); } catch(IOException e){ }
        }
	}

	public void stopBGMSound() {

		if (mp != null) {
			mp.setLooping(false);
			// A stopped player must go through reset and prepare again before it can play, which
			// the play methods do.
			mp.stop();
		}
	}


	public void releaseBGMSound() {
		if(mp != null){
		    mp.release();
		    // Setting the field to null makes the other methods treat the player as absent, and
		    // the next play creates a fresh one.
		    mp = null;
		}
	}

	public void pauseBGMSound(){
		if(mp != null){
			mp.pause();
		}

	}

	public boolean GetBGMPlayStatus() {
		boolean value = false;

		// Reports false when no player exists; otherwise it reports whether the player is playing.
		if(mp==null) {
			value = false;
		} else {
			value = mp.isPlaying();
		}
		return value;
	}

}
