// Stand-in for the Facebook Android SDK 3.0: Facebook's sign-in service can't be reached here.
package com.facebook;

import android.os.AsyncTask;

/** Runs requests off the main thread and calls their callbacks on it. */
public class RequestAsyncTask extends AsyncTask<Void, Void, Response[]>
{
    private final Request[] requests;

    public RequestAsyncTask(Request... requests)
    {
        this.requests = requests;
    }

    @Override
    protected Response[] doInBackground(Void... params)
    {
        Response[] responses = new Response[requests.length];
        for(int i = 0; i < requests.length; i++)
        {
            responses[i] = requests[i].answer();
        }
        return responses;
    }

    @Override
    protected void onPostExecute(Response[] responses)
    {
        for(int i = 0; i < requests.length; i++)
        {
            if(requests[i].callback != null)
            {
                requests[i].callback.onCompleted(responses[i]);
            }
        }
    }
}
