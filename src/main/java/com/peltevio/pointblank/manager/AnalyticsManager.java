/*
 * Routes app analytics events to up to three sinks: Google Analytics through the application
 * tracker, the AnalyticsService queue, and, for onboarding, a KiwiAPIManager sendVDT call. The
 * many overloads fill in defaults (no label or value, suppression factor 1, no data) and end in
 * the six-argument sendEvent or the five-argument sendInternalEvent. sendEvent first forwards
 * categories in INTERNALLY_TRACKED_CATEGORIES to the queue, then decides per category whether the
 * Google Analytics hit is sampled, always sent, or dropped.
 */
package com.peltevio.pointblank.manager;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.service.AnalyticsService;
import com.peltevio.pointblank.util.Utilities;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class AnalyticsManager {
	
	/**
	 * Categories whose events sendEvent also queues to AnalyticsService, in addition to any Google
	 * Analytics hit.
	 */
	private static final List<Category> INTERNALLY_TRACKED_CATEGORIES = Arrays.asList(
			Category.CORE_METRICS,
			Category.ONBOARDING,
			Category.CONTENT,
			Category.NEW_EVENT,
			Category.INVITES,
			Category.CHRIS_EVENTS
	);

	public static AnalyticsManager getInstance() {
		return PointBlankApplication.getInstance().getAppComponent().getAnalyticsManager();
	}
	
	@Deprecated
	public static void sendGAEvent(String category, String action){
		sendGAEvent(category, action, null, null);
	}
	
	@Deprecated
	public static void sendGAEvent(String category, String action, String label){
		sendGAEvent(category, action, label, null);
	}
	
	@Deprecated
	public static void sendGAEvent(String category, String action, String label, Long value) {
		sendGAEvent(category, action, label, value, 1);
	}
	
	@Deprecated
	public static void sendGAEvent(String category, String action, String label, Long value, int extreSuppression) {
		// Maps the string through Category.fromString, which matches the display value exactly, so
		// "Event" finds EVENT while "EVENT" finds nothing and yields null.
		sendEvent(Category.fromString(category), action, label, value, extreSuppression, null);
	}
	
	@Deprecated
	public static void sendEvent(Category category, String action) {
		sendEvent(category, action, null, null, 1, null);
	}
	
	public static void sendEvent(Category category, String action, JSONObject data) {
		sendEvent(category, action, null, null, 1, data);
	}
	
	@Deprecated
	public static void sendEvent(Category category, String action, int extreSuppression) {
		sendEvent(category, action, null, null, extreSuppression, null);
	}
	
	@Deprecated
	public static void sendEvent(Category category, String action, String label, Long value) {
		sendEvent(category, action, label, value, 1, null);
	}
	
	@Deprecated
	public static void sendEvent(Category category, String action, String label, int value) {
		sendEvent(category, action, label, Long.valueOf(value), 1, null);
	}
	
	@Deprecated
	public static void sendEvent(Category category, String action, String label, Long value, JSONObject data) {
		sendEvent(category, action, label, value, 1, data);
	}
	
	@Deprecated
	public static void sendInternalEvent(Category category, String action) {
		sendInternalEvent(category, action, (String)null, null);
	}
	
	@Deprecated
	public static void sendInternalEvent(Category category, String action, String label) {
		sendInternalEvent(category, action, label, null);
	}
	
	@Deprecated
	public static void sendInternalEvent(Category category, String action, JSONObject data) {
		sendInternalEvent(category, action, null, null, data);
	}
	
	@Deprecated
	public static void sendInternalEvent(Category category, String action, String label, Long value) {
		sendInternalEvent(category, action, label, value, (JSONObject) null);
	}
	
	public static void sendInternalEvent(Category category, String action, String label, Long value, JSONObject data) {
		// An onboarding event is also sent to Google Analytics as INTERNAL_ONBOARDING; that
		// category is not in the internal list and is never sampled, so the nested sendEvent
		// neither comes back here nor drops the hit.
		if (category == Category.ONBOARDING) {
			sendEvent(Category.INTERNAL_ONBOARDING, action, label, value, 1, data);
		}
		AnalyticsService.getInstance().queueEvent(category, action, label, value, data);
	}
	
	public static void sendEvent(Category category, String action, String label, Long value, int suppressionFactor, JSONObject data) {
		// Trace for ONBOARDING: this call queues the event and sends an INTERNAL_ONBOARDING hit,
		// then the switch calls sendVDT, and finally an ONBOARDING hit is sent, so one call yields
		// two Google Analytics hits.
		if (INTERNALLY_TRACKED_CATEGORIES.contains(category)) {
			sendInternalEvent(category, action, label, value, data);
		}
		
		switch(category) {
		case ADS:
		case FACEBOOK_ADS:
			// Ad events are kept at one in suppressionFactor times 100, so the default factor of 1
			// keeps about one event in a hundred.
			if (!shouldReportReducedEvent(suppressionFactor * 100))
				return;
			break;		
		case ONBOARDING:
			if (data != null) {
				// Joins category, action, label and value with colons; the enum prints its
				// constant name and String.format writes null fields as "null", e.g.
				// ONBOARDING:signup:null:null.
				KiwiAPIManager.getInstance().sendVDT(Utilities.getDeviceID(), String.format("%s:%s:%s:%s:%s", category, action, label, value, data.toString()));
			} else {
				KiwiAPIManager.getInstance().sendVDT(Utilities.getDeviceID(), String.format("%s:%s:%s:%s", category, action, label, value));
			}
			break;
		case SOCIAL:
		case NEW_FACEBOOK:
		case FOLLOWERS:
		case ERROR:
		case INVITES:
		case CHRIS_EVENTS:
		case INTERNAL_ONBOARDING:
			// These categories skip sampling and are always sent.
			break;
		default:
			// Other categories are sent in full when fine-grained reporting applies, otherwise
			// kept at one in the experiment's factor times the caller's; with factors 5 and 2
			// about one in ten is sent.
			if (shouldReportFineGrained() || shouldReportReducedEvent(ExperimentManager.getInstance().getSuppressionFactor() * suppressionFactor)) {
				break;
			}
			else {
				return;
			}
		}

		Tracker tracker = PointBlankApplication.getInstance().getTracker(PointBlankApplication.TrackerName.APP_TRACKER);
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(category.getValue()).setAction(action);
		// Empty labels and null values are left off the hit rather than sent.
		if (label != null && !label.isEmpty()) {
			builder.setLabel(label);
		}
		if (value != null) {
			builder.setValue(value);
		}
		tracker.send(builder.build());
	}
	
	/**
	 * Returns true with probability 1/suppressionFactor by drawing from 0 to suppressionFactor-1
	 * and keeping only 0; the factor must be positive, as Random.nextInt throws for a bound of
	 * zero or less.
	 */
	private static boolean shouldReportReducedEvent(int suppressionFactor) {
		Random random = new Random();
		int myrand = random.nextInt(suppressionFactor);
		return myrand == 0;
	}
	
	public static boolean shouldReportFineGrained() {
		
		// True only when the experiment flag is on and either the language code is "ko" or the
		// country code is "th", both compared case-insensitively.
		if (!(ExperimentManager.getInstance().fineGrainedReportingOn()
				&& ("ko".equalsIgnoreCase(Utilities.getLanguageCode())
						|| "th".equalsIgnoreCase(Utilities.getCountryCode())))) {
			return false;
		} else {
			return true;
		}
	}
	

	/**
	 * Each constant carries the string sent as the Google Analytics category, which for EVENT,
	 * SHARE and SOCIAL differs in case from the constant name.
	 */
	public enum Category {
		ONBOARDING("ONBOARDING"),
		INVITES("INVITES"),
		FOLLOWERS("FOLLOWERS"),
		EVENT("Event"),
		ADS("ADS"),
		FACEBOOK_ADS("FACEBOOK_ADS"),
		SHARE("Share"),
		ERROR("ERROR"),
		SOCIAL("Social"),
		NEW_FACEBOOK("NEW_FACEBOOK"),
		MESSAGING("MESSAGING"),
		STICKER("STICKER"),
		GALLERY("GALLERY"),
		CAPTURE("CAPTURE"),
		AMA("AMA"),
		CAROUSEL("CAROUSEL"),
		MENTION_HASHTAG("MENTION_HASHTAG"),
		INTERNAL_ONBOARDING("INTERNAL_ONBOARDING"),
		CHRIS_EVENTS("CHRIS_EVENTS"),
		CORE_METRICS("CORE_METRICS"),
		CONTENT("CONTENT"),
		SERVER_METRICS("SERVER_METRICS"),
		PUSH("PUSH"),
		NEW_EVENT("NEW_EVENT"),

		DUSTIN("DUSTIN");

		String value;
		private Category(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		/**
		 * Linear search by value using case-sensitive equals; returns null when nothing matches,
		 * including for a null argument.
		 */
		public static Category fromString(String category) {
			for (Category typeCategory : Category.values()) {
				if (typeCategory.value.equals(category)) {
					return typeCategory;
				}
			}
			return null;
		}
	}
}
