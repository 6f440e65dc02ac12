/*
 * Holds the application's settings as a tree of plain objects: Config at the root, with DevSDK,
 * AppSDK (holding ConsumePing) and App (holding a list of Payin and a URLs). Every field starts
 * with a default from its initializer or constructor, so a newly built Config is a complete
 * configuration. ConfigHandler fills instances from JSON with Gson, which uses field names as
 * keys: a field the JSON omits keeps its default, and a field it names replaces the default whole.
 * The toString methods nest, so logging the root prints the entire tree.
 */
package com.melnotro.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration for all the application
 * 
 * */
public class Config {

	private String title = "Melnotro Config";
	private String version = "1.0";
	/**
	 * Milliseconds: 5 × 24 × 60 × 60 × 1000 = 432,000,000, which is five days. The cast applies to
	 * the first factor, so the product is computed in long arithmetic. ConfigHandler compares this
	 * value with the age of the stored copy to decide whether to fetch again.
	 */
	private long ttl = (long) 5 * 24 * 60 * 60 * 1000;
	/**
	 * Nested sections are created eagerly, so a default Config never returns null from these
	 * getters.
	 */
	private DevSDK devSDK = new DevSDK();
	private AppSDK appSDK = new AppSDK();
	private App app = new App();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public long getTtl() {
		return ttl;
	}

	public void setTtl(long ttl) {
		this.ttl = ttl;
	}

	public DevSDK getDevSDK() {
		return devSDK;
	}

	public void setDevSDK(DevSDK devSDK) {
		this.devSDK = devSDK;
	}

	public AppSDK getAppSDK() {
		return appSDK;
	}

	public void setAppSDK(AppSDK appSDK) {
		this.appSDK = appSDK;
	}

	public App getApp() {
		return app;
	}

	public void setApp(App app) {
		this.app = app;
	}

	@Override
	public String toString() {
		return "Config [title=" + title + ", version=" + version + ", ttl="
				+ ttl + ", devSDK=" + devSDK + ", appSDK=" + appSDK + ", app="
				+ app + "]";
	}

	public static class DevSDK {
		/**
		 * 60,000 from 1 × 60 × 1000, one minute if read as milliseconds like ttl. The JSON key
		 * must match the field name exactly as it is spelled here.
		 */
		private long screenTimoutPings = (long) 1 * 60 * 1000;

		public long getScreenTimoutPings() {
			return screenTimoutPings;
		}

		public void setScreenTimoutPings(long screenTimoutPings) {
			this.screenTimoutPings = screenTimoutPings;
		}

		@Override
		public String toString() {
			return "DevSDK [screenTimoutPings=" + screenTimoutPings + "]";
		}
	}

	public static class AppSDK {
		private String devUrl = "http://dev-server.example/api";
		private String prodUrl = "https://consumer.vendor.example";
		private ConsumePing consumePing = new ConsumePing();

		public String getDevUrl() {
			return devUrl;
		}

		public void setDevUrl(String devUrl) {
			this.devUrl = devUrl;
		}

		public String getProdUrl() {
			return prodUrl;
		}

		public void setProdUrl(String prodUrl) {
			this.prodUrl = prodUrl;
		}

		public ConsumePing getConsumePing() {
			return consumePing;
		}

		public void setConsumePing(ConsumePing consumePing) {
			this.consumePing = consumePing;
		}

		@Override
		public String toString() {
			return "AppSDK [devUrl=" + devUrl + ", prodUrl=" + prodUrl
					+ ", consumePing=" + consumePing + "]";
		}
	}

	public static class App {
		/**
		 * Filled in the constructor. Gson calls the no-arg constructor, so JSON without payins
		 * still yields the three entries below, while JSON with payins replaces the whole list
		 * rather than adding to it.
		 */
		private List<Payin> payins;
		private URLs urls = new URLs();

		public App() {
			payins = new ArrayList<Payin>();
			// The three defaults: the first has an empty className and funder "promotion", and the
			// other two name classes by fully qualified string, with funders "consumer" and
			// "test". All three are enabled, have showTopup set and have iconUrl "TBD".
			payins.add(new Payin("payin.fairket.promotions", "Free Credits",
					"TBD", "", true, true, "promotion"));
			payins.add(new Payin("payin.google.play", "Paid Credits", "TBD",
					"com.melnotro.sdk.android.model.iap.google.GoogleInAppPurchase",
					true, true, "consumer"));
			payins.add(new Payin("payin.fairket.test", "Test Credits", "TBD",
					"com.melnotro.sdk.android.model.iap.test.TestInAppPurchase",
					true, true, "test"));
		}

		public List<Payin> getPayins() {
			return payins;
		}

		public void setPayins(List<Payin> payins) {
			this.payins = payins;
		}

		public URLs getUrls() {
			return urls;
		}

		public void setUrls(URLs urls) {
			this.urls = urls;
		}

		@Override
		public String toString() {
			return "App [payins=" + payins + ", urls=" + urls + "]";
		}
	}

	public static class Payin {
		private String payinId;
		private String name;
		private String iconUrl;
		private String className;
		/**
		 * Gson keys this by field name, so JSON must use isEnabled and not the enabled that the
		 * accessor names suggest.
		 */
		private boolean isEnabled;
		private boolean showTopup;
		private String funder;

		/**
		 * Lets Gson build instances from JSON. Fields then start as null or false until the JSON
		 * sets them.
		 */
		public Payin() {
		}

		public Payin(String payinId, String name, String iconUrl,
				String className, boolean isEnabled, boolean showTopup,
				String funder) {
			this.payinId = payinId;
			this.name = name;
			this.iconUrl = iconUrl;
			this.className = className;
			this.isEnabled = isEnabled;
			this.showTopup = showTopup;
			this.funder = funder;
		}

		public String getPayinId() {
			return payinId;
		}

		public void setPayinId(String payinId) {
			this.payinId = payinId;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}

		public String getClassName() {
			return className;
		}

		public void setClassName(String className) {
			this.className = className;
		}

		public boolean isEnabled() {
			return isEnabled;
		}

		public void setEnabled(boolean isEnabled) {
			this.isEnabled = isEnabled;
		}

		public boolean isShowTopup() {
			return showTopup;
		}

		public void setShowTopup(boolean showTopup) {
			this.showTopup = showTopup;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getFunder() {
			return funder;
		}

		public void setFunder(String funder) {
			this.funder = funder;
		}

		@Override
		public String toString() {
			return "Payin [payinId=" + payinId + ", name=" + name
					+ ", iconUrl=" + iconUrl + ", className=" + className
					+ ", isEnabled=" + isEnabled + ", showTopup=" + showTopup
					+ ", funder=" + funder + "]";
		}
	}

	/**
	 * Five int limits with defaults 300, 100, 100, 3 and 180. No units or range checks are applied
	 * here, so zero or negative values from JSON are stored as given.
	 */
	public static class ConsumePing {
		private int timeLimit = 300;
		private int eventsLimit = 100;
		private int maxEventsForEachBatch = 100;
		private int retryCount = 3;
		private int retryInterval = 180;

		public int getTimeLimit() {
			return timeLimit;
		}

		public void setTimeLimit(int timeLimit) {
			this.timeLimit = timeLimit;
		}

		public int getEventsLimit() {
			return eventsLimit;
		}

		public void setEventsLimit(int eventsLimit) {
			this.eventsLimit = eventsLimit;
		}

		public int getMaxEventsForEachBatch() {
			return maxEventsForEachBatch;
		}

		public void setMaxEventsForEachBatch(int maxEventsForEachBatch) {
			this.maxEventsForEachBatch = maxEventsForEachBatch;
		}

		public int getRetryCount() {
			return retryCount;
		}

		public void setRetryCount(int retryCount) {
			this.retryCount = retryCount;
		}

		public int getRetryInterval() {
			return retryInterval;
		}

		public void setRetryInterval(int retryInterval) {
			this.retryInterval = retryInterval;
		}

		@Override
		public String toString() {
			return "ConsumePing [timeLimit=" + timeLimit + ", eventsLimit="
					+ eventsLimit + ", maxEventsForEachBatch="
					+ maxEventsForEachBatch + ", retryCount=" + retryCount
					+ ", retryInterval=" + retryInterval + "]";
		}
	}

	/**
	 * Each setter or JSON field replaces one URL and leaves the others at their defaults.
	 */
	public static class URLs {
		private String aboutUrl = "http://www.vendor.example/consumer/about";
		private String faqUrl = "http://www.vendor.example/consumer/faq";
		private String termsUrl = "http://www.vendor.example/consumer/terms";
		private String privacyUrl = "http://www.vendor.example/consumer/privacy";
		private String feedbackUrl = "https://docs.google.com/forms/d/FEEDBACK_FORM_ID/viewform";

		public String getAboutUrl() {
			return aboutUrl;
		}

		public void setAboutUrl(String aboutUrl) {
			this.aboutUrl = aboutUrl;
		}

		public String getFaqUrl() {
			return faqUrl;
		}

		public void setFaqUrl(String faqUrl) {
			this.faqUrl = faqUrl;
		}

		public String getTermsUrl() {
			return termsUrl;
		}

		public void setTermsUrl(String termsUrl) {
			this.termsUrl = termsUrl;
		}

		public String getPrivacyUrl() {
			return privacyUrl;
		}

		public void setPrivacyUrl(String privacyUrl) {
			this.privacyUrl = privacyUrl;
		}

		public String getFeedbackUrl() {
			return feedbackUrl;
		}

		public void setFeedbackUrl(String feedbackUrl) {
			this.feedbackUrl = feedbackUrl;
		}

		@Override
		public String toString() {
			return "URLs [aboutUrl=" + aboutUrl + ", faqUrl=" + faqUrl
					+ ", termsUrl=" + termsUrl + ", privacyUrl=" + privacyUrl
					+ ", feedbackUrl=" + feedbackUrl + "]";
		}
	}
}
