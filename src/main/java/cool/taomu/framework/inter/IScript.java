/*
 * Closeable script handle calling a named function with one serializable argument.
 */
package cool.taomu.framework.inter;

import java.io.Serializable;

public interface IScript extends AutoCloseable {
  <K, T extends Serializable> K invoke(final String name, final T value);
}
