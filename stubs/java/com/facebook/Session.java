// Stand-in for the Facebook Android SDK 3.0: Facebook's sign-in service can't be reached here.
// The sign-in and permission screens are asked for with startActivityForResult; their answer,
// handed to onActivityResult, opens the session or adds the permissions. The token, permissions
// and account of a sign-in are cached in the app's SharedPreferences.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Session
{
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;
    /** The action of the intent that asks for the sign-in or permission screen. */
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static final String[] ACCOUNT_FIELDS = {"id", "username", "first_name", "last_name", "email"};

    private static volatile Session activeSession;

    private final SharedPreferences cache;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> permissions = new CopyOnWriteArrayList<String>();
    private volatile SessionState state;
    private String token;
    /**
     * Kept only by this stub, so Request can answer me without the network; the SDK holds no
     * profile in the session. It is filled from the sign-in screen's extras and cached with the
     * token.
     */
    volatile JSONObject account;
    private int pendingCode = -1;
    private ArrayList<String> pendingPermissions;

    public interface StatusCallback
    {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest
    {
        private final Activity activity;
        private List<String> permissions = Collections.emptyList();
        private StatusCallback callback;

        public OpenRequest(Activity activity)
        {
            this.activity = activity;
        }

        public final OpenRequest setPermissions(List<String> permissions)
        {
            this.permissions = permissions;
            return this;
        }

        public final OpenRequest setCallback(StatusCallback callback)
        {
            this.callback = callback;
            return this;
        }
    }

    public static class ReauthorizeRequest
    {
        private final Activity activity;
        private final List<String> permissions;
        private int requestCode = DEFAULT_AUTHORIZE_ACTIVITY_CODE;

        public ReauthorizeRequest(Activity activity, List<String> permissions)
        {
            this.activity = activity;
            this.permissions = permissions;
        }

        public final ReauthorizeRequest setRequestCode(int requestCode)
        {
            this.requestCode = requestCode;
            return this;
        }

        /** One screen stands for every way of signing in here. */
        public final ReauthorizeRequest setLoginBehavior(SessionLoginBehavior loginBehavior)
        {
            return this;
        }
    }

    public Session(Context context)
    {
        cache = context.getApplicationContext().getSharedPreferences("com.facebook.SessionTokenCache", Context.MODE_PRIVATE);
        token = cache.getString("token", null);
        state = token == null ? SessionState.CREATED : SessionState.CREATED_TOKEN_LOADED;
        permissions.addAll(cache.getStringSet("permissions", Collections.<String>emptySet()));
        account = parse(cache.getString("account", "{}"));
    }

    private static JSONObject parse(String json)
    {
        try
        {
            return new JSONObject(json);
        }
        catch(JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public static final Session getActiveSession()
    {
        return activeSession;
    }

    public static final void setActiveSession(Session session)
    {
        activeSession = session;
    }

    /** Opens from the cached token, or asks for the sign-in screen when there is none. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
    {
        Session session = new Session(activity);
        if(!allowLoginUI && session.state != SessionState.CREATED_TOKEN_LOADED)
        {
            return null;
        }
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public final SessionState getState()
    {
        return state;
    }

    public final boolean isOpened()
    {
        return state.isOpened();
    }

    public final boolean isClosed()
    {
        return state.isClosed();
    }

    public final List<String> getPermissions()
    {
        return Collections.unmodifiableList(permissions);
    }

    public final void addCallback(StatusCallback callback)
    {
        if(!callbacks.contains(callback))
        {
            callbacks.add(callback);
        }
    }

    public final void removeCallback(StatusCallback callback)
    {
        callbacks.remove(callback);
    }

    public final void openForRead(OpenRequest request)
    {
        if(request.callback != null)
        {
            addCallback(request.callback);
        }
        if(state == SessionState.CREATED_TOKEN_LOADED)
        {
            postState(SessionState.OPENED);
        }
        else if(state == SessionState.CREATED)
        {
            postState(SessionState.OPENING);
            authorize(request.activity, DEFAULT_AUTHORIZE_ACTIVITY_CODE, request.permissions);
        }
        else
        {
            throw new UnsupportedOperationException("Session: an attempt was made to open a session that is " + state);
        }
    }

    public final void reauthorizeForPublish(ReauthorizeRequest request)
    {
        if(!isOpened())
        {
            throw new UnsupportedOperationException("Session: an attempt was made to reauthorize a session that is " + state);
        }
        authorize(request.activity, request.requestCode, request.permissions);
    }

    private void authorize(Activity activity, int requestCode, List<String> asked)
    {
        pendingCode = requestCode;
        pendingPermissions = new ArrayList<String>(asked);
        // The SDK signs in through the Facebook app or its own login activity; this stub only
        // starts whatever activity answers ACTION_LOGIN, and that screen's result code alone
        // decides whether the permissions asked for are granted.
        activity.startActivityForResult(new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", pendingPermissions), requestCode);
    }

    /** The screen's answer: true when it was the answer to this session's request. */
    public final boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        if(requestCode != pendingCode)
        {
            return false;
        }
        pendingCode = -1;
        boolean opening = state == SessionState.OPENING;
        boolean granted = resultCode == Activity.RESULT_OK && (!opening || data != null && data.hasExtra("access_token"));
        if(!granted)
        {
            if(opening)
            {
                postState(SessionState.CLOSED_LOGIN_FAILED);
            }
            return true;
        }
        if(opening)
        {
            token = data.getStringExtra("access_token");
            JSONObject user = new JSONObject();
            for(String field : ACCOUNT_FIELDS)
            {
                try
                {
                    user.put(field, data.getStringExtra(field));
                }
                catch(JSONException e)
                {
                    throw new IllegalStateException(e);
                }
            }
            account = user;
        }
        for(String permission : pendingPermissions)
        {
            if(!permissions.contains(permission))
            {
                permissions.add(permission);
            }
        }
        cache.edit().putString("token", token).putStringSet("permissions", new HashSet<String>(permissions)).putString("account", account.toString()).apply();
        postState(opening ? SessionState.OPENED : SessionState.OPENED_TOKEN_UPDATED);
        return true;
    }

    public final void closeAndClearTokenInformation()
    {
        cache.edit().clear().apply();
        token = null;
        permissions.clear();
        postState(SessionState.CLOSED);
    }

    private void postState(SessionState newState)
    {
        state = newState;
        for(StatusCallback callback : new ArrayList<StatusCallback>(callbacks))
        {
            callback.call(this, newState, null);
        }
    }

    public static final void saveSession(Session session, Bundle bundle)
    {
        Bundle saved = new Bundle();
        saved.putString("state", session.state.name());
        saved.putString("token", session.token);
        saved.putStringArrayList("permissions", new ArrayList<String>(session.permissions));
        saved.putString("account", session.account.toString());
        saved.putInt("pendingCode", session.pendingCode);
        saved.putStringArrayList("pendingPermissions", session.pendingPermissions);
        bundle.putBundle("com.facebook.Session", saved);
    }

    /** The session saved in the bundle, or null; no token caching strategy is taken here. */
    public static final Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback, Bundle bundle)
    {
        Bundle saved = bundle.getBundle("com.facebook.Session");
        if(saved == null)
        {
            return null;
        }
        Session session = new Session(context);
        session.state = SessionState.valueOf(saved.getString("state"));
        session.token = saved.getString("token");
        session.permissions.clear();
        session.permissions.addAll(saved.getStringArrayList("permissions"));
        session.account = parse(saved.getString("account"));
        session.pendingCode = saved.getInt("pendingCode");
        session.pendingPermissions = saved.getStringArrayList("pendingPermissions");
        session.addCallback(callback);
        return session;
    }
}
