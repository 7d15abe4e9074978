/*
 * Tests AudioCacheService against a local HTTP server on a free port in four cases. It downloads
 * through FileDownloader, refuses an HTML answer, deletes a cached file, and saves its map with
 * AudioCacheSaver before loading it into a second service with AudioCacheLoader. Services the
 * cache service starts are taken off the shadow application's queue by nextStartedService, which
 * asserts their class, and are run directly with onHandleIntent. setUp points java.io.tmpdir at
 * the app cache folder and makes AsyncTasks run on the calling thread; tearDown stops the server
 * and restores the property. Results are checked through the service's getters and the broadcasts
 * the shadow application recorded.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

	/**
	 * Prefix of every action, extra and broadcast name used below.
	 */
	private static final String P = "com.cynoza.dangdut.remix.asyik.terbaru.";
	/**
	 * Served as the audio body and compared byte for byte with the stored file.
	 */
	private static final byte[] AUDIO = {'I', 'D', '3', 4, 0, 0, 1, 2, 3};

	private Application application;
	private AudioCacheService service;
	private HttpServer server;
	private String tmpDir;
	/**
	 * Volatile because the server's handler thread writes it while the test thread reads it.
	 */
	private volatile String acceptHeader;

	@Before
	public void setUp() throws Exception {
		application = RuntimeEnvironment.getApplication();
		// Android points java.io.tmpdir at the app's cache folder at start-up; Robolectric does not.
		tmpDir = System.getProperty("java.io.tmpdir");
		System.setProperty("java.io.tmpdir", application.getCacheDir().getPath());
		// With Runnable::run as the executor, AsyncTask work runs inline, so its results are ready
		// once the main looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		service = Robolectric.buildService(AudioCacheService.class).create().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
		System.setProperty("java.io.tmpdir", tmpDir);
	}

	@Test
	public void downloadStoresTheFileAndBroadcastsDownloaded() throws Exception {
		String url = serve("/song.mp3", "audio/mpeg", AUDIO);
		service.onStartCommand(new Intent(P + "AudioCache.action.DOWNLOAD").putExtra(P + "extra.FROM_URI", url), 0, 1);
		runDownloader();

		// The downloader must ask for any audio type in its Accept header.
		assertEquals("audio/*", acceptHeader);
		assertArrayEquals(AUDIO, Files.readAllBytes(new File(service.getFilePath(url)).toPath()));
		assertTrue(service.isCached(url));
		assertEquals(CacheItem.CacheState.DOWNLOADED, service.getStatus(url));
		assertTrue(broadcastSent(P + "AudioCache.broadcast.DOWNLOADED"));
	}

	@Test
	public void htmlAnswerIsRefused() throws Exception {
		// The answer is a 200 whose content type carries a charset parameter, and it is still
		// expected to be refused.
		String url = serve("/page", "text/html; charset=utf-8", "<html></html>".getBytes());
		service.onStartCommand(new Intent(P + "AudioCache.action.DOWNLOAD").putExtra(P + "extra.FROM_URI", url), 0, 1);
		runDownloader();

		// After a refused answer, no file may exist at the path the service reports for the url.
		assertFalse(new File(service.getFilePath(url)).exists());
		assertFalse(service.isCached(url));
		assertEquals(CacheItem.CacheState.ERROR, service.getStatus(url));
	}

	@Test
	public void deleteRemovesTheCachedFile() throws Exception {
		String url = "http://127.0.0.1/song.mp3";
		File file = new File(application.getCacheDir(), "song.mp3");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(AUDIO);
		}
		// The entry is filled in directly rather than by a download, so the delete has a real file
		// to remove.
		service.setItemPath(url, file.getPath());
		service.setItemCached(url, true);

		service.onStartCommand(new Intent(P + "AudioCache.action.DELETE").putExtra(P + "extra.FROM_URI", url), 0, 1);
		// No other service is run here; the service removes the file itself, and idling delivers
		// the broadcast.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(file.exists());
		assertFalse(service.isCached(url));
		assertTrue(broadcastSent(P + "AudioCache.broadcast.DELETED"));
	}

	@Test
	public void savedCacheLoadsIntoAnotherService() {
		String url = "http://127.0.0.1/song.mp3";
		// The path need not exist, because only the map entries are saved and compared.
		service.setItemPath(url, "/cache/audio/song.mp3");
		service.setItemCached(url, true);
		service.setItemStatus(url, CacheItem.CacheState.DOWNLOADED);

		service.onStartCommand(new Intent(P + "AudioCache.action.SAVE_CACHE").putExtra(P + "extra.FILENAME", "test_cache.dat"), 0, 1);
		// The map crosses a Parcel on the way to the saver, as it does on a device.
		Intent save = parcelled(nextStartedService(AudioCacheSaver.class));
		Robolectric.buildService(AudioCacheSaver.class, save).create().get().onHandleIntent(save);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(broadcastSent(P + "AudioCache.broadcast.SAVED"));

		// A fresh service starts with no entries, so the values checked below can only come from
		// the saved file.
		AudioCacheService other = Robolectric.buildService(AudioCacheService.class).create().get();
		other.onStartCommand(new Intent(P + "AudioCache.action.LOAD_CACHE").putExtra(P + "extra.FILENAME", "test_cache.dat"), 0, 1);
		Intent load = nextStartedService(AudioCacheLoader.class);
		Robolectric.buildService(AudioCacheLoader.class, load).create().get().onHandleIntent(load);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(other.isCached(url));
		assertEquals("/cache/audio/song.mp3", other.getFilePath(url));
		assertEquals(CacheItem.CacheState.DOWNLOADED, other.getStatus(url));
	}

	private String serve(String path, String contentType, byte[] body) {
		// Each request records its Accept header and answers 200 with the given type and body,
		// declaring the exact body length.
		server.createContext(path, exchange -> {
			acceptHeader = exchange.getRequestHeaders().getFirst("Accept");
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		// Uses the port actually bound, since port 0 was requested.
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private void runDownloader() {
		Intent intent = nextStartedService(FileDownloader.class);
		Robolectric.buildService(FileDownloader.class, intent).create().get().onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent nextStartedService(Class<?> type) {
		Intent intent = shadowOf(application).getNextStartedService();
		// Fails the test if the next started service is of another class. An empty queue yields
		// null here and a NullPointerException instead.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		// Writing the intent to a Parcel and reading it back copies its extras the way a
		// cross-process start would.
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// Extras are rebuilt lazily with this loader, which has to see AudioCacheMap for the saver
		// to read the map.
		copy.setExtrasClassLoader(AudioCacheMap.class.getClassLoader());
		return copy;
	}

	private boolean broadcastSent(String action) {
		// Every broadcast sent since the test began counts, since the shadow keeps them all.
		for (Intent intent : shadowOf(application).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}
}
