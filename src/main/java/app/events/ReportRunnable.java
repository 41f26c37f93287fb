package app.events;

import java.util.Map;

import app.beauty.BeautyPreviewRecorder;
import io.flutter.plugin.common.EventChannel;

/**
 * Posted to the main thread. Kind 1 sends args to the beauty event sink, if one is listening.
 */
public final class ReportRunnable implements Runnable{
    public final Map<String,Object> args;
    public final int kind;

    public ReportRunnable(Map<String,Object> args,int kind){
        this.args=args;
        this.kind=kind;
    }

    @Override
    public void run(){
        if(kind==1){
            EventChannel.EventSink sink=BeautyPreviewRecorder.eventSink;
            if(sink!=null){
                sink.success(args);
            }
        }
    }
}
