/* Stand-in for the FaceUnity native SDK wrapper (not on Maven Central): no native engine; calls succeed and are recorded. */
package com.faceunity.wrapper;

import java.util.ArrayList;
import java.util.List;

public final class faceunity {
    /** Names of the calls made, in order, so a caller can check the teardown order. */
    public static final List<String> calls = new ArrayList<>();

    private faceunity() {
    }

    private static synchronized int record(String call) {
        calls.add(call);
        return 0;
    }

    public static void fuOnCameraChange() {
        record("fuOnCameraChange");
    }

    public static void fuHumanProcessorReset() {
        record("fuHumanProcessorReset");
    }

    public static void fuDone() {
        record("fuDone");
    }

    public static void fuOnDeviceLost() {
        record("fuOnDeviceLost");
    }

    public static int fuCreateTexForItem(int item, String name, byte[] data, int width, int height) {
        return record("fuCreateTexForItem");
    }

    public static int fuDestroyInstance(int instanceId) {
        return record("fuDestroyInstance");
    }

    public static int fuDestroyScene(int sceneId) {
        return record("fuDestroyScene");
    }
}
