/*
 * Plays game audio: a single looping MediaPlayer background track read from assets, and short
 * effects loaded into a SoundPool whose sound IDs are cached by asset path. InitSounds must run
 * first, because it stores the context and creates the pool and the cache that every other method
 * uses. PlaySound adds the "res/Ogg/" prefix; the first request for a path only starts loading it
 * through LoadSound, and later requests play the cached ID. MusicOn controls whether music starts,
 * and stopMusic pauses or resumes the track while updating that flag.
 */
package com.telronex.hoppycross;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;

public class Sfx {

	private static MediaPlayer music = null;
	
	public static boolean MusicOn;
	public static boolean SFXOn;
	
	public static final float SfxVolume = 0.8f;
	
	private static AudioManager mAudioManager;
    
    // SoundPool
    private static SoundPool mSoundPool;
 
    // Sound volume
    private static float mVolume;
 
    // Application context
    private static Context mContext;
    
    /**
     * Keys are full asset paths and values are SoundPool IDs. An entry is stored as soon as
     * loading is requested, before decoding has finished.
     */
    private static HashMap<String, Integer> soundPoolMap;
    
    private static int mMusicRes;

    /**
     * Calling this again replaces the pool and empties the cache, so every sound is loaded again
     * on its next use.
     */
    @SuppressWarnings("deprecation")
	public static void InitSounds(Context mainContext) {
        
        Log.v("Frogger2","Init sounds");
        mContext = mainContext;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) 
        {
            createNewSoundPool();
        } 
        else
        {
            createOldSoundPool();
        }
        
        soundPoolMap = new HashMap<String, Integer>();
        music = null;

    }
    
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    static void createNewSoundPool()
    {
    	// Tags the streams as game audio and asks for the low-latency path.
    	AudioAttributes audioAttrib = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN).setFlags(AudioAttributes.FLAG_LOW_LATENCY).build();

    	mSoundPool = new SoundPool.Builder().setAudioAttributes(audioAttrib).setMaxStreams(30).build();
    }

    @SuppressWarnings("deprecation")
	static void createOldSoundPool()
    {
    	// Legacy constructor for older devices: up to 20 simultaneous streams on the music stream,
    	// with quality argument 0.
    	mSoundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * A null name returns with no change. The first call creates the player, and later calls stop
     * and reset it before loading the new asset. An empty name on a later call stops the music and
     * leaves the player reset with no track.
     */
    public final static void PlayMusic(String filename) {
        AssetFileDescriptor afd = null;

        if (filename == null)
            return;

        if(music == null){
            try {
                afd = mContext.getAssets().openFd(filename);
                music = new MediaPlayer();
                music.setAudioStreamType(AudioManager.STREAM_MUSIC);
                music.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
                afd.close();
                music.prepare();
                music.setLooping(true);
                
                if (Sfx.MusicOn)
                	music.start();

                // Music plays at 0.6 on both channels, set again after each new track is loaded.
                music.setVolume(0.6f,0.6f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                music.stop();
                music.reset();
                if (!filename.isEmpty())
                {
                    afd = mContext.getAssets().openFd(filename);
                    music.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(), afd.getLength());
                    afd.close();
                    music.prepare();
                    music.setLooping(true);

                    music.setVolume(0.6f,0.6f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The player is still missing if the asset could not be opened, and holds no track after an empty name
        if (Sfx.MusicOn && music != null && !filename.isEmpty())
        	music.start();
    }

    /**
     * Pause or resume music
     */
    public final static void stopMusic(boolean stop) {
        // With no player yet, nothing happens, and MusicOn is left unchanged as well.
        if (music != null){
            Sfx.MusicOn = !stop;
            if (stop && music.isPlaying()){
                music.pause();
            } else if (!stop && !music.isPlaying()) {
                music.start();
            }
        }
    }

    public static void LoadSound(String filename) {
        LoadSound(filename,0,0,false);
    }

    /**
     * The SoundPool keeps only one load-complete listener, so each load replaces the previous one.
     * A gain of 0, as in the one-argument overload, clears it and only loads the sound.
     */
    public static void LoadSound(String filename, float gain, float pitch, boolean repeat)
    {
        boolean isLoaded=(soundPoolMap.get(filename)!=null);

        try {
            if (!isLoaded){
                Log.v("Frogger2", "Loading sound " + filename);
                AssetFileDescriptor afd = mContext.getAssets().openFd(filename);
                
                if (gain != 0) {
                    mSoundPool.setOnLoadCompleteListener(new PlayListener(gain, pitch, repeat));
                }else{
                    mSoundPool.setOnLoadCompleteListener(null);
                }
                // The priority argument 1 is passed to load; the returned ID is cached so later
                // calls with the same path skip loading.
                int SoundID = mSoundPool.load(afd, 1);
                afd.close();
                soundPoolMap.put(filename, SoundID);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static int PlaySound(String filename, float gain, float pitch, boolean repeat) {
    	int streamID = 0;

        int SoundID;

        // For example, "jump.ogg" becomes "res/Ogg/jump.ogg"; direct LoadSound callers must pass
        // the full path to share this cache entry.
        filename="res/Ogg/"+filename;

        if (soundPoolMap.get(filename)==null){
            Log.e("Frogger2", "sound " + filename + "not loaded. Loading.");
            // The first request only starts loading and returns 0, since no stream has been
            // started yet.
            LoadSound(filename, gain, pitch, repeat);
        }else{
            SoundID=soundPoolMap.get(filename);
            if(SoundID == 0) {
                Log.v("Frogger2", "Sound iD = 0");
            } else {
                Log.v("Hoppy Cross", "Playing sound " + filename);
                // A loop value of -1 repeats until stopped and 0 plays once. The same gain goes to
                // both channels, pitch is used as the playback rate, and the returned stream ID is
                // 0 if the pool could not play.
                streamID = mSoundPool.play(SoundID, gain, gain, 1, repeat ? -1 : 0, pitch);
            }

        }

        return streamID;

    }
    
    /**
     * Only logs; neither the pool nor the music player is touched here.
     */
    public static void Destroy() {
        Log.v("Frogger2", "Destroy sounds");
    }
 
}
