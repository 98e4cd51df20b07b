/*
 * Sends one request to a server and turns the reply into an ItemPayload. fetch checks connectivity
 * and heap use, adds login parameters and a base address for the app's own backend, splits the
 * query into encoded URL parameters or form fields, adds the language, then calls OkHttp
 * synchronously through ApiRequest. Failures are logged, shown in a dialog on every third one, and
 * on a config TLS failure the certificate store is checked for expiry. deliverResult passes a
 * finished payload to the callback and to ServerResponseHandler, then hides the progress bar.
 * requestType and owner decide whether login parameters are needed.
 */
package app.net2;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.UiUtils;
import app.security.KeyStoreLoader;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.ui4.LoginManager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Order;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class ServerCall {
    /**
     * One worker thread for all instances, so submitted tasks run one at a time in submission
     * order.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Posts run on the UI thread.
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public ResultListener callback;
    public Object[] args;
    public int requestType;
    public boolean showProgress;
    public ImageLoader owner;

    /**
     * A null result skips the callback and the error handler but still hides the progress bar; any
     * exception is logged. The callback runs before handleError sees the same result.
     */
    public final void deliverResult(final ItemPayload result) {
        final int reqType = this.requestType;
        ResultListener callbackRef = this.callback;
        Object[] argsRef = this.args;
        ImageLoader ownerRef = this.owner;
        try {
            if (result != null) {
                result.setItems(argsRef);
                ownerRef.getClass();
                MainActivity screen = (MainActivity) TaskHandler.getInstance().context;
                callbackRef.onPostExecute(screen, reqType, result);
                ServerResponseHandler.instance.handleError((MainActivity) TaskHandler.getInstance().context, reqType, result);
            }

            BaseActivity pausedScreen = ActivityTracker.getTopActivity();
            pausedScreen.hideProgressBar();

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Returns an ItemPayload(0) when offline, null for a null URL, and otherwise whatever
     * ServerResponseHandler.parseResponse builds, which receives null JSON when no request was
     * sent or the call failed. execute blocks, so this must not run on the main thread.
     */
    public final ItemPayload fetch(String urlString) throws JSONException {
        Throwable capturedError = null;
        Request request = null;

        ConnectivityManager cm = ((ConnectivityManager) ((MainActivity) TaskHandler.getInstance().context).getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        ItemPayload myData = null;

        // No request is sent; the snackbar appears only when the top screen exists and is not
        // paused.
        if (networkInfo == null || !networkInfo.isConnected()) {
            BaseActivity pausedScreen = ActivityTracker.getTopActivity();
            if (pausedScreen != null && !pausedScreen.isPaused())
                pausedScreen.showSnackBar(AppUtils.getString(2131951745));

            myData = new ItemPayload(0);
            return myData;
        }

        if (urlString != null) {
            // The counts request runs without showing the progress bar.
            if (showProgress && urlString.indexOf("/rest/counter/allcounts") == -1)
                ActivityTracker.getTopActivity().showProgressBar();

            // true for relative URLs and the app's own backend, false for other absolute URLs
            boolean responseData = urlString.startsWith("http") ? (urlString.contains(".appserver.example") || urlString.contains(":8012/angelWeb")) : true;

            if (responseData) {
                ImageLoader mgr = owner;
                int basePgPro = requestType;
                mgr.getClass();
                // Login parameters are added only when the request type needs them and a user is
                // signed in, joined with "?" or "&": "/rest/a" becomes "/rest/a?<params>" and
                // "/rest/a?x=1" becomes "/rest/a?x=1&<params>".
                if (ImageLoader.requiresLogin(basePgPro)) {
                    Order loggedInUser = AppSession.instance.currentUser;
                    if (loggedInUser != null) {
                        if (urlString.indexOf("?") == -1)
                            urlString = new StringBuilder().append(urlString).append("?").append(ServerResponseHandler.buildParams(false)).toString();
                        else
                            urlString = new StringBuilder().append(urlString).append("&").append(ServerResponseHandler.buildParams(false)).toString();
                    }
                }

                // Relative addresses get the base text prefixed after the parameters were added,
                // so the query stays at the end.
                if (urlString.startsWith("http")) {
                } else {
                    urlString = new StringBuilder().append(UiUtils.getDefaultText()).append(urlString).toString();
                }
            }

            boolean lowMemory = false;
            try {
                MainActivity mainScreen = (MainActivity) TaskHandler.getInstance().context;
                Runtime runtimeEngine = Runtime.getRuntime();
                // Integer megabytes: with a 512 MB heap, 160 MB used exceeds 153.6 and may trigger
                // a collection, and 497 MB exceeds 496.64 and marks low memory.
                long usedMB = (runtimeEngine.totalMemory() - runtimeEngine.freeMemory()) / 1048576L;
                long maxHeapMB = runtimeEngine.maxMemory() / 1048576L;
                double memoryusageCount = (double) usedMB;
                double maxHeapSize = (double) maxHeapMB;

                // Above 30% of the heap, run the garbage collector at most once a minute
                if (memoryusageCount > (maxHeapSize * 0.3D)) {
                    if (UiUtils.requestCounter < 0) {
                    }
                    try {
                        // lastRequestTime is static, so the 60000 ms limit holds across all calls.
                        if (System.currentTimeMillis() - UiUtils.lastRequestTime > 60000L) {
                            UiUtils.lastRequestTime = System.currentTimeMillis();
                            System.gc();
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                }

                // Close to the heap limit: show the memory dialog and skip the request
                if (mainScreen != null && memoryusageCount > (maxHeapSize * 0.97D)) {
                    long availableMemoryCount = maxHeapMB - usedMB;
                    if (!mainScreen.isFinishing()) {
                        mainScreen.runOnUiThread(new MemoryUsageDialogTask(mainScreen, usedMB, maxHeapMB, availableMemoryCount));
                    }
                    lowMemory = true;
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }

            if (lowMemory) {
                // The request is skipped and the caller gets the payload built for no data.
                return ServerResponseHandler.parseResponse(null, responseData);
            }

            boolean sessionMissing = false;
            try {
                AppSession appStateHolder = AppSession.instance;
                Order loggedInUser = appStateHolder.currentUser;
                // A user without a session gets logged in again instead of sending the request
                if (loggedInUser != null && loggedInUser.getUserId() != null && AppUtils.isNullOrEmpty(appStateHolder.currentUser.getBadge())
                        && (urlString == null || !urlString.contains("/loadconfig")) && !urlString.contains("/allcounts")
                        && !urlString.contains("/basic") && !urlString.contains("/dologin")
                        && !urlString.contains("/createaccount") && !urlString.contains("/dosocialmedialogin")) {
                    ((MainActivity) TaskHandler.getInstance().context).showToast(AppUtils.getString(2131952588, Integer.valueOf(0)));
                    ((LoginManager) MainActivity.appState.loginManager).autoLogin(true);
                    sessionMissing = true;
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, false);
            }

            if (sessionMissing) {
                // The request is dropped while the automatic login runs.
                return ServerResponseHandler.parseResponse(null, responseData);
            }

            String sentBody = null;
            JSONObject resultPayload = null;
            String inputData;

            try {
                String paramLine;
                // The query is cut off so ApiRequest gets the bare address and each pair can be
                // added separately.
                int paramStart = urlString.indexOf("?");

                if (paramStart != -1) {
                    paramLine = urlString.substring(paramStart + 1);
                    urlString = urlString.substring(0, paramStart);
                } else {

                    paramLine = null;
                }

                ApiRequest httpRequest = new ApiRequest(urlString, responseData);

                String queryParameters = paramLine;
                if (queryParameters != null) {
                    sentBody = queryParameters;

                    // Each pair is split at its first "=", so a value may contain "="; pairs with
                    // no "=" are neither sent nor recorded.
                    String[] pairs = queryParameters.split("&");

                    String assembledQuery = "";

                    for (int justInCase2 = 0; justInCase2 < pairs.length; justInCase2++) {
                        String pair = pairs[justInCase2];
                        int equalsIndex = pair.indexOf("=");
                        if (equalsIndex != -1) {
                            String pairValueVar;
                            String keyPart = pair.substring(0, equalsIndex);
                            // "key=" with nothing after it sends an empty value.
                            if (equalsIndex < pair.length() - 1) {
                                String pairValuePart = pair.substring(equalsIndex + 1);
                                // On the own backend "^" inside values becomes "&" before
                                // encoding, so "q=a^b" sends "a%26b".
                                boolean useSecureClient = responseData;
                                if (useSecureClient) {
                                    if (pairValuePart == null) {
                                        pairValuePart = null;
                                    } else {
                                        pairValuePart = pairValuePart.replaceAll("\\^", "\\&");
                                    }
                                }
                                pairValueVar = pairValuePart;
                            } else {
                                pairValueVar = "";
                            }

                            // Values are UTF-8 URL-encoded; keys are added as already encoded and
                            // are not escaped here.
                            String encodedParam = !AppUtils.isNullOrEmpty(pairValueVar) ? URLEncoder.encode(pairValueVar, StandardCharsets.UTF_8.displayName()) : pairValueVar;

                            String encodedKey = keyPart;

                            // The own backend takes a password in the POST's form body, out of the address.
                            if (responseData && "password".equals(encodedKey))
                                httpRequest.formBuilder.addEncoded(encodedKey, encodedParam);
                            else
                                httpRequest.urlBuilder.addEncodedQueryParameter(encodedKey, encodedParam);

                            // the assembled query keeps the unencoded values
                            assembledQuery = assembledQuery + encodedKey + "=" + pairValueVar + "&";

                        }
                    }
                    // Drops the trailing "&", so pairs "a=1" and "b=2" give "a=1&b=2"; sentBody is
                    // what the header step receives.
                    sentBody = assembledQuery.isEmpty() ? assembledQuery : assembledQuery.substring(0, assembledQuery.length() - 1);
                }

                // The language is added for the own backend unless the recorded query already
                // holds "lang="; with no query this gives "&lang=en" in sentBody.
                if (responseData && (sentBody == null || !sentBody.contains("lang="))) {
                    if (sentBody == null) {
                        sentBody = "";
                    }

                    ApplicationExt appContext = ApplicationExt.getInstance();
                    String currentLanguage = appContext.languageCode;

                    String langValue = !AppUtils.isNullOrEmpty(currentLanguage) ? URLEncoder.encode(currentLanguage, StandardCharsets.UTF_8.displayName()) : currentLanguage;

                    String langParam = "lang";
                    String languageKey = langParam;

                    httpRequest.urlBuilder.addEncodedQueryParameter(languageKey, langValue);

                    sentBody = sentBody + "&" + languageKey + "=" + currentLanguage;
                }

                {
                    // Headers are added before the URL is built, using the bare address and the
                    // unencoded query text.
                    app.json.AppUtils.addRequestHeaders(httpRequest, urlString, responseData, sentBody);

                    HttpUrl httpUrl = httpRequest.urlBuilder.build();
                    Request.Builder runtimeEngine = httpRequest.requestBuilder;
                    Request selectedHttpRequest = runtimeEngine.url(httpUrl).build();
                    request = selectedHttpRequest;
                }

                // The own backend goes through the secure client, all other addresses through the
                // plain one.
                Response httpResponse = (responseData ? ApiRequest.secureClient : ApiRequest.plainClient).newCall(request).execute();
                // An empty body leaves resultPayload null.
                inputData = httpResponse.body().string();

                if (!AppUtils.isNullOrEmpty(inputData)) {
                    JSONTokener tokenizer = new JSONTokener(inputData);
                    // Only the first JSON value is read; an array or a bare string is wrapped
                    // under "externalData".
                    Object initialValue = tokenizer.nextValue();

                    if (initialValue instanceof JSONObject) {
                        resultPayload = (JSONObject) initialValue;
                    } else {
                        // other JSON values are handed on as the raw response text
                        resultPayload = new JSONObject();
                        resultPayload.put("externalData", inputData);
                    }
                }
            } catch (Throwable e) {
                // Any failure, parsing included, is kept and handled after the call; resultPayload
                // stays null if it failed before assignment.
                capturedError = e;
            }

            if (capturedError != null) {
                // Failures on an address containing "saveerror" are neither logged nor shown.
                if (!urlString.contains("saveerror")) {
                    CrashReporter.instance.logError(capturedError, false);

                    try {
                        // The static counter shows the dialog on the third, sixth and every later
                        // third failure, resetting to 0 each time.
                        app.json.AppUtils.counter = app.json.AppUtils.counter + 1;
                        if (app.json.AppUtils.counter % 3 == 0) {
                            app.json.AppUtils.counter = 0;
                            BaseActivity baseActivity = ActivityTracker.getTopActivity();
                            if (baseActivity != null)
                                baseActivity.runOnUiThread(new ErrorDialogTask(baseActivity, capturedError));
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                    }

                    // TLS failure while loading the config: report code 109 when every X.509 certificate in the store has expired
                    if (responseData && urlString.contains("/loadconfig") && capturedError instanceof SSLHandshakeException) {
                        final CertUploadListener callback = CertUploadListener.INSTANCE;
                        try {
                            KeyStore trustStore = KeyStoreLoader.loadCertificateStore();
                            Certificate userCert;
                            Enumeration enums = trustStore.aliases();

                            String alias;
                            boolean certExpired = false;

                            // Any X.509 certificate whose end date is not before
                            // DateUtils.addDays(-1) clears the flag and stops the scan; other
                            // certificate types leave it unchanged, and an empty store leaves it
                            // false.
                            while (enums.hasMoreElements()) {
                                alias = (String) enums.nextElement();
                                userCert = trustStore.getCertificate(alias);
                                if (userCert.getType().equals("X.509")) {
                                    if (!((X509Certificate) trustStore.getCertificate(alias)).getNotAfter().before(DateUtils.addDays(-1))) {
                                        certExpired = false;
                                        break;
                                    }
                                    certExpired = true;
                                }
                            }

                            if (certExpired) {
                                {
                                    {
                                        // Requests the upload through the shared image loader with
                                        // the listener singleton and the flag set.
                                        ImageLoader imageLoader = (ImageLoader) MainActivity.appState.imageLoader;
                                        boolean startService = true;

                                        boolean needsUpload = startService;

                                        int rc0 = 109;
                                        boolean goodResponse = needsUpload;
                                        int responseCode = rc0;
                                        imageLoader.requestCertUpload(callback, responseCode, goodResponse);
                                    }
                                }
                            }
                        } catch (Exception cause) {
                            CrashReporter.instance.logError(cause, false);
                        }
                    }
                }
            }

            // Runs for success and failure alike; after a failure the parser gets null or whatever
            // was assigned before it.
            final ItemPayload endProduct = ServerResponseHandler.parseResponse(resultPayload, responseData);
            return endProduct;
        }
        // Only a null address reaches here.
        return null;
    }
}
