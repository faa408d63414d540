/*
 * Robolectric tests of the host side of the engine: the lifecycle, the accelerometer, keys and
 * keyboards, toasts, the player name and UI messages. setUp only launches the activity, so a test
 * that needs the render thread calls Host.show itself. Checks are made through count, which
 * matches whole engine lines, and hostLogged, which searches the activity's own log tag.
 */
package net.obrorel.lachocoaventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.facebook.Session;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The engine's calls on its host, and what the render loop hands back. */
@RunWith(RobolectricTestRunner.class)
public class GameHostTest
{
    private ActivityController<cMyActivity> controller;

    @Before
    public void setUp()
    {
        // Clears the static Facebook session so that none carries in from another test.
        Session.setActiveSession(null);
        controller = Host.launch();
    }

    @After
    public void tearDown()
    {
        // Taking the surface away stops any render thread the test started.
        Host.surface(controller, false);
    }

    private static int count(String line)
    {
        // Matches whole lines only. For example, "nativeInitEngine false 320 470" and
        // "nativeInitEngine true 320 470" are counted apart.
        return Collections.frequency(Host.engine(), line);
    }

    private static boolean hostLogged(String line)
    {
        // Checks for an exact message under the activity's own tag, not under the engine's.
        for(ShadowLog.LogItem item : ShadowLog.getLogsForTag(cMyActivity.logTag))
        {
            if(item.msg.equals(line))
            {
                return true;
            }
        }
        return false;
    }

    @Test
    public void lifeCycleInitialisesOnceAndRestoresTheContext()
    {
        cMyActivity activity = controller.get();
        SensorManager sensors = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
        Host.show(controller);
        Host.await("nativeSetHasFocus true");
        // The first start passes false to nativeInitEngine, and the restore at 311 passes true
        // with the same sizes. Each is expected exactly once.
        assertEquals(1, count("nativeInitEngine false 320 470"));
        assertEquals(1, count("nativeInitSoundLibrary"));
        assertEquals(1, count("nativeInitGame 320 470 fr"));
        // Once the engine is running, the splash view is expected to have no parent.
        assertNull("splash taken down", activity.splashView.getParent());
        assertTrue(shadowOf(sensors).hasListener(activity));

        Host.hide(controller);
        // Pausing is expected to pause audio exactly once, log the render pause and unregister the
        // sensor listener.
        assertEquals(1, count("PauseAllAudio"));
        assertTrue(hostLogged("render pause called"));
        assertFalse(shadowOf(sensors).hasListener(activity));

        // Resumes and regains focus without a new surface. The context is expected to be restored
        // rather than the game started again.
        controller.resume().windowFocusChanged(true);
        Host.await("nativeRestoreContext 320 470");
        assertEquals(1, count("nativeInitEngine true 320 470"));
        // Still one call to nativeInitGame: the game is not started a second time.
        assertEquals(1, count("nativeInitGame 320 470 fr"));

        // The surface going away stops the thread, though the window keeps its focus.
        Host.surface(controller, false);
        int frames = Host.engine().size();
        Host.run(100);
        // No new engine line during 100 ms once the surface is gone.
        assertEquals(frames, Host.engine().size());

        controller.pause().stop().destroy();
        // Destroying the activity is expected to shut the engine down.
        assertTrue(Host.engine().contains("nativeDone"));
    }

    @Test
    public void accelerometerValuesReachTheEngine()
    {
        SensorManager sensors = (SensorManager)controller.get().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // A new activity is launched after the sensor is added, so the sensor is present when that
        // activity registers.
        controller = Host.launch();
        Host.show(controller);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {1.5f, -2f, 9.8f}).build());
        // The floats are printed by string concatenation, so -2f appears as "-2.0".
        Host.await("nativeAcceleroMeter 1.5 -2.0 9.8");
    }

    @Test
    public void keyboardInputReachesTheEngine()
    {
        cMyActivity activity = controller.get();
        Host.show(controller);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        Host.await("nativeInsertText a");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
        Host.run(100);
        // A shift key alone must not insert the "\0" character it maps to.
        assertFalse("a key that types nothing inserts nothing", Host.engine().contains("nativeInsertText \0"));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        Host.await("nativeDeleteBackward");

        InputMethodManager input = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        activity.showKeyboard();
        // The soft keyboard shown and hidden through InputMethodManager.
        assertTrue(shadowOf(input).isSoftInputVisible());
        activity.hideKeyboard();
        assertFalse(shadowOf(input).isSoftInputVisible());

        Configuration conf = new Configuration(activity.getResources().getConfiguration());
        conf.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        controller.configurationChange(conf);
        // A hardware-keyboard change is handled without recreating the activity, so the same
        // instance remains.
        assertSame("handled in place", activity, controller.get());
        assertEquals("keyboard visible", ShadowToast.getTextOfLatestToast());
        conf.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        controller.configurationChange(conf);
        assertEquals("keyboard hidden", ShadowToast.getTextOfLatestToast());
        // Hiding the hardware keyboard is expected to send a newline to the engine.
        Host.await("nativeInsertText \n");

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A back key press and release must not finish the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void toastShowsTextForItsDuration()
    {
        controller.get().showToast("Bravo", Toast.LENGTH_LONG);
        Host.run(10);
        assertEquals("Bravo", ShadowToast.getTextOfLatestToast());
        // The toast keeps the duration it was asked for, here Toast.LENGTH_LONG.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void playerNameIsTheSavedOneOrPlayer1AndNoPurchaseIsConfirmed()
    {
        cMyActivity activity = controller.get();
        Host.show(controller);
        // A purchase request is made, but the loop below expects no confirmation line ever to
        // reach the engine.
        activity.requestBuyItem("gold");
        activity.onPlayerNameChanged();
        // With no saved name, the name sent is "Player1".
        Host.await("nativeSetPlayerName Player1");
        // commit writes synchronously, so the next call reads "Zoe" from the "player" preferences.
        activity.getSharedPreferences("player", 0).edit().putString("player_name", "Zoe").commit();
        activity.onPlayerNameChanged();
        Host.await("nativeSetPlayerName Zoe");
        for(String line : Host.engine())
        {
            assertFalse(line, line.startsWith("nativeBuyItemConfirmed"));
        }
    }

    @Test
    public void hostMessagesReachTheirHandlers()
    {
        cMyActivity activity = controller.get();
        activity.requestSubmitScore();
        // Message 40 is expected to put the splash back in the layout, and message 41 to remove
        // it.
        activity.sendUiMessage(40);
        Host.run(10);
        // The score request is expected to show up only as a host log line.
        assertTrue(hostLogged("submit score"));
        assertSame(activity.layout, activity.splashView.getParent());
        activity.sendUiMessage(41);
        Host.run(10);
        assertNull(activity.splashView.getParent());

        activity.postHostMessage();
        Host.run(10);
        // The host message is expected to end with the activity finishing.
        assertTrue(activity.isFinishing());
    }
}
