/*
 * Draws a texture as a full-viewport quad, with one matrix for vertex positions and another for
 * texture coordinates. The constructor compiles and links the two fixed shaders through
 * createProgram and looks up every attribute and uniform location once. drawFrame then binds the
 * texture, uploads both matrices and feeds the two shared static vertex buffers. Every GLES call
 * here needs a GL context current on the calling thread, both at construction and at each draw.
 * drawFrame also leaves the program, texture binding and vertex arrays unbound afterwards.
 */
package app.render;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.gl.GlUtil;

/**
 * Draws one RGBA 2D texture over the whole viewport as a 4-vertex strip. program is -1 once the
 * caller has deleted it.
 */
public final class ShaderProgram{
    /**
     * uTexMatrix is applied to the texture coordinate before .xy is taken, so a caller can flip or
     * crop the sampled region without changing the vertices.
     */
    private static final String VERTEX_SHADER=
            "uniform mat4 uMVPMatrix;\n"+
            "uniform mat4 uTexMatrix;\n"+
            "attribute vec4 aPosition;\n"+
            "attribute vec4 aTextureCoord;\n"+
            "varying vec2 vTextureCoord;\n"+
            "void main() {\n"+
            "    gl_Position = uMVPMatrix * aPosition;\n"+
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"+
            "}\n";
    private static final String FRAGMENT_SHADER=
            "precision mediump float;\n"+
            "varying vec2 vTextureCoord;\n"+
            "uniform sampler2D sTexture;\n"+
            "void main() {\n"+
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"+
            "}\n";
    // Bottom-left, bottom-right, top-left, top-right.
    private static final FloatBuffer VERTICES=floats(-1f,-1f,1f,-1f,-1f,1f,1f,1f);
    /**
     * Coordinates pair with VERTICES by index: (0,0) goes with (-1,-1) and (1,1) with (1,1). With
     * an identity texMatrix, the whole texture therefore fills clip space. Both buffers are static
     * and shared by every instance.
     */
    private static final FloatBuffer TEX_COORDS=floats(0f,0f,1f,0f,0f,1f,1f,1f);

    public int program;
    private final int aPositionLocation;
    private final int aTextureCoordLocation;
    private final int uMVPMatrixLocation;
    private final int uTexMatrixLocation;
    private final int sTextureLocation;

    public ShaderProgram(){
        // createProgram signals any failure with 0, so a constructed instance always holds a
        // nonzero program.
        program=createProgram(VERTEX_SHADER,FRAGMENT_SHADER);
        if(program==0){
            throw new RuntimeException("Unable to create program");
        }
        // The names looked up here must match the identifiers in the shader strings exactly.
        aPositionLocation=GLES20.glGetAttribLocation(program,"aPosition");
        GlUtil.checkUniformLocation(aPositionLocation,"aPosition");
        aTextureCoordLocation=GLES20.glGetAttribLocation(program,"aTextureCoord");
        GlUtil.checkUniformLocation(aTextureCoordLocation,"aTextureCoord");
        uMVPMatrixLocation=GLES20.glGetUniformLocation(program,"uMVPMatrix");
        GlUtil.checkUniformLocation(uMVPMatrixLocation,"uMVPMatrix");
        uTexMatrixLocation=GLES20.glGetUniformLocation(program,"uTexMatrix");
        GlUtil.checkUniformLocation(uTexMatrixLocation,"uTexMatrix");
        sTextureLocation=GLES20.glGetUniformLocation(program,"sTexture");
        GlUtil.checkUniformLocation(sTextureLocation,"sTexture");
    }

    /**
     * Draws textureId on texture unit 0 into the current framebuffer and viewport.
     */
    public void drawFrame(int textureId,float[] mvpMatrix,float[] texMatrix){
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textureId);
        // Sampler value 0 matches the texture unit chosen by glActiveTexture(GL_TEXTURE0).
        GLES20.glUniform1i(sTextureLocation,0);
        // Each matrix array needs at least 16 floats. It is read as column-major, since transpose
        // is false.
        GLES20.glUniformMatrix4fv(uMVPMatrixLocation,1,false,mvpMatrix,0);
        GLES20.glUniformMatrix4fv(uTexMatrixLocation,1,false,texMatrix,0);
        GLES20.glEnableVertexAttribArray(aPositionLocation);
        // Two floats per vertex, tightly packed (stride 0). Reading starts at the buffer's
        // position, which floats() left at 0.
        GLES20.glVertexAttribPointer(aPositionLocation,2,GLES20.GL_FLOAT,false,0,VERTICES);
        GLES20.glEnableVertexAttribArray(aTextureCoordLocation);
        GLES20.glVertexAttribPointer(aTextureCoordLocation,2,GLES20.GL_FLOAT,false,0,TEX_COORDS);
        // In strip order, the 4 vertices form two triangles that together cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP,0,4);
        GlUtil.checkGlError("glDrawArrays");
        // Resetting state here keeps later GL work on the same context from inheriting these
        // arrays, the texture binding or the program.
        GLES20.glDisableVertexAttribArray(aPositionLocation);
        GLES20.glDisableVertexAttribArray(aTextureCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0);
        GLES20.glUseProgram(0);
    }

    /**
     * Compiles and links a program from two shader sources. Returns 0 on failure (logged).
     */
    public static int createProgram(String vertexSource,String fragmentSource){
        int vertexShader=GlUtil.compileShader(GLES20.GL_VERTEX_SHADER,vertexSource);
        if(vertexShader==0){
            return 0;
        }
        int fragmentShader=GlUtil.compileShader(GLES20.GL_FRAGMENT_SHADER,fragmentSource);
        if(fragmentShader==0){
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int prog=GLES20.glCreateProgram();
        GlUtil.checkGlError("glCreateProgram");
        GLES20.glAttachShader(prog,vertexShader);
        GLES20.glAttachShader(prog,fragmentShader);
        GLES20.glLinkProgram(prog);
        int[] status=new int[1];
        // Only the link status is checked here. Shader compile failures were already caught by
        // compileShader returning 0.
        GLES20.glGetProgramiv(prog,GLES20.GL_LINK_STATUS,status,0);
        // The shaders stay attached to the program; only their names are freed here.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        // On link failure the program object is deleted before 0 is returned, so failed attempts
        // leave no program behind.
        if(status[0]!=GLES20.GL_TRUE){
            Log.e("KIT_GlUtil","Could not link program: "+GLES20.glGetProgramInfoLog(prog));
            GLES20.glDeleteProgram(prog);
            return 0;
        }
        return prog;
    }

    /**
     * A direct, native-order buffer holding values, positioned at 0.
     */
    public static FloatBuffer floats(float... values){
        // Each float takes 4 bytes, so 8 values need 32 bytes. Native byte order is what GL
        // expects from a client-side array.
        FloatBuffer buffer=ByteBuffer.allocateDirect(values.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put moves the position to the end, so it is reset to 0 for GL to read from the first
        // value.
        buffer.put(values).position(0);
        return buffer;
    }
}
