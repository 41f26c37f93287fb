/* Stand-in for a FaceUnity bundle descriptor (not on Maven Central): a bundle path and its name. */
package data;

public class ControlBundle {
    public final String path;
    public final String name;

    public ControlBundle(String path) {
        this.path = path;
        // The name is the file name without its extension, e.g. "face_beautification".
        String file = path.substring(path.lastIndexOf('/') + 1);
        int dot = file.lastIndexOf('.');
        this.name = dot > 0 ? file.substring(0, dot) : file;
    }
}
