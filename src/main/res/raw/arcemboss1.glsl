void main() {
    float light = 0.5 + 0.5 * cos(UNI_phase);
    gl_FragColor = vec4(light, light, light, UNI_opacity);
}
