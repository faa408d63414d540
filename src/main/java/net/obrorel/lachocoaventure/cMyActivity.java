/*
 * Hosts the game. It owns the window, an OpenGL ES render thread that drives the native engine
 * through cJNILib, the accelerometer, audio, keyboard input and the Facebook session. The render
 * thread (run) starts once both the surface exists and the window has focus, and stops when either
 * goes away; start and stop handshake through two semaphores. UI callbacks, async tasks and
 * Facebook callbacks don't call the engine's per-frame functions; they set pending flags and
 * values here, and the render loop forwards each one to native code and clears it. Native code in
 * turn calls the public methods, which post message codes to MessageHandler on the UI thread.
 */
package net.obrorel.lachocoaventure;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chaosinteractive.chaosengine.AudioEngine;
import com.chaosinteractive.chaosengine.EngineListener;
import com.chaosinteractive.chaosengine.cJNILib;
import com.chaosinteractive.chaosengine.cSoundInterface;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.json.JSONObject;

public class cMyActivity extends Activity
    implements
    SensorEventListener,
    SurfaceHolder.Callback,
    EngineListener,
    Runnable
{
    // Basic data
    public static String logTag = "CacaolineGame";
    /**
     * The permission list requested by MessageHandler message 24 before a feed post.
     */
    static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");

    /**
     * Latest accelerometer reading, written by onSensorChanged on the UI thread and sent to native
     * code on every render pass.
     */
    private float accelX;
    private float accelY;
    private float accelZ;
    private SensorManager sensorManager;
    private Sensor accelerometer;

    // window focus
    private boolean windowFocused;
    /**
     * Rendering starts only when both surfaceReady and windowFocused are true; whichever becomes
     * true second starts it.
     */
    private boolean surfaceReady;

    // Render
    private AudioEngine audio;
    private EGL10 egl;
    private EGLConfig eglConfig;
    private final int contextVersion;
    private GameSurfaceView surfaceView;

    // render thread activation and synchro
    private volatile boolean renderRunning;
    /**
     * renderStarted is released by run as its first step so startRenderThread can wait until the
     * thread is live; renderFinished is released in run's finally block so stopRenderThread can
     * wait until EGL cleanup is over.
     */
    private Semaphore renderStarted;
    private Semaphore renderFinished;

    // Size of display
    private int surfaceWidth;
    /**
     * Captured only before the engine's first init, so later restarts reuse the first size.
     */
    private int surfaceHeight;

    // flag
    private boolean engineInitialized;
    private boolean keyboardVisible;
    private boolean scoreSyncPending;
    private boolean playerNameDirty;
    private boolean adsDeactivated;
    private boolean buyItemRequested;
    private boolean buyItemConfirmPending;

    // buy item
    private String buyItemId;

    // Loading activity
    RelativeLayout layout;
    ImageView splashView;


    private Handler activityHandler;

    /**
     * Created in the constructor, so it binds to the UI thread's looper; every message from the
     * render thread and the public methods goes through it.
     */
    private Handler uiHandler;

    /**
     * Sets the cross-thread flags and creates the handlers and the session callback before
     * onCreate, which already uses sessionCallback and may call requestFacebookLogin.
     */
    public cMyActivity()
    {
        contextVersion = 3;

        activityHandler = new ActivityHandler(this);

        uiHandler = new MessageHandler(this);

        userInfoReady = false;
        publishStatePending = false;
        publishSucceeded = false;

        // Keyboard
        textPending = false;
        pendingText = "";
        deleteBackwardPending = false;

        sessionCallback = new SessionStatusCallback(this);

        // facebook pending status
        publishReauthPending = false;

        // http post pending status
        httpResultPending = false;
        httpResult = "";

        Log.d(logTag, "cMyActivity::Constructor");
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
        // Do nothing
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Forwards every result, including request code 3 from the publish reauthorisation, to the
        // active session so the login or permission flow can finish. An active session must exist,
        // and onCreate sets one up.
        super.onActivityResult(requestCode, resultCode, data);

        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration conf)
    {
        super.onConfigurationChanged(conf);

        // Only the hardware keyboard state is checked here; the soft keyboard is tracked by
        // showKeyboard and hideKeyboard.
        if(conf.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
        {
            Toast.makeText(this, "keyboard visible", Toast.LENGTH_SHORT).show();
            keyboardVisible = true;
        }
        else if(conf.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES)
        {
            Toast.makeText(this, "keyboard hidden", Toast.LENGTH_SHORT).show();
            // Closing the hardware keyboard sends a newline to native code, as if Enter had been
            // typed.
            keyboardVisible = false;
            // Close
            cJNILib.nativeInsertText("\n");
        }
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        Log.d(logTag, "onCreate");
        this.engineInitialized = false;
        this.surfaceReady = false;
        this.windowFocused = false;
        // Both semaphores start with zero permits, so each acquire waits for its matching release
        // from the render thread.
        this.renderStarted = new Semaphore(0);
        this.renderFinished = new Semaphore(0);

        // Prepare OpenGL ES for later usage.
        this.egl = (EGL10) EGLContext.getEGL();
        // The EGL display and config are chosen once here; run reuses eglConfig each time it
        // creates a new surface and context.
        EGLDisplay display = this.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        this.egl.eglInitialize(display, version);

        // Asks only for a 16-bit depth buffer and keeps the first of at most one matching config.
        int[] configAttribs = {EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfig = new int[1];
        this.egl.eglChooseConfig(display, configAttribs, configs, 1, numConfig);
        this.eglConfig = configs[0];
        this.keyboardVisible = false;

        super.onCreate(savedInstanceState);

        this.scoreSyncPending = false;
        this.playerNameDirty = false;

        // Set the asset manager to the main lib so it can load the data
        cJNILib.setAssetManager(this.getAssets(), this);

        // Create the audio engine
        this.audio = new AudioEngine();

        // Open sl es and set the assets manager
        cSoundInterface.init(this.getAssets(), this, this.audio);

        // Disable title bar
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Full screen window
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Keep screen on
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Create the surface view
        surfaceView = new GameSurfaceView(this);
        // The activity itself receives surfaceCreated and surfaceDestroyed, and these two
        // callbacks drive the render thread.
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
        surfaceView.getHolder().addCallback(this);

        // get the sensor manager and the accelerometer
        sensorManager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // add the render suface
        layout = new RelativeLayout(this);
        layout.addView(surfaceView);

        // ads is deactivated at first
        this.adsDeactivated = true;

        // Create image view with available bitmap
        splashView = new ImageView(this);
        // The splash image is built here but shown only while the render thread initializes,
        // through messages 40 and 41.
        Drawable bitmap = this.getResources().getDrawable(R.drawable.default_2x);
        splashView.setImageDrawable(bitmap);
        splashView.setAdjustViewBounds(true);
        splashView.setScaleType(ScaleType.FIT_XY);

        //bind the layout
        setContentView(layout);

        // Check if we are resuming from facebook login
        if(savedInstanceState != null)
        {
            // Restores whether a publish permission request was in flight when the activity was
            // recreated, so SessionStatusCallback can still finish the share.
            publishReauthPending = savedInstanceState.getBoolean("pendingPublishReauthorization", false);
        }

        // This runs only when no session is active. A saved session is restored first, else a new
        // one is made; if a new one loaded a cached token (CREATED_TOKEN_LOADED), login starts at
        // once through message 20.
        Session session = Session.getActiveSession();
        if (session == null) {
            // restart the existing session or create a new one from the StatusCallback if possible
            if (savedInstanceState != null) {
                session = Session.restoreSession(this, null, sessionCallback, savedInstanceState);
            }
            if (session == null) {
                session = new Session(this);
            }
            Session.setActiveSession(session);
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                requestFacebookLogin();
            }
        }

        // Buy item
        this.buyItemRequested = false;
        this.buyItemConfirmPending = false;
    }

    @Override public void onDestroy()
    {
        Log.d(logTag, "onDestroy");

        // Native shutdown runs before the audio players are released.
        cJNILib.nativeDone();

        // Close the sound engine
        this.audio.soundPool.release();
        this.audio.mediaPlayer.release();
        this.audio.mediaPlayer = null;

        // Reset engine init
        this.engineInitialized = false;

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        // Back is consumed here, so it never reaches the default handling that finishes the
        // activity.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override public void onPause()
    {
        Log.d(logTag, "onPause");
        super.onPause();
        // Clearing windowFocused here is what lets a later focus loss stop rendering, because
        // onWindowFocusChanged stops it only when this flag is already false.
        this.windowFocused = false;
    }

    @Override public void onRestart()
    {
        super.onRestart();
        Log.d(logTag, "onRestart");
    }

    @Override public void onResume()
    {
        Log.d(logTag, "onResume");
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
       super.onSaveInstanceState(outState);
       // The pending-reauth flag and the session are both saved so onCreate can resume them after
       // recreation.
       outState.putBoolean("pendingPublishReauthorization", publishReauthPending);

       Session session = Session.getActiveSession();
       if (session == null)
       {
           return;
       }
       else
       {
           Session.saveSession(session, outState);
       }
   }

    @Override public void onSensorChanged(SensorEvent evt)
    {
        // Only accelerometer events are kept; the render loop reads these fields without locking.
        switch(evt.sensor.getType())
        {
            case Sensor.TYPE_ACCELEROMETER:
                this.accelX = evt.values[0];
                this.accelY = evt.values[1];
                this.accelZ = evt.values[2];
                break;
            default:
                break;
        }
    }

    @Override public void onStart()
    {
        Log.d(logTag, "onStart");
        super.onStart();

        // Assumes onCreate set an active session; the callback stays attached between onStart and
        // onStop.
        Session.getActiveSession().addCallback(sessionCallback);
    }

    @Override public void onStop()
    {
        Log.d(logTag, "onStop");
        super.onStop();

        Session.getActiveSession().removeCallback(sessionCallback);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        Log.d(logTag, "onWindowFocusChanged");
        // Check if we have the focus
        if(hasFocus && !this.windowFocused)
        {
            // enable accelero meter at specific speed
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            this.windowFocused = true;

            // Check if all components are ready to re-create the render
            if(this.surfaceReady && !this.renderRunning)
            {
                this.startRenderThread();
            }

            // change orientation
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            cSoundInterface.UnPauseAllAudio();
        }
        else
        {
            // Reached on focus loss or on a repeated focus gain; sound, rendering and the sensor
            // are stopped only when windowFocused is already false, which onPause sets.
            if(!this.windowFocused)
            {
                // Stop sounds
                cSoundInterface.PauseAllAudio();

                // Lost focus: dispose OpenGL ES render
                this.stopRenderThread();

                // disable accelerometer
                sensorManager.unregisterListener(this);
            }
        }
    }

    @Override public void run()
    {
        // Released first, so startRenderThread, blocked on renderStarted, returns as soon as the
        // thread runs while EGL setup goes on here.
        this.renderStarted.release();

        try
        {
            // Create the renderer.  The renderer creates the content.
            EGLDisplay display = this.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            // A new window surface and context are made on each start, since the cleanup at the
            // end of this method destroys them.
            EGLSurface surface = this.egl.eglCreateWindowSurface(display, this.eglConfig, surfaceView.getHolder(), null);

            EGLContext context = this.egl.eglCreateContext(display, this.eglConfig, EGL10.EGL_NO_CONTEXT, null);
            this.egl.eglMakeCurrent(display, surface, surface, context);

            context.getGL();

            // Message 40 asks the UI thread to show the splash while the engine loads.
            Message msg = new Message();
            msg.what = 40;
            uiHandler.sendMessage(msg);

            // Trigger the initial onRenderStartup.
            if(!this.engineInitialized)
            {
                Log.d(logTag, "onRenderStartup: not init yet");
                cJNILib.nativeInitEngine(this.engineInitialized, this.surfaceWidth, this.surfaceHeight);

                // Init the sound library
                this.getResources().getConfiguration().locale.getDisplayName();
                cSoundInterface.nativeInitSoundLibrary();

                // Init the game
                String lang = "fr";
                cJNILib.nativeInitGame(this.surfaceWidth, this.surfaceHeight, lang);

                // init done
                this.engineInitialized = true;
           }
            else
            {
                Log.d(logTag, "onRenderStartup: init yet done");

                cJNILib.nativeInitEngine(this.engineInitialized, this.surfaceWidth, this.surfaceHeight);

                // Restore OpenGL Context
                if(!cJNILib.nativeRestoreContext(this.surfaceWidth, this.surfaceHeight))
                {
                    Log.e(logTag, "Error while restore opengl context");
                }
            }

            // Message 41 removes the splash once init or restore is done.
            Message msg2 = new Message();
            msg2.what = 41;
            uiHandler.sendMessage(msg2);

            // force focus pause and resume
            cJNILib.nativeSetHasFocus(false);
            cJNILib.nativeSetHasFocus(true);

            // Each pass renders and swaps only when nativeUpdate returns true, then drains the
            // pending flags set by other threads; the loop ends once stopRenderThread clears
            // renderRunning.
            while(this.renderRunning)
            {
                // Call thread update
                if(cJNILib.nativeUpdate())
                {
                    // Call render
                    cJNILib.nativeRender();

                    // swap
                    this.egl.eglSwapBuffers(display, surface);
                }

                // Update accelerometer
                cJNILib.nativeAcceleroMeter(this.accelX, this.accelY, this.accelZ);

                // check if player name has been modified
                if(this.playerNameDirty)
                {
                    // The player name is reread from the player preferences, with Player1 as the
                    // default.
                    SharedPreferences settings = getSharedPreferences("player", Context.MODE_PRIVATE);
                    String name = settings.getString("player_name", "Player1");
                    cJNILib.nativeSetPlayerName(name);

                    //update done
                    this.playerNameDirty = false;
                }

                if(!this.adsDeactivated)
                {
                    // desactive ads
                    cJNILib.nativeDesactiveAds(120);
                    this.adsDeactivated = true; // never set to false
                }

                // Buy item request
                if(this.buyItemRequested)
                {
                    // reset flag
                    this.buyItemRequested = false;
                }

                // request buy item confirmed
                if(this.buyItemConfirmPending)
                {
                    Log.i(logTag, "CALL buyItemConfirmed");
                    cJNILib.nativeBuyItemConfirmed(this.buyItemId);
                    this.buyItemConfirmPending = false;
                }

                // Synchronize score with server
                if(this.scoreSyncPending)
                {
                    cJNILib.nativeSynchronizedScore();
                    this.scoreSyncPending = false;
                }

                // Keyboard backspace
                if(this.deleteBackwardPending)
                {
                    cJNILib.nativeDeleteBackward();
                    deleteBackwardPending = false;
                }

                // keyboard input text
                if(this.textPending)
                {
                    // Locked on this, as in dispatchKeyEvent, so a character typed during the
                    // insert isn't dropped when textPending is cleared.
                    synchronized(this)
                    {
                        cJNILib.nativeInsertText(pendingText);
                        textPending = false;
                    }
                }

                // http post result
                if(httpResultPending)
                {
                    // The flag is cleared before the native call; httpResult holds whatever string
                    // was last stored.
                    httpResultPending = false;
                    cJNILib.nativeHTTPPostResult(httpResult);
                }

                // facebook
                if(userInfoReady)
                {
                    cJNILib.nativeFacebookRetrieveUserInfosSuccess(true);
                    userInfoReady = false;
                }

                // facebook
                if(publishStatePending)
                {
                    cJNILib.nativeNotifyFacebookPublishState(publishSucceeded);
                    publishStatePending = false;
                }
            }

            Log.d(logTag, "render pause called");

            // Clean-up EGL.
            this.egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            this.egl.eglDestroyContext(display, context);
            this.egl.eglDestroySurface(display, surface);
        }
        catch(Throwable t)
        {
            Log.e(logTag, "Fatal render thread error", t);
        }
        finally
        {
            this.renderFinished.release();
        }

    }

    @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // Do nothing.
    }

    @Override public void surfaceCreated(SurfaceHolder holder)
    {
        Log.d(logTag, "Surface Created");
        // Rendering starts here only if focus came first; otherwise onWindowFocusChanged starts
        // it.
        this.surfaceReady = true;
        //do this only if we already have window focus
        if(this.windowFocused && !this.renderRunning)
        {
            this.startRenderThread();
        }
    }

    @Override public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Surface is gone, stop render
        Log.d(logTag, "Surface Destroyed");
        this.surfaceReady = false;
        // Blocks the UI thread until run has torn down EGL, so the destroyed surface is not drawn
        // to afterwards.
        this.stopRenderThread();
    }

    private void startRenderThread()
    {
        // Store surface size.
        if(!this.engineInitialized)
        {
            this.surfaceWidth = this.surfaceView.getWidth();
            this.surfaceHeight = this.surfaceView.getHeight();
        }

        // Start thread.
        this.renderRunning = true;
        Thread thread = new Thread(this, "render thread");
        thread.start();

        // Waits only for run's first statement, not for EGL setup or engine init.
        this.renderStarted.acquireUninterruptibly();
    }

    private void stopRenderThread()
    {
        // Check if the render is running
        if(this.renderRunning)
        {
            // Stop the render
            this.renderRunning = false;
            this.renderFinished.acquireUninterruptibly();
        }
    }

    /**
     * These Facebook flags and user fields are written by the callbacks on the UI thread and read
     * by the render loop, which clears the flags.
     */
    boolean userInfoReady;
    boolean publishStatePending;
    boolean publishSucceeded;
    boolean publishReauthPending;
    public String userName;
    public String userLastName;
    public String userFirstName;
    public String userEmail;
    public String shareName;
    public String shareDescription;
    public static boolean isFacebookSessionOpen()
    {
        Session session = Session.getActiveSession();
        // True only for an active session that is opened; a missing session gives false.
        if(session != null && session.isOpened())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public static void closeFacebookSession()
    {
        Session session = Session.getActiveSession();
        // Requires an active session; closing also removes the cached token information.
        if(!session.isClosed())
        {
            session.closeAndClearTokenInformation();
        }
    }

    @Override
    public final void onPlayerNameChanged()
    {
        // Called through EngineListener; the render loop reloads the name from preferences on its
        // next pass.
        this.playerNameDirty = true;
    }

    //
    public final void sendUiMessage(int msgId)
    {
        // Lets native code post any MessageHandler code without data.
        this.uiHandler.sendEmptyMessage(msgId);
    }

    //
    public final void requestBuyItem(String itemId)
    {
        this.buyItemRequested = true;
        this.buyItemId = itemId;
    }

    public static void buyItemActivity()
    {
    }

    //
    public final void showToast(String txt, int duration)
    {
        // Toasts are made on the UI thread, so the text and duration travel to MessageHandler code
        // 10.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("message", txt);
        msg.setData(bundle);
        msg.arg1 = duration;
        msg.what = 10;
        this.uiHandler.sendMessage(msg);
    }

    // Network access
    private static boolean isOnline(Context context)
    {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // True only for a connected network that is not roaming; no active network and roaming
        // both give false.
        if (networkInfo != null && networkInfo.isConnected())
        {
            if(networkInfo.isRoaming())
            {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Stores the caption and message as the share name and description, then runs the share flow.
     */
    public final void shareFeed(String caption, String message)
    {
        if(cMyActivity.isOnline(this))
        {
            this.shareName = caption;
            this.shareDescription = message;
            this.shareOnFacebook();
        }
        else
        {
            this.showToast("Une connexion internet est requise", Toast.LENGTH_LONG);
        }
    }

    public Session.StatusCallback sessionCallback;

    /**
     * Three outcomes: with no session it creates one and logs in only if a cached token was
     * loaded; without publish_actions it marks a reauth as pending and sends message 24, after
     * which SessionStatusCallback calls this method again; with the permission it posts the feed
     * through message 22.
     */
    public final void shareOnFacebook()
    {
        if(!cMyActivity.isOnline(this))
        {
            this.showToast("Une connexion internet est requise", Toast.LENGTH_LONG);
        }
        else
        {
            Session session = Session.getActiveSession();
            if(session == null)
            {
                // Open the session
                session = new Session(this);
                Session.setActiveSession(session);

                // A new session without a cached token is not logged in here, so this call ends
                // without posting.
                if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED))
                {
                    // Request login
                    requestFacebookLogin();
                }
            }
            else
            {
                // we have a session, check if we have publish permission
                if(!session.getPermissions().contains("publish_actions"))
                {
                    // Request permission
                    this.publishReauthPending = true;
                    this.uiHandler.sendEmptyMessage(24);
                }
                else
                {
                    // We have publish permission
                    Bundle params = new Bundle();
                    params.putString("name", this.shareName);
                    params.putString("caption", "La Choco Aventure, les images Cacaoline");
                    params.putString("description", this.shareDescription);
                    params.putString("link", "http://www.cacaoline.example");
                    params.putString("picture", "http://www.cacaoline.example/html/img/logo.png");

                    // create a new message and send it to the handler
                    Message msg = new Message();
                    msg.what = 22;
                    msg.setData(params);
                    this.uiHandler.sendMessage(msg);
                }
            }
        }
    }

    public final String getUserInfoJson()
    {
        // Each value passes through String.valueOf and then JSONObject.quote, so a field never set
        // becomes the string "null" and a quote character inside a name comes out escaped as \".
        String jsonResult = "{"
                            + "\"username\":"+ JSONObject.quote(String.valueOf(this.userName)) + ", "
                            + "\"firstname\":"+ JSONObject.quote(String.valueOf(this.userFirstName)) + ", "
                            + "\"lastname\":"+ JSONObject.quote(String.valueOf(this.userLastName)) + ","
                            + "\"email\":"+ JSONObject.quote(String.valueOf(this.userEmail)) + "}";
        return jsonResult;
    }

    public final void requestUserInfo()
    {
        if(!cMyActivity.isOnline(this))
        {
            this.showToast("Une connexion internet est requise", Toast.LENGTH_LONG);
        }
        else
        {
            // Send message to handler in order to create the callback on UI thread
            this.uiHandler.sendEmptyMessage(23);
        }
    }

    public final void postHostMessage()
    {
        this.activityHandler.sendEmptyMessage(1);
    }

    // For keyboard backspace, and normal char
    private boolean textPending;
    private String pendingText;
    private boolean deleteBackwardPending;

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event)
    {
        if(event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // get key code
            int keyCode = event.getKeyCode();
            // With the meta state, getUnicodeChar gives the shifted character, or 0 for keys with
            // no character, which are skipped.
            char keyChar = (char)event.getUnicodeChar(event.getMetaState());

            // Process local
            if(keyCode == KeyEvent.KEYCODE_DEL)
            {
                // Several deletes before the next render pass collapse into one, since this is a
                // flag and not a count.
                this.deleteBackwardPending = true;
            }
            else if(keyChar != 0)
            {
                synchronized(this)
                {
                    // Characters typed before the render thread takes them are kept.
                    this.pendingText = (this.textPending ? this.pendingText : "") + Character.toString(keyChar);
                    this.textPending = true;
                }
            }
        }
        // Every key event is still passed to the default dispatch after being recorded.
        return super.dispatchKeyEvent(event);
    }

    public final void showKeyboard()
    {
        // Request keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            // A forced show keeps the keyboard open until it is hidden explicitly, as hideKeyboard
            // does through the surface's window token.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            this.keyboardVisible = true;
        }
    }

    public final void hideKeyboard()
    {
        // Hide keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            imm.hideSoftInputFromWindow(surfaceView.getWindowToken(), 0);
            this.keyboardVisible = false;
        }
    }

    public final void requestFacebookLogin()
    {
        if(cMyActivity.isOnline(this))
        {
            // The login itself runs on the UI thread as MessageHandler code 20.
            this.uiHandler.sendEmptyMessage(20);
        }
        else
        {
            this.showToast("Une connexion internet est requise", Toast.LENGTH_LONG);
        }
    }

    //
    boolean httpResultPending;
    String httpResult;
    public final void postHttpRequest(String url, String data)
    {
        // An offline request starts no task; the KO no_internet result reaches native code on the
        // render loop's next pass.
        if(cMyActivity.isOnline(this))
        {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("data", data);
            msg.what = 30;
            msg.setData(bundle);
            this.uiHandler.sendMessage(msg);
        }
        else
        {
            // No response
            this.httpResultPending = true;
            this.httpResult = "{\"status\":\"KO\",\"error\":\"no_internet\"}";
        }
    }

    //
    public final void requestSubmitScore()
    {
        // Code 3 only logs a line in MessageHandler.
        this.uiHandler.sendEmptyMessage(3);
    }

    public static void synchronizedScoreActivity()
    {
    }
}
