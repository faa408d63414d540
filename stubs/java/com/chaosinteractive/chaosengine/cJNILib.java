// Stand-in for the native game engine's Java side: the game itself is native code, not rebuilt here.
// Each native method logs under "ChaosEngine" its name then its arguments, so a run shows what
// reached the engine; the per-frame calls stay quiet.
package com.chaosinteractive.chaosengine;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class cJNILib
{
    private static float[] lastAccel;

    static void log(String method, Object... args)
    {
        StringBuilder line = new StringBuilder(method);
        for(Object arg : args)
        {
            line.append(' ').append(arg);
        }
        Log.d("ChaosEngine", line.toString());
    }

    /** Reads the whole stream as UTF-8. */
    public static StringBuffer readStream(InputStream in) throws IOException
    {
        StringBuffer buffer = new StringBuffer();
        Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        char[] chunk = new char[4096];
        for(int n; (n = reader.read(chunk)) != -1;)
        {
            buffer.append(chunk, 0, n);
        }
        reader.close();
        return buffer;
    }

    public static void setAssetManager(AssetManager assets, EngineListener listener)
    {
        log("setAssetManager");
    }

    public static void nativeInitEngine(boolean initialized, int width, int height)
    {
        log("nativeInitEngine", initialized, width, height);
    }

    public static void nativeInitGame(int width, int height, String lang)
    {
        log("nativeInitGame", width, height, lang);
    }

    public static boolean nativeRestoreContext(int width, int height)
    {
        log("nativeRestoreContext", width, height);
        return true;
    }

    public static void nativeSetHasFocus(boolean focus)
    {
        log("nativeSetHasFocus", focus);
    }

    /** Waits about one frame; true when there is a frame to draw. */
    public static boolean nativeUpdate()
    {
        try
        {
            Thread.sleep(16);
        }
        catch(InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    public static void nativeRender()
    {
    }

    public static void nativeAcceleroMeter(float x, float y, float z)
    {
        float[] accel = {x, y, z};
        if(!java.util.Arrays.equals(accel, lastAccel))
        {
            lastAccel = accel;
            log("nativeAcceleroMeter", x, y, z);
        }
    }

    public static void nativeSetPlayerName(String name)
    {
        log("nativeSetPlayerName", name);
    }

    public static void nativeDesactiveAds(int seconds)
    {
        log("nativeDesactiveAds", seconds);
    }

    public static void nativeBuyItemConfirmed(String item)
    {
        log("nativeBuyItemConfirmed", item);
    }

    public static void nativeSynchronizedScore()
    {
        log("nativeSynchronizedScore");
    }

    public static void nativeDeleteBackward()
    {
        log("nativeDeleteBackward");
    }

    public static void nativeInsertText(String text)
    {
        log("nativeInsertText", text);
    }

    public static void nativeHTTPPostResult(String result)
    {
        log("nativeHTTPPostResult", result);
    }

    public static void nativeFacebookConnectSuccess(boolean success)
    {
        log("nativeFacebookConnectSuccess", success);
    }

    public static void nativeFacebookRetrieveUserInfosSuccess(boolean success)
    {
        log("nativeFacebookRetrieveUserInfosSuccess", success);
    }

    public static void nativeNotifyFacebookPublishState(boolean success)
    {
        log("nativeNotifyFacebookPublishState", success);
    }

    public static void nativeDone()
    {
        log("nativeDone");
    }
}
