// Stand-in for the native game engine's Java side: the game itself is native code, not rebuilt here.
package com.chaosinteractive.chaosengine;

import android.media.MediaPlayer;
import android.media.SoundPool;

/** The players the engine's sound library plays through. */
public class AudioEngine
{
    public SoundPool soundPool;
    public MediaPlayer mediaPlayer;

    public AudioEngine()
    {
        soundPool = new SoundPool.Builder().setMaxStreams(8).build();
        mediaPlayer = new MediaPlayer();
    }
}
