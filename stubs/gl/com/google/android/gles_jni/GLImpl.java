// Stand-in for the device's GL driver, on the test class path only: the real one is native code.
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

public class GLImpl implements GL
{
}
