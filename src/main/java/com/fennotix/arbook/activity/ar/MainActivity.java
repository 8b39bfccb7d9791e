/*
 * Hosts the native AR engine. The static block loads its library; onCreate builds the book folder
 * from the sdpath and resource_name extras and starts the engine on it, then shows a GLSurfaceView
 * with an OpenGL ES 2 context and a Renderer. If the engine does not start, a toast appears and
 * the activity finishes before any view is created.
 */
package com.fennotix.arbook.activity.ar;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.widget.Toast;

import com.fennotix.arbook.activity.BaseActivity;
import com.fennotix.arbook.view.Renderer;

/**
 * AR界面：把已安装图书的文件夹(sdpath/AR_BOOK/resource_name)交给AR引擎，引擎在GLSurfaceView上绘制
 */
public class MainActivity extends BaseActivity {
    static {
        System.loadLibrary("arengine");
    }

    public static native void nativeInitGL();

    public static native void nativeResizeGL(int w, int h);

    public static native void nativeRender();

    private static native boolean nativeStart(String folder);

    private static native void nativeStop();

    private GLSurfaceView glView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String folder = getIntent().getStringExtra("sdpath") + "/AR_BOOK/" + getIntent().getStringExtra("resource_name");
        // glView stays null on this path, which is why onResume and onPause check it.
        if (!nativeStart(folder)) {
            Toast.makeText(this, "资源不存在，请重新下载", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        glView = new GLSurfaceView(this);
        // Must be set before setRenderer.
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(new Renderer());
        setContentView(glView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (glView != null) glView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (glView != null) glView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs even when nativeStart returned false, because onDestroy follows finish in both
        // cases.
        nativeStop();
    }
}
