/*
 * Part of the stand-in for RenderScript's runtime (see ShadowRenderScript): Robolectric enables every
 * compat change whatever the app's target, so ScriptC would refuse to load; here it always may.
 */
package com.cysarex.boldoverlay.stubs;

import android.renderscript.ScriptC;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ScriptC.class)
public class ShadowScriptC {
    @Implementation
    protected static void throwExceptionIfScriptCUnsupported() {
    }
}
