/*
 * Turns three 8-bit planes into RGB on the GPU. The constructor compiles the shader pair, looks up
 * its attribute and sampler locations, and creates three textures with identical sampling state.
 * The public fields hold state that a drawing caller reads or replaces: the plane sizes last
 * allocated, the byte buffers, and the fixed quad geometry. uploadPlane binds one texture and
 * replaces its whole image, so it has to run with this program's GL context current.
 */
package app.yuv;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import app.gl.GlUtil;
import app.render.ShaderProgram;

/**
 * Converts planar YUV 4:2:0 (three GL_LUMINANCE textures: Y, U, V) to RGB with full-range
 * BT.601. The caller fills texCoords and the plane buffers and issues the draw.
 */
public final class Yuv420pProgram{
    private static final String VERTEX_SHADER=
            "attribute vec4 aPosition;\n"+
            "attribute vec2 aTexCoord;\n"+
            "varying vec2 vTexCoord;\n"+
            "void main() {\n"+
            "    gl_Position = aPosition;\n"+
            "    vTexCoord = aTexCoord;\n"+
            "}\n";
    /**
     * Each plane byte arrives as a value from 0 to 1, and chroma is shifted to centre on zero. For
     * example, u = v = 0.5 gives pure grey (y, y, y), and v = 1.0 adds 0.701 to red.
     */
    private static final String FRAGMENT_SHADER=
            "precision mediump float;\n"+
            "varying vec2 vTexCoord;\n"+
            "uniform sampler2D yTex;\n"+
            "uniform sampler2D uTex;\n"+
            "uniform sampler2D vTex;\n"+
            "void main() {\n"+
            "    float y = texture2D(yTex, vTexCoord).r;\n"+
            "    float u = texture2D(uTex, vTexCoord).r - 0.5;\n"+
            "    float v = texture2D(vTex, vTexCoord).r - 0.5;\n"+
            "    gl_FragColor = vec4(y + 1.402 * v, y - 0.344136 * u - 0.714136 * v, y + 1.772 * u, 1.0);\n"+
            "}\n";

    /**
     * createProgram returning 0 makes the constructor throw, so any constructed instance holds a
     * linked program.
     */
    public int program;
    public final int[] textures=new int[3];
    public int yTexLocation;
    public int uTexLocation;
    public int vTexLocation;
    public int aPositionLocation;
    public int aTexCoordLocation;
    // Bottom-left, bottom-right, top-left, top-right.
    public final FloatBuffer vertexCoords=ShaderProgram.floats(-1f,-1f,1f,-1f,-1f,1f,1f,1f);
    public final FloatBuffer texCoords=ShaderProgram.floats(0f,0f,1f,0f,0f,1f,1f,1f);
    // -1 matches no real stride or height, so the first frame allocates the plane buffers.
    public int planeWidth=-1;
    public int planeHeight=-1;
    public ByteBuffer yBuffer;
    public ByteBuffer uBuffer;
    public ByteBuffer vBuffer;

    public Yuv420pProgram(){
        program=ShaderProgram.createProgram(VERTEX_SHADER,FRAGMENT_SHADER);
        if(program==0){
            throw new RuntimeException("Unable to create YUV program");
        }
        // glGetAttribLocation returns -1 for a name that is not an active attribute, and each
        // location is handed to the check straight after its lookup.
        aPositionLocation=GLES20.glGetAttribLocation(program,"aPosition");
        GlUtil.checkUniformLocation(aPositionLocation,"aPosition");
        aTexCoordLocation=GLES20.glGetAttribLocation(program,"aTexCoord");
        GlUtil.checkUniformLocation(aTexCoordLocation,"aTexCoord");
        yTexLocation=GLES20.glGetUniformLocation(program,"yTex");
        GlUtil.checkUniformLocation(yTexLocation,"yTex");
        uTexLocation=GLES20.glGetUniformLocation(program,"uTex");
        GlUtil.checkUniformLocation(uTexLocation,"uTex");
        vTexLocation=GLES20.glGetUniformLocation(program,"vTex");
        GlUtil.checkUniformLocation(vTexLocation,"vTex");
        // Fills all three slots of textures with new names.
        GLES20.glGenTextures(3,textures,0);
        for(int texture:textures){
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,texture);
            // Linear filtering interpolates the chroma planes when the quad stretches them; in
            // 4:2:0 those planes are half the luma width and height.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
            // OpenGL ES 2.0 leaves non-power-of-two textures incomplete unless they clamp to the
            // edge and use no mipmaps, so video sizes such as 640x360 depend on these two
            // settings.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
        }
        // Unbinding leaves no texture on the active unit, so later texture calls cannot change
        // these three.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0);
    }

    /**
     * Uploads one plane of width x height bytes into texture tex.
     */
    public static void uploadPlane(int tex,int width,ByteBuffer data,int height){
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,tex);
        // GL_LUMINANCE copies each byte into r, g and b, which is why the shader reads only .r.
        // Every call reallocates the texture at width x height. For a 640x480 frame, the Y plane
        // is 640x480 and U and V are 320x240 each.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,0,GLES20.GL_LUMINANCE,width,height,0,GLES20.GL_LUMINANCE,GLES20.GL_UNSIGNED_BYTE,data);
    }
}
