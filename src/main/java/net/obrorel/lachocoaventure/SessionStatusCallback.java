/*
 * Reacts to Facebook session changes by reporting an open session to native code. When a publish
 * reauthorisation was requested and the token was updated, it clears the pending flag and resumes
 * the share.
 */
package net.obrorel.lachocoaventure;

import com.chaosinteractive.chaosengine.cJNILib;
import com.facebook.Session;
import com.facebook.SessionState;

final class SessionStatusCallback implements Session.StatusCallback
{
    final cMyActivity activity;

    SessionStatusCallback(cMyActivity act)
    {
        this.activity = act;
    }

    @Override
    public final void call(Session session, SessionState state, Exception exception)
    {
        if(session.isOpened())
        {
            cJNILib.nativeFacebookConnectSuccess(true);
        }

        if(state.isOpened())
        {
            // Check if pending reauthorisation
            if(this.activity.publishReauthPending && (state.equals(SessionState.OPENED_TOKEN_UPDATED)))
            {
                this.activity.publishReauthPending = false;
                this.activity.shareOnFacebook();
            }
        }
        else if(state.isClosed())
        {

        }
    }
}
