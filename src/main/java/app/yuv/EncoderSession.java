package app.yuv;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

import app.egl.RecorderHolder;
import app.render.ShaderProgram;
import app.report.TypedHolder;

/**
 * One recording: the preview's output texture is drawn into the input Surface of an H.264
 * MediaCodec encoder through an EGL window surface on the preview's own EGL context, and the
 * encoded stream is written to an MP4 file by MediaMuxer. Frames are fed on the render thread
 * under lock; release() ends the stream and closes the file.
 */
public final class EncoderSession{
    private static final String TAG="EncoderSession";

    public final Object lock=new Object();
    public volatile VideoEncoder encoder;
    // Wall-clock ms of the first encoded frame; 0 until then.
    public Long startTimestamp=0L;
    public volatile boolean released;

    /**
     * eglCore is the preview's EGL core. width and height are the output size (even values).
     */
    public EncoderSession(TypedHolder eglCore,String outputPath,int width,int height) throws IOException{
        encoder=new VideoEncoder(eglCore,outputPath,width,height);
    }

    /**
     * Ends the stream, finishes the file and marks the session released. Later calls do nothing.
     */
    public void release(){
        synchronized(lock){
            if(released){
                return;
            }
            released=true;
            VideoEncoder e=encoder;
            encoder=null;
            if(e!=null){
                e.finish();
            }
        }
    }

    public static final class VideoEncoder{
        private final MediaCodec codec;
        private final MediaMuxer muxer;
        private final RecorderHolder windowSurface;
        private final TypedHolder eglCore;
        private final MediaCodec.BufferInfo info=new MediaCodec.BufferInfo();
        private final int width;
        private final int height;
        private ShaderProgram program;
        private int track=-1;
        private long startNanos=-1L;

        VideoEncoder(TypedHolder eglCore,String outputPath,int width,int height) throws IOException{
            this.eglCore=eglCore;
            this.width=width;
            this.height=height;
            MediaFormat format=MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,width,height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE,width*height*4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE,30);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL,1);
            codec=MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(format,null,null,MediaCodec.CONFIGURE_FLAG_ENCODE);
            Surface input=codec.createInputSurface();
            codec.start();
            muxer=new MediaMuxer(outputPath,MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            windowSurface=new RecorderHolder(eglCore,input,true);
        }

        /**
         * Draws textureId into the encoder surface, stamps it with the time since the first frame
         * and submits it, then rebinds the surfaces that were current. Runs on the thread where
         * the preview's context is current.
         */
        public void frameAvailable(int textureId,float[] mvpMatrix,float[] texMatrix){
            drain(false);
            EGLSurface draw=EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
            EGLSurface read=EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
            windowSurface.makeCurrent();
            if(program==null){
                program=new ShaderProgram();
            }
            GLES20.glViewport(0,0,width,height);
            program.drawFrame(textureId,mvpMatrix,texMatrix);
            long now=System.nanoTime();
            if(startNanos<0){
                startNanos=now;
            }
            EGLDisplay display=(EGLDisplay)eglCore.first;
            EGLExt.eglPresentationTimeANDROID(display,windowSurface.eglSurface,now-startNanos);
            EGL14.eglSwapBuffers(display,windowSurface.eglSurface);
            EGL14.eglMakeCurrent(display,draw,read,(EGLContext)eglCore.second);
        }

        /**
         * Moves encoded output into the muxer. At the end of the stream it waits (up to about a
         * second) for the end-of-stream buffer.
         */
        private void drain(boolean endOfStream){
            if(endOfStream){
                codec.signalEndOfInputStream();
            }
            int waits=0;
            while(waits<100){
                int index=codec.dequeueOutputBuffer(info,endOfStream?10_000L:0L);
                if(index==MediaCodec.INFO_TRY_AGAIN_LATER){
                    if(!endOfStream){
                        return;
                    }
                    waits++;
                }else if(index==MediaCodec.INFO_OUTPUT_FORMAT_CHANGED){
                    track=muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                }else if(index>=0){
                    ByteBuffer data=codec.getOutputBuffer(index);
                    // Codec config (SPS/PPS) already reached the muxer with the output format.
                    if((info.flags&MediaCodec.BUFFER_FLAG_CODEC_CONFIG)!=0){
                        info.size=0;
                    }
                    if(info.size>0&&track>=0&&data!=null){
                        data.position(info.offset);
                        data.limit(info.offset+info.size);
                        muxer.writeSampleData(track,data,info);
                    }
                    codec.releaseOutputBuffer(index,false);
                    if((info.flags&MediaCodec.BUFFER_FLAG_END_OF_STREAM)!=0){
                        return;
                    }
                }
            }
        }

        void finish(){
            try{
                drain(true);
            }catch(RuntimeException e){
                Log.w(TAG,"drain at end failed",e);
            }
            try{
                codec.stop();
            }catch(RuntimeException e){
                Log.w(TAG,"codec stop failed",e);
            }
            codec.release();
            try{
                // A muxer that never started (no output format yet) cannot be stopped.
                if(track>=0){
                    muxer.stop();
                }
            }catch(RuntimeException e){
                Log.w(TAG,"muxer stop failed",e);
            }
            muxer.release();
            windowSurface.release();
        }
    }
}
