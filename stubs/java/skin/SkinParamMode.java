/* Stand-in for the FaceUnity face-beautification parameter modes (not on Maven Central). */
package skin;

public enum SkinParamMode {
    MODE1,
    MODE2,
    MODE3
}
