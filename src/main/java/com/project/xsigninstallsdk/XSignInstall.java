/*
 * Reads a stored install id from a file and asks the server's /config endpoint for one only when
 * none is stored. Either way, it then starts a countdown of 30000 ms with a 1000 ms interval.
 * recordTime gathers timestamps in pendingRecords, and sendRecords posts a map with installId and
 * a tag to /records. readRecords and saveRecords keep a record map as JSON in SharedPreferences.
 * installId is read when a send is built, so a send made before the id arrives carries whatever
 * value the field holds then.
 */
package com.project.xsigninstallsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.signin.InstallCountDownTimer;
import app.signin.InstallIdSaver;
import app.signin.SendRecordCallback;
import app.signin.api.ApiRequest;
import app.signin.model.SignInResult;
import app.signin.storage.FileTextReader;

import com.google.gson.Gson;
import com.project.xsigninstallsdk.model.ConfigInfo;

import java.util.LinkedHashMap;

/**
 * The SDK's entry: gets the install id from the server and records and sends times.
 */
public class XSignInstall {

    private static final Gson GSON = new Gson();

    public Context context;
    public String installId;
    /** Joined to the external storage root. */
    public String installIdPath = "/xsigninstall_id.txt";
    /**
     * Insertion order is kept, so records serialise in the order taken; recording the same
     * activity and name again replaces the time but keeps the first position.
     */
    public LinkedHashMap pendingRecords = new LinkedHashMap();
    private final String serverUrl;

    public XSignInstall(Context context, String serverUrl) {
        this.context = context;
        this.serverUrl = serverUrl;
    }

    public void start(Activity activity) {
        installId = FileTextReader.readFile(installIdPath);
        // Covers both null and an empty string from the file read.
        if (TextUtils.isEmpty(installId)) {
            // An empty map is sent as the body "{}".
            ApiRequest.post(serverUrl + "/config", new LinkedHashMap(), ConfigInfo.class, new InstallIdSaver(this));
        }
        // Started without waiting for the id request, so ticks may run before the id arrives.
        new InstallCountDownTimer(this, 30000, 1000, activity).start();
    }

    public void recordTime(Activity activity, String name) {
        // For example, an activity class MainActivity and name "Launch" give the key
        // "MainActivity_Launch", with epoch milliseconds as a string value.
        pendingRecords.put(activity.getClass().getSimpleName() + "_" + name, String.valueOf(System.currentTimeMillis()));
    }

    public void sendRecords(String tag, LinkedHashMap records) {
        LinkedHashMap body = new LinkedHashMap();
        body.put("installId", installId);
        body.put("tag", tag);
        body.put("records", records);
        ApiRequest.post(serverUrl + "/records", body, SignInResult.class, new SendRecordCallback(this, records, tag));
    }

    public LinkedHashMap readRecords(Context context, String name, String key) {
        String json = context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, null);
        // A missing key gives a new empty map; stored string values come back as strings in a raw
        // LinkedHashMap.
        return json == null ? new LinkedHashMap() : GSON.fromJson(json, LinkedHashMap.class);
    }

    public void saveRecords(Context context, String name, String key, LinkedHashMap records) {
        // apply() writes to disk later, but the in-memory preferences change at once, so an
        // immediate readRecords sees the new map.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, GSON.toJson(records)).apply();
    }
}
