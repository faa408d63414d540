/*
 * Receives the result of the feed POST that MessageHandler starts for message 22 and reports it to
 * the render loop by setting publishStatePending and publishSucceeded on the shared activity; the
 * render thread later forwards the outcome to native code and clears the flag.
 */
package net.obrorel.lachocoaventure;

import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class FeedPostCallback implements Request.Callback
{
    final MessageHandler handler;

    FeedPostCallback(MessageHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public final void onCompleted(Response response)
    {
        // A failed request carries no graph object
        if (response.getGraphObject() != null)
        {
            JSONObject graphResponse = response .getGraphObject() .getInnerJSONObject();
            String postId = null;
            try
            {
                postId = graphResponse.getString("id");
            }
            catch (JSONException e)
            {
                Log.i(cMyActivity.logTag, "JSON error " + e.getMessage());
            }
        }

        FacebookRequestError error = response.getError();
        // Success is judged only by the absence of an error, and the parsed id plays no part in
        // it; both branches set the pending flag, so the render loop gets one notification per
        // completed request.
        if (error != null)
        {
            // notify native
            this.handler.activity.publishStatePending = true;
            this.handler.activity.publishSucceeded = false;
        }
        else
        {
            // notify native
            this.handler.activity.publishStatePending = true;
            this.handler.activity.publishSucceeded = true;
        }
    }
}
