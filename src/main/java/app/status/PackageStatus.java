package app.status;

/**
 * A parameter package's state, tagged by kind (6 beauty, 7 makeup in BeautyPreviewRecorder).
 */
public final class PackageStatus{
    public final int kind;

    public PackageStatus(int kind){
        this.kind=kind;
    }
}
