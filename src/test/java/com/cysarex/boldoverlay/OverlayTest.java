/*
 * Robolectric tests that start the overlay activity, give its view a surface, and inspect through
 * the RenderScript shadow what the renderer received. They check the bound script variables, the
 * colours of the texture bitmaps, and the invokable calls with their int arguments. Settings are
 * written to the shared file before the start or between surface changes. newCalls remembers how
 * many invocations were already returned, so each assertion covers only the calls since the last
 * look.
 */
package com.cysarex.boldoverlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.cysarex.boldoverlay.stubs.ShadowRenderScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    private ActivityController<BoldOverlay> controller;
    private BoldOverlayView view;
    private ShadowRenderScript rs;

    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("boldoverlay_settings", 0);
    }

    private void start(int width, int height) {
        controller = Robolectric.buildActivity(BoldOverlay.class).setup();
        // The overlay view is taken as the first child of the content view.
        view = (BoldOverlayView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        StartApp.showSurface(view, width, height);
        // The shadow is taken from the view's GL context, which exists only after the surface
        // change above.
        rs = Shadow.extract(view.getRenderScriptGL());
    }

    /** The script's invocations since the last call, as "slot:arg,arg". */
    private final List<String> seen = new ArrayList<>();

    private List<String> newCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowRenderScript.Invocation call : rs.invocations) {
            // Arguments are decoded as little-endian ints, so slot 0 with args 2 and 40 becomes
            // "0:2,40". At least one int argument is assumed.
            ByteBuffer args = ByteBuffer.wrap(call.args).order(ByteOrder.LITTLE_ENDIAN);
            String text = call.slot + ":" + args.getInt();
            while (args.hasRemaining()) text += "," + args.getInt();
            calls.add(text);
        }
        // All recorded calls are decoded each time, and only those beyond the count already seen
        // are returned: with 4 seen and 5 recorded, just the fifth.
        List<String> fresh = new ArrayList<>(calls.subList(seen.size(), calls.size()));
        seen.addAll(fresh);
        return fresh;
    }

    private List<String> textureColors() {
        // Slots 7, 8 and 9 hold the texture allocations (glowTex, bg_Tex and tex_mask in
        // StartApp's output), mapped back to their bitmaps.
        return Arrays.asList(StartApp.colorOf(rs.bitmaps.get(rs.vars.get(7))),
                StartApp.colorOf(rs.bitmaps.get(rs.vars.get(8))), StartApp.colorOf(rs.bitmaps.get(rs.vars.get(9))));
    }

    @Test
    public void showsTheOverlayWithTheSavedSettings() {
        settings().edit().putString("unitColor", "2").putInt("unitSpeed", 7).putInt("unitOpacity", 40).commit();
        start(480, 800);

        assertNotEquals(0, rs.rootScript);
        for (int slot : new int[] {0, 1, 3, 4, 5, 6, 20, 21, 22}) {
            assertNotEquals("slot " + slot, 0L, (long) rs.vars.get(slot));
        }
        assertEquals(Arrays.asList("orange", "orange", "orange"), textureColors());
        // Expected order for a 480x800 surface: slot 1 gets 1 for portrait, then slot 0 gets three
        // calls of token and value. Token 0 is colour 2, token 2 is opacity 40, and token 1 is
        // speed 7.
        assertEquals(Arrays.asList("1:1", "0:0,2", "0:2,40", "0:1,7"), newCalls());
    }

    @Test
    public void followsTheScreenShape() {
        start(480, 800);
        // Discards the calls from the first start, so the next list begins with the rotation.
        newCalls();
        long portraitMesh = rs.vars.get(20);

        StartApp.showSurface(view, 800, 480);
        // A landscape surface gives slot 1 the argument 2, and slot 20 gets a new mesh object.
        assertEquals("1:2", newCalls().get(0));
        assertNotEquals(portraitMesh, (long) rs.vars.get(20));
    }

    @Test
    public void changedSettingsReachTheOverlay() {
        settings().edit().putString("unitColor", "1").commit();
        start(480, 800);
        List<Long> old = Arrays.asList(rs.vars.get(7), rs.vars.get(8), rs.vars.get(9));
        newCalls();

        settings().edit().putString("unitColor", "3").putInt("unitSpeed", 2).putInt("unitOpacity", 90).commit();
        // The size is the same, so no resize happens; only init runs again and re-reads the
        // changed settings.
        StartApp.showSurface(view, 480, 800);
        assertEquals(Arrays.asList("teal", "teal", "teal"), textureColors());
        // The previous colour's texture ids must all have been destroyed when teal's replaced
        // them.
        assertTrue(rs.destroyed.containsAll(old));
        assertEquals(Arrays.asList("1:1", "0:0,3", "0:2,90", "0:1,2"), newCalls());
    }

    @Test
    public void usesTheDefaultsWhenNothingIsSaved() {
        start(480, 800);
        assertEquals(Arrays.asList("green", "green", "green"), textureColors());
        // With nothing saved, the values are colour 0, opacity 80 and speed 5, the latter two from
        // the default_opacity and default_speed resources.
        assertEquals(Arrays.asList("1:1", "0:0,0", "0:2,80", "0:1,5"), newCalls());
    }

    @Test
    public void colourOutsideTheRangeFallsBackToTheFirst() {
        // Seven is past the five colours. The view passes 7 to init, yet the script is sent colour
        // 0.
        settings().edit().putString("unitColor", "7").commit();
        start(480, 800);
        assertEquals(Arrays.asList("green", "green", "green"), textureColors());
        assertEquals("0:0,0", newCalls().get(1));
    }

    @Test
    public void stopsWhenTheViewGoesAway() {
        start(480, 800);
        // The context id is read before teardown, because getRenderScriptGL returns null
        // afterwards.
        long context = ReflectionHelpers.getField(view.getRenderScriptGL(), "mContext");
        // Destroying the activity detaches the view, which clears the root script and destroys the
        // context.
        controller.pause().stop().destroy();
        assertEquals(0, rs.rootScript);
        assertTrue(rs.destroyed.contains(context));
        assertNull(view.getRenderScriptGL());
    }
}
