/*
 * Scans QR codes from the camera preview. onResume opens and configures the camera and arms a
 * one-shot preview callback. The preview starts in onResume or in surfaceCreated, whichever runs
 * second, which is why both check the other's state (camera and hasSurface). Each delivered frame
 * is decoded in onPreviewFrame: a hit finishes with the text, and a miss re-arms the callback for
 * one more frame. onPause releases the camera and nulls it, so a late callback or surface event
 * does nothing.
 */
package com.ul.truckman.view.component.zxing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ul.truckman.R;

import java.io.IOException;
import java.util.List;

/**
 * 扫一扫: QR code scanner started for result. Camera preview frames (NV21) are decoded one at a
 * time until one holds a QR code; its text is returned as the "result" extra with RESULT_OK.
 * Leaving by Up or Back returns RESULT_CANCELED without data.
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {

    private SurfaceView sv_capture;
    private Camera camera;
    /**
     * True between surfaceCreated and surfaceDestroyed; the preview starts only on a surface.
     */
    private boolean hasSurface = false;
    /**
     * Read in onResume from the camera's preview size; decode needs them to know how the frame
     * bytes are laid out.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * One reader for all frames; decode resets it after every attempt.
     */
    private QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbartitle)).setText("扫一扫");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sv_capture = (SurfaceView) findViewById(R.id.sv_capture);
        sv_capture.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() with no id returns null when the device has no back-facing camera, and
            // it throws when the camera cannot be opened. Both cases end in the toast and finish
            // below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous focus is used only where the camera lists it; otherwise the camera's default
        // focus mode stays.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // The parameters are read again here rather than reusing the earlier object.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // The sensor is landscape; the screen is kept in portrait.
        camera.setDisplayOrientation(90);
        // Armed before the preview starts, so the first frame is already delivered to
        // onPreviewFrame.
        camera.setOneShotPreviewCallback(this);
        // When the surface already exists, as after returning from pause, it is started here.
        // Otherwise surfaceCreated starts it.
        if (hasSurface) {
            startPreview(sv_capture.getHolder());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The frame callback is cleared before release so no frame arrives for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulled so onPreviewFrame stops re-arming and surfaceCreated does not start a
            // released camera.
            camera = null;
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag is set even without a camera, so a later onResume knows it may start the
        // preview.
        hasSurface = true;
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag changes here; stopping and releasing the camera is left to onPause.
        hasSurface = false;
    }

    /**
     * One frame at a time: a frame without a readable QR code asks for the next one.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        String text = decode(data);
        if (text != null) {
            Intent intent = new Intent();
            intent.putExtra("result", text);
            setResult(RESULT_OK, intent);
            finish();
        } else if (this.camera != null) {
            this.camera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * The luminance (Y) plane of an NV21 frame is its first width*height bytes.
     *
     * @return the QR code's text, or null when the frame holds none
     */
    private String decode(byte[] data) {
        // The crop is the whole frame and unflipped. A 640×480 preview reads the first 307200
        // bytes as luminance.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                0, 0, previewWidth, previewHeight, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            // A frame with no code, a damaged code or an unreadable format each gives null through
            // the catches below, so scanning continues.
            Result result = reader.decode(bitmap);
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        } catch (ChecksumException e) {
            return null;
        } catch (FormatException e) {
            return null;
        } finally {
            // Reset in finally so the reader starts clean for the next frame whether this one
            // decoded or not.
            reader.reset();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With the Up arrow enabled in onCreate, home finishes without setResult, so the caller
        // gets RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
