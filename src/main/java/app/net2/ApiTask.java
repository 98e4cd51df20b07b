/*
 * Uploads one or more files through VersusRoundController in the background and turns each JSON
 * reply into an ItemPayload for a ResultListener. The caller passes a String array to execute: an
 * auth token, a pipe-separated file list, a server tag, and optionally a summary, a defaults
 * message and a cover page name. requestType chooses how the list is uploaded. onPreExecute runs
 * before doInBackground, so its tag check only sees a serverTag assigned before execute.
 * onPostExecute hands the result, or null after any failure, to the callback with the main
 * activity, then closes progressDialog.
 */
package app.net2;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.VersusRoundController;
import app.dispatch.TaskDispatcher;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.ActivityTracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ItemPayload;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiTask extends AsyncTask {
    /**
     * Closed by onPostExecute only when set and still showing.
     */
    public ProgressDialog progressDialog;
    /**
     * Only 7, 75 and 122 start an upload; any other value sends nothing and the task returns null.
     */
    public int requestType;
    public ResultListener callback;
    public String serverTag;
    public ImageLoader owner;

    /**
     * A null object yields an ItemPayload(0) with no fields set; otherwise a missing "successful"
     * or "msg" key throws JSONException, and the whole object is kept as extras so callers can
     * read its "data" part.
     */
    public static ItemPayload parseResponse(JSONObject responseData) throws JSONException {
        ItemPayload payloadObject = new ItemPayload(0);
        if (responseData != null) {
            payloadObject.setEnabled(responseData.getBoolean("successful"));
            String message = responseData.getString("msg");
            payloadObject.setLabel(message);
            payloadObject.setExtras(responseData);
        }
        ItemPayload result = payloadObject;
        return result;
    }

    @Override
    public final Object doInBackground(Object[] rawArgs) {
        ItemPayload response = null;
        try {
            // The arguments must really be a String array with at least three entries; a shorter
            // array throws and ends in the outer catch with a null result.
            String[] args = (String[]) rawArgs;
            String authToken = args[0];
            String fileList = args[1];
            this.serverTag = args[2];
            String summary = null;
            String defaultsMsg = "";
            String coverPageName = null;

            if (args.length >= 4)
                summary = args[3];

            // An empty fifth argument leaves defaultsMsg as "" rather than null, while an empty
            // sixth leaves coverPageName null.
            if (args.length >= 5 && !AppUtils.isNullOrEmpty(args[4]))
                defaultsMsg = args[4];

            if (args.length >= 6 && !AppUtils.isNullOrEmpty(args[5]))
                coverPageName = args[5];

            // Collects uploaded file ids; only mode 7 appends to it.
            StringBuilder stringBuilder = new StringBuilder();

            try {
                int i = this.requestType;
                ImageLoader ownerRef = this.owner;
                // Mode 7 uploads each path separately without summary or defaults, appending every
                // returned id with a trailing bar, so "a.jpg|b.jpg" returning ids 11 and 12 gives
                // "11|12|".
                if (7 == i) {
                    String eachFile;
                    for (String singleFile : fileList.split("\\|")) {
                        eachFile = singleFile;
                        ownerRef.getClass();
                        {
                            {
                                VersusRoundController payloads = new VersusRoundController(this, eachFile, this.serverTag, null, null, coverPageName);

                                // Files whose first size entry is zero or less are skipped, so
                                // response keeps the previous file's result, or null if none was
                                // uploaded.
                                if (((long[]) payloads.fileSize)[0] > 0L) {
                                    JSONObject rawResponse = payloads.uploadFiles(authToken);
                                    response = parseResponse(rawResponse);

                                    // A reply without a "data" object makes getJSONObject throw,
                                    // and the task then returns null.
                                    if (response != null && response.isEnabled() && !response.getExtras().getJSONObject("data").isNull("fileId")) {
                                        stringBuilder.append(response.getExtras().getJSONObject("data").getLong("fileId") + "|");
                                    }
                                }
                            }
                        }
                    }
                } else if (75 == i) {
                    // Mode 75 uploads each path with summary and defaults; only the last uploaded
                    // file's response is kept.
                    String eachFile;
                    for (String singleFile : fileList.split("\\|")) {
                        eachFile = singleFile;
                        ownerRef.getClass();
                        {
                            {
                                VersusRoundController payloads = new VersusRoundController(this, eachFile, this.serverTag, summary, defaultsMsg, coverPageName);

                                if (((long[]) payloads.fileSize)[0] > 0L) {
                                    JSONObject rawResponse = payloads.uploadFiles(authToken);

                                    response = parseResponse(rawResponse);
                                }
                            }
                        }
                    }
                } else if (122 == i) {
                    {
                        ownerRef.getClass();
                        {
                            {
                                // Mode 122 passes the whole list string as one item instead of
                                // splitting it.
                                VersusRoundController payloads = new VersusRoundController(this, fileList, this.serverTag, summary, defaultsMsg, coverPageName);

                                if (((long[]) payloads.fileSize)[0] > 0L) {
                                    JSONObject rawResponse = payloads.uploadFiles(authToken);
                                    response = parseResponse(rawResponse);
                                }
                            }
                        }
                    }
                }

                // Stores the builder object under "fileIds"; for modes 75 and 122 it is empty.
                if (response != null && response.getExtras() != null)
                    response.getExtras().put("fileIds", stringBuilder);
            } catch (Throwable th) {
                CrashReporter.instance.logError(th, true);
                return null;
            }

        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
            return null;
        }
        return response;
    }

    @Override
    public final void onPostExecute(Object rawResult) {
        ItemPayload serverResponse = (ItemPayload) rawResult;
        try {
            ImageLoader ownerRef = this.owner;
            ResultListener callbackRef = this.callback;
            int requestTypeCode = this.requestType;
            ownerRef.getClass();
            {
                {
                    {
                        // The shared context must be a MainActivity or the cast throws and the
                        // callback is skipped.
                        MainActivity screen = (MainActivity) TaskHandler.getInstance().context;
                        callbackRef.onPostExecute(screen, requestTypeCode, serverResponse);
                    }

                }
            }

            // Runs after the callback inside the same try, so a throwing callback leaves the
            // dialog open.
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        } catch (Throwable error) {
            CrashReporter.instance.logError(error, true);
        }
    }

    @Override
    public final void onPreExecute() {
        // These three tags run without the UI step.
        if ("BGP".equals(this.serverTag) || "BSS".equals(this.serverTag) || "SPF".equals(this.serverTag)) {
            return;
        }
        // Falls back to the main activity when the top screen is finishing.
        Activity screen = ActivityTracker.getTopActivity();
        if (screen.isFinishing())
            screen = (MainActivity) TaskHandler.getInstance().context;

        screen.runOnUiThread(new TaskDispatcher(this, screen, 20));
    }

    // Not implemented
    @Override
    public final void onProgressUpdate(Object[] p) {
        Integer[] p2 = (Integer[]) p;
    }
}
