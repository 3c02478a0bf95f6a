/*
 * Sends a NetMemoMessage through the Gmail API upload endpoint and turns each HTTP outcome into
 * one of the app's exception types. send builds a MIME message with MimeMessageMaker, streams it
 * as the message/rfc822 body of a POST carrying the bearer token, and returns the response body on
 * 200 or 201. 401 and 403 become NotAuthorizedException, and a 400 is passed to
 * handleResponseCode400. The listed 5xx codes and I/O failures become OfflineException, and any
 * other code becomes UnrecoverableException, so callers can branch on the exception type.
 */
package com.quavonex.netmemo.utils;

import android.content.Context;

import com.quavonex.netmemo.utils.errors.BadMessageException;
import com.quavonex.netmemo.utils.errors.GoogleAccountWithoutGmailException;
import com.quavonex.netmemo.utils.errors.NotAuthorizedException;
import com.quavonex.netmemo.utils.errors.OfflineException;
import com.quavonex.netmemo.utils.errors.UnrecoverableException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.HttpsURLConnection;

public class GmailWrapper {

    static final String TAG = "Netmemo";
    Context ctx;

    public GmailWrapper(Context context) {
        this.ctx = context;
    }

    /**
     * Always throws. It throws GoogleAccountWithoutGmailException if any entry of error.errors has
     * reason failedPrecondition, and UnrecoverableException otherwise, including when the body
     * lacks the expected JSON fields.
     */
    private void handleResponseCode400(String response) {
        try {
            JSONObject rootObject;
            rootObject = new JSONObject(response);

            /*
{
 "error": {
  "errors": [
   {
    "domain": "usageLimits",
    "reason": "failedPrecondition",
    "message": "Mail service not enabled",
    "extendedHelp": "https://console.developers.google.com"
*/
            JSONObject errorObject = rootObject.getJSONObject("error");
            JSONArray errorsArray = errorObject.getJSONArray("errors");
            for (int i = 0; i < errorsArray.length(); i++) {
                String reason = errorsArray.getJSONObject(i).getString("reason");
                if (reason.equals("failedPrecondition")) {
                    throw new GoogleAccountWithoutGmailException("Selected Google account doesnot have Gmail enabled: " + response);
                }
            }
            throw new UnrecoverableException("Bad API response from Google: " + response);

        } catch (JSONException e) {
            throw new UnrecoverableException("Couldn't parse JSON in Google API response: " + response);
        }
    }

    /**
     * Reads the whole stream line by line and ends every line with "\n", so "a\r\nb" becomes
     * "a\nb\n". The reader is closed, which closes the stream too.
     */
    private String readResponse(InputStream is) throws IOException {
        BufferedReader buffReader = new BufferedReader(new InputStreamReader(is));
        String line;
        StringBuilder responseBuilder = new StringBuilder();
        while ((line = buffReader.readLine()) != null) {
            responseBuilder.append(line + "\n");
        }
        buffReader.close();
        return responseBuilder.toString();
    }

    public String send(NetMemoMessage message, String authToken) {
        HttpsURLConnection connection = null;
        String response = null;
        MimeMessage mimeMessage = null;
        // Built before the inner try; a MessagingException thrown while writing it out reaches the
        // outer catch and becomes BadMessageException.
        mimeMessage = new MimeMessageMaker().make(message);
        try {
            try {
                // The system property "netmemo.gmail.url" points the send at another endpoint.
                URL url = new URL(System.getProperty("netmemo.gmail.url",
                        "https://www.googleapis.com/upload/gmail/v1/users/me/messages/send?uploadType=multipart"));
                connection = (HttpsURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "message/rfc822");
                // Both timeouts are 30000 ms, which is 30 seconds.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setRequestProperty("Authorization", "Bearer " + authToken);
                // Zero lets the connection choose the chunk size, so the body is streamed instead
                // of held in memory to compute a length.
                connection.setChunkedStreamingMode(0);

                // The body must be fully written before getResponseCode, which sends the request
                // and waits for the status.
                mimeMessage.writeTo(new BufferedOutputStream(connection.getOutputStream()));


                connection.connect();
                int respCode = connection.getResponseCode();
                Timber.d("Got response message:" + connection.getResponseMessage());
                switch (respCode) {
                    // This is the only case that assigns response; every other case throws.
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                        response = readResponse(connection.getInputStream());
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                    case HttpURLConnection.HTTP_FORBIDDEN:
                        throw new NotAuthorizedException("Not authorized:" + readResponse(connection.getErrorStream()));
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                        // The 400 body decides between GoogleAccountWithoutGmailException and
                        // UnrecoverableException.
                        handleResponseCode400(readResponse(connection.getErrorStream()));
                        throw new NotAuthorizedException("Not authorized:" + readResponse(connection.getErrorStream()));
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
                    case HttpURLConnection.HTTP_BAD_GATEWAY:
                    case HttpURLConnection.HTTP_UNAVAILABLE:
                    case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                        throw new OfflineException("50* error from API server: " + readResponse(connection.getErrorStream()));
                    default:
                        throw new UnrecoverableException("Unknown response code from API: " + respCode);
                }
            } catch (MalformedURLException e) {
                throw new UnrecoverableException("Bad API URL", e);
            } catch (IOException e) {
                // Timeouts and network errors, including those raised while writing the body, are
                // reported as OfflineException.
                throw new OfflineException("Could not send message", e);
            } finally {
                // Runs on every exit, so the connection is released whether the method returns or
                // throws.
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                        Timber.e("Error when making request", e);
                    }
                }
            }
        } catch (MessagingException e) {
            throw new BadMessageException("Could not create MIME message", e);
        }
        return response;
    }
}
