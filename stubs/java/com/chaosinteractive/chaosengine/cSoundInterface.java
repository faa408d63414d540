// Stand-in for the native game engine's Java side: the game itself is native code, not rebuilt here.
package com.chaosinteractive.chaosengine;

import android.content.Context;
import android.content.res.AssetManager;

/** The engine's sound library; the native part only logs what it receives. */
public class cSoundInterface
{
    private static AudioEngine audio;
    private static boolean musicPaused;

    public static void init(AssetManager assets, Context context, AudioEngine engine)
    {
        audio = engine;
        cJNILib.log("init");
    }

    public static void nativeInitSoundLibrary()
    {
        cJNILib.log("nativeInitSoundLibrary");
    }

    public static void PauseAllAudio()
    {
        cJNILib.log("PauseAllAudio");
        audio.soundPool.autoPause();
        musicPaused = audio.mediaPlayer.isPlaying();
        if(musicPaused)
        {
            audio.mediaPlayer.pause();
        }
    }

    public static void UnPauseAllAudio()
    {
        cJNILib.log("UnPauseAllAudio");
        audio.soundPool.autoResume();
        if(musicPaused)
        {
            audio.mediaPlayer.start();
            musicPaused = false;
        }
    }
}
