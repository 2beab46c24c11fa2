/*
 * Opens the camera once the camera permission is granted and passes each preview frame to a QR
 * reader. A frame without a code is dropped and the reader is reset. The first frame that decodes
 * returns its text and closes the screen. The camera is opened in onResume or after the permission
 * is granted, and it is released whenever the screen pauses.
 */
package com.velleno.q_100.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velleno.q_100.R;
import com.velleno.q_100.util.LogManager;

import java.util.Hashtable;

/**
 * Reads a QR code through the camera: each preview frame is decoded until one holds a code,
 * whose text goes back as the "content" extra with result code 200.
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    public static final int RESULT_CODE_QR_SCAN = 200;
    private static final int REQUEST_CAMERA = 1;

    private Camera camera;
    private SurfaceHolder holder;
    /**
     * Kept across frames; it is reset after each failed decode so no state carries into the next
     * attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private final Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_left_back);
        ivBack.setBackgroundResource(R.drawable.top_back_left_selector);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_top_title)).setText(R.string.btnScan);
        holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        holder.addCallback(this);
        // Tells the decoder to read the code's bytes as UTF-8 text.
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From Android 6 the permission is granted at run time; until it is, the camera waits for
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        openCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or dismissed request leaves the screen without a camera until it resumes and
        // asks again.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    private void openCamera() {
        // Both onResume and the permission result can reach this point, and the guard makes a
        // second call do nothing rather than open the camera twice.
        if (camera != null) return;
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            LogManager.e("CaptureActivity", "camera: " + e.getMessage());
            // Frees a camera that opened but then failed, and leaves the field null so the next
            // resume can try again.
            closeCamera();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before release so that no frame reaches onPreviewFrame with
            // a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames can still arrive after finish() until onPause runs, so this check stops a second
        // result from being set.
        if (data == null || isFinishing()) return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The whole frame is used, neither cropped nor mirrored; the source reads the luminance
        // plane at the start of the preview buffer, which is width times height bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            Intent intent = new Intent();
            intent.putExtra("content", result.getText());
            setResult(RESULT_CODE_QR_SCAN, intent);
            finish();
        } catch (Exception e) {
            // no code in this frame: wait for the next one
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (camera != null) {
            try {
                // Reattaches the display when the surface is created after openCamera has already
                // run.
                camera.setPreviewDisplay(surfaceHolder);
            } catch (Exception e) {
                LogManager.e("CaptureActivity", "preview: " + e.getMessage());
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
