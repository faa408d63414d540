/*
 * Runs a form-encoded POST off the UI thread for MessageHandler message 30 and hands the response
 * text back through the activity's httpResult and httpResultPending fields, which the render loop
 * polls. doInBackground expects two strings, the URL and the query data. postRequest always
 * returns a string: the body on status 200, otherwise a small KO object in JSON form.
 */
package net.obrorel.lachocoaventure;

import android.os.AsyncTask;
import android.util.Log;

import com.chaosinteractive.chaosengine.cJNILib;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

final class HttpPostTask extends AsyncTask
{
    final cMyActivity activity;

    HttpPostTask(cMyActivity act)
    {
        this.activity = act;
    }

    private static String postRequest(String... params)
    {
        HttpClient client = new DefaultHttpClient();
        // Build url encoded string + data
        String urlEncoded = params[0] + "?" + params[1];
        HttpPost post = new HttpPost(urlEncoded);
        //
        post.setHeader("Content-Type", "application/x-www-form-urlencoded");
        post.setHeader("Accept", "application/json");

        try
        {
            HttpResponse response = client.execute(post);
            int status = response.getStatusLine().getStatusCode();
            if(status == 200)
            {
                // Read content
                HttpEntity entity = response.getEntity();
                InputStream instream = entity.getContent();
                StringBuffer dataBuffer = cJNILib.readStream(instream);
                return dataBuffer.toString();
            }

            // Any status other than 200 becomes a KO object carrying the code; a 404, for example,
            // gives error "status code not 200 : 404".
            return "{\"status\":\"KO\",\"error\":\"status code not 200 : " + String.valueOf(status) + "\"}";
        }
        catch (ClientProtocolException e)
        {
            Log.e("ChaosEngine", "HTTP Error: " + e.getMessage());
        }
        catch (IOException e)
        {
            Log.e("ChaosEngine", "HTTP Error: " + e.getMessage());
        }
        finally
        {
            // Releases the connection, whether or not the response was read.
            client.getConnectionManager().shutdown();
        }
        // Reached only after one of the two caught exceptions, once the finally block has shut the
        // connection manager down.
        return "{\"status\":\"KO\",\"error\":\"Unknow Error\"}";
    }

    @Override
    protected final Object doInBackground(Object... params)
    {
        // The cast holds because MessageHandler passes a String[] as the varargs array itself.
        return HttpPostTask.postRequest((String[])params);
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        String response = (String)result;
        // Runs on the UI thread; the render loop picks up the string on its next pass and clears
        // the flag.
        if(response != null)
        {
            this.activity.httpResultPending = true;
            this.activity.httpResult = response;
        }
        else
        {
            this.activity.httpResultPending = true;
            this.activity.httpResult = "{\"status\":\"KO\"}";
        }
    }
}
