package K3;

import java.util.LinkedHashSet;

/**
 * Routes that failed to connect lately. Read and change it under its own lock. A failed route
 * is tried after the others.
 */
public final class RouteDatabase {
    /**
     * Insertion-ordered and without duplicates. It is a raw type, so element types are unchecked.
     */
    public final LinkedHashSet failedRoutes = new LinkedHashSet<>();
}
