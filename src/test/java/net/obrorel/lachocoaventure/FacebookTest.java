/*
 * Robolectric tests of Facebook sign-in, user info and sharing as the engine sees them. Each test
 * begins with no active Session, then launches the activity and gives it a surface and focus
 * through Host. answerScreen plays the part of the sign-in screen, restart recreates the activity
 * with an optional saved Bundle, and goOffline removes the network. Results are read from the
 * engine's log lines, the static Session state, toasts and lines under the Facebook tag.
 */
package net.obrorel.lachocoaventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, user info, share and sign-out, through the stand-in's sign-in and permission screens. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
    /**
     * Engine line for a successful connect. Its presence or absence is checked after each restart,
     * with ShadowLog cleared first so a line from before the restart cannot count.
     */
    private static final String CONNECTED = "nativeFacebookConnectSuccess true";
    /**
     * restart replaces this controller, so tests call controller.get() again after a restart
     * instead of keeping the old activity.
     */
    private ActivityController<cMyActivity> controller;

    @Before
    public void setUp()
    {
        // The active Session is static, so a session left open by an earlier test would otherwise
        // carry into this one. tearDown clears it again.
        Session.setActiveSession(null);
        controller = Host.launch();
        // The activity gets its surface and focus before any test step, and tearDown takes the
        // surface away again.
        Host.show(controller);
    }

    @After
    public void tearDown()
    {
        // Taking the surface away stops the render thread, so it does not keep running into the
        // next test.
        Host.surface(controller, false);
        Session.setActiveSession(null);
    }

    /** The screen the activity asked for last, answered; its request code. */
    private static int answerScreen(cMyActivity activity, int resultCode)
    {
        // Gives the main looper and render thread 10 ms, so a pending request can start its screen
        // before it is looked up.
        Host.run(10);
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // Both the sign-in screen and the publish-permission screen are expected to use this
        // action.
        assertEquals(Session.ACTION_LOGIN, screen.intent.getAction());
        // The profile fields are what the user-info JSON is built from in
        // userInfoComesFromTheSignedInAccount: for example, username "zoe.d" becomes
        // "username":"zoe.d".
        Intent answer = new Intent().putExtra("access_token", "T0K3N").putExtra("id", "42").putExtra("username", "zoe.d")
            .putExtra("first_name", "Zoe").putExtra("last_name", "Dupont").putExtra("email", "zoe@example.org");
        // The answer is sent with the screen's own request code, so the activity can match it to
        // the request it made.
        shadowOf(activity).callOnActivityResult(screen.requestCode, resultCode, answer);
        // Returned so that a caller can check which request this was. The share test expects 3 for
        // the publish permission.
        return screen.requestCode;
    }

    /** A new start in a new process, with the state the last activity saved, if any. */
    private void restart(Bundle saved)
    {
        // Pauses and drops focus before stopping, so the render thread is already stopped when the
        // old activity is destroyed.
        Host.hide(controller);
        controller.stop().destroy();
        // Clearing the in-memory session means the new activity can reopen only from what it
        // stored, such as a cached token.
        Session.setActiveSession(null);
        // create(saved) hands over the Bundle. With null, this is a fresh start that has no saved
        // state.
        controller = Robolectric.buildActivity(cMyActivity.class).create(saved).start().resume().visible();
        Host.show(controller);
    }

    private void goOffline()
    {
        // A null active network is what the app's offline checks are expected to see as having no
        // connection.
        shadowOf((ConnectivityManager)controller.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void signInOpensTheSessionAndIsRememberedUntilSignOut()
    {
        controller.get().requestFacebookLogin();
        answerScreen(controller.get(), Activity.RESULT_OK);
        assertTrue(Host.engine().contains(CONNECTED));
        assertTrue(cMyActivity.isFacebookSessionOpen());

        ShadowLog.clear();
        restart(null);
        Host.run(10);
        // With a cached token, the session is expected to reopen without any sign-in screen.
        assertNull("no screen with a cached token", shadowOf(controller.get()).getNextStartedActivityForResult());
        assertTrue(Host.engine().contains(CONNECTED));
        assertTrue(cMyActivity.isFacebookSessionOpen());

        // After this, the next restart must not connect. So closing the session is also expected
        // to drop the cached token.
        cMyActivity.closeFacebookSession();
        assertFalse(cMyActivity.isFacebookSessionOpen());
        ShadowLog.clear();
        restart(null);
        Host.run(10);
        assertFalse(Host.engine().contains(CONNECTED));
        assertFalse(cMyActivity.isFacebookSessionOpen());
    }

    @Test
    public void cancelledOrOfflineSignInDoesNotOpen()
    {
        controller.get().requestFacebookLogin();
        // A cancelled answer must neither connect nor leave the session open.
        answerScreen(controller.get(), Activity.RESULT_CANCELED);
        assertFalse(Host.engine().contains(CONNECTED));
        assertFalse(cMyActivity.isFacebookSessionOpen());

        goOffline();
        controller.get().requestFacebookLogin();
        Host.run(10);
        // Offline sign-in gives only this toast, and no screen is started.
        assertEquals("Une connexion internet est requise", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }

    @Test
    public void userInfoComesFromTheSignedInAccount()
    {
        cMyActivity activity = controller.get();
        activity.requestUserInfo();
        // Waits 100 ms. Without an open session, no success line may appear in that time.
        Host.run(100);
        assertFalse("no open session", Host.engine().contains("nativeFacebookRetrieveUserInfosSuccess true"));

        activity.requestFacebookLogin();
        answerScreen(activity, Activity.RESULT_OK);
        activity.requestUserInfo();
        // User info arrives asynchronously, so the test polls for up to five seconds.
        Host.await("nativeFacebookRetrieveUserInfosSuccess true");
        // Exact text expected, including the spacing: a space follows each comma except the one
        // before "email".
        assertEquals("{\"username\":\"zoe.d\", \"firstname\":\"Zoe\", \"lastname\":\"Dupont\",\"email\":\"zoe@example.org\"}", activity.getUserInfoJson());
    }

    @Test
    public void shareAsksForPublishPermissionThenPosts()
    {
        cMyActivity activity = controller.get();
        activity.requestFacebookLogin();
        answerScreen(activity, Activity.RESULT_OK);
        activity.shareFeed("Niveau 3", "J'ai fini le niveau 3");
        // After a plain sign-in, sharing first asks for publish permission. The answered screen is
        // expected to carry request code 3.
        assertEquals(3, answerScreen(activity, Activity.RESULT_OK));
        Host.await("nativeNotifyFacebookPublishState true");
        // The first line under the Facebook tag is the posted request: the title becomes name and
        // the text becomes description.
        String post = ShadowLog.getLogsForTag("Facebook").get(0).msg;
        assertTrue(post, post.startsWith("POST me/feed"));
        for(String field : new String[] {"name=Niveau 3", "caption=", "description=J'ai fini le niveau 3", "link=", "picture="})
        {
            assertTrue(post, post.contains(field));
        }

        // Refused by the service: the session closes before message 22 runs.
        activity.shareFeed("Niveau 4", "encore");
        Session.getActiveSession().closeAndClearTokenInformation();
        // The share is expected to report failure once the session is closed.
        Host.await("nativeNotifyFacebookPublishState false");

        goOffline();
        activity.shareFeed("Niveau 5", "hors ligne");
        Host.run(100);
        assertEquals("Une connexion internet est requise", ShadowToast.getTextOfLatestToast());
        // After all three shares, exactly two lines are expected under the Facebook tag, alongside
        // the toast for the offline share.
        assertEquals(2, ShadowLog.getLogsForTag("Facebook").size());
    }

    @Test
    public void pendingShareSurvivesRecreation()
    {
        controller.get().requestFacebookLogin();
        answerScreen(controller.get(), Activity.RESULT_OK);
        controller.get().shareFeed("Niveau 3", "bravo");
        Host.run(10);
        // The permission screen's request code is kept so it can be answered after the activity is
        // recreated.
        int requestCode = shadowOf(controller.get()).getNextStartedActivityForResult().requestCode;

        Bundle saved = new Bundle();
        // The saved state is what has to carry the pending share into the new activity.
        controller.saveInstanceState(saved);
        restart(saved);
        // An empty result with the old request code is expected to complete the share in the
        // recreated activity.
        shadowOf(controller.get()).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent());
        Host.await("nativeNotifyFacebookPublishState true");
    }
}
