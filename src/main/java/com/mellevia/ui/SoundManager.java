/*
 * Wraps a SoundPool of up to four streams on the music stream, mapping caller-chosen indices to
 * loaded sample ids. initSounds must run before addSound or any play call. Only the most recent
 * stream id is tracked, and each play call stops that stream first. Because SoundPool.play returns
 * 0 when it cannot start, for example while a sample is still loading, playing retries every 100
 * ms up to MAX_SOUND_WAIT times, which blocks the calling thread for up to about a second.
 */
package com.mellevia.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

	//=====================================================================================================
public class SoundManager{
    private SoundPool mSoundPool;
    private SparseIntArray mSoundPoolMap;
    private AudioManager  mAudioManager;
    private Context mContext;
    /**
     * 10 retries at 100 ms each gives a worst-case wait of about 1 s.
     */
    private final int MAX_SOUND_WAIT = 10; // max sound wait in 100 millisecond slices
    /**
     * A value of 0 means no stream is being tracked.
     */
    private int mSoundStreem = 0;
    private boolean mEnabled = true;

    public void initSounds(Context theContext, boolean enabled) { 
        mContext = theContext;
    	mEnabled = enabled;
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new SparseIntArray();
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    } 

    public void enabled(boolean enabled){
    	mEnabled = enabled;
    	if(!mEnabled){
    		stopSound();
    	}
    }
    
    public void addSound(int Index,int SoundID) {
        // Stores the sample id that load returns under the caller's index.
        mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
    }
    
    public void playSound(int index) {
    	stopSound();
    	if(mEnabled){
	        int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	        // wait to sound start
	        for(int i = 0; i < MAX_SOUND_WAIT; i++){
	        	// start sound
	        	mSoundStreem = mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f);
	           	if(mSoundStreem > 0){
	           		break;
	       		}
	            // wait
	        	Sleep(100);
	        }
    	}
    }
   
    public int playLoopedSound(int index) {
    	stopSound();
    	if(mEnabled){
	        int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	        // wait to sound start
	        for(int i = 0; i < MAX_SOUND_WAIT; i++){
	        	// start sound
	        	mSoundStreem = mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, -1, 1f);
	           	if(mSoundStreem > 0){
	           		break;
	       		}
	            // wait
	        	Sleep(100);
	        }
	        // Returns the stream id, or 0 if every retry failed.
	        return mSoundStreem;
    	}
       // Returns 1 when sound is disabled, without playing anything.
       return 1;       
    }
    
    public void stopSound(){
    	if(mSoundStreem > 0){
       		mSoundPool.stop(mSoundStreem);
       		mSoundStreem = 0;
       	}
    }
    
    // Wait given number of milliseconds
    private void Sleep(long wait){
    	try {
    		// An interruption just ends the wait early.
    		Thread.currentThread().sleep(wait); // wait in milliseconds
    		} catch (InterruptedException e) {}
    }
    
}
