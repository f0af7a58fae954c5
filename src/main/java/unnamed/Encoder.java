package unnamed;

/**
 * Encodes what a WrappedWriter writes.
 */
public interface Encoder {
}
