/*
 * Scans QR codes from the camera preview and returns the first decoded text to the caller. The
 * camera is opened in onResume and released in onPause, and the preview starts either at once or
 * when the SurfaceHolder reports its surface. Each preview frame goes to a background
 * HandlerThread, where ZXing decodes the whole frame or a centred square; the volatile decoding
 * flag keeps at most one frame in flight. A hit is posted back to the main thread, which beeps and
 * vibrates as configured, sets the result and finishes.
 */
package com.ixmevo.managecenter.zxing.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.zxing.bean.ZxingConfig;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 二维码扫描：相机预览显示在 SurfaceView 上，预览帧(NV21)在解码线程里识别，
 * 识别到后按配置响铃、振动，以 RESULT_OK 和 "codedContent" 返回。返回键取消。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * Taken from the "zxingConfig" extra, or a default ZxingConfig when that extra is absent, so
     * it is non-null after onCreate.
     */
    private ZxingConfig config;
    private SurfaceView surfaceView;
    private Camera camera;
    /**
     * True between surfaceCreated and surfaceDestroyed; tells onResume whether it can start the
     * preview directly.
     */
    private boolean hasSurface;
    /**
     * The camera's current preview size; decode uses it to locate and crop the luminance plane.
     */
    private int previewWidth, previewHeight;

    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();
    // 正在解码（或已有结果）时丢掉新的帧
    private volatile boolean decoding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_capture);

        config = (ZxingConfig) getIntent().getSerializableExtra("zxingConfig");
        if (config == null) {
            config = new ZxingConfig();
        }
        surfaceView = findViewById(R.id.surface_view);
        findViewById(R.id.view_frame).setVisibility(config.isFullScreenScan() ? View.GONE : View.VISIBLE);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);

        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        // Frames are queued to this thread's looper so decoding runs off the main thread.
        decodeHandler = new Handler(decodeThread.getLooper());
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
        SurfaceHolder holder = surfaceView.getHolder();
        if (hasSurface) {
            startPreview(holder);
        } else {
            // No surface yet: surfaceCreated will start the preview once the holder is ready.
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        // Drops the callback registered in onResume if the surface never arrived, so it isn't
        // added twice on the next resume.
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        decodeThread.quit();
        super.onDestroy();
    }

    private void openCamera() {
        try {
            // Opens the first back-facing camera; it throws when the camera is busy or
            // unavailable, which is handled the same as null.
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
        // NV21 puts the full-resolution luminance plane first, which is what
        // PlanarYUVLuminanceSource reads.
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // 竖屏显示
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(previewCallback);
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared first so no frame arrives for a camera that is being
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, Camera cam) {
            // Frames arriving while one is decoding, or after a hit, are dropped.
            if (decoding || data == null) {
                return;
            }
            decoding = true;
            // The size is captured now so the decode thread works with the values that matched
            // this frame.
            final int width = previewWidth;
            final int height = previewHeight;
            decodeHandler.post(new Runnable() {
                @Override
                public void run() {
                    final Result result = decode(data, width, height);
                    if (result == null) {
                        // Only a miss clears the flag; after a hit it stays set, so no further
                        // frame is decoded before finishing.
                        decoding = false;
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleResult(result.getText());
                        }
                    });
                }
            });
        }
    };

    // 在解码线程里运行
    private Result decode(byte[] data, int width, int height) {
        // The luminance plane alone needs width*height bytes; shorter buffers are skipped.
        if (data.length < width * height) {
            return null;
        }
        int left = 0, top = 0, w = width, h = height;
        if (!config.isFullScreenScan()) {
            // 中间的方框
            int side = Math.min(width, height) * 3 / 4;
            left = (width - side) / 2;
            top = (height - side) / 2;
            w = side;
            h = side;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, left, top, w, h, false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            // Clears the reader's per-decode state whether or not the attempt succeeded.
            reader.reset();
        }
    }

    private void handleResult(String content) {
        // Guards against a second result queued before finish() took effect.
        if (isFinishing()) {
            return;
        }
        if (config.isPlayBeep()) {
            // A 150 ms beep at volume 80 of 100 on the music stream; the generator is released 300
            // ms later, after the tone has ended.
            final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tone.release();
                }
            }, 300);
        }
        if (config.isShake()) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // VibrationEffect exists from API 26; older devices use the plain duration call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(200);
                }
            }
        }
        Intent data = new Intent();
        data.putExtra("codedContent", content);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume waits for a new surface.
        hasSurface = false;
    }
}
