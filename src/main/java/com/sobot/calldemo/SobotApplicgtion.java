/*
 * Application that stores itself in a static field during onCreate and enables the call SDK's
 * debug logging, so the start screen can pass it to the SDK.
 */
package com.sobot.calldemo;

import android.app.Application;

import com.sobot.callsdk.ZCSobotCallApi;

public class SobotApplicgtion extends Application {
    public static SobotApplicgtion applicgtion;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static field stays null until onCreate runs.
        applicgtion = this;
        ZCSobotCallApi.setShowLogDebug(true);
    }

    public SobotApplicgtion getApplicgtion() {
        return applicgtion;
    }

    public void setApplicgtion(SobotApplicgtion applicgtion) {
        SobotApplicgtion.applicgtion = applicgtion;
    }
}
