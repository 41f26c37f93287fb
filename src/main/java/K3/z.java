package K3;

import java.util.LinkedHashSet;

public final class z {
    /**
     * Insertion-ordered and without duplicates. It is a raw type, so element types are unchecked.
     */
    public final LinkedHashSet a = new LinkedHashSet<>();
}
