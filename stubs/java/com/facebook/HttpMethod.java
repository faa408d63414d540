// Stand-in for the Facebook Android SDK 3.0: Facebook's sign-in service can't be reached here.
package com.facebook;

public enum HttpMethod
{
    GET, POST
}
