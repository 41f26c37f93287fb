/*
 * Holds one shared instance of the subclass g in a.
 */
package K3;

public abstract class h {
    public static final g a = new g();
}
