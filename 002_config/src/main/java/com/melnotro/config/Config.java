/*
 * Holds the app's settings as a tree of mutable beans rooted at Config, where each no-argument
 * constructor fills in built-in defaults. Config owns one DevSDK, one AppSDK and one App. AppSDK
 * in turn holds two ConsumePing settings, and App holds a list of Payin and one URLs. The classes
 * only store values and hand back the live nested objects, so changing a returned object changes
 * the config that holds it. The toString methods chain, so printing a Config prints the whole
 * tree.
 */
package com.melnotro.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson in ConfigHandler maps JSON keys to these field names, so renaming a field changes which key
 * is read from the server and written to the stored JSON.
 */
public class Config {

	private String title;
	
	private String version;
	
	/**
	 * ConfigHandler compares this against the milliseconds elapsed since the last successful fetch
	 * to decide whether to fetch again.
	 */
	private long ttl; //in milli seconds
	
	private DevSDK devSDK;
	
	private AppSDK appSDK;
	
	private App app;
	
	/**
	 * Gson builds Config through this constructor before copying JSON values in, so any key
	 * missing from the JSON keeps the default set here.
	 */
	public Config() {
		this.title = "Storefront Config";
		this.version = "1.0";
		// 432000000 ms is 432000 seconds, which is 120 hours or five days.
		this.ttl = 432000000L;
		this.devSDK = new DevSDK();
		this.appSDK = new AppSDK();
		this.app = new App();
	}
	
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

	/**
	 * Groups two settings, each with a default set by its constructor.
	 */
	public static class DevSDK {
		
		private long screenTimoutPings;
		
		private boolean showWelcomeScreen;
		
		public DevSDK() {
			this.screenTimoutPings = 60000L;
			this.showWelcomeScreen = false;
		}
		
		public long getScreenTimoutPings() {
			return screenTimoutPings;
		}
	
		public void setScreenTimoutPings(long screenTimoutPings) {
			this.screenTimoutPings = screenTimoutPings;
		}
		
		public boolean isShowWelcomeScreen() {
			return showWelcomeScreen;
		}
	
		public void setShowWelcomeScreen(boolean showWelcomeScreen) {
			this.showWelcomeScreen = showWelcomeScreen;
		}
		
		

		@Override
		public String toString() {
			return "DevSDK [screenTimoutPings=" + screenTimoutPings
					+ ", showWelcomeScreen=" + showWelcomeScreen + "]";
		}
	}
	
	/**
	 * Groups the two server base URLs, the fast and slow ping settings and the share message text.
	 */
	public static class AppSDK {
		
		private String devUrl;
		
		private String prodUrl;
		
		private ConsumePing fastConsumePingConfig;
		
		private ConsumePing slowConsumePingConfig;
		
		private String generalShareMsg;
		
		public AppSDK() {
			this.devUrl = "http://consumer.integ.storefront.example";
			this.prodUrl = "https://consumer.storefront.example";
			// Arguments map in order to timeLimit 180, eventsLimit 50, maxEventsForEachBatch 100,
			// retryCount 3 and retryInterval 180.
			this.fastConsumePingConfig = new ConsumePing(180, 50, 100, 3, 180);
			// This differs from the fast setting only in timeLimit, which is 43200 (240 times
			// 180), and eventsLimit, which is 100 instead of 50. The batch size and both retry
			// values are the same.
			this.slowConsumePingConfig = new ConsumePing(43200, 100, 100, 3, 180);
			this.generalShareMsg = "Wow! @Storefront Premium App Rentals offers amazing kids apps and casual games with unlimited free credits. http://storefront.example/app?r=app";
		}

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

		public ConsumePing getSlowConsumePingConfig() {
			return slowConsumePingConfig;
		}

		public void setSlowConsumePingConfig(ConsumePing slowConsumePingConfig) {
			this.slowConsumePingConfig = slowConsumePingConfig;
		}

		public ConsumePing getFastConsumePingConfig() {
			return fastConsumePingConfig;
		}

		public void setFastConsumePingConfig(ConsumePing fastConsumePingConfig) {
			this.fastConsumePingConfig = fastConsumePingConfig;
		}

		public String getGeneralShareMsg() {
			return generalShareMsg;
		}

		public void setGeneralShareMsg(String generalShareMsg) {
			this.generalShareMsg = generalShareMsg;
		}

		@Override
		public String toString() {
			return "AppSDK [devUrl=" + devUrl + ", prodUrl=" + prodUrl
					+ ", fastConsumePingConfig=" + fastConsumePingConfig
					+ ", slowConsumePingConfig=" + slowConsumePingConfig
					+ ", generalShareMsg=" + generalShareMsg + "]";
		}
	}
	
	/**
	 * Holds the ordered list of payment options and the set of informational links.
	 */
	public static class App {
		
		private List<Payin> payins;
		
		private URLs urls;
		
		public App() {
			//TODO: Update the below defaults.
			payins = new ArrayList<Payin>();
			// Each of the three default entries is enabled and shows top-up. They differ in id,
			// display name, class name and funder, and they keep this insertion order in the list.
			payins.add(new Payin("payin.fairket.promotions", "Offers", "TBD", "", true, true, "promotion"));
			payins.add(new Payin("payin.google.play", "Paid", "TBD", "com.melnotro.sdk.android.model.iap.google.GoogleInAppPurchase", true, true, "consumer"));
			payins.add(new Payin("payin.fairket.test", "Test", "TBD", "com.melnotro.sdk.android.model.iap.test.TestInAppPurchase", true, true, "test"));
			
			urls = new URLs();
		}
		
		/**
		 * Returns the list held by this object, not a copy, so adding or removing entries changes
		 * the config.
		 */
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

	/**
	 * Describes one payment option. Unlike the other nested classes, it has no built-in defaults.
	 */
	public static class Payin {
		
		private String payinId;
		
		private String name;
			
		private String iconUrl;
		
		private String className;
		
		private boolean isEnabled;
		
		private boolean showTopup;
		
		private String funder;
		
		/**
		 * Neither constructor sets this field, so it stays false unless setProgress or the JSON
		 * sets it.
		 */
		private boolean isProgress;
		
		/**
		 * Leaves every string null and every flag false, so an instance filled from JSON carries
		 * only the keys present in that JSON.
		 */
		public Payin() {
			
		}
		
		/**
		 * The argument order is id, display name, icon URL, class name, enabled, show top-up and
		 * funder, which is how App's defaults above read.
		 */
		public Payin(String payinId, String name, String iconUrl, String className, boolean isEnabled, boolean showTopup, String funder) {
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

		/**
		 * The accessor names drop the "is" prefix of the field, but Gson still uses the field name
		 * isEnabled as the JSON key.
		 */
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

		public boolean isProgress() {
			return isProgress;
		}

		public void setProgress(boolean isProgress) {
			this.isProgress = isProgress;
		}

		@Override
		public String toString() {
			return "Payin [payinId=" + payinId + ", name=" + name
					+ ", iconUrl=" + iconUrl + ", className=" + className
					+ ", isEnabled=" + isEnabled + ", showTopup=" + showTopup + ", funder=" + funder + "]";
		}

	}
	
	/**
	 * Holds batching and retry limits for one ping setting. It has no no-argument constructor, so
	 * every value comes from the five-argument constructor or the setters. The units are not
	 * stated here.
	 */
	public static class ConsumePing {
		private int timeLimit;
		private int eventsLimit;
		private int maxEventsForEachBatch;
		private int retryCount;
		private int retryInterval;
		
		/**
		 * Arguments are stored in the same order as the fields are declared, which AppSDK relies
		 * on when it builds the fast and slow settings.
		 */
		public ConsumePing(int timeLimit, int eventsLimit, int maxEventsForEachBatch, int retryCount, int retryInterval) {
			this.timeLimit = timeLimit;
			this.eventsLimit = eventsLimit;
			this.maxEventsForEachBatch = maxEventsForEachBatch;
			this.retryCount = retryCount;
			this.retryInterval = retryInterval;			
		}
		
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
	 * Holds five informational links, each given a default by the constructor.
	 */
	public static class URLs {
		private String aboutUrl;

		private String faqUrl;

		private String termsUrl;

		private String privacyUrl;
		
		private String feedbackUrl;

		public URLs() {
			this.aboutUrl = "http://www.storefront.example/consumer/about";
			this.faqUrl="http://www.storefront.example/consumer/faq";
			this.termsUrl = "http://www.storefront.example/consumer/terms";
			this.privacyUrl = "http://www.storefront.example/consumer/privacy";
			this.feedbackUrl = "https://docs.google.com/forms/d/FEEDBACK_FORM_ID/viewform";
		}
		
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
