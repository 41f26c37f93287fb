package K3;

/**
 * Exposes a v through a and a C through e.
 */
public interface m_2 {
    v a();

    C e();
}
