/*
 * Turns a filled DeviceInfo plus SDK-wide values into a GET query, sends it to Config.baseUrl with
 * the app key as a header, and returns a TrackingResponse with the status, message and any error
 * text. The body is read only for a 200 reply and is parsed only to check that it is JSON. Because
 * execute clears buffer and tagHolder in its finally block, request can run only once on each
 * instance.
 */
package co.dradavik;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/** HttpRequester for conversion api */
class HttpRequester {

    private final String tag;
    private TagHolder tagHolder = null;
    /**
     * Reused as the result object: execute writes into it rather than creating a new one, so a
     * field it never sets keeps its initial value, for example statusCode -1 when connecting
     * fails.
     */
    private TrackingResponse response = null;
    private StringBuilder buffer = null;

    public HttpRequester() {
        tag = "Acme_" + HttpRequester.class.getSimpleName();
        tagHolder = new TagHolder();
        response = new TrackingResponse();
        buffer = new StringBuilder();
    }

    public final TrackingResponse request(DeviceInfo deviceInfo) {
        // Values are appended as stored; those DeviceInfoThread URL-encoded arrive encoded, others
        // go in raw, and a null field becomes the text "null".
        buffer.append("referrer_id=").append(deviceInfo.referrerId);
        buffer.append("&app_id=").append(TrackingSdk.getAppId());
        buffer.append("&event_id=").append(deviceInfo.eventId);
        buffer.append("&ip=").append(deviceInfo.ip);
        buffer.append("&device_id=").append(deviceInfo.deviceId);
        buffer.append("&google_ad_id=").append(TrackingSdk.getAdId());
        // The boolean is appended as "true" or "false".
        buffer.append("&google_ad_id_limited_tracking_enabled=").append(TrackingSdk.isAdIdTrackingLimited());
        buffer.append("&android_id=").append(deviceInfo.androidId);
        buffer.append("&operator=").append(deviceInfo.operator);
        buffer.append("&network=").append(deviceInfo.network);
        buffer.append("&wifi_mac_addr=").append(deviceInfo.wifiMacAddr);
        buffer.append("&latitude=").append(deviceInfo.latitude);
        buffer.append("&longitude=").append(deviceInfo.longitude);
        buffer.append("&city=").append(deviceInfo.city);
        buffer.append("&state=").append(deviceInfo.state);
        buffer.append("&country=").append(deviceInfo.country);
        buffer.append("&brand=").append(deviceInfo.brand);
        buffer.append("&product=").append(deviceInfo.product);
        buffer.append("&model=").append(deviceInfo.model);
        buffer.append("&device=").append(deviceInfo.device);
        buffer.append("&device_type=").append(deviceInfo.deviceType);
        buffer.append("&manufacturer=").append(deviceInfo.manufacturer);
        buffer.append("&os_version=").append(deviceInfo.osVersion);
        buffer.append("&app_version=").append(deviceInfo.appVersion);
        buffer.append("&package_name=").append(deviceInfo.packageName);
        buffer.append("&sdk_version=").append("1.0.5");
        buffer.append("&language=").append(deviceInfo.language);
        buffer.append("&screen_size=").append(deviceInfo.screenSize);
        buffer.append("&screen_format=").append(deviceInfo.screenFormat);
        buffer.append("&screen_density=").append(deviceInfo.screenDensity);
        buffer.append("&width=").append(deviceInfo.width);
        buffer.append("&height=").append(deviceInfo.height);
        // At most the first five params are sent, numbered from 1; for example, {"a", "b c"} adds
        // "&param1=a&param2=b+c".
        if (deviceInfo.params != null && deviceInfo.params.length > 0) {
            for (int i = 0; i < deviceInfo.params.length && i < 5; i++) {
                String val = "";
                // A param that fails to encode, such as a null entry, is still sent with an empty
                // value.
                try {
                    val = URLEncoder.encode(deviceInfo.params[i], "UTF-8");
                } catch (UnsupportedEncodingException e) {
                } catch (Exception e) {
                }
                buffer.append("&param").append(i + 1).append("=").append(val);
            }
        }
        // baseUrl ends with "?", so the query starts directly with referrer_id.
        response = execute(Config.baseUrl + buffer, "GET");
        return response;
    }

    private TrackingResponse execute(final String urlToUse, final String method) {
        BufferedReader reader = null;
        HttpURLConnection httpConnection = null;
        try {
            URL url = new URL(urlToUse);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestMethod(method);
            // The app key travels as a request header, not in the query.
            httpConnection.setRequestProperty("app_key", TrackingSdk.getAppKey());
            httpConnection.setRequestProperty("Accept-Encoding", "gzip");
            // getResponseCode sends the request; if it throws, statusCode keeps its earlier value
            // and only error is set below.
            response.statusCode = httpConnection.getResponseCode();
            response.httpMessage = httpConnection.getResponseMessage();
            TrackingSdk.log(Log.DEBUG, tag, " HttpStatusCode = " + response.statusCode + " httpMessage = " + response.httpMessage);

            if (HttpURLConnection.HTTP_OK == response.statusCode) {
                final StringBuilder builder = new StringBuilder();
                String contentEncoding = httpConnection.getHeaderField("Content-Encoding");
                // The match is case-insensitive, and any value containing "gzip" wraps the stream
                // in a GZIPInputStream.
                boolean gzip = (contentEncoding != null && contentEncoding.toLowerCase().contains("gzip"));
                if (gzip) {
                    reader = new BufferedReader(new InputStreamReader(
                            new GZIPInputStream(httpConnection.getInputStream())));
                } else {
                    reader = new BufferedReader(new InputStreamReader(
                            httpConnection.getInputStream()));
                }
                String readLine = "";
                // Lines are joined without separators, because the body is only logged and
                // validated.
                while (null != (readLine = reader.readLine())) {
                    builder.append(readLine);
                }
                TrackingSdk.log(Log.DEBUG, tag, "Response = " + builder);
                String responseStr = builder.toString();
                // only validates that the response is JSON
                new JSONObject(responseStr);
            }
        } catch (JSONException e) {
            // statusCode stays 200 here, so handlers still report the event as tracked.
            response.error = "Invalid response.";
        } catch (MalformedURLException e) {
            response.error = "Malformed url";
        } catch (SocketTimeoutException ste) {
            // SocketTimeoutException and MalformedURLException are subclasses of IOException, so
            // their catches must stay above the IOException one for the code to compile.
            response.error = "Time out, Please try again.";
        } catch (IOException ioe) {
            response.error = "Unable to connect, Please check internet connectivity and try again.";
        } catch (Exception e) {
            response.error = "Unable to connect, Please check internet connectivity and try again.";
        } finally {
            // Disconnect and close run whether or not the request succeeded.
            if (null != httpConnection) {
                httpConnection.disconnect();
            }
            if (null != reader) {
                try {
                    reader.close();
                } catch (final IOException e) {
                }
            }
            if (tagHolder != null) {
                tagHolder = null;
            }
            // Once buffer is null, another request call on this instance cannot build a query.
            if (buffer != null) {
                buffer = null;
            }
        }
        return response;
    }
}
