/*
 * Stand-in for the camera SDK's video view (com.echosoft, not served by any registry): a plain
 * View that draws the last I420 frame DevicesManage hands it (or a Bitmap), scaled to its size;
 * a double tap zooms in (glRenderer.m_rate) and out.
 */
package com.echosoft.gcd10000.core.device.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.echosoft.gcd10000.core.P2PInterface;
import com.echosoft.gcd10000.core.widget.device.GestureDetector;

public class Monitor extends View implements P2PInterface.IAVListener {

    /** Zoom of the picture: 0 = whole frame, else the factor. */
    public static class Renderer {
        public float m_rate;
    }

    public byte[] m_yuvDatas;
    public int m_width;
    public int m_height;
    public boolean support_zoom;
    public boolean isPTZCap;
    public int NotDataTime;
    /** Received kilobytes a second. */
    public int codeRate;
    public final Renderer glRenderer = new Renderer();
    public final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (support_zoom) {
                glRenderer.m_rate = glRenderer.m_rate == 0 ? 2 : 0;
                postInvalidate();
            }
            return true;
        }
    };

    private String did = "";
    private int mchannel = -1;
    private Bitmap bitmap;
    private boolean bitmapStale;
    private long rateStart;
    private int rateBytes;
    private final GestureDetector detector;
    private final Rect src = new Rect();
    private final Rect dst = new Rect();

    public Monitor(Context context) {
        this(context, null);
    }

    public Monitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, gestureListener);
        setBackgroundColor(Color.BLACK);
    }

    public String getDID() {
        return did;
    }

    public void setDID(String did) {
        this.did = did;
    }

    public int getMchannel() {
        return mchannel;
    }

    public void setMchannel(int mchannel) {
        this.mchannel = mchannel;
    }

    public void setZoomOut() {
        glRenderer.m_rate = 0;
        postInvalidate();
    }

    public synchronized void clearDraw() {
        bitmap = null;
        m_yuvDatas = null;
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap b;
        synchronized (this) {
            if (bitmapStale && m_yuvDatas != null) bitmap = convertBitmap(m_yuvDatas, m_width, m_height);
            bitmapStale = false;
            b = bitmap;
        }
        if (b == null) return;
        float rate = glRenderer.m_rate <= 0 ? 1 : glRenderer.m_rate;
        int w = (int) (b.getWidth() / rate), h = (int) (b.getHeight() / rate);
        src.set((b.getWidth() - w) / 2, (b.getHeight() - h) / 2, (b.getWidth() + w) / 2, (b.getHeight() + h) / 2);
        dst.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(b, src, dst, null);
    }

    // ------------------------------------------------------------------------- IAVListener

    @Override
    public void updateAVInfo(String did, int a, int b, int c, String s) {
    }

    @Override
    public synchronized void updateMoreVFrame(String did, int channel, Bitmap frame) {
        bitmap = frame;
        bitmapStale = false;
        postInvalidate();
    }

    @Override
    public void updateMoreYUVFrame(String did, int channel, byte[] yuv, int width, int height, int key, String time) {
        synchronized (this) {
            m_yuvDatas = yuv;
            m_width = width;
            m_height = height;
            bitmapStale = true;
            NotDataTime = 0;
            long now = System.currentTimeMillis();
            rateBytes += yuv.length;
            if (now - rateStart >= 1000) {
                codeRate = rateStart == 0 ? 0 : (int) (rateBytes / (now - rateStart));
                rateStart = now;
                rateBytes = 0;
            }
        }
        postInvalidate();
    }

    @Override
    public void updateMoreDataAVInfo(String did, int type, byte[] data, int a, int b, int c, int width, int height, int time) {
    }

    @Override
    public void updateMoreDataAVInfoDate(String did, int channel, int seconds, byte mask) {
    }

    /** An I420 frame as an ARGB bitmap; null when there is no frame. */
    public static Bitmap convertBitmap(byte[] yuv, int width, int height) {
        if (yuv == null || width <= 0 || height <= 0 || yuv.length < width * height * 3 / 2) return null;
        int[] argb = new int[width * height];
        int uBase = width * height, vBase = uBase + uBase / 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = (yuv[y * width + x] & 0xff) - 16;
                int i = (y / 2) * (width / 2) + x / 2;
                int d = (yuv[uBase + i] & 0xff) - 128;
                int e = (yuv[vBase + i] & 0xff) - 128;
                int r = clamp((298 * c + 409 * e + 128) >> 8);
                int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                int b = clamp((298 * c + 516 * d + 128) >> 8);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }
}
