package com.google.firebase.iid;

import android.content.SharedPreferences;

import b.c.a.b.j.c0;
import b.c.a.b.j.h;
import b.c.b.k.v;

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

    public static synchronized FirebaseInstanceId g() {
        if (instance == null) {
            instance = new FirebaseInstanceId(FirebaseApp.getInstance());
        }
        return instance;
    }

    /** A task that completes with this install's token. */
    public h<v> h() {
        SharedPreferences preferences = app.context.getSharedPreferences("FirebaseInstanceId", 0);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
        }
        return new c0<>(new v(token));
    }
}
