/*
 * Keeps the sink from onListen in BeautyPreviewRecorder.eventSink and nulls it on cancel, so the
 * field is null while no stream listens.
 */
package app.beauty;

import io.flutter.plugin.common.EventChannel;

public final class EventStreamHandler implements EventChannel.StreamHandler{

        @Override
        public final void onCancel(Object obj){
            BeautyPreviewRecorder.eventSink=null;
        }

        @Override
        public final void onListen(Object obj,EventChannel.EventSink eventSink) {
            BeautyPreviewRecorder.eventSink = eventSink;
        }
    }
