package net.obrorel.lachocoaventure;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The surface the render thread draws into; cMyActivity gets its lifecycle through the holder.
 */
public class GameSurfaceView extends SurfaceView
{
    public GameSurfaceView(Context context)
    {
        super(context);
    }
}
