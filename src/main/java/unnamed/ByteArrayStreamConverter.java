package unnamed;

import com.bumptech.glide.load.model.ByteArrayLoader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A {@link com.bumptech.glide.load.model.ByteArrayLoader.Converter} that wraps an array of bytes in a
 * new {@link java.io.ByteArrayInputStream} and returns the result.
 *
 */
public class ByteArrayStreamConverter implements ByteArrayLoader.Converter<InputStream> {
    public final ByteArrayLoader.StreamFactory streamFactory;

    public ByteArrayStreamConverter(ByteArrayLoader.StreamFactory streamFactory) {
        this.streamFactory = streamFactory;
    }

    @Override
    public InputStream convert(byte[] data) {
        // ByteArrayInputStream reads the caller's array without copying, so data must not change
        // while the stream is in use.
        return new ByteArrayInputStream(data);
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }
}
