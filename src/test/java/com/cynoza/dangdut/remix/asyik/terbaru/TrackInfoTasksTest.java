package com.cynoza.dangdut.remix.asyik.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTasksTest {
	private HttpServer server;
	private volatile int status;
	private volatile String page;
	private final List<Object> calls = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/7.html", exchange -> {
			byte[] body = page.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private void fetch() throws Exception {
		Fetcher fetcher = new Fetcher(new Fetcher.DownloadListener() {
			@Override
			public void onFetched(FetchResult result) {
				calls.add(result);
			}

			@Override
			public void onError(String html, int errorCode) {
				calls.add(errorCode + " " + html);
			}
		});
		fetcher.execute("http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3");
		fetcher.get(10, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void statusPageOfTheStreamServerBecomesFetchResult() throws Exception {
		status = 200;
		page = "<html><body>12,1,45,100,10,128,Rita - Begadang, Remix</body></html>";
		fetch();

		assertEquals(1, calls.size());
		FetchResult result = (FetchResult) calls.get(0);
		assertEquals(1, result.online);
		assertEquals(12, result.currentListeners);
		assertEquals(45, result.peakListeners);
		assertEquals(100, result.maxListeners);
		assertEquals(10, result.uniqueListeners);
		assertEquals(128, result.bitrate);
		assertEquals("Rita - Begadang, Remix", result.getStreamTitle());
	}

	@Test
	public void httpErrorAndMalformedPageReachTheErrorPath() throws Exception {
		status = 503;
		page = "<html><body>busy</body></html>";
		fetch();
		status = 200;
		page = "<html><body>no status here</body></html>";
		fetch();

		assertEquals("-1 <html><body>busy</body></html>", calls.get(0));
		assertSame(FetchResult.empty(), calls.get(1));
		assertEquals("-3 <html><body>no status here</body></html>", calls.get(2));
		assertSame(FetchResult.empty(), calls.get(3));
	}

	@Test
	public void assetTagsComeBackAsTrackInfo() throws Exception {
		File file = File.createTempFile("track", ".mp3");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[64]);
		}
		// Robolectric can't close a descriptor on this JDK (java.io is not opened to it), so the
		// task's close is a no-op here.
		ParcelFileDescriptor descriptor = new ParcelFileDescriptor(
				ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)) {
			@Override
			public void close() {
			}
		};
		AssetFileDescriptor asset = new AssetFileDescriptor(descriptor, 0, file.length());
		DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), 0, file.length());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Begadang");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Rhoma Irama");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Soneta");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1978");

		AssetInfoTask task = new AssetInfoTask(info -> calls.add(info));
		task.execute(asset);
		task.get(10, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();

		TrackInfo info = (TrackInfo) calls.get(0);
		assertEquals("Begadang", info.title);
		assertEquals("Rhoma Irama", info.artist);
		assertEquals("Soneta", info.album);
		assertEquals("1978", info.year);
	}
}
