/* Stand-in for a FaceUnity SDK item handle (not on Maven Central). */
package sdk;

public final class SdkItem {
    public final int id;

    public SdkItem(int id) {
        this.id = id;
    }
}
