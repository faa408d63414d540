/*
 * Copies the user fields returned by the me request started for message 23 onto the activity, then
 * sets userInfoReady so the render loop tells native code the data can be read through
 * getUserInfoJson.
 */
package net.obrorel.lachocoaventure;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;

final class UserInfoCallback implements Request.GraphUserCallback
{
    final MessageHandler handler;

    UserInfoCallback(MessageHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public final void onCompleted(GraphUser graphUser, Response response)
    {
        if (graphUser != null)
        {
            this.handler.activity.userName = graphUser.getUsername();
            this.handler.activity.userLastName = graphUser.getLastName();
            this.handler.activity.userFirstName = graphUser.getFirstName();
            this.handler.activity.userEmail = graphUser.asMap().get("email").toString();
            // Set last, after all four fields are stored.
            this.handler.activity.userInfoReady = true;
        }
    }
}
