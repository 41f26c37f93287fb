/* Stand-in for a task library's cache marker (no producer in the app). */
package tasks;

public interface Cacheable {
    boolean isCacheable();
}
