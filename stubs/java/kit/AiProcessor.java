/* Stand-in for the FaceUnity kit's AI processor singleton (not on Maven Central): holds no model. */
package kit;

public final class AiProcessor {
    private static final AiProcessor INSTANCE = new AiProcessor();

    public static AiProcessor getInstance() {
        return INSTANCE;
    }
}
