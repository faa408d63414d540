// Stand-in for the Facebook Android SDK 3.0: Facebook's sign-in service can't be reached here.
package com.facebook;

/** Why the service refused a request. */
public final class FacebookRequestError
{
    private final String errorMessage;

    FacebookRequestError(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString()
    {
        return "{FacebookRequestError: " + errorMessage + "}";
    }
}
