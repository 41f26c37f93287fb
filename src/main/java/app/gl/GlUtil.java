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
     * Compiles one shader of GL type i from source str. Returns the shader handle, or 0 if
     * compilation fails.
     */
    public static int compileShader(int i,String str){
        int glCreateShader=GLES20.glCreateShader(i);
        checkGlError("glCreateShader type="+i);
        GLES20.glShaderSource(glCreateShader,str);
        GLES20.glCompileShader(glCreateShader);
        int[] iArr=new int[1];
        GLES20.glGetShaderiv(glCreateShader,GLES20.GL_COMPILE_STATUS,iArr,0);
        if(iArr[0]==0) {
            Log.e("KIT_GlUtil", "Could not compile shader " + i + ":");
            Log.e("KIT_GlUtil", " " + GLES20.glGetShaderInfoLog(glCreateShader));
            // Deleting before returning 0 means a failed compile leaves no shader object behind.
            GLES20.glDeleteShader(glCreateShader);
            glCreateShader=0;
        }
        return glCreateShader;
    }

    /**
     * Generates names into both arrays, but only index 0 is set up: an i by i2 RGBA texture
     * attached as color 0 of framebuffer iArr2[0]. Both bindings end reset to 0.
     */
    public static void createFramebuffer(int i,int i2,int[] iArr,int[] iArr2){
        GLES20.glGenFramebuffers(iArr2.length,iArr2,0);
        GLES20.glGenTextures(iArr.length,iArr,0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,iArr2[0]);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,iArr[0]);
        // Null data allocates storage without uploading any pixels.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,0, GLES20.GL_RGBA,i,i2,0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,null);
        // GLES 2.0 needs clamp wrapping for textures whose sizes are not powers of two.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // A min filter that needs no mipmaps keeps the texture complete without them.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,iArr[0],0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,0);
    }

    static{
        // The array is filled after assignment, but class initialization completes before other
        // code can read it.
        float[] fArr=new float[16];
        IDENTITY_MATRIX=fArr;
        Matrix.setIdentityM(fArr,0);
    }

    /**
     * Checks to see if a GLES error has been raised.
     */
    public static void checkGlError(String str){
        int glGetError=GLES20.glGetError();
        // 0 is GL_NO_ERROR. Only one error is read and logged, and the caller carries on.
        if(glGetError==0) {
            return;
        }
        Log.e("KIT_GlUtil",str+": glError 0x"+Integer.toHexString(glGetError));
    }

    /**
     * Checks to see that a handle is valid.
     */
    public static void checkUniformLocation(int i,String str){
        // A negative location means the name was not found. This only logs.
        if(i>=0) {
            return;
        }
        Log.e("KIT_GlUtil","Unable to locate '"+str+"' in program");
    }
}
