/*
 * Holds relative asset paths joined with File.separator: one model bundle, three graphics bundles
 * and one JSON config file.
 */
package app.beauty;

import java.io.File;

public abstract class ModelPaths{
    public final static String modelPath = "model" + File.separator + "ai_face_processor.bundle";
    public final static String beautyBundlePath;
    public final static String makeupBundlePath;
    public final static String slimBundlePath;
    public final static String blacklistPath;

    static{
        // The static block sets the remaining paths once, when the class loads.
        final String sep=File.separator;
        beautyBundlePath= "graphics"+sep+"face_beautification.bundle";
        makeupBundlePath= "graphics"+sep+"face_makeup.bundle";
        slimBundlePath= "graphics"+sep+"body_slim.bundle";
        blacklistPath= "config"+sep+"blackList.json";
    }
}
