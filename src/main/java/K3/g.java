/*
 * Concrete, empty subclass of h that backs h's shared instance.
 */
package K3;

public final class g extends h {}
