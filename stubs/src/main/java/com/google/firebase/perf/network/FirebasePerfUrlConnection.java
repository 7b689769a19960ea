// Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection (com.google.firebase:firebase-perf):
// instrumentation only, so the connection passes through unchanged.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
