/*
 * Starts the app by building the shared booking model from the application context and a
 * per-install UUID, then configures injection through GuiceUtils. deviceId reads that UUID from
 * private preferences, and creates and saves one on the first start.
 */
package com.obdezo.taxibooker;

import android.app.Application;
import android.content.SharedPreferences;

import com.obdezo.taxibooker.bitskillz.misc.GuiceUtils;
import com.obdezo.taxibooker.model.TaxiBookerModel;

import java.util.UUID;

/**
 * The shared booker application: creates the model before anything asks for it, then sets up injection.
 */
public class TaxiBookerApplication extends Application
{
	private static final String DEVICE_ID = "DeviceId";

	@Override
	public void onCreate()
	{
		super.onCreate();
		new TaxiBookerModel(this, deviceId());
		GuiceUtils.configure(this);
	}

	/** One id per install, kept across starts. */
	private UUID deviceId()
	{
		SharedPreferences prefs = getSharedPreferences(DEVICE_ID, MODE_PRIVATE);
		String id = prefs.getString(DEVICE_ID, null);
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			// commit() writes synchronously, so the id is stored before the model receives it, and
			// every later start reads the same value.
			prefs.edit().putString(DEVICE_ID, id).commit();
		}
		return UUID.fromString(id);
	}
}
