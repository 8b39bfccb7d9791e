/*
 * GLSurfaceView renderer that forwards each callback to a static native method on MainActivity, on
 * the GL thread. Surface creation calls the init method, a size change passes the new width and
 * height, and each frame calls render.
 */
package com.fennotix.arbook.view;

import android.opengl.GLSurfaceView;

import com.fennotix.arbook.activity.ar.MainActivity;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Renderer implements GLSurfaceView.Renderer {
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        MainActivity.nativeInitGL();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        MainActivity.nativeResizeGL(w, h);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        MainActivity.nativeRender();
    }
}
