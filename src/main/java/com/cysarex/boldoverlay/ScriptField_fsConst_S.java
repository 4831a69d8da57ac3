/*
 * Describes a RenderScript struct of two 32-bit floats, opacity then phase, and allocates count
 * such structs. It has no per-item setters.
 */
package com.cysarex.boldoverlay;

import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Script;

public class ScriptField_fsConst_S extends Script.FieldBase {
    public static Element createElement(RenderScript rs) {
        Element.Builder eb = new Element.Builder(rs);
        eb.add(Element.F32(rs), "opacity");
        eb.add(Element.F32(rs), "phase");
        return eb.create();
    }

    public ScriptField_fsConst_S(RenderScript rs, int count, int usages) {
        mElement = createElement(rs);
        init(rs, count, usages);
    }
}
