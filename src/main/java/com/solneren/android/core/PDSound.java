package com.solneren.android.core;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

/**
 * Wraps a SoundPool for short samples and one MediaPlayer for music. Sample calls take the stream
 * ID returned by playSample. delete takes the sound ID returned by load.
 */
public class PDSound {

    private SoundPool pool;
    private final static String TAG = "#PDSOUND";
    private PDMainActivity mActivity;
    private MediaPlayer mMusicPlayer;
    private float mVolume;
    /** Whether onPause paused playing music, which onResume then starts again. */
    private boolean mMusicPausedByActivity;

    public PDSound(PDMainActivity activity) {
        Log.d(TAG, "Constructor");
        mActivity = activity;
        // Both branches cap the pool at 16 simultaneous streams. API 21 and later use the builder
        // with game usage attributes.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            pool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
        } else {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .build();
            SoundPool.Builder SoundPoolBuilder = new SoundPool.Builder();

            SoundPoolBuilder.setMaxStreams(16);
            SoundPoolBuilder.setAudioAttributes(audioAttributes);
            pool = SoundPoolBuilder.build();
        }

        // Music volume starts at 0, so music prepared before any setVolume call is silent.
        mVolume = 0f;

        mMusicPlayer = new MediaPlayer();
    }

    public SoundPool getPool() {
        return pool;
    }

    // Load a Sound
    public int load(String soundPath) {
        // Sound paths are relative to the app's internal files directory.
        String path = mActivity.getFilesDir() + "/" + soundPath;
        // Stays 0 if loading throws. SoundPool also returns 0 for a failed load, so callers can
        // treat 0 as failure.
        int id = 0;
        try {
            id = pool.load(path, 1);
        } catch (Exception e) {
            Log.e(TAG, "Soundpool Exception" + path);
        }
        return id;
    }

    public void delete(int soundID) {
        pool.unload(soundID);
    }

    // Is the sample playing
    public int isPlayingSample(int id) {
        // Not implemented, always reports not playing
        Log.d(TAG, ".isPlayingSample #" + id + " isPlaying:" + 0);
        return 0;
    }

    // Pause music and sounds
    public void onPause() {
        Log.d(TAG, ".onPause");
        // pauseMusic leaves the player null until the next prepareMusic. Only playing music is
        // paused: an idle, prepared or stopped player is left as it is.
        mMusicPausedByActivity = mMusicPlayer != null && mMusicPlayer.isPlaying();
        if (mMusicPausedByActivity) {
            mMusicPlayer.pause();
        }
        pool.autoPause();

    }

    // Resume music and sounds
    public void onResume() {
        Log.d(TAG, ".onResume");
        if (mMusicPlayer != null && mMusicPausedByActivity) {
            mMusicPlayer.start();
        }
        pool.autoResume();

    }

    // Pause music
    public void pauseMusic() {
        // This releases the player, so startMusic and stopMusic do nothing, and setVolume only
        // stores the volume, until the next prepareMusic call.
        Log.i(TAG, ".pauseMusic");
        if (mMusicPlayer != null) {
            mMusicPlayer.pause();
            mMusicPlayer.release();
            mMusicPlayer = null;
        }
    }

    // Pause a sound
    public void pauseSample(int id) {
        Log.d(TAG, ".pauseSample #" + id);
        pool.pause(id);
    }

    // Play a sound
    public int playSample(int soundID, int loop, float gain, float pitch, float pan) {
        float volume = gain;
        // Linear pan split. Gain 1 with pan 0 gives 0.5 on each side, pan -1 gives left 1 and
        // right 0, and pan 1 gives left 0 and right 1. Any non-zero loop loops forever.
        float leftVolume = (volume * (1.0f - pan)) / 2.0f;
        float rightVolume = (volume * (1.0f + pan)) / 2.0f;
        // play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate)
        int streamID = pool.play(soundID, leftVolume, rightVolume, 1, loop == 0 ? 0 : -1, 1.0f);
        // A stream ID of 0 means the sample did not play.
        Log.d(TAG, ".playsample #" + soundID + " streamID=" + streamID);
        return streamID;
    }

    public void prepareMusic(String name, Boolean looped) {

        // Only the last path segment is kept and looked up as a raw resource name, so any
        // directories in name are ignored.
        String[] parts = name.split("/");
        String fileName = parts[parts.length - 1];
        Log.d(TAG, ".prepareMusic " + name + " " + (looped ? "[looped]" : ""));
        int rawid = mActivity.getResources().getIdentifier(fileName, "raw", mActivity.getPackageName());

        // The player held before is released first. A name with no raw resource leaves no
        // player, so the music calls that follow do nothing.
        if (mMusicPlayer != null) {
            mMusicPlayer.release();
        }
        mMusicPlayer = rawid == 0 ? null : MediaPlayer.create(mActivity, rawid);
        if (mMusicPlayer == null) {
            Log.e(TAG, "No music " + fileName);
            return;
        }
        mMusicPlayer.setLooping(looped);
        // Applies the stored volume because a new player does not inherit it.
        mMusicPlayer.setVolume(mVolume, mVolume);

    }

    // Resume a sound
    public void resumeSample(int id) {
        Log.d(TAG, ".resumeSample #" + id);
        pool.resume(id);
    }

    public void setVolume(float volume) {
        // The player is only updated when the value changes.
        if (volume != mVolume) {
            mVolume = volume;
            if (mMusicPlayer != null) {
                mMusicPlayer.setVolume(mVolume, mVolume);
            }
        }
    }

    // Start music
    public void startMusic() {
        Log.d(TAG, ".startMusic");
        if (mMusicPlayer != null) {
            mMusicPlayer.start();
        }
    }

    // Stop music
    public void stopMusic() {
        Log.d(TAG, ".stopMusic");
        if (mMusicPlayer != null) {
            mMusicPlayer.stop();
        }
    }

    // Stop a sound
    public void stopSample(int id) {
        Log.d(TAG, ".stopSample #" + id);
        pool.stop(id);
    }

    // Control volume of a sound
    public void volumeSample(int streamID, float volume) {
        Log.d(TAG, ".volumeSample #" + streamID + " vol:" + volume);
        pool.setVolume(streamID, volume, volume);
    }

}
