package com.google.firebase.iid;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.CompletedTask;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID (no push server is reachable here): the push token is a random
 * one made on first use and kept for this install in its own preferences.
 */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId(FirebaseApp.getInstance());
        }
        return instance;
    }

    /** A task that completes with this install's token. */
    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences preferences = app.context.getSharedPreferences("FirebaseInstanceId", 0);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
        }
        return new CompletedTask<>(new InstanceIdResult(token));
    }
}
