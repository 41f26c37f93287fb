/* Stand-in for the FaceUnity kit's texture-for-item request (not on Maven Central): pixel data and its size. */
package data;

public final class RecentsPreviewTask {
    public final byte[] data;
    public final int width;
    public final int height;

    public RecentsPreviewTask(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }
}
