/*
 * Scans a QR code with the camera and returns its text to the caller as the scan_result extra with
 * RESULT_OK. The camera is opened in onResume and released in onPause, while the preview surface
 * can appear before or after that; hasSurface and the null check on camera let whichever comes
 * second start the preview. DecodeCallback is built with this activity and installed as a one-shot
 * preview callback.
 */
package com.fennotix.arbook.activity.bookrack;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fennotix.arbook.R;
import com.fennotix.arbook.activity.TitleActivity;
import com.fennotix.arbook.zxing.decode.DecodeCallback;
import com.fennotix.arbook.zxing.listener.OnCaptureListener;
import com.google.zxing.Result;

import java.io.IOException;

/**
 * 扫描二维码：相机预览，识别出二维码后把内容放在scan_result中返回
 */
public class CaptureActivity extends TitleActivity implements OnCaptureListener, SurfaceHolder.Callback {
    private Camera camera;
    private SurfaceHolder holder;
    private boolean hasSurface;
    private DecodeCallback decodeCallback;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        setTitle("扫描二维码");
        holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        holder.addCallback(this);
        decodeCallback = new DecodeCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the first back-facing camera; it is released in onPause so other apps can use it.
        camera = Camera.open();
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops pending handler work so nothing queued on it runs after the camera is released.
        handler.removeCallbacksAndMessages(null);
        // The callback is cleared before stopping, and camera is set to null so surfaceCreated
        // will not start a preview on a released camera.
        camera.setOneShotPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Rotates only the on-screen preview; the frame data passed to the preview callback is not
        // rotated.
        camera.setDisplayOrientation(90);// 竖屏
        camera.startPreview();
        // One-shot: the callback receives a single frame and is then removed, so another call is
        // needed to decode again.
        camera.setOneShotPreviewCallback(decodeCallback);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Ignores a repeated create while a surface is already known.
        if (!hasSurface) {
            hasSurface = true;
            if (camera != null) {
                startPreview();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; the camera itself is stopped in onPause.
        hasSurface = false;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        Intent intent = new Intent();
        intent.putExtra("scan_result", rawResult.getText());
        onSetResult(RESULT_OK, intent);
        onFinish();
    }

    @Override
    public void onStartActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onSetResult(int resultCode, Intent intent) {
        setResult(resultCode, intent);
    }

    @Override
    public void onFinish() {
        finish();
    }
}
