/*
 * Downloads one audio file on a background thread, saves it to the app's private storage under a
 * fixed file name, and reports a numeric status to the owning controller on the main thread. The
 * flow runs doInBackground, then downloadAudio, then onPostExecute, then notifyAudioRetrieved,
 * which calls the controller's audioAdRetrieved. Only the first URL passed to execute is used.
 */
package com.lanmevel;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AdAudioTask extends AsyncTask
{

    /**
     * Status codes handed to the controller: 0 for a stored file (downloadAudio returns it
     * literally), 2 for not found, 3 for failed and 4 for error.
     */
    public AdAudioTask(AdController adcontroller, Context context)
    {
        idleState = 0;
        notFoundState = 2;
        failedState = 3;
        errorState = 4;
        audioFileName = "audioads.mp3";
        controller = adcontroller;
        this.context = context;
    }

    protected Object doInBackground(Object params[])
    {
        return downloadAudio((String[])params);
    }

    /**
     * A 200 response whose body is fully written returns 0, and a 404 returns notFoundState. A
     * malformed URL returns errorState. Any other status, I/O error or other exception returns
     * failedState, so a 500 response yields 3. The finally block disconnects whenever a connection
     * object was obtained.
     */
    protected Integer downloadAudio(String... urls)
    {
        HttpURLConnection httpurlconnection = null;
        try
        {
            httpurlconnection = (HttpURLConnection)FirebasePerfUrlConnection.instrument(new URL(urls[0]).openConnection());
            httpurlconnection.setRequestMethod(AdRequest.decode(""));
            // A connect attempt that exceeds 5000 ms throws an IOException, which maps to
            // failedState.
            httpurlconnection.setConnectTimeout(5000);
            httpurlconnection.connect();
            switch (httpurlconnection.getResponseCode())
            {
            case HttpURLConnection.HTTP_NOT_FOUND: 
                return notFoundState;

            case HttpURLConnection.HTTP_OK: 
                InputStream inputstream = httpurlconnection.getInputStream();
                // MODE_PRIVATE overwrites any existing file of the same name, so each successful
                // download replaces the previous audio.
                FileOutputStream fileoutputstream = context.openFileOutput(audioFileName, Context.MODE_PRIVATE);
                byte buffer[] = new byte[128];
                int i;
                try
                {
                    // The body is copied in 128-byte chunks until read returns -1 at end of
                    // stream. A read of 0 would also end the loop.
                    while ((i = inputstream.read(buffer)) > 0)
                    {
                        fileoutputstream.write(buffer, 0, i);
                    }
                }
                finally
                {
                    // A failure closing the input is ignored so the output is still flushed and
                    // closed. An exception from flush or close reaches the outer catch and becomes
                    // failedState.
                    try
                    {
                        inputstream.close();
                    }
                    catch (IOException closeexception) { }
                    finally
                    {
                        fileoutputstream.flush();
                        fileoutputstream.close();
                    }
                }
                return 0;

            default:
                return failedState;
            }
        }
        catch (MalformedURLException malformedurlexception)
        {
            return errorState;
        }
        catch (IOException ioexception)
        {
            return failedState;
        }
        catch (Exception exception)
        {
            return failedState;
        }
        finally
        {
            if (httpurlconnection != null)
            {
                httpurlconnection.disconnect();
            }
        }
    }

    protected void notifyAudioRetrieved(Integer integer)
    {
        controller.audioAdRetrieved(integer);
    }

    /**
     * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so after cancellation the
     * controller receives no status.
     */
    protected void onCancelled()
    {
        AdLog.d("LBAdController", AdRequest.decode(""));
        super.onCancelled();
    }

    protected void onPostExecute(Object obj)
    {
        notifyAudioRetrieved((Integer)obj);
    }

    protected void onPreExecute()
    {
    }

    protected void onProgressUpdate(Object values[])
    {
        onProgressValues((Integer[])values);
    }

    protected void onProgressValues(Integer... values)
    {
    }

    private AdController controller;
    private Context context;
    private final int errorState;
    private final int failedState;
    private final int idleState;
    private final String audioFileName;
    private final int notFoundState;
}
