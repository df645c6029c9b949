package androidx.activity;

/**
 * Computes a value on demand; LazyValue calls a() once to initialize itself.
 */
public interface q_2 {

    Object a();
}
