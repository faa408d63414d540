// Stand-in for the Facebook Android SDK 3.0: Facebook's sign-in service can't be reached here.
// Requests are answered from the session, as the service would answer them, and logged under
// "Facebook" so a run shows what was posted.
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.model.GraphUser;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class Request
{
    public interface Callback
    {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback
    {
        void onCompleted(GraphUser user, Response response);
    }

    private static final AtomicInteger postCount = new AtomicInteger();

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
    {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static RequestAsyncTask executeMeRequestAsync(Session session, final GraphUserCallback callback)
    {
        RequestAsyncTask task = new RequestAsyncTask(new Request(session, "me", null, HttpMethod.GET, new Callback()
        {
            @Override public void onCompleted(Response response)
            {
                callback.onCompleted((GraphUser)response.getGraphObject(), response);
            }
        }));
        task.execute();
        return task;
    }

    /**
     * Unlike the SDK, which sends each request to the Graph API, this stub answers locally: only
     * GET me and POST me/feed are known, the parameters are only logged, and a post gets a made-up
     * id of the account id, an underscore and a running count, e.g. 42_1, then 42_2.
     */
    Response answer()
    {
        Log.d("Facebook", httpMethod + " " + graphPath + " " + parameters);
        if(session == null || !session.isOpened())
        {
            return new Response(null, new FacebookRequestError("the session is not open"));
        }
        if(httpMethod == HttpMethod.GET && graphPath.equals("me"))
        {
            return new Response(session.account, null);
        }
        if(httpMethod == HttpMethod.POST && graphPath.equals("me/feed"))
        {
            if(!session.getPermissions().contains("publish_actions"))
            {
                return new Response(null, new FacebookRequestError("publish_actions is not granted"));
            }
            try
            {
                return new Response(new JSONObject().put("id", session.account.optString("id") + "_" + postCount.incrementAndGet()), null);
            }
            catch(JSONException e)
            {
                throw new IllegalStateException(e);
            }
        }
        return new Response(null, new FacebookRequestError("unknown request " + httpMethod + " " + graphPath));
    }
}
