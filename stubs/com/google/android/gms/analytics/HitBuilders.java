// Stand-in for Google Analytics' HitBuilders: each builder makes a hit as a map of fields.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields are stored under plain names such as type and category, unlike the Google Analytics
 * builders, which use Measurement Protocol keys such as &t.
 */
public class HitBuilders {
	public static class HitBuilder<T extends HitBuilder<T>> {
		private final Map<String, String> mHit = new HashMap<>();

		@SuppressWarnings("unchecked")
		T set(String name, Object value) {
			mHit.put(name, String.valueOf(value));
			return (T) this;
		}

		public T setNewSession() {
			return set("session", "start");
		}

		public Map<String, String> build() {
			return new HashMap<>(mHit);
		}
	}

	public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
		public AppViewBuilder() {
			set("type", "screenview");
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder(String category, String action) {
			set("type", "event").set("category", category).set("action", action);
		}

		public EventBuilder setLabel(String label) {
			return set("label", label);
		}

		public EventBuilder setValue(long value) {
			return set("value", value);
		}
	}

	public static class TimingBuilder extends HitBuilder<TimingBuilder> {
		public TimingBuilder(String category, String variable, long value) {
			set("type", "timing").set("category", category).set("variable", variable).set("value", value);
		}

		public TimingBuilder setLabel(String label) {
			return set("label", label);
		}
	}
}
