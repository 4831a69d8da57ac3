// The overlay's RenderScript script; ScriptC_BoldOverlay is its reflection, and its exported globals
// stand here in that class's slot order. llvm-rs-cc, which turns it into bitcode on an Android SDK
// build, is not on these machines, and the stand-in renderer in stubs/ does not run it.
#pragma version(1)
#pragma rs java_package_name(com.cysarex.boldoverlay)

#include "rs_graphics.rsh"

typedef struct fsConst_S {
    float opacity;
    float phase;
} fsConst_S;

typedef struct vertex_S {
    float2 position;
    float2 texCoord;
} vertex_S;

rs_program_vertex vertBg;               // 0
rs_program_fragment fragBg;             // 1
rs_program_fragment fragGlow;           // 2, never set from Java
rs_program_fragment emboss2;            // 3
rs_program_fragment emboss1;            // 4
rs_program_fragment emboss;             // 5
rs_program_fragment flat;               // 6
rs_allocation glowTex;                  // 7
rs_allocation bg_Tex;                   // 8
rs_allocation tex_mask;                 // 9
int64_t sTime;                          // 10
int64_t currTime;                       // 11
fsConst_S *uniformsbg;                  // 12
fsConst_S *uniformsflat;                // 13
fsConst_S *uniformsemboss1;             // 14
fsConst_S *uniformsemboss2;             // 15
fsConst_S *uniformsemboss3;             // 16
vertex_S *vertex;                       // 17
vertex_S *p_Vertex_Bg;                  // 18
vertex_S *p_Vertex_Glow;                // 19
rs_mesh gBackgroundMesh;                // 20
rs_mesh gBgMesh;                        // 21
rs_mesh gGlowTexMesh;                   // 22

static int gColor = 0;
static int gSpeed = 5;
static int gOpacity = 80;
static int gOrientation = 1;

// token 0 colour, 1 speed, 2 opacity
void updatePreferences(int token, int value) {
    if (token == 0) {
        gColor = value;
    } else if (token == 1) {
        gSpeed = value;
    } else if (token == 2) {
        gOpacity = value;
    }
}

// 1 portrait, 2 landscape
void Initialization(int ScreenOrientation) {
    gOrientation = ScreenOrientation;
    sTime = rsUptimeMillis();
}

int root() {
    currTime = rsUptimeMillis();
    float phase = (currTime - sTime) / 1000.0f * gSpeed;
    float opacity = gOpacity / 100.0f;
    uniformsbg->opacity = opacity;
    uniformsbg->phase = phase;
    rsgAllocationSyncAll(rsGetAllocation(uniformsbg));

    rsgClearColor(0.0f, 0.0f, 0.0f, 0.0f);
    rsgBindProgramVertex(vertBg);
    rsgBindProgramFragment(fragBg);
    rsgBindTexture(fragBg, 0, bg_Tex);
    rsgDrawMesh(gBackgroundMesh);
    rsgBindTexture(fragBg, 0, tex_mask);
    rsgDrawMesh(gBgMesh);

    // The glow circles the centre, wider across a landscape screen
    float cx = (gOrientation == 2 ? 0.6f : 0.3f) * cos(phase);
    float cy = 0.3f * sin(phase);
    for (int i = 0; i < 4; i++) {
        p_Vertex_Glow[i].position.x = cx + ((i & 1) ? 0.25f : -0.25f);
        p_Vertex_Glow[i].position.y = cy + ((i & 2) ? 0.25f : -0.25f);
    }
    rsgAllocationSyncAll(rsGetAllocation(p_Vertex_Glow));
    rsgBindTexture(fragBg, 0, glowTex);
    rsgDrawMesh(gGlowTexMesh);
    return 16;
}
