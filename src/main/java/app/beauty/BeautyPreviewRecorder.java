/*
 * Renders YUV 4:2:0 frames with OpenGL ES into a preview SurfaceTexture and, while a recording
 * session is set, passes the rendered texture to that session's encoder. All state is static and
 * shared between calls. onFrame builds the EGL context, window surface and both programs on first
 * use. It rebuilds the texture coordinates and the offscreen framebuffer only when the frame
 * geometry changes, then uploads the three planes, draws them offscreen and draws the result to
 * the window. release ends the session and the render thread and clears the frame fields under
 * frameLock, and status maps reach the main thread through ReportRunnable.
 */
package app.beauty;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import app.egl.RecorderHolder;
import app.events.ReportRunnable;
import app.gl.GlUtil;
import app.render.ShaderProgram;
import app.report.TypedHolder;
import app.status.PackageStatus;
import app.yuv.EncoderSession;
import app.yuv.Yuv420pProgram;

import io.flutter.plugin.common.EventChannel;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public abstract class BeautyPreviewRecorder{


    private static final String TAG = "BeautyPreviewRecorder";
    /**
     * Posts the previewStarted and process status maps to the main looper.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Identity transform passed when the offscreen texture is drawn to the window; it is filled
     * once in the static block.
     */
    public static final float[] identityMatrix = new float[16];
    static{
        Matrix.setIdentityM(identityMatrix,0);
    }

    /**
     * Guards hasFrame and the two frame buffers; release clears them inside it and then resets
     * renderPosted.
     */
    public final static Object frameLock = new Object();
    public static final AtomicBoolean renderPosted = new AtomicBoolean(false);
    /**
     * The rotation, stride and width that the current texture coordinates were built for; -1
     * forces a build on the first frame.
     */
    public static int lastCoordsRotation = -1;
    public static int lastCoordsStride = -1;
    public static int lastCoordsWidth = -1;
    /**
     * Single-element arrays holding the offscreen texture and framebuffer names; both are replaced
     * whenever the display size changes.
     */
    public static int[] outputTextures;
    public static int[] outputFramebuffers;
    /**
     * Display size the framebuffer was made for; both start at 0, so the first frame with a
     * nonzero size creates it.
     */
    public static int lastWidth;
    public static int lastHeight;
    /**
     * Size of the last frame actually drawn, stored after the buffer swap.
     */
    public static int viewWidth;
    public static int viewHeight;
    public static byte[] pendingFrameBuffer;
    public static byte[] nextFrameBuffer;
    public static int frameRotation;
    public static int frameWidth;
    public static int frameHeight;
    public static boolean hasFrame;
    public static Handler renderHandler;
    public static HandlerThread renderThread;
    public static SurfaceTexture previewTexture;
    /**
     * Null means GL setup has not run yet or has failed; onFrame retries the setup on the next
     * frame that finds a previewTexture.
     */
    public static TypedHolder eglCore;
    public static RecorderHolder eglSurfaceHolder;
    public static Surface previewSurface;
    public static Yuv420pProgram filterPipeline;
    public static ShaderProgram overlayRenderer;
    public static volatile Context appContext;
    public final static PackageStatus beautyParams=new PackageStatus(6);
    public final static PackageStatus makeupParams=new PackageStatus(7);
    public final static BeautyRenderTask renderFrameTask=new BeautyRenderTask(0);
    public static EventChannel.EventSink eventSink;
    /**
     * Read once per call into a local, so release clearing it midway does not change the session
     * used for that frame.
     */
    public static volatile EncoderSession recordSession;
    public static int frameStride;

    /**
     * Fields are first copied into locals and then nulled. The session is released before the
     * thread is touched.
     */
    public static void release(){
        Handler handler=renderHandler;
        HandlerThread thread= renderThread;
        EncoderSession session=recordSession;
        if(session!=null){
            session.release();
        }
        recordSession=null;
        // The teardown task is posted just before quitSafely, so it is already due and still runs;
        // without both a handler and a thread no teardown task is posted.
        if(handler!=null&&thread!=null){
            handler.post(new BeautyRenderTask(1));
            thread.quitSafely();
        }
        renderHandler=null;
        renderThread=null;
        previewTexture=null;
        // The frame fields are cleared under the lock, so any code holding frameLock sees either
        // the old buffers or none.
        synchronized(frameLock){
            hasFrame=false;
            pendingFrameBuffer=null;
            nextFrameBuffer=null;
        }
        renderPosted.set(false);
    }

    /**
     * stride is the length of a Y plane row. The array must hold stride*height*3/2 bytes: Y, then
     * U, then V. For example, stride 640 and height 480 give Y 307200, U and V 76800 each, 460800
     * in total.
     */
    public static void onFrame(int stride,int width,int height,int rotation,byte []frame){

        // Only 90 and 270 swap the sides for display: 640x480 at 90 becomes 480x640.
        boolean swapped=rotation==90||rotation==270;
        final int displayWidth;
        if(swapped){
            displayWidth=height;
        }else{
            displayWidth=width;
        }

        final int displayHeight;
        if(swapped){
            displayHeight=width;
        }else{
            displayHeight=height;
        }

        // With no previewTexture nothing is set up or drawn, and ready stays false.
        SurfaceTexture localTexture=previewTexture;
        boolean ready=false;
        if(localTexture!=null){
            boolean initialized=true;
            // The programs are built only after makeCurrent, because GL objects need a current
            // context; the surface is first sized to the display dimensions.
            if(eglCore==null){
                try{
                    localTexture.setDefaultBufferSize(displayWidth,displayHeight);
                    previewSurface=new Surface(localTexture);
                    eglCore=new TypedHolder((EGLContext)null);
                    eglSurfaceHolder=new RecorderHolder(eglCore,previewSurface,false);
                    eglSurfaceHolder.makeCurrent();
                    filterPipeline=new Yuv420pProgram();
                    overlayRenderer=new ShaderProgram();
                }catch(Exception ex){
                    // Setup stops at the first failure and nothing is drawn this frame. What was
                    // made is released and eglCore cleared, so the next frame retries.
                    Log.e(TAG,"ensureGl init failed",ex);
                    if(eglSurfaceHolder!=null){eglSurfaceHolder.release();eglSurfaceHolder=null;}
                    if(eglCore!=null){eglCore.releaseGl();eglCore=null;}
                    initialized=false;
                }
            }
            if(initialized){
                // Coordinates are rebuilt only when rotation, stride or width changes.
                if(lastCoordsRotation!=rotation || lastCoordsStride!=stride || lastCoordsWidth!=width){
                    lastCoordsRotation=rotation;
                    lastCoordsStride=stride;
                    lastCoordsWidth=width;
                    // Limits the horizontal sampling to width/stride, so columns past width in
                    // each row are skipped. For example, 600/640 gives 0.9375. A stride of 0 falls
                    // back to 1.
                    float videoAspect=stride>0?(float)width/stride:1.0f;
                    Yuv420pProgram local=filterPipeline;
                    if(local!=null){
                        // p0 and p1 are the ends of the first uploaded row and p2 and p3 the ends
                        // of the last row, with s reaching videoAspect rather than 1.
                        float[] p0={0f,0f};
                        float[] p1={videoAspect,0f};
                        float[] p2={0f,1f};
                        float[] p3={videoAspect,1f};
                        // Reorder the texture corners to match the frame rotation.
                        int r=((rotation%360)+360)%360;
                        float [][]array;
                        switch(r){
                            case 90:
                                array=new float[][]{p3,p1,p2,p0};
                                break;
                            case 180:
                                array=new float[][]{p1,p0,p3,p2};
                                break;
                            case 270:
                                    array=new float[][]{p0,p2,p1,p3};
                                break;
                            // Any other angle, including 0, uses the order p2, p3, p0, p1.
                            default:
                                    array=new float[][]{p2,p3,p0,p1};
                        }
                        float []x=array[0];
                        float []y=array[1];
                        float []z=array[2];
                        float []w=array[3];

                        // Vertex order is array[1], array[0], array[3], array[2]. At rotation 0
                        // that gives p3, p2, p1, p0: the last row's corners first, then the first
                        // row's.
                        float[] sequence={y[0],y[1],x[0],x[1],w[0],w[1],z[0],z[1]};

                        FloatBuffer texCoords=local.texCoords;
                        ((Buffer)texCoords).clear();
                        ((Buffer)texCoords.put(sequence)).position(0);
                    }
                }
                // On a size change or the first frame, the old texture and framebuffer are
                // deleted, a new pair is made at the display size, and previewStarted is reported
                // with that size.
                if(lastWidth!=displayWidth || lastHeight!=displayHeight){
                    if(outputFramebuffers!=null && outputFramebuffers.length>0){
                        GLES20.glDeleteFramebuffers(outputFramebuffers.length,outputFramebuffers,0);
                    }
                    if(outputTextures!=null && outputTextures.length>0){
                        GLES20.glDeleteTextures(outputTextures.length,outputTextures,0);
                    }
                    int[] tex=new int[1];
                    int[] fbo=new int[1];
                    GlUtil.createFramebuffer(displayWidth,displayHeight,tex,fbo);
                    outputTextures=tex;
                    outputFramebuffers=fbo;
                    lastWidth=displayWidth;
                    lastHeight=displayHeight;
                    // Keeps the window buffer size in step with the new framebuffer size.
                    localTexture.setDefaultBufferSize(displayWidth,displayHeight);
                    mainHandler.post(new ReportRunnable(MapsKt.mapOf(new Pair("event","previewStarted"),new Pair("width",Integer.valueOf(displayWidth)),new Pair("height",Integer.valueOf(displayHeight))),1));
                }
                ready=true;
            }
        }

        // Drawing needs every GL object to be present, so a failed setup skips the frame without
        // drawing.
        if(ready && eglSurfaceHolder!=null && filterPipeline!=null && overlayRenderer!=null && outputFramebuffers!=null && outputTextures!=null){
            eglSurfaceHolder.makeCurrent();
            int []planeTextures=filterPipeline.textures;
            // Chroma planes use stride/2 by height/2 with integer division, so an odd height such
            // as 481 gives 240 chroma rows.
            int subsampledWidth=stride/2;
            int subsampledHeight=height/2;
            int yLength=stride*height;
            int uvLength=subsampledWidth*subsampledHeight;

            // Plane buffers are reallocated only when stride or height changes, or on first use.
            if(filterPipeline.planeWidth!=stride || filterPipeline.planeHeight!=height || filterPipeline.yBuffer==null){
                // The buffers are direct and in native byte order, because GL reads upload data
                // from native memory.
                filterPipeline.yBuffer=ByteBuffer.allocateDirect(yLength).order(ByteOrder.nativeOrder());
                filterPipeline.uBuffer=ByteBuffer.allocateDirect(uvLength).order(ByteOrder.nativeOrder());
                filterPipeline.vBuffer=ByteBuffer.allocateDirect(uvLength).order(ByteOrder.nativeOrder());
                filterPipeline.planeWidth=stride;
                filterPipeline.planeHeight=height;
            }

            ((Buffer)filterPipeline.yBuffer).clear();
            ((Buffer)filterPipeline.yBuffer.put(frame,0,yLength)).position(0);
            ((Buffer)filterPipeline.uBuffer).clear();
            ((Buffer)filterPipeline.uBuffer.put(frame,yLength,uvLength)).position(0);
            ((Buffer)filterPipeline.vBuffer).clear();
            ((Buffer)filterPipeline.vBuffer.put(frame,yLength+uvLength,uvLength)).position(0);

            // Alignment 1 lets rows whose width is not a multiple of 4, such as a chroma width of
            // 319, upload without padding bytes.
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT,1);

            // Y is uploaded at the full stride width, so its padding columns are in the texture;
            // the videoAspect limit in the texture coordinates keeps them out of the picture.
            Yuv420pProgram.uploadPlane(planeTextures[0],stride,filterPipeline.yBuffer,height);
            Yuv420pProgram.uploadPlane(planeTextures[1],subsampledWidth,filterPipeline.uBuffer,subsampledHeight);
            Yuv420pProgram.uploadPlane(planeTextures[2],subsampledWidth,filterPipeline.vBuffer,subsampledHeight);

            // First pass: draws the three planes into the offscreen texture at display size.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,outputFramebuffers[0]);
            GLES20.glViewport(0,0,displayWidth,displayHeight);
            GLES20.glUseProgram(filterPipeline.program);

            // Texture units 0, 1 and 2 carry Y, U and V and are matched to the three sampler
            // uniforms.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,filterPipeline.textures[0]);
            GLES20.glUniform1i(filterPipeline.yTexLocation,0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,filterPipeline.textures[1]);
            GLES20.glUniform1i(filterPipeline.uTexLocation,1);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,filterPipeline.textures[2]);
            GLES20.glUniform1i(filterPipeline.vTexLocation,2);

            GLES20.glEnableVertexAttribArray(filterPipeline.aPositionLocation);
            GLES20.glVertexAttribPointer(filterPipeline.aPositionLocation,2,GLES20.GL_FLOAT,false,0,filterPipeline.vertexCoords);
            GLES20.glEnableVertexAttribArray(filterPipeline.aTexCoordLocation);
            GLES20.glVertexAttribPointer(filterPipeline.aTexCoordLocation,2,GLES20.GL_FLOAT,false,0,filterPipeline.texCoords);
            // Four vertices drawn as a triangle strip cover the whole quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP,0,4);
            GLES20.glDisableVertexAttribArray(filterPipeline.aPositionLocation);
            GLES20.glDisableVertexAttribArray(filterPipeline.aTexCoordLocation);

            // Second pass: targets the window surface, framebuffer 0, clears it to opaque black,
            // then overlayRenderer draws the offscreen texture onto it.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,0);
            GLES20.glViewport(0,0,displayWidth,displayHeight);
            GLES20.glClearColor(0f,0f,0f,1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            overlayRenderer.drawFrame( outputTextures[0], GlUtil.IDENTITY_MATRIX, identityMatrix);

            TypedHolder core=eglSurfaceHolder.eglCore;
            EGLSurface surface=eglSurfaceHolder.eglSurface;
            // A failed swap is only logged; the sizes are still stored and recording still
            // proceeds.
            if(!EGL14.eglSwapBuffers((EGLDisplay)core.first,surface)){
                Log.d("KIT_GlUtil","WARNING: swapBuffers() failed");
            }

            viewWidth=displayWidth;
            viewHeight=displayHeight;

            // Encoding runs under the session's lock; if the session has no encoder the frame is
            // not encoded.
            EncoderSession recorder=recordSession;
            if(null!=recorder){
                int texture=outputTextures[0];
                synchronized(recorder.lock){
                    if(recorder.encoder!=null){
                        // A startTimestamp of 0 means not started, so the first encoded frame sets
                        // it and later durations count from that frame.
                        if(recorder.startTimestamp.longValue()==0L){
                            recorder.startTimestamp=System.currentTimeMillis();
                        }
                        float[] matrix=new float[16];
                        System.arraycopy(GlUtil.IDENTITY_MATRIX,0,matrix,0,16);
                        recorder.encoder.frameAvailable(texture,GlUtil.IDENTITY_MATRIX,matrix);

                        // Posts one process event per encoded frame until the session is marked
                        // released; a start at 1000 and a current time of 1500 give a duration of
                        // 500 ms.
                        if(!recorder.released){
                            long duration=System.currentTimeMillis()-recorder.startTimestamp;
                            final Map<String,Object> args=MapsKt.mapOf(new Pair("event","process"),new Pair("duration",duration));
                            mainHandler.post(new ReportRunnable(args,1));
                        }
                    }
                }
            }
        }
    }
}
