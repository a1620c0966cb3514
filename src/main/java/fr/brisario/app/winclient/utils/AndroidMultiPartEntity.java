/*
 * Wraps the stream handed to writeTo in a counting filter, so every chunk the multipart body
 * writes passes through it and the listener gets the running byte total after each write.
 */
package fr.brisario.app.winclient.utils;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Multipart body that reports the number of bytes written so far to a ProgressListener.
 */
@SuppressWarnings("deprecation")
public class AndroidMultiPartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public AndroidMultiPartEntity(ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        super.writeTo(new FilterOutputStream(outstream) {
            // The counter lives in the wrapper, so each writeTo call starts again from 0.
            private long transferred = 0;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Writing to out directly matters: FilterOutputStream's own array write loops
                // through write(int), which would count every byte a second time.
                out.write(b, off, len);
                transferred += len;
                // Called on the writing thread, once the bytes have been handed to the stream.
                listener.transferred(transferred);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                transferred++;
                listener.transferred(transferred);
            }
        });
    }

    /**
     * Told the bytes written so far.
     */
    public interface ProgressListener {
        void transferred(long num);
    }
}
