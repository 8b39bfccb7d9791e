/*
 * Handles one preview frame per registration. The whole frame's luminance is binarised and read as
 * a QR code, and on success the result and a thumbnail bitmap are posted to the listener's
 * handler. Only a failed decode re-arms the one-shot callback, so this class stops scanning after
 * a hit.
 */
package com.fennotix.arbook.zxing.decode;

import android.graphics.Bitmap;
import android.hardware.Camera;

import com.fennotix.arbook.zxing.listener.OnCaptureListener;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 解码相机预览帧：取帧的亮度数据交给zxing识别二维码，识别出来后通过扫描界面的Handler回调handleDecode，
 * 没识别出来就等下一帧
 */
public class DecodeCallback implements Camera.PreviewCallback {
    private final OnCaptureListener listener;
    private final QRCodeReader reader = new QRCodeReader();

    public DecodeCallback(OnCaptureListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size is read on every frame so the source's dimensions match this frame's
        // data.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop starts at 0,0 and covers the full width and height, and the image is not
        // mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            final Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            final Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                    source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            // Posting makes handleDecode run on the thread of the listener's handler rather than
            // in the preview callback.
            listener.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.handleDecode(result, barcode);
                }
            });
        } catch (ReaderException e) {
            camera.setOneShotPreviewCallback(this);// 继续取下一帧
        } finally {
            // Resets after every attempt, success or failure, so no reader state carries over to
            // the next frame.
            reader.reset();
        }
    }
}
