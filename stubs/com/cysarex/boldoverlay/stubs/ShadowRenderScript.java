/*
 * Stand-in for RenderScript's runtime, the native renderer behind android.renderscript, which is not
 * rebuilt here. A Robolectric shadow: the natives that create an object hand out fresh non-zero ids,
 * and what the app hands the renderer is kept so that a run can read it back. It draws nothing.
 */
package com.cysarex.boldoverlay.stubs;

import android.graphics.Bitmap;
import android.renderscript.RenderScript;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Implements(RenderScript.class)
public class ShadowRenderScript {
    /** One call of an invokable: its slot and its packed arguments. */
    public static class Invocation {
        public final int slot;
        public final byte[] args;

        Invocation(int slot, byte[] args) {
            this.slot = slot;
            this.args = args;
        }
    }

    private long mLastId;
    /** Script variable slot to the id of the object bound there (0 for none). */
    public final Map<Integer, Long> vars = new HashMap<>();
    /** Allocation id to the bitmap it was made from. */
    public final Map<Long, Bitmap> bitmaps = new HashMap<>();
    public final List<Invocation> invocations = new ArrayList<>();
    public final Set<Long> destroyed = new HashSet<>();
    public long rootScript;

    private long newId() {
        return ++mLastId;
    }

    @Implementation
    protected static String getCachePath() {
        return RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath();
    }

    @Implementation
    protected long nDeviceCreate() {
        return newId();
    }

    @Implementation
    protected long rsnContextCreateGL(long dev, int ver, int sdkVer, int colorMin, int colorPref, int alphaMin,
            int alphaPref, int depthMin, int depthPref, int stencilMin, int stencilPref, int samplesMin,
            int samplesPref, float samplesQ, int dpi) {
        return newId();
    }

    @Implementation
    protected void rsnContextDestroy(long con) {
        destroyed.add(con);
    }

    @Implementation
    protected void rsnObjDestroy(long con, long id) {
        // Only records the id; the real runtime frees the native object here.
        destroyed.add(id);
    }

    @Implementation
    protected long rsnElementCreate(long con, long type, int kind, boolean norm, int vecSize) {
        return newId();
    }

    @Implementation
    protected long rsnElementCreate2(long con, long[] elements, String[] names, int[] arraySizes) {
        return newId();
    }

    @Implementation
    protected long rsnTypeCreate(long con, long eid, int x, int y, int z, boolean mips, boolean faces, int yuv) {
        return newId();
    }

    @Implementation
    protected long rsnAllocationCreateTyped(long con, long type, int mip, int usage, long pointer) {
        return newId();
    }

    @Implementation
    protected long rsnAllocationCreateFromBitmap(long con, long type, int mip, Bitmap bmp, int usage) {
        long id = newId();
        bitmaps.put(id, bmp);
        return id;
    }

    @Implementation
    protected long rsnScriptCCreate(long con, String resName, String cacheDir, byte[] script, int length) {
        return newId();
    }

    @Implementation
    protected void rsnScriptSetVarObj(long con, long id, int slot, long val) {
        // The script id is ignored, so a slot number set by any script lands in the same entry;
        // the real runtime sets that variable only on the given script.
        vars.put(slot, val);
    }

    @Implementation
    protected void rsnScriptInvokeV(long con, long id, int slot, byte[] params) {
        // Only records the call; the real runtime runs the invokable inside the script.
        invocations.add(new Invocation(slot, params));
    }

    @Implementation
    protected void rsnContextBindRootScript(long con, long script) {
        rootScript = script;
    }

    @Implementation
    protected long rsnSamplerCreate(long con, int magFilter, int minFilter, int wrapS, int wrapT, int wrapR,
            float aniso) {
        return newId();
    }

    @Implementation
    protected long rsnProgramStoreCreate(long con, boolean r, boolean g, boolean b, boolean a, boolean depthMask,
            boolean dither, int srcMode, int dstMode, int depthFunc) {
        return newId();
    }

    @Implementation
    protected long rsnProgramRasterCreate(long con, boolean pointSprite, int cullMode) {
        return newId();
    }

    @Implementation
    protected long rsnProgramFragmentCreate(long con, String shader, String[] texNames, long[] params) {
        return newId();
    }

    @Implementation
    protected long rsnProgramVertexCreate(long con, String shader, String[] texNames, long[] params) {
        return newId();
    }

    @Implementation
    protected long rsnMeshCreate(long con, long[] vtx, long[] idx, int[] prim) {
        return newId();
    }
}
