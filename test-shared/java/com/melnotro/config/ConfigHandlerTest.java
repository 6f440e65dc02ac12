/*
 * Before each test, the static cached config is cleared by reflection and a local HTTP server is
 * started on a free port. The tests set the server's status, body and compression through the
 * volatile fields, call refreshConfig, and then check the loaded config, the request count, the
 * stored prefs and the logs. Fetched results are polled for with await, while a stored config is
 * asserted on straight after the call. Stored state is written through store under the keys
 * blConfig and blConfigTS.
 */
package com.melnotro.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Tests of ConfigHandler, run against each part as an app calls it. This one file is
 * compiled into both modules, so it checks each part against that part's own defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigHandlerTest {

	/**
	 * 5 × 24 × 60 × 60 × 1000 = 432,000,000 ms, which the tests expect as the default ttl.
	 */
	private static final long FIVE_DAYS = 5L * 24 * 60 * 60 * 1000;

	private HttpServer server;
	/**
	 * The server's handler thread writes these fields and the test thread reads them, or the
	 * reverse, so they are atomic or volatile.
	 */
	private final AtomicInteger requests = new AtomicInteger();
	private volatile String acceptEncoding;
	private volatile int status = 200;
	private volatile boolean gzip;
	private volatile String body = "{}";
	private String url;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// Clearing the static mConfig makes each test start with nothing loaded; otherwise a
		// config loaded by an earlier test would carry over.
		Field loaded = ConfigHandler.class.getDeclaredField("mConfig");
		loaded.setAccessible(true);
		loaded.set(null, null);
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
		// Port 0 lets the system choose a free port, and backlog 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/config.json", exchange -> {
			requests.incrementAndGet();
			// Kept from the last request so the gzip test can check that the client asked for
			// gzip.
			acceptEncoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// The body is compressed before the headers are sent, so the length passed to
			// sendResponseHeaders is the compressed size.
			if (gzip) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
					out.write(bytes);
				}
				bytes = zipped.toByteArray();
				exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			// For an empty body the length is 0, which HttpServer treats as a chunked body of any
			// length, so the client still receives an empty response.
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		// The URL is built from the port actually bound.
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/config.json";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Checks the condition every 20 ms and fails with "timed out" after ten seconds.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Matches on log priority and message prefix.
	 */
	private static boolean logged(int type, String msg) {
		return ShadowLog.getLogs().stream().anyMatch(l -> l.type == type && l.msg.startsWith(msg));
	}

	/**
	 * commit writes synchronously, so the values are in prefs before refreshConfig reads them.
	 */
	private void store(String json, long ts) {
		prefs.edit().putString("blConfig", json).putLong("blConfigTS", ts).commit();
	}

	@Test
	public void defaultsBeforeAnyLoad() {
		Config config = ConfigHandler.getConfig();
		assertEquals(new Config().toString(), config.toString());
		assertEquals(FIVE_DAYS, config.getTtl());
		assertEquals(3, config.getApp().getPayins().size());
	}

	@Test
	public void firstFetchUnzipsGzipStoresItAndKeepsAbsentDefaults() throws Exception {
		gzip = true;
		// The JSON sets only title, ttl and faqUrl; the assertions below show that every absent
		// field keeps its default, including aboutUrl next to faqUrl inside urls.
		body = "{\"title\":\"Served\",\"ttl\":1234,\"app\":{\"urls\":{\"faqUrl\":\"http://faq.test\"}}}";
		long before = System.currentTimeMillis();
		ConfigHandler.refreshConfig(url, prefs);
		await(() -> "Served".equals(ConfigHandler.getConfig().getTitle()));

		Config defaults = new Config();
		Config config = ConfigHandler.getConfig();
		assertEquals("gzip", acceptEncoding);
		assertEquals(1234, config.getTtl());
		assertEquals("http://faq.test", config.getApp().getUrls().getFaqUrl());
		assertEquals(defaults.getVersion(), config.getVersion());
		assertEquals(defaults.getDevSDK().toString(), config.getDevSDK().toString());
		assertEquals(defaults.getAppSDK().toString(), config.getAppSDK().toString());
		assertEquals(defaults.getApp().getUrls().getAboutUrl(), config.getApp().getUrls().getAboutUrl());
		assertEquals(defaults.getApp().getPayins().toString(), config.getApp().getPayins().toString());
		assertTrue(prefs.getString("blConfig", "").contains("\"title\":\"Served\""));
		long ts = prefs.getLong("blConfigTS", -1);
		// The timestamp is taken when the config is stored, so it falls between before and now.
		assertTrue(ts >= before && ts <= System.currentTimeMillis());
	}

	@Test
	public void plainBodyIsReadAsItIs() throws Exception {
		body = "{\"title\":\"Plain\"}";
		ConfigHandler.refreshConfig(url, prefs);
		await(() -> "Plain".equals(ConfigHandler.getConfig().getTitle()));
	}

	@Test
	public void freshStoredConfigIsReadOnceWithoutRequest() {
		// Stored one second ago under the default five-day ttl, so it is fresh: it is read from
		// prefs during the call, with no request.
		store("{\"title\":\"Stored\"}", System.currentTimeMillis() - 1000);
		ConfigHandler.refreshConfig(url, prefs);
		Config config = ConfigHandler.getConfig();
		assertEquals("Stored", config.getTitle());
		assertEquals(FIVE_DAYS, config.getTtl());
		assertTrue(logged(Log.DEBUG, "Config refresh not required"));

		// Once a config is loaded, a later refresh ignores even changed stored data and keeps the
		// same instance.
		store("{\"title\":\"Changed\"}", System.currentTimeMillis());
		ConfigHandler.refreshConfig(url, prefs);
		assertSame(config, ConfigHandler.getConfig());
		assertEquals(0, requests.get());
	}

	@Test
	public void storedConfigOlderThanItsOwnTtlIsRefetched() throws Exception {
		long old = System.currentTimeMillis() - 60000;
		// Its own ttl of 1000 ms, not the default, decides: an age of 60,000 ms exceeds it, so a
		// fetch follows.
		store("{\"title\":\"Stored\",\"ttl\":1000}", old);
		body = "{\"title\":\"Newer\"}";
		ConfigHandler.refreshConfig(url, prefs);
		await(() -> "Newer".equals(ConfigHandler.getConfig().getTitle()));
		assertEquals(1, requests.get());
		assertTrue(prefs.getString("blConfig", "").contains("\"title\":\"Newer\""));
		assertTrue(prefs.getLong("blConfigTS", -1) > old);
	}

	@Test
	public void failedFirstFetchKeepsDefaultsAndStoresNothing() throws Exception {
		// The fetch fails, so the defaults remain and nothing is written to prefs.
		status = 404;
		ConfigHandler.refreshConfig(url, prefs);
		await(() -> logged(Log.ASSERT, "Error in refreshing config"));
		assertEquals(1, requests.get());
		assertEquals(new Config().toString(), ConfigHandler.getConfig().toString());
		assertFalse(prefs.contains("blConfig"));
		assertFalse(prefs.contains("blConfigTS"));
	}

	@Test
	public void failedRefetchKeepsStoredConfig() throws Exception {
		long old = System.currentTimeMillis() - 60000;
		store("{\"title\":\"Stored\",\"ttl\":1000}", old);
		status = 500;
		ConfigHandler.refreshConfig(url, prefs);
		await(() -> logged(Log.ASSERT, "Error in refreshing config"));
		assertEquals("Stored", ConfigHandler.getConfig().getTitle());
		// The timestamp is unchanged, so the stored config stays stale.
		assertEquals(old, prefs.getLong("blConfigTS", -1));
		assertTrue(prefs.getString("blConfig", "").contains("\"title\":\"Stored\""));
	}

	@Test
	public void storedNullIsRefetchedAndEmptyBodyReplacesNothing() throws Exception {
		// A stored literal null is fetched again even though its timestamp is current.
		store("null", System.currentTimeMillis());
		body = "{\"title\":\"Recovered\",\"ttl\":1000}";
		ConfigHandler.refreshConfig(url, prefs);
		await(() -> "Recovered".equals(ConfigHandler.getConfig().getTitle()));

		long old = System.currentTimeMillis() - 60000;
		// Backdating by 60 s passes the 1000 ms ttl and forces another fetch.
		prefs.edit().putLong("blConfigTS", old).commit();
		// An empty body counts as a failed refresh: the loaded config and stored values stay as
		// they were.
		body = "";
		ConfigHandler.refreshConfig(url, prefs);
		await(() -> logged(Log.ASSERT, "Error in refreshing config"));
		assertEquals("Recovered", ConfigHandler.getConfig().getTitle());
		assertEquals(old, prefs.getLong("blConfigTS", -1));
		assertTrue(prefs.getString("blConfig", "").contains("\"title\":\"Recovered\""));
	}
}
