/*
 * Keeps the running Application in a static field from onCreate onwards, so code without a Context
 * can reach it, and starts the HTTP layer there.
 */
package com.fenrivia.electrician.question;

import android.app.Application;

import com.fenrivia.electrician.question.util.HttpInitializer;

/**
 * The application: holds the process-wide instance and starts the HTTP layer before any screen
 * sends a request.
 */
public class App extends Application {

    public static App instance;

    public static App getInstance() {
        return instance;
    }

    public static Application getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance and getContext return null until this line has run.
        instance = this;
        HttpInitializer.init(this);
    }
}
