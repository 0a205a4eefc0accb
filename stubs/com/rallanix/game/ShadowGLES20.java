// Stand-in for the phone's GPU: a Robolectric shadow of GLES20 that hands out shader and program
// names, reports them compiled and linked, and names its version. Every other call does nothing.
package com.rallanix.game;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.IntBuffer;

@Implements(GLES20.class)
public class ShadowGLES20 {
	private static int names = 0;

	@Implementation
	protected static int glCreateShader (int type) {
		return ++names;
	}

	@Implementation
	protected static int glCreateProgram () {
		return ++names;
	}

	@Implementation
	protected static void glGetShaderiv (int shader, int pname, IntBuffer params) {
		// Always compiled here; real GLES20 reports 0 when compiling fails.
		params.put(0, pname == GLES20.GL_COMPILE_STATUS ? 1 : 0);
	}

	@Implementation
	protected static void glGetProgramiv (int program, int pname, IntBuffer params) {
		params.put(0, pname == GLES20.GL_LINK_STATUS ? 1 : 0);
	}

	@Implementation
	protected static String glGetString (int name) {
		return "OpenGL ES 2.0";
	}
}
