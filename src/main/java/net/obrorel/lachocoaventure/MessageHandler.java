/*
 * Runs on the UI thread the work that other threads request by message code: Facebook login (20),
 * feed post (22), user info fetch (23), publish permission request (24), toast (10), HTTP POST
 * (30), showing (40) and removing (41) the splash image, and a logged placeholder for score
 * submission (3). cMyActivity posts these codes from its public methods and from the render
 * thread. Results of the asynchronous requests come back through FeedPostCallback,
 * UserInfoCallback, HttpPostTask and the activity's session callback, which write flags on the
 * shared activity. Codes not listed fall through the switch and are ignored.
 */
package net.obrorel.lachocoaventure;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;

import java.util.Arrays;

final class MessageHandler extends Handler
{
    final cMyActivity activity;

    MessageHandler(cMyActivity act)
    {
        this.activity = act;
    }

    @Override
    public final void handleMessage(final Message msg)
    {
        switch(msg.what)
        {
                // Request login
                case 20:
                {
                    // Reuses the process-wide active session when there is one; otherwise creates
                    // a session bound to the activity and registers it as active.
                    Session session = Session.getActiveSession();
                    if (session == null)
                    {
                        // Open the session
                        session = new Session(this.activity);
                        Session.setActiveSession(session);
                    }

                    try
                    {
                        session.getState();

                        // A session that is neither opened nor closed, such as one just created,
                        // is opened for read with the email permission; an opened or closed one
                        // goes through openActiveSession with login UI allowed.
                        if (!session.isOpened() && !session.isClosed())
                        {
                            session.openForRead(new Session.OpenRequest(this.activity).setPermissions(Arrays.asList("email")).setCallback(this.activity.sessionCallback));
                        }
                        else
                        {
                            Session session2 = Session.openActiveSession(this.activity, true, this.activity.sessionCallback);

                            if (session2 == null)
                            {
                                Log.d(cMyActivity.logTag, "opActiveSesion return NULL and should not");
                            }
                        }
                    }
                    catch(UnsupportedOperationException e)
                    {
                        // The exception is only logged, so that login request is dropped.
                        Log.d(cMyActivity.logTag, e.getMessage());
                    }

                    break;
                }

                // post on facebook
                case 22:
                {
                    // Create callback
                    Request.Callback cb = new FeedPostCallback(this);
                    // Create request with the paramters built in params
                    Session session = Session.getActiveSession();
                    // The bundle holds the name, caption, description, link and picture fields
                    // built by cMyActivity.shareOnFacebook.
                    Bundle params = msg.getData();
                    Request req = new Request(session, "me/feed", params, HttpMethod.POST, cb);

                    // Create async task
                    RequestAsyncTask rat = new RequestAsyncTask(req);
                    rat.execute();
                    break;
                }

                // Request user info
                case 23:
                {
                    Session session = Session.getActiveSession();
                    // Without an opened session nothing is fetched and userInfoReady stays false,
                    // so native code gets no answer.
                    if((session != null) && session.isOpened())
                    {
                        Request.executeMeRequestAsync(session, new UserInfoCallback(this));
                    }
                    break;
                }

                // request permission
                case 24:
                {
                    Session session = Session.getActiveSession();

                    // Requires an active session. Request code 3 is the code that onActivityResult
                    // forwards to the session; when the token is updated, SessionStatusCallback
                    // sees publishReauthPending and runs the share again.
                    session.reauthorizeForPublish(new Session.ReauthorizeRequest(this.activity, cMyActivity.PUBLISH_PERMISSIONS).setRequestCode(3).setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK));
                    break;
                }

                // display toast
                case 10:
                {
                    Bundle bundle = msg.getData();
                    String message = bundle.getString("message");
                    // arg1 carries the Toast duration given to showToast.
                    Toast.makeText(this.activity.getApplicationContext(), message, msg.arg1).show();
                    break;
                }

                // http request on background thread
                case 30:
                {
                    // An AsyncTask can run only once, so each request gets a new task; the array
                    // becomes params[0] (URL) and params[1] (data) in HttpPostTask.
                    HttpPostTask postTask = new HttpPostTask(this.activity);

                    Bundle bundle = msg.getData();
                    // Get the url
                    String urlStr = bundle.getString("url");
                    // Get the json data
                    String jsonData = bundle.getString("data");

                    // Execute the task
                    postTask.execute(new String[]{urlStr, jsonData});
                    break;
                }

                // Create and add splash drawable
                case 40:
                {
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    param.addRule(RelativeLayout.CENTER_IN_PARENT);
                    // Sent by the render thread once its EGL context is current; the splash stays
                    // centred over the surface view until message 41.
                    this.activity.layout.addView(this.activity.splashView, param);
                    break;
                }

                // remove splash drawable
                case 41:
                {
                    this.activity.layout.removeView(this.activity.splashView);
                    break;
                }

                // Score synchronisation
                case 3:
                    Log.d(cMyActivity.logTag, "submit score");
                    break;
        }
    }
}
