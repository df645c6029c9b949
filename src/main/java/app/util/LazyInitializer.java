/*
 * One-method callback that supplies a value when the value is first needed.
 */
package app.util;

/**
 * Computes a value on demand; LazyValue calls compute() once to initialize itself.
 */
public interface LazyInitializer {

    Object compute();
}
