// Stand-in for the phone's GL object, which EGL10's constants build; the real one needs native code.
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

/**
 * Unlike Android's, not a GL10.
 */
public class GLImpl implements GL {
}
