varying vec2 varTex0;

void main() {
    gl_Position = vec4(ATTRIB_position, 0.0, 1.0);
    varTex0 = ATTRIB_texCoord;
}
