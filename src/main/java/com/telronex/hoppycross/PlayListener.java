/*
 * Plays a SoundPool sample as soon as it finishes loading, using the gain, pitch and looping fixed
 * at construction.
 */
package com.telronex.hoppycross;

import android.media.SoundPool;
import android.util.Log;

class PlayListener implements SoundPool.OnLoadCompleteListener
{
    float gain_;
    float pitch_;
    boolean repeat_;

    PlayListener(float gain, float pitch, boolean repeat)
    {
        gain_ = gain;
        pitch_ = pitch;
        repeat_ = repeat;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Status 0 means the load succeeded. The same gain goes to both channels, and repeat maps
        // to loop -1, otherwise 0.
        if (status == 0)
            soundPool.play (sampleId, gain_, gain_, 1, repeat_? -1: 0, pitch_);
        else
            Log.e("Hoppy Cross", "Error loading sample");

    }
}
