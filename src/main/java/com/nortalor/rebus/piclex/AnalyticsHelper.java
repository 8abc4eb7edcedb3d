/*
 * Sends analytics from static methods to a Google Analytics tracker, Firebase Analytics and
 * MyFacebookHandler. The constructor stores itself as the shared instance, then obtains the
 * tracker from the application object and the Firebase instance for the activity. Every static
 * method reads these through m_pAnalyticsHelper, so an instance must exist first. Each send is
 * posted to the UI thread. The Firebase and Facebook methods take a JSON object string and copy
 * its top-level entries into a Bundle as strings.
 */
package com.nortalor.rebus.piclex;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.json.JSONObject;

public class AnalyticsHelper
{

	/**
	 * May be null if the application returns none; both Google sends skip when it is null.
	 */
	private Tracker m_pGoogleTracker;
	private FirebaseAnalytics m_pFirebaseAnalytics;

	private static AnalyticsHelper m_pAnalyticsHelper;


	AnalyticsHelper()
	{
		m_pAnalyticsHelper = this;
		initializeGoogleAnalytics();
		initializeFirebaseAnalytics();
	}


	/**
	 * Casts the application context to MyApp, which throws ClassCastException if the application
	 * is not a MyApp.
	 */
	public void initializeGoogleAnalytics()
	{
		MyApp application = (MyApp) AppActivity.activity.getApplicationContext();
		m_pGoogleTracker = application.getDefaultTracker();
	}


	/**
	 * Sets the screen name on the tracker, then sends a screen view hit built with no extra
	 * fields.
	 */
	public static void sendGoogleAnalyticsScreenName(final String screenName)
	{
		Log.d("ANALYTICS", "sendGoogleAnalytics Screen Name CALLED: " + m_pAnalyticsHelper.m_pGoogleTracker + "   " + screenName);
		try
		{
			AppActivity.activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					if (m_pAnalyticsHelper.m_pGoogleTracker != null)
					{
						Log.d("ANALYTICS", "sending_analytics: " + screenName);
						m_pAnalyticsHelper.m_pGoogleTracker.setScreenName(screenName);
						m_pAnalyticsHelper.m_pGoogleTracker.send(new HitBuilders.ScreenViewBuilder().build());
					}
				}
			});

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A value of -1 means no value: the event is sent without setValue. For example, value 5 sends
	 * an event with value 5, and -1 sends the same event with no value.
	 */
	public static void sendGoogleAnalyticsEvent(final int value, final String category, final String action, final String label)
	{
		Log.d("ANALYTICS", "sendGoogleAnalyticsEvent CALLED: " + m_pAnalyticsHelper.m_pGoogleTracker + "  " + value + "  " + category + "  " + action + "  " + label);

		try
		{
			AppActivity.activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					if (m_pAnalyticsHelper.m_pGoogleTracker != null)
					{
						if (value != -1)
							m_pAnalyticsHelper.m_pGoogleTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
						else
							m_pAnalyticsHelper.m_pGoogleTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
					}
				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void initializeFirebaseAnalytics()
	{
		m_pFirebaseAnalytics = FirebaseAnalytics.getInstance(AppActivity.activity);
	}

	/**
	 * Each top-level key becomes a string parameter, so {"level":3} gives level = "3" and a nested
	 * object becomes its JSON text. Malformed JSON or a logging error is swallowed by the inner
	 * catch, and the event is dropped without any log.
	 */
	public static void sendFirebaseAnalytics(final String event, final String json)
	{
		try
		{
			AppActivity.activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						Bundle params = new Bundle();
						JSONObject jObject = new JSONObject(json);
						Iterator<String> keys = jObject.keys();
						Log.d("called", "called sendFirebaseAnalytics event = " + event + "  json  = " + json);
						while (keys.hasNext())
						{
							String key = keys.next();
							String value = jObject.get(key).toString();
							Log.d("called", "called sendFirebaseAnalytics key = " + key + "  value = " + value);
							params.putString(key, value);
						}
						Log.d("called", "called sendFirebaseAnalytics bundle.toString() = " + params.toString() + "  " + m_pAnalyticsHelper.m_pFirebaseAnalytics);
						m_pAnalyticsHelper.m_pFirebaseAnalytics.logEvent(event, params);
					} catch (Exception e)
					{
					}
				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Same JSON-to-Bundle conversion as sendFirebaseAnalytics, passed to
	 * MyFacebookHandler.facebookLogEvents, with errors swallowed the same way.
	 */
	public static void sendFacebookAnalytics(final String event, final String json)
	{
		try
		{
			AppActivity.activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						Bundle params = new Bundle();
						JSONObject jObject = new JSONObject(json);
						Iterator<String> keys = jObject.keys();
						Log.d("called", "called sendFacebookAnalytics event = " + event + "  json  = " + json);
						while (keys.hasNext())
						{
							String key = keys.next();
							String value = jObject.get(key).toString();
							Log.d("called", "called sendFacebookAnalytics key = " + key + "  value = " + value);
							params.putString(key, value);
						}
						MyFacebookHandler.facebookLogEvents(event, params);
					} catch (Exception e)
					{
					}
				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
