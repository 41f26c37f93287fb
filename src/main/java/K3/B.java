package K3;

public interface B {
    v a();

    void cancel();

    /**
     * Of these methods only d declares a checked exception, NoSuchMethodException.
     */
    A_2 d() throws NoSuchMethodException;

    B f();

    A_2 g();

    boolean isReady();
}
