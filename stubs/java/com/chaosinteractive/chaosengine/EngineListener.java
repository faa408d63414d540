// Stand-in for the native game engine's Java side: the game itself is native code, not rebuilt here.
package com.chaosinteractive.chaosengine;

/** What the engine calls back on its host. */
public interface EngineListener
{
    void onPlayerNameChanged();
}
