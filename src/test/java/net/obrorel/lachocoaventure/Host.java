package net.obrorel.lachocoaventure;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Gives the app what Android gives it (a surface, window focus, main-thread turns) and reads what
 * reached the engine stand-in.
 */
final class Host
{
    static ActivityController<cMyActivity> launch()
    {
        return Robolectric.buildActivity(cMyActivity.class).create().start().resume().visible();
    }

    /** The surface given or taken through the callbacks registered on the view's holder. */
    static void surface(ActivityController<cMyActivity> controller, boolean created)
    {
        SurfaceView view = (SurfaceView)controller.get().layout.getChildAt(0);
        for(SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
        {
            if(created)
            {
                callback.surfaceCreated(view.getHolder());
            }
            else
            {
                callback.surfaceDestroyed(view.getHolder());
            }
        }
    }

    /** The surface, then window focus: the render thread starts. */
    static void show(ActivityController<cMyActivity> controller)
    {
        surface(controller, true);
        controller.windowFocusChanged(true);
    }

    /** onPause and the focus loss that follows: the render thread stops. */
    static void hide(ActivityController<cMyActivity> controller)
    {
        controller.pause().windowFocusChanged(false);
    }

    /** The engine stand-in's lines so far. */
    static List<String> engine()
    {
        List<String> lines = new ArrayList<String>();
        for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("ChaosEngine"))
        {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Runs the main looper until the engine has received the line, for at most five seconds. */
    static void await(String line)
    {
        for(int i = 0; i < 500; i++)
        {
            if(engine().contains(line))
            {
                return;
            }
            run(10);
        }
        fail("the engine never received: " + line + " in " + engine());
    }

    /** Lets the app run for a while: main-thread turns while the render thread goes on. */
    static void run(long millis)
    {
        long end = System.currentTimeMillis() + millis;
        do
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try
            {
                Thread.sleep(10);
            }
            catch(InterruptedException e)
            {
                throw new AssertionError(e);
            }
        } while(System.currentTimeMillis() < end);
    }
}
