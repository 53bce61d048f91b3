/*
 * Checks a serial code against a remote server off the main thread and hands the outcome to the
 * Context that created the checker. checkSerial starts a new AsyncTask. doInBackground sends a GET
 * with the URL-encoded code and reads an isok attribute from the XML reply, and onPostExecute
 * delivers the result code on the main thread.
 */
package com.pelmera.etsvoca2;

import android.content.Context;
import android.os.AsyncTask;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SerialChecker {
    /**
     * Applied to both connect and read, so a stalled server fails after about 3 seconds in either
     * phase.
     */
    private static int timeoutMillis = 3000;
    private static String successCode = "1";

    public SerialResultListener listener = null;

    public SerialChecker(Context context) {
        // The Context must implement SerialResultListener; any other Context fails here with a
        // ClassCastException.
        listener = (SerialResultListener) context;
    }

    public void checkSerial(String serialCode) {
        // A new task is made for each call because an AsyncTask instance can be executed only
        // once.
        SerialCheckTask task = new SerialCheckTask();
        task.execute(new String[]{serialCode});
    }

    public class SerialCheckTask extends AsyncTask {
        /**
         * Starts as RESULT_ERROR, which is the value returned for any failure the two narrower
         * catch blocks do not handle.
         */
        protected Integer requestSerialCheck(String... serialValues) {
            Integer result = SerialResultListener.RESULT_ERROR;

            try {
                String requestUrl = "https://serial.example/mobile/ets_voca/serial_check.asp?os=a&serial_code=" + URLEncoder.encode(String.valueOf(serialValues[0]), "UTF-8");
                URL serverURL = new URL(requestUrl);
                HttpURLConnection connection = (HttpURLConnection) serverURL.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(timeoutMillis);
                connection.setReadTimeout(timeoutMillis);

                InputStream inputStream = connection.getInputStream();
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();

                parser.setInput(inputStream, "utf-8");

                String resultValue;
                // Steps through parser events until one carries an isok attribute; the first such
                // value decides the result.
                while (true) {
                    resultValue = parser.getAttributeValue(null, "isok");
                    if (resultValue != null) {
                        break;
                    }
                    parser.next();
                }

                // Only the exact string "1" counts as valid; any other isok value, such as "0",
                // gives RESULT_INVALID.
                if (resultValue.equals(successCode)) {
                    result = SerialResultListener.RESULT_VALID;
                } else {
                    result = SerialResultListener.RESULT_INVALID;
                }
            } catch (InterruptedIOException e) {
                e.printStackTrace();
                // Timeouts (SocketTimeoutException is an InterruptedIOException) and unresolvable
                // hosts map to RESULT_UNKNOWN, which keeps network trouble apart from a rejected
                // code.
                result = SerialResultListener.RESULT_UNKNOWN;
            } catch (UnknownHostException e) {
                e.printStackTrace();
                result = SerialResultListener.RESULT_UNKNOWN;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        protected void deliverResult(Integer result) {
            super.onPostExecute(result);

            listener.onSerialResult(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because checkSerial passes a String[] as the whole varargs array; its
            // first element is the code.
            return requestSerialCheck((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread, so the listener can update views directly.
            deliverResult((Integer) o);
        }
    }
}
