/*
 * Stream helpers: closing that tolerates null and logs IOExceptions through Debug, byte copying
 * with an optional length cap, opening an asset, and reading a stream into one string. The copy
 * and read methods do not close the streams they are given; FileUtils3.copyStream closes them
 * after calling copyStream.
 */
package unnamed;

import android.content.Context;

import com.renvozo.library.util.Debug.Debug;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 文件读写操作工具类.
 */
public class IoUtils2 {

    /**
     * 关闭IO流.
     *
     * @param c
     *            - Closeable
     */
    public static final void closeQuietly(final Closeable c) {
        // A null argument is ignored. An IOException from close is logged rather than thrown,
        // while other exceptions still propagate.
        if (c != null)
            try {
                c.close();
            } catch (IOException e) {
                Debug.c(e);
            }
    }

    /**
     * 关闭多个IO流.
     */
    public static final void closeQuietly(final Closeable... cs) {
        // Each element goes through the single-stream version, so an IOException while closing one
        // does not stop the rest.
        for (Closeable c : cs)
            closeQuietly(c);
    }

    /**
     * 关闭IO流 (同 closeQuietly).
     */
    public static final void close(final Closeable c) {
        closeQuietly(c);
    }

    /**
     * 拷贝输入流到输出流.
     *
     * @param is
     *            - 输入流
     * @param os
     *            - 输出流
     * @throws IOException
     */
    public static final void copyStream(final InputStream is,
            final OutputStream os) throws IOException {
        copyStream(is, os, -1);
    }

    /**
     * 拷贝输入流到输出流.
     *
     * @param is
     *            - 输入流
     * @param os
     *            - 输出流
     * @param length
     *            - 最多拷贝的长度(字节数)，-1表示不限制
     * @throws IOException
     */
    public static final void copyStream(final InputStream is,
            final OutputStream os, final int length) throws IOException {
        final byte[] buf;
        // The output stream is flushed at the end, but neither stream is closed.
        if (length == -1) {
            buf = new byte[8192];
            while (true) {
                final int read = is.read(buf);
                if (read == -1)
                    break;
                os.write(buf, 0, read);
            }
        } else {
            buf = new byte[8192];
            int read;
            // With a cap, each read asks for at most min(length, 8192) bytes, and the last chunk
            // is trimmed to what is left. For length 10000, the first read of 8192 is written
            // whole, leaving 1808. The next read writes only 1808 bytes even if it got more, and
            // the extra bytes taken from the input are dropped.
            final int toRead = Math.min(length, buf.length);
            int left = length;
            while (true) {
                read = is.read(buf, 0, toRead);
                if (read == -1)
                    break;
                if (left <= read) {
                    os.write(buf, 0, left);
                    break;
                } else {
                    os.write(buf, 0, read);
                    left -= read;
                }
            }
        }
        os.flush();
    }

    /**
     * 打开一个asset.
     *
     * @param ctx
     *            - context
     * @param name
     *            - 名字
     * @return {@link InputStream}
     * @throws IOException
     */
    public static InputStream openAsset(final Context ctx, final String name)
            throws IOException {
        return ctx.getAssets().open(name);
    }

    /**
     * 输入流转换成字符串.
     *
     * @param in
     *            - {@link InputStream}
     * @return 字符串
     * @throws IOException
     */
    public static String readToString(final InputStream in) throws IOException {
        // Lines are decoded with the platform default charset and joined with no separator, so
        // "a", a line break, then "b" becomes "ab". The stream is left open.
        final BufferedReader read = new BufferedReader(new InputStreamReader(
                in));
        final StringBuffer buf = new StringBuffer();
        while (true) {
            final String line = read.readLine();
            if (line == null)
                break;
            buf.append(line);
        }
        return buf.toString();
    }
}
