/*
 * Asks a list of image header parsers, in list order, for an image's type or orientation, and
 * returns the first definite answer. The stream overloads mark the input once and reset it after
 * every parser, so each parser reads the header from the same start. Streams without mark support
 * are first wrapped in a buffered wrapper backed by the given array pool. A null input returns
 * UNKNOWN or -1 at once, and so does an empty parser list.
 */
package com.bumptech.glide.load;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import pool.ArrayPool;

import stream.BufferedInputStreamWrapper;

public final class ImageHeaderParserUtils {
    // 5 MB read limit for marking the stream while the parsers inspect the header.
    public static final int MARK_READ_LIMIT = 5 * 1024 * 1024;

    @NonNull
    public static ImageHeaderParser.ImageType getType(@NonNull List<ImageHeaderParser> parsers,
                                                      @Nullable InputStream is, @NonNull ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        // Wrapping gives the later mark and reset calls a stream that supports them. Because the
        // variable is reassigned, the parsers then read through the wrapper, not the caller's
        // stream.
        if (!is.markSupported()) {
            is = new BufferedInputStreamWrapper(is, byteArrayPool);
        }
        is.mark(MARK_READ_LIMIT);
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            try {
                ImageHeaderParser.ImageType type = parser.getType(is);
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            } finally {
                // This runs on return and on exceptions alike. After a match the stream is back at
                // the mark, so the next parser or the caller starts from the header again.
                is.reset();
            }
        }

        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public static int getOrientation(@NonNull List<ImageHeaderParser> parsers,
                                     @Nullable InputStream is, @NonNull ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return -1;
        }

        if (!is.markSupported()) {
            is = new BufferedInputStreamWrapper(is, byteArrayPool);
        }

        is.mark(MARK_READ_LIMIT);
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            try {
                int orientation = parser.getOrientation(is, byteArrayPool);
                // -1 means the parser could not determine the orientation
                if (orientation != -1) {
                    return orientation;
                }
            } finally {
                is.reset();
            }
        }

        return -1;
    }

    public static @NonNull
    ImageHeaderParser.ImageType getType(@NonNull List<ImageHeaderParser> parsers,
                                        @Nullable ByteBuffer byteBuffer) throws IOException  {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            // The same buffer goes to each parser in list order, and no reset happens here between
            // calls.
            ImageHeaderParser.ImageType type = parser.getType(byteBuffer);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
