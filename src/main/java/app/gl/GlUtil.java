package app.gl;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

/**
 * Static GL helpers. Failures are logged under the tag KIT_GlUtil and are not thrown.
 */
public abstract class GlUtil{
  // Identity matrix for general use.  Don't modify or life will get weird.
  public static final float []IDENTITY_MATRIX;
    /**
     * Compiles one shader of GL type shaderType from source. Returns the shader handle, or 0 if
     * compilation fails.
     */
    public static int compileShader(int shaderType,String source){
        int shader=GLES20.glCreateShader(shaderType);
        checkGlError("glCreateShader type="+shaderType);
        GLES20.glShaderSource(shader,source);
        GLES20.glCompileShader(shader);
        int[] status=new int[1];
        GLES20.glGetShaderiv(shader,GLES20.GL_COMPILE_STATUS,status,0);
        if(status[0]==0) {
            Log.e("KIT_GlUtil", "Could not compile shader " + shaderType + ":");
            Log.e("KIT_GlUtil", " " + GLES20.glGetShaderInfoLog(shader));
            // Deleting before returning 0 means a failed compile leaves no shader object behind.
            GLES20.glDeleteShader(shader);
            shader=0;
        }
        return shader;
    }

    /**
     * Generates names into both arrays, but only index 0 is set up: a width by height RGBA texture
     * attached as color 0 of framebuffer framebuffers[0]. Both bindings end reset to 0.
     */
    public static void createFramebuffer(int width,int height,int[] textures,int[] framebuffers){
        GLES20.glGenFramebuffers(framebuffers.length,framebuffers,0);
        GLES20.glGenTextures(textures.length,textures,0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,framebuffers[0]);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,textures[0]);
        // Null data allocates storage without uploading any pixels.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,0, GLES20.GL_RGBA,width,height,0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,null);
        // GLES 2.0 needs clamp wrapping for textures whose sizes are not powers of two.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // A min filter that needs no mipmaps keeps the texture complete without them.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,textures[0],0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,0);
    }

    static{
        // The array is filled after assignment, but class initialization completes before other
        // code can read it.
        float[] matrix=new float[16];
        IDENTITY_MATRIX=matrix;
        Matrix.setIdentityM(matrix,0);
    }

    /**
     * Checks to see if a GLES error has been raised.
     */
    public static void checkGlError(String op){
        int error=GLES20.glGetError();
        // Only one error is read and logged, and the caller carries on.
        if(error==GLES20.GL_NO_ERROR) {
            return;
        }
        Log.e("KIT_GlUtil",op+": glError 0x"+Integer.toHexString(error));
    }

    /**
     * Checks to see that a handle is valid.
     */
    public static void checkUniformLocation(int location,String name){
        // A negative location means the name was not found. This only logs.
        if(location>=0) {
            return;
        }
        Log.e("KIT_GlUtil","Unable to locate '"+name+"' in program");
    }
}
