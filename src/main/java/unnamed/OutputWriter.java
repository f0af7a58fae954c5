package unnamed;

import java.io.Closeable;
import java.io.Flushable;

/**
 * The destination a WrappedWriter flushes and closes.
 */
public interface OutputWriter extends Closeable, Flushable {
}
