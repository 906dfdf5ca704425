package com.android.business_model;

import android.app.Application;

import com.torrobex.sdk.ads.CrashReporter;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * The app: ACRA catches its crashes and hands each report to the ad SDK's CrashReporter.
 */
@ReportsCrashes(formKey = "")
public class StarApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
		ACRA.getErrorReporter().setReportSender(new CrashReporter(this));
	}
}
