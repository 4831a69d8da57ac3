/*
 * Hosts the overlay's RenderScript GL surface. On every surface change it creates the GL context
 * once, then creates or resizes the renderer. It then re-reads the saved colour, speed and
 * opacity, passes them to init, and starts the renderer. On detach it stops the renderer and
 * destroys the context.
 */
package com.cysarex.boldoverlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.renderscript.RSSurfaceView;
import android.renderscript.RenderScriptGL;
import android.view.SurfaceHolder;

public class BoldOverlayView extends RSSurfaceView {
    private RenderScriptGL mRS;
    private BoldOverlayRS mRender;

    public BoldOverlayView(Context context) {
        super(context);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (mRS == null) {
            // The context is created only on the first surface change and is reused until detach.
            // It must exist before super runs so that the base class can give it the new surface.
            mRS = createRenderScriptGL(new RenderScriptGL.SurfaceConfig());
        }
        super.surfaceChanged(holder, format, w, h);
        if (mRender == null) {
            mRender = new BoldOverlayRS();
        } else if (mRender.mWidth != w || mRender.mHeight != h) {
            mRender.resize(w, h);
        }
        SharedPreferences pref = getContext().getSharedPreferences("boldoverlay_settings", Context.MODE_PRIVATE);
        // init runs on every surface change, so settings saved since the last change are picked
        // up. unitColor is stored as a string and parsed, so a non-numeric value throws
        // NumberFormatException.
        mRender.init(getResources().getDisplayMetrics().densityDpi, mRS, getResources(), w, h,
                Integer.parseInt(pref.getString("unitColor", "0")),
                pref.getInt("unitSpeed", getResources().getInteger(R.integer.default_speed)),
                pref.getInt("unitOpacity", getResources().getInteger(R.integer.default_opacity)));
        mRender.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mRender != null) {
            mRender.stop();
            mRender = null;
        }
        if (mRS != null) {
            mRS = null;
            destroyRenderScriptGL();
        }
        super.onDetachedFromWindow();
    }
}
