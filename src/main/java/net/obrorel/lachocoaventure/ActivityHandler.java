package net.obrorel.lachocoaventure;

import android.os.Handler;
import android.os.Message;

/**
 * Runs on the activity's main thread the requests that concern the activity itself. Id: 1 close.
 */
final class ActivityHandler extends Handler
{
    final cMyActivity activity;

    ActivityHandler(cMyActivity act)
    {
        this.activity = act;
    }

    @Override
    public final void handleMessage(final Message msg)
    {
        switch(msg.what)
        {
                // The engine asks its host to close; onDestroy then shuts it down.
                case 1:
                    this.activity.finish();
                    break;
        }
    }
}
