package org.pelbelix.android;

import android.content.Context;

public class MicroEmulatorService {
	public static Context context;
}
