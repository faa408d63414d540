// Stand-in for the Facebook Android SDK 3.0: Facebook's sign-in service can't be reached here.
package com.facebook;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/** The answer to a Request: a graph object, or the error that refused it. */
public class Response
{
    private final GraphObjectImpl graphObject;
    private final FacebookRequestError error;

    Response(JSONObject json, FacebookRequestError error)
    {
        this.graphObject = json == null ? null : new GraphObjectImpl(json);
        this.error = error;
    }

    public final GraphObject getGraphObject()
    {
        return graphObject;
    }

    public final FacebookRequestError getError()
    {
        return error;
    }

    /**
     * The SDK builds graph objects through GraphObject.Factory; this stub has one class for all of
     * them, which is why Request can cast any response's object straight to GraphUser.
     */
    private static final class GraphObjectImpl implements GraphUser
    {
        private final JSONObject json;

        GraphObjectImpl(JSONObject json)
        {
            this.json = json;
        }

        @Override public JSONObject getInnerJSONObject()
        {
            return json;
        }

        @Override public Map<String, Object> asMap()
        {
            Map<String, Object> map = new HashMap<String, Object>();
            for(Iterator<String> keys = json.keys(); keys.hasNext();)
            {
                String key = keys.next();
                map.put(key, json.opt(key));
            }
            return map;
        }

        @Override public String getUsername()
        {
            return json.optString("username", null);
        }

        @Override public String getFirstName()
        {
            return json.optString("first_name", null);
        }

        @Override public String getLastName()
        {
            return json.optString("last_name", null);
        }
    }
}
