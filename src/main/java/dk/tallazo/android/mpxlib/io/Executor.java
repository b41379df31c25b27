package dk.tallazo.android.mpxlib.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs a blocking HTTP GET and hands the body to a {@link ResponseProcessor}.
 */
public class Executor {

    /**
     * Turns the body of a response into a result.
     */
    public interface ResponseProcessor<T> {
        T process(String body);
    }

    /**
     * @param processor turns the body into the result; with null the body is dropped and null
     *                  is returned.
     * @throws NetworkExecuteException on an I/O error or a status outside 2xx.
     */
    public <T> T execute(String url, ResponseProcessor<T> processor) throws NetworkExecuteException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int statusCode = connection.getResponseCode();
            if (statusCode < 200 || statusCode >= 300) {
                throw new NetworkExecuteException("HTTP " + statusCode + " for " + url);
            }
            String body = read(connection.getInputStream());
            return processor == null ? null : processor.process(body);
        } catch (IOException e) {
            throw new NetworkExecuteException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static class NetworkExecuteException extends Exception {
        public NetworkExecuteException(String detailMessage) {
            super(detailMessage);
        }

        public NetworkExecuteException(Throwable throwable) {
            super(throwable);
        }
    }
}
