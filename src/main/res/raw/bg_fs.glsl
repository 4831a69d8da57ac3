varying vec2 varTex0;

void main() {
    vec4 col = texture2D(UNI_Tex0, varTex0);
    gl_FragColor = vec4(col.rgb, col.a * UNI_opacity);
}
