/*
 * Binds Java to a RenderScript script loaded from a raw resource. Each set_ method keeps its value
 * in a field and pushes it to the script global at a fixed index. Each bind_ method attaches a
 * ScriptField's allocation to a pointer global, or detaches it when given null. The invoke_
 * methods pack their int arguments into a FieldPacker and call script functions by index.
 * BoldOverlayRS drives these during setup and whenever textures, meshes, orientation or
 * preferences change.
 */
package com.cysarex.boldoverlay;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.Mesh;
import android.renderscript.ProgramFragment;
import android.renderscript.ProgramVertex;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

public class ScriptC_BoldOverlay extends ScriptC {
    /**
     * The script is loaded from the given resource id, element types are cached, and both time
     * mirrors start at 0.
     */
    public ScriptC_BoldOverlay(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
            __PROGRAM_VERTEX = Element.PROGRAM_VERTEX(rs);
            __PROGRAM_FRAGMENT = Element.PROGRAM_FRAGMENT(rs);
            __ALLOCATION = Element.ALLOCATION(rs);
            mExportVar_sTime = 0;
            __I64 = Element.I64(rs);
            mExportVar_currTime = 0;
            __MESH = Element.MESH(rs);
    }

    private Element __PROGRAM_VERTEX;
    private Element __PROGRAM_FRAGMENT;
    private Element __ALLOCATION;
    private Element __I64;
    private Element __MESH;

    /**
     * Each field keeps a Java reference to the value last sent, and the setVar index must match
     * the position of that global among the script's exported variables.
     */
    private ProgramVertex mExportVar_vertBg;
    public void set_vertBg(ProgramVertex v) {
        mExportVar_vertBg = v;
        setVar(0, v);
    }

    private ProgramFragment mExportVar_fragBg;
    public void set_fragBg(ProgramFragment v) {
        mExportVar_fragBg = v;
        setVar(1, v);
    }

    private ProgramFragment mExportVar_emboss2;
    public void set_emboss2(ProgramFragment v) {
        mExportVar_emboss2 = v;
        setVar(3, v);
    }

    private ProgramFragment mExportVar_emboss1;
    public void set_emboss1(ProgramFragment v) {
        mExportVar_emboss1 = v;
        setVar(4, v);
    }

    private ProgramFragment mExportVar_emboss;
    public void set_emboss(ProgramFragment v) {
        mExportVar_emboss = v;
        setVar(5, v);
    }

    private ProgramFragment mExportVar_flat;
    public void set_flat(ProgramFragment v) {
        mExportVar_flat = v;
        setVar(6, v);
    }

    /**
     * The texture setters use indices 7, 8 and 9 in the order glow, background, mask.
     */
    private Allocation mExportVar_glowTex;
    public void set_glowTex(Allocation v) {
        mExportVar_glowTex = v;
        setVar(7, v);
    }

    private Allocation mExportVar_bg_Tex;
    public void set_bg_Tex(Allocation v) {
        mExportVar_bg_Tex = v;
        setVar(8, v);
    }

    private Allocation mExportVar_tex_mask;
    public void set_tex_mask(Allocation v) {
        mExportVar_tex_mask = v;
        setVar(9, v);
    }

    /**
     * These mirror the script's time values; this class sets them to 0 once and offers no setter.
     */
    private long mExportVar_sTime;

    private long mExportVar_currTime;

    private ScriptField_fsConst_S mExportVar_uniformsbg;
    public void bind_uniformsbg(ScriptField_fsConst_S v) {
        mExportVar_uniformsbg = v;
        // Null unbinds pointer 12. Otherwise the ScriptField's backing allocation is bound, so the
        // script sees that allocation's contents.
        if (v == null) bindAllocation(null, 12);
        else bindAllocation(v.getAllocation(), 12);
    }

    private ScriptField_fsConst_S mExportVar_uniformsflat;
    public void bind_uniformsflat(ScriptField_fsConst_S v) {
        mExportVar_uniformsflat = v;
        if (v == null) bindAllocation(null, 13);
        else bindAllocation(v.getAllocation(), 13);
    }

    private ScriptField_fsConst_S mExportVar_uniformsemboss1;
    public void bind_uniformsemboss1(ScriptField_fsConst_S v) {
        mExportVar_uniformsemboss1 = v;
        if (v == null) bindAllocation(null, 14);
        else bindAllocation(v.getAllocation(), 14);
    }

    private ScriptField_fsConst_S mExportVar_uniformsemboss2;
    public void bind_uniformsemboss2(ScriptField_fsConst_S v) {
        mExportVar_uniformsemboss2 = v;
        if (v == null) bindAllocation(null, 15);
        else bindAllocation(v.getAllocation(), 15);
    }

    private ScriptField_fsConst_S mExportVar_uniformsemboss3;
    public void bind_uniformsemboss3(ScriptField_fsConst_S v) {
        mExportVar_uniformsemboss3 = v;
        if (v == null) bindAllocation(null, 16);
        else bindAllocation(v.getAllocation(), 16);
    }

    private ScriptField_vertex_S mExportVar_vertex;
    /**
     * Index 17 takes the screen quad buffer that resize refills in place, so this binding stays
     * valid across resizes.
     */
    public void bind_vertex(ScriptField_vertex_S v) {
        mExportVar_vertex = v;
        if (v == null) bindAllocation(null, 17);
        else bindAllocation(v.getAllocation(), 17);
    }

    private ScriptField_vertex_S mExportVar_p_Vertex_Bg;
    public void bind_p_Vertex_Bg(ScriptField_vertex_S v) {
        mExportVar_p_Vertex_Bg = v;
        if (v == null) bindAllocation(null, 18);
        else bindAllocation(v.getAllocation(), 18);
    }

    private ScriptField_vertex_S mExportVar_p_Vertex_Glow;
    public void bind_p_Vertex_Glow(ScriptField_vertex_S v) {
        mExportVar_p_Vertex_Glow = v;
        if (v == null) bindAllocation(null, 19);
        else bindAllocation(v.getAllocation(), 19);
    }

    private Mesh mExportVar_gBackgroundMesh;
    /**
     * The mesh setters use indices 20 to 22, and each call replaces the previous mesh, which is
     * how a mesh rebuilt by resize reaches the script.
     */
    public void set_gBackgroundMesh(Mesh v) {
        mExportVar_gBackgroundMesh = v;
        setVar(20, v);
    }

    private Mesh mExportVar_gBgMesh;
    public void set_gBgMesh(Mesh v) {
        mExportVar_gBgMesh = v;
        setVar(21, v);
    }

    private Mesh mExportVar_gGlowTexMesh;
    public void set_gGlowTexMesh(Mesh v) {
        mExportVar_gGlowTexMesh = v;
        setVar(22, v);
    }

    /**
     * Two 32-bit ints (8 bytes) are packed in token, value order for script function 0;
     * BoldOverlayRS sends token 0 for color, 1 for speed and 2 for opacity.
     */
    public void invoke_updatePreferences(int token, int value) {
        FieldPacker updatePreferences_fp = new FieldPacker(8);
        updatePreferences_fp.addI32(token);
        updatePreferences_fp.addI32(value);
        invoke(0, updatePreferences_fp);
    }

    /**
     * Four bytes hold the single orientation int for script function 1, and BoldOverlayRS sends 1
     * or 2.
     */
    public void invoke_Initialization(int ScreenOrientation) {
        FieldPacker Initialization_fp = new FieldPacker(4);
        Initialization_fp.addI32(ScreenOrientation);
        invoke(1, Initialization_fp);
    }

}
