package app.egl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

import app.report.TypedHolder;

/**
 * An EGL window surface on an EGL core (a kind-2 TypedHolder: display, context, config). The
 * Surface is released with it only when releaseSurface is set.
 */
public final class RecorderHolder{
    public TypedHolder eglCore;
    public EGLSurface eglSurface;
    private Surface surface;
    private final boolean releaseSurface;

    public RecorderHolder(TypedHolder core,Surface surface,boolean releaseSurface){
        this.eglCore=core;
        this.surface=surface;
        this.releaseSurface=releaseSurface;
        int[] attribs={EGL14.EGL_NONE};
        eglSurface=EGL14.eglCreateWindowSurface((EGLDisplay)core.first,(EGLConfig)core.third,surface,attribs,0);
        TypedHolder.checkEglError("eglCreateWindowSurface");
    }

    /**
     * Binds this surface for drawing and reading on the calling thread.
     */
    public void makeCurrent(){
        if(!EGL14.eglMakeCurrent((EGLDisplay)eglCore.first,eglSurface,eglSurface,(EGLContext)eglCore.second)){
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public void release(){
        EGL14.eglDestroySurface((EGLDisplay)eglCore.first,eglSurface);
        eglSurface=EGL14.EGL_NO_SURFACE;
        if(releaseSurface&&surface!=null){
            surface.release();
        }
        surface=null;
    }
}
