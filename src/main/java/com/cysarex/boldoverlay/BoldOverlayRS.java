/*
 * Sets up and drives a RenderScript graphics script. init creates the script, binds five
 * one-element constant buffers, builds vertex, raster, store and fragment programs, builds three
 * four-vertex quads and loads three textures picked by a color index. It then pushes orientation
 * and preference values into the script. The one-time setup is guarded by mInited, so later init
 * calls only swap textures when the color changes and resend orientation, color, opacity and
 * speed. start and stop attach and detach the script as the rendering root, and resize rebuilds
 * the screen-sized quad. Every method except init uses mScript and mRS, so init must run first.
 */
package com.cysarex.boldoverlay;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Float2;
import android.renderscript.Mesh;
import android.renderscript.Program;
import android.renderscript.ProgramFragment;
import android.renderscript.ProgramRaster;
import android.renderscript.ProgramStore;
import android.renderscript.ProgramVertex;
import android.renderscript.RenderScriptGL;
import android.renderscript.Sampler;

public class BoldOverlayRS {
    public static String LOG_TAG = "BoldOverlayRS";

    int mWidth;
    int mHeight;
    /**
     * A square surface keeps 1, because 2 is chosen only when height is strictly less than width.
     */
    public int iOrientation = 1;    //1 Portrait 2 Landscape
    /**
     * The three texture tables are read in parallel with mColor as the index. init rejects any
     * color out of range for any of them, so an index beyond the shortest table can never be used.
     */
    final private int bgTex[] = {
                    R.drawable.bg_tex0_0, 
                    R.drawable.bg_tex1_0, 
                    R.drawable.bg_tex2_0, 
                    R.drawable.bg_tex3_0, 
                    R.drawable.bg_tex4_0};
    final private int bgTexMask[] = {
                    R.drawable.bg_tex0_mask, 
                    R.drawable.bg_tex1_mask, 
                    R.drawable.bg_tex2_mask, 
                    R.drawable.bg_tex3_mask, 
                    R.drawable.bg_tex4_mask}; 
    final private int glowTex[] = {
        R.drawable.glow0, 
        R.drawable.glow1, 
        R.drawable.glow2, 
        R.drawable.glow3, 
        R.drawable.glow4}; 
    /**
     * These hold the textures loaded for mColor. loadTextures replaces them and clearAllocation
     * destroys them.
     */
    private Allocation mGlowTex;
    private Allocation mBg_Tex;
    private Allocation mBg_TexMask; 

    private ScriptC_BoldOverlay mScript;
    private RenderScriptGL mRS;
    private Resources mRes;

    /**
     * This four-vertex buffer holds the screen quad. init creates it once and every resize refills
     * it in place.
     */
    private ScriptField_vertex_S mVertex;            //Mesh(background)
    private ScriptField_vertex_S mVertex_Bg;
    private ScriptField_vertex_S mVertex_Glow; 

    /**
     * Each one-element constant buffer is bound both to a script global and to constant slot 0 of
     * one fragment program.
     */
    private ScriptField_fsConst_S BG;                //Parameter
    private ScriptField_fsConst_S FLAT;
    private ScriptField_fsConst_S EMBOSS1;
    private ScriptField_fsConst_S EMBOSS2;
    private ScriptField_fsConst_S EMBOSS3;

    /**
     * This is set once the one-time setup finishes and is never cleared, so later init calls skip
     * that block.
     */
    boolean mInited = false;

    /**
     * It starts at 0 to match the textures that the first setup loads before the color check.
     */
    private int mColor = 0; 

    public void init(int dpi, RenderScriptGL rs, Resources res, int width, int height, int color, int speed, int opacity) {
        // An out-of-range color falls back to 0 before any table lookup; for example, color 7 or
        // -1 with five-entry tables becomes 0.
        if (color < 0 || color >= bgTex.length || color >= bgTexMask.length || color >= glowTex.length) {
            color = 0;
        }
        // The rs, res, width and height passed to later calls are ignored, and size changes go
        // through resize instead.
        if (mInited == false) {
            mRS = rs;
            mRes = res;
            mWidth = width;
            mHeight = height;
            //Script
            mScript = new ScriptC_BoldOverlay(mRS, mRes, R.raw.boldoverlay); 
            //Parameter binding
            BG = new ScriptField_fsConst_S(mRS,1,Allocation.USAGE_GRAPHICS_CONSTANTS);
            FLAT = new ScriptField_fsConst_S(mRS,1,Allocation.USAGE_GRAPHICS_CONSTANTS);
            EMBOSS1 = new ScriptField_fsConst_S(mRS,1,Allocation.USAGE_GRAPHICS_CONSTANTS);
            EMBOSS2 = new ScriptField_fsConst_S(mRS,1,Allocation.USAGE_GRAPHICS_CONSTANTS);
            EMBOSS3 = new ScriptField_fsConst_S(mRS,1,Allocation.USAGE_GRAPHICS_CONSTANTS);
            // Binding lets the script reach the same buffers that the fragment programs read as
            // constants.
            mScript.bind_uniformsbg(BG);
            mScript.bind_uniformsflat(FLAT);
            mScript.bind_uniformsemboss1(EMBOSS1);
            mScript.bind_uniformsemboss2(EMBOSS2);
            mScript.bind_uniformsemboss3(EMBOSS3);

            // Order matters here: the script must exist before any set_ call, and the constant
            // buffers must exist before createProgramFragment reads their types.
            createProgramVertex(); 

            createProgramRaster();

            createProgramFragmentStore();

            createProgramFragment();

            // The buffer is allocated here rather than in createBackgroundMesh, so resize can
            // refill the same buffer.
            mVertex = new ScriptField_vertex_S(mRS,4,Allocation.USAGE_GRAPHICS_VERTEX);
            
            createBackgroundMesh();

            //bg
            createBgMesh();
            createGlowParticle(); 

            // This loads whatever mColor holds, which is 0 on the first call; the color check
            // below reloads when the requested color differs.
            loadTextures(); 

            //Screen Orientation
            iOrientation = 1;
            // Equal width and height keep orientation 1.
            if(height < width) {
            	iOrientation = 2;
            }
            mInited = true; 
        }

        // The old set is destroyed before the new one loads; for example, a change from 0 to 3
        // frees the three index-0 allocations and then loads index 3.
        if (mColor != color) {
        	mColor = color;
        	clearAllocation();
        	loadTextures(); 
        }
        // These are sent on every init call in this order: orientation, then token 0 with color,
        // token 2 with opacity and token 1 with speed.
        mScript.invoke_Initialization(iOrientation); 
        mScript.invoke_updatePreferences(0, color); 
        mScript.invoke_updatePreferences(2, opacity); 
        mScript.invoke_updatePreferences(1, speed); 
    }
    
    /**
     * Each call loads a drawable as a new texture allocation without mipmaps, and the caller
     * becomes responsible for it.
     */
    private Allocation loadTexture(int id) {
        return Allocation.createFromBitmapResource(mRS, mRes,
                id, Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_GRAPHICS_TEXTURE);
    }
    /**
     * The three fields are overwritten without freeing the old allocations, so a caller that
     * already loaded textures must call clearAllocation first.
     */
    private void loadTextures() {
    	//Glow
    	mGlowTex = loadTexture(glowTex[mColor]); 
    	mScript.set_glowTex(mGlowTex); 
        //Textures
    	mBg_Tex = loadTexture(bgTex[mColor]); 
    	mScript.set_bg_Tex(mBg_Tex); 
    	mBg_TexMask = loadTexture(bgTexMask[mColor]); 
    	mScript.set_tex_mask(mBg_TexMask); 
    }
    
    
    private void createBackgroundMesh()
    {
        // In portrait, x is stretched by height/width while y stays 1; for example, 720x1280 gives
        // x = 1280/720 ≈ 1.78. Landscape and square use 1 on both axes.
        float x,y;
        if (mWidth<mHeight) {    //Portrait
            x = (float) mHeight / mWidth; 
            y = 1.0f; 
        }
        else
        {    //Landscape
            x = 1.0f; 
            y = 1.0f; 
        }
        // The vertex order (-,-), (+,-), (-,+), (+,+) forms a two-triangle strip covering the
        // quad, and here the texture v is 0 along the bottom edge.
        mVertex.set_position(0, new Float2(-x,-y), false);
        mVertex.set_texCoord(0, new Float2(                                    0,                                    0 ), false); 
        mVertex.set_position(1, new Float2(x,-y), false);
        mVertex.set_texCoord(1, new Float2(                             1,                                    0 ), false);
        mVertex.set_position(2, new Float2(-x,y), false);
        mVertex.set_texCoord(2, new Float2(                                    0,                              1 ), false); 
        mVertex.set_position(3, new Float2(x,y), false);
        mVertex.set_texCoord(3, new Float2(                                1,                                1 ), false); 

        // The set_ calls with false only change the Java-side values, so this copy is what pushes
        // them into the allocation.
        mVertex.copyAll();
        //Mesh
        Mesh.AllocationBuilder backgroundBuilder = new Mesh.AllocationBuilder(mRS);
        backgroundBuilder.addIndexSetType(Mesh.Primitive.TRIANGLE_STRIP);
        backgroundBuilder.addVertexAllocation(mVertex.getAllocation());
        // A new Mesh is built on every call, including each resize, and it replaces the one the
        // script held.
        mScript.set_gBackgroundMesh(backgroundBuilder.create());
        mScript.bind_vertex(mVertex);
    }
    private void createBgMesh()
    {
        mVertex_Bg = new ScriptField_vertex_S(mRS,4,Allocation.USAGE_GRAPHICS_VERTEX);

        // This quad has a fixed unit size that does not depend on the screen size.
        float x,y;//Bg aspect ratio is 1:1 
        x = 1.0f;
        y = 1.0f;
        mVertex_Bg.set_position(0, new Float2(-x,-y), false);
        // Texture v is 1 along the bottom edge, which is vertically flipped compared with the
        // screen quad.
        mVertex_Bg.set_texCoord(0, new Float2(                      0,                               1 ), false); 
        mVertex_Bg.set_position(1, new Float2(x,-y), false);
        mVertex_Bg.set_texCoord(1, new Float2(                      1,                               1 ), false); 
        mVertex_Bg.set_position(2, new Float2(-x,y), false);
        mVertex_Bg.set_texCoord(2, new Float2(                      0,                               0 ), false); 
        mVertex_Bg.set_position(3, new Float2(x,y), false);
        mVertex_Bg.set_texCoord(3, new Float2(                      1,                               0 ), false); 

        mVertex_Bg.copyAll();
        //Mesh
        Mesh.AllocationBuilder backgroundBuilder = new Mesh.AllocationBuilder(mRS);
        backgroundBuilder.addIndexSetType(Mesh.Primitive.TRIANGLE_STRIP);
        backgroundBuilder.addVertexAllocation(mVertex_Bg.getAllocation());
        mScript.set_gBgMesh(backgroundBuilder.create());
        mScript.bind_p_Vertex_Bg(mVertex_Bg);
    }
    private void createGlowParticle()
    {
        mVertex_Glow = new ScriptField_vertex_S(mRS,4,Allocation.USAGE_SCRIPT);

        // It uses the same unit quad and flipped texture coordinates as createBgMesh.
        mVertex_Glow.set_position(0, new Float2(-1.0f,-1.0f), false);
        mVertex_Glow.set_texCoord(0, new Float2(                         0,                             1 ), false); 
        mVertex_Glow.set_position(1, new Float2(1.0f,-1.0f), false);
        mVertex_Glow.set_texCoord(1, new Float2(                         1,                             1 ), false); 
        mVertex_Glow.set_position(2, new Float2(-1.0f,1.0f), false);
        mVertex_Glow.set_texCoord(2, new Float2(                         0,                             0 ), false); 
        mVertex_Glow.set_position(3, new Float2(1.0f,1.0f), false);
        mVertex_Glow.set_texCoord(3, new Float2(                         1,                             0 ), false); 

        mVertex_Glow.copyAll();
        //Mesh
        Mesh.AllocationBuilder glowParticleBuilder = new Mesh.AllocationBuilder(mRS);
        glowParticleBuilder.addIndexSetType(Mesh.Primitive.TRIANGLE_STRIP);
        glowParticleBuilder.addVertexAllocation(mVertex_Glow.getAllocation());
        mScript.set_gGlowTexMesh(glowParticleBuilder.create());
        mScript.bind_p_Vertex_Glow(mVertex_Glow);
    }
    private void createProgramVertex() {
        //background program vertex
        ProgramVertex.Builder backgroundBuilder = new ProgramVertex.Builder(mRS); 
        backgroundBuilder.setShader(mRes, R.raw.bg_vs); 
        // The input layout comes from the vertex struct, so the shader attributes must match
        // position and texCoord.
        backgroundBuilder.addInput(ScriptField_vertex_S.createElement(mRS)); 

        ProgramVertex programVertexBackground = backgroundBuilder.create(); 
        mScript.set_vertBg(programVertexBackground);
    }
    private void createProgramFragment() {
        //Background, using texture
        ProgramFragment.Builder backgroundBuilder = new ProgramFragment.Builder(mRS);
        backgroundBuilder.setShader(mRes, R.raw.bg_fs);

        // BG fills constant slot 0. Texture slot 0 gets only a WRAP_NEAREST sampler here, and no
        // texture is bound at this point.
        backgroundBuilder.addConstant(BG.getType());
        backgroundBuilder.addTexture(Program.TextureType.TEXTURE_2D);

        ProgramFragment programFragmentBackground = backgroundBuilder.create();
        programFragmentBackground.bindConstants(BG.getAllocation(), 0);
        programFragmentBackground.bindSampler(Sampler.WRAP_NEAREST(mRS), 0);

        mScript.set_fragBg(programFragmentBackground);

        //For binding only(Option)
        ProgramFragment.Builder backgroundBuilder_emboss2 = new ProgramFragment.Builder(mRS);
        backgroundBuilder_emboss2.setShader(mRes, R.raw.arcemboss2);
        // The constant buffers run one number ahead of the program names: EMBOSS3 feeds emboss2,
        // EMBOSS2 feeds emboss1, and EMBOSS1 feeds emboss.
        backgroundBuilder_emboss2.addConstant(EMBOSS3.getType());

        ProgramFragment programFragmentBackground_emboss2 = backgroundBuilder_emboss2.create();
        programFragmentBackground_emboss2.bindConstants(EMBOSS3.getAllocation(), 0);
        mScript.set_emboss2(programFragmentBackground_emboss2);

        //For binding only(Option) 
        ProgramFragment.Builder backgroundBuilder_emboss1 = new ProgramFragment.Builder(mRS);
        backgroundBuilder_emboss1.setShader(mRes, R.raw.arcemboss1);
        backgroundBuilder_emboss1.addConstant(EMBOSS2.getType());

        ProgramFragment programFragmentBackground_emboss1 = backgroundBuilder_emboss1.create();
        programFragmentBackground_emboss1.bindConstants(EMBOSS2.getAllocation(), 0);
        mScript.set_emboss1(programFragmentBackground_emboss1);

        //For binding only(Option) 
        ProgramFragment.Builder backgroundBuilder_emboss = new ProgramFragment.Builder(mRS);
        backgroundBuilder_emboss.setShader(mRes, R.raw.arcemboss);
        backgroundBuilder_emboss.addConstant(EMBOSS1.getType());

        ProgramFragment programFragmentBackground_emboss = backgroundBuilder_emboss.create();
        programFragmentBackground_emboss.bindConstants(EMBOSS1.getAllocation(), 0);
        mScript.set_emboss(programFragmentBackground_emboss);

        //For binding only(Option) 
        ProgramFragment.Builder backgroundBuilder_flat = new ProgramFragment.Builder(mRS);
        backgroundBuilder_flat.setShader(mRes, R.raw.arcflat_fs);
        backgroundBuilder_flat.addConstant(FLAT.getType());

        ProgramFragment programFragmentBackground_flat = backgroundBuilder_flat.create();
        programFragmentBackground_flat.bindConstants(FLAT.getAllocation(), 0);
        mScript.set_flat(programFragmentBackground_flat);
    }
    //Render Rasterization
    private void createProgramRaster() {
        // The default raster state is bound on the context rather than handed to the script.
        ProgramRaster.Builder builder = new ProgramRaster.Builder(mRS);
        ProgramRaster pr = builder.create();
        mRS.bindProgramRaster(pr);
    }
    //Render Output
    private void createProgramFragmentStore() {
        // Output is blended as src*alpha + dst*(1-alpha), with dithering off and no depth writes.
        ProgramStore.Builder builder = new ProgramStore.Builder(mRS);
        //Open Blend
        builder.setBlendFunc(ProgramStore.BlendSrcFunc.SRC_ALPHA,
                             ProgramStore.BlendDstFunc.ONE_MINUS_SRC_ALPHA);
        builder.setDitherEnabled(false);
        builder.setDepthMaskEnabled(false);
        mRS.bindProgramStore(builder.create());
    }
    public void start() 
    {
        // From here the script's root function draws frames, which needs the mScript that init
        // created.
        mRS.bindRootScript(mScript); 
    }

    public void stop() 
    {
        // Passing null detaches the script but keeps the script and its allocations, so start can
        // resume later.
        mRS.bindRootScript(null); 
    }

    /**
     * The same orientation rule as init applies; for example, 1280x720 gives orientation 2 and x =
     * y = 1. The screen quad is then refilled into the existing mVertex.
     */
    public void resize(int w, int h)
    {
        mWidth = w;
        mHeight = h;
        //Screen Orientation
        iOrientation = 1;
        if(h < w) {
            	iOrientation = 2;
        }
        mScript.invoke_Initialization(iOrientation); 
        createBackgroundMesh();
    }

    /**
     * Each field is nulled after destroy, so a second call does nothing.
     */
    public void clearAllocation() {
        if (mGlowTex != null) {
            mGlowTex.destroy();
            mGlowTex = null;
        }
        if (mBg_Tex != null) {
            mBg_Tex.destroy();
            mBg_Tex = null;
        }
        if (mBg_TexMask != null) {
        	mBg_TexMask.destroy();
        	mBg_TexMask = null;
        }
    }
}
