// Stand-in for the Facebook Android SDK 3.0: Facebook's sign-in service can't be reached here.
package com.facebook.model;

import java.util.Map;

import org.json.JSONObject;

public interface GraphObject
{
    JSONObject getInnerJSONObject();

    Map<String, Object> asMap();
}
