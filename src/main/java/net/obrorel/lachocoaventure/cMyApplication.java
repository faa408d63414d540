/*
 * Logs application creation and termination under the same tag the activity uses; onTerminate then
 * passes on to the platform.
 */
package net.obrorel.lachocoaventure;

import android.app.Application;
import android.util.Log;

public class cMyApplication extends Application
{
    private static String separator = "==";
    private static String placeholderOne = "";
    private static String placeholderTwo = "";
    private static String placeholderThree = "";
    private static String logTag = "CacaolineGame";

    @Override
    public void onCreate()
    {
        Log.d(logTag, "Application created");
    }

    @Override
    public void onTerminate()
    {
        Log.d(logTag, "on Terminate");

        super.onTerminate();
    }
}
