/*
 * Pairs an OutputWriter with an Encoder that stays in a package-visible field. Flush and close
 * only forward to the writer.
 */
package unnamed;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

public final class WrappedWriter implements Closeable, Flushable
{
  Encoder encoder;
  private OutputWriter writer;

  public WrappedWriter(OutputWriter writer, Encoder encoder)
  {
    this.writer = writer;
    this.encoder = encoder;
  }

  @Override
  public void flush() throws IOException
  {
    writer.flush();
  }

  @Override
  public void close() throws IOException
  {
    writer.close();
  }
}
