/*
 * Shared helpers for the Robolectric tests: naming a texture's colour from its first pixel, and
 * feeding a view a surface. The runnable entry point saves any settings given as system properties
 * and starts the overlay on a 480x800 surface. It prints the renderer's root script, textures and
 * decoded invokable calls, then starts the settings screen and prints each row's saved value and
 * slider. Slot 0 calls carry a setting token and value; slot 1 calls carry an orientation flag.
 */
package com.cysarex.boldoverlay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.preference.Preference;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.cysarex.boldoverlay.stubs.ShadowRenderScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Starts the app under Robolectric with the renderer stand-in, doing the host's part and no more, and
 * prints what the overlay and the settings screen hold. Not a test: run it with
 * mvn -q test -Dtest=StartApp [-Dcolor=N -Dspeed=N -Dopacity=N, saved before the start]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * COLORS[i] names RGB[i], and the index equals the saved unitColor, so 2 is orange.
     */
    static final String[] COLORS = {"green", "purple", "orange", "teal", "ivory"};
    static final int[] RGB = {0x22AA44, 0x8030C0, 0xFF8C00, 0x008080, 0xFFFFF0};

    /** The colour name of a texture placeholder, read from its pixels. */
    static String colorOf(Bitmap bitmap) {
        // Only pixel (0,0) is read and its alpha is dropped, so a 0xFF22AA44 pixel matches green.
        int rgb = bitmap.getPixel(0, 0) & 0xFFFFFF;
        for (int i = 0; i < RGB.length; i++) {
            if (RGB[i] == rgb) return COLORS[i];
        }
        // A colour not in the table prints as hex, such as #123456, so a mismatch shows its actual
        // value.
        return String.format("#%06X", rgb);
    }

    /** Hands the view its surface as the window system does. */
    static void showSurface(View view, int width, int height) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) view).getFakeSurfaceHolder();
        // Every callback is told of creation before any is told of the size; the view builds its
        // renderer only in surfaceChanged.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        }
    }

    @Test
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor saved = app.getSharedPreferences("boldoverlay_settings", Context.MODE_PRIVATE).edit();
        if (System.getProperty("color") != null) saved.putString("unitColor", System.getProperty("color"));
        // Only properties that are given get saved. Integer.getInteger returns null for a
        // non-number, which throws when unboxed for putInt.
        if (System.getProperty("speed") != null) saved.putInt("unitSpeed", Integer.getInteger("speed"));
        if (System.getProperty("opacity") != null) saved.putInt("unitOpacity", Integer.getInteger("opacity"));
        saved.commit();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        BoldOverlay overlay = Robolectric.buildActivity(BoldOverlay.class, launcher).setup().get();
        BoldOverlayView view = (BoldOverlayView) ((android.view.ViewGroup) overlay.findViewById(android.R.id.content)).getChildAt(0);
        showSurface(view, 480, 800);
        // The shadow can be extracted only after the surface change has created the GL context.
        ShadowRenderScript rs = Shadow.extract(view.getRenderScriptGL());
        System.out.println("== Overlay (surface 480x800)");
        System.out.println("root script bound: " + (rs.rootScript != 0));
        System.out.println("textures: glowTex " + colorOf(rs.bitmaps.get(rs.vars.get(7)))
                + ", bg_Tex " + colorOf(rs.bitmaps.get(rs.vars.get(8)))
                + ", tex_mask " + colorOf(rs.bitmaps.get(rs.vars.get(9))));
        String[] tokens = {"colour", "speed", "opacity"};
        for (ShadowRenderScript.Invocation call : rs.invocations) {
            ByteBuffer args = ByteBuffer.wrap(call.args).order(ByteOrder.LITTLE_ENDIAN);
            // Slot 0 args are a token index then a value, so 2,40 prints "updatePreferences
            // opacity = 40". Slot 1 with 1 prints portrait, and any other value prints landscape.
            System.out.println(call.slot == 0 ? "updatePreferences " + tokens[args.getInt()] + " = " + args.getInt()
                    : "Initialization " + (args.getInt() == 1 ? "portrait" : "landscape"));
        }

        BoldOverlaySettings settings = Robolectric.buildActivity(BoldOverlaySettings.class, launcher).setup().get();
        System.out.println("== Settings");
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Preference pref = (Preference) list.getAdapter().getItem(i);
            // Read from the raw map so that a missing key shows as not saved instead of as a
            // default.
            Object value = app.getSharedPreferences("boldoverlay_settings", 0).getAll().get(pref.getKey());
            View row = list.getAdapter().getView(i, null, list);
            // Rows without a seekbar, such as the colour list, print no slider part.
            SeekBar slider = (SeekBar) row.findViewById(R.id.seekbar);
            System.out.println(pref.getTitle() + " (" + pref.getKey() + "): " + (value == null ? "not saved" : "saved " + value)
                    + (slider != null ? ", slider " + slider.getProgress() + " of " + slider.getMax() : ""));
        }
    }
}
