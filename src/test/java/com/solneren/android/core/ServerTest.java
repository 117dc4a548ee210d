/*
 * Drives PDServer's GetURLToBuffer, PostMessage and GetURLToFile against a MockWebServer on the
 * loopback address. It checks byte counts, buffer and file contents, negative result codes, gzip
 * handling and the downloaded counts reported to the engine through ANDSetDownloaded. Each url
 * call queues one reply and returns the same address, so replies are served in the order they were
 * queued. The server starts on first use, and shutdown runs after each test.
 */
package com.solneren.android.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import okio.GzipSink;
import okio.Okio;

import org.junit.After;
import org.junit.Test;

/** PDServer's calls as the engine makes them, against a local server. */
public class ServerTest extends GameTest {

	private final MockWebServer web = new MockWebServer();

	@After
	public void stopServer() throws Exception {
		web.shutdown();
	}

	private String url(MockResponse answer) throws Exception {
		// A port of -1 means not started yet; port 0 lets the system pick a free one.
		if (web.getPort() == -1) {
			web.start(InetAddress.getByName("127.0.0.1"), 0);
		}
		web.enqueue(answer);
		return web.url("/game").toString();
	}

	private static MockResponse ok(String type, Buffer body) {
		return new MockResponse().setHeader("Content-Type", type).setBody(body);
	}

	private static Buffer gzip(String text) throws Exception {
		Buffer zipped = new Buffer();
		// Closing the sink writes the gzip trailer, so the buffer holds a complete gzip body only
		// after this block.
		try (okio.BufferedSink sink = Okio.buffer(new GzipSink(zipped))) {
			sink.writeUtf8(text);
		}
		return zipped;
	}

	/**
	 * Sums the byte counts of every ANDSetDownloaded call recorded so far; the record accumulates,
	 * so the test clears it before measuring again.
	 */
	private int downloaded() {
		int sum = 0;
		for (pdandroid.Engine.Call c : calls("ANDSetDownloaded")) {
			sum += (Integer) c.args[0];
		}
		return sum;
	}

	@Test
	public void serverCalls() throws Exception {
		PDServer server = game.getServer();
		byte[] buffer = new byte[64];
		assertEquals(5, server.GetURLToBuffer(url(ok("text/plain", new Buffer().writeUtf8("hello"))), buffer, 64, 10));
		assertEquals("hello", new String(buffer, 0, 5, StandardCharsets.UTF_8));
		// The request offers gzip; "hello" returns its 5 bytes and reports 5 downloaded.
		assertEquals("gzip", web.takeRequest().getHeader("Accept-Encoding"));
		assertEquals(5, downloaded());

		// A gzip reply reaches the buffer unzipped: 6 bytes of "<a/>ok".
		assertEquals(6, server.GetURLToBuffer(url(ok("text/xml", gzip("<a/>ok")).setHeader("Content-Encoding", "gzip")), buffer, 64, 10));
		assertEquals("<a/>ok", new String(buffer, 0, 6, StandardCharsets.UTF_8));

		byte[] bytes = new byte[3000];
		Arrays.fill(bytes, (byte) 7);
		buffer = new byte[4000];
		// Cleared so that downloaded() counts only the 3000-byte reply.
		pdandroid.Engine.calls.clear();
		assertEquals(3000, server.GetURLToBuffer(url(ok("application/octet-stream", new Buffer().write(bytes))), buffer, 4000, 10));
		assertArrayEquals(bytes, Arrays.copyOf(buffer, 3000));
		assertEquals(3000, downloaded());

		// An HTTP 404 gives -7 and a host that does not resolve gives -6.
		assertEquals(-7, server.GetURLToBuffer(url(new MockResponse().setResponseCode(404)), buffer, 4000, 10));
		assertEquals(-6, server.GetURLToBuffer("http://server.invalid/game", buffer, 4000, 10));

		assertArrayEquals("saved".getBytes(), server.PostMessage(url(ok("application/octet-stream", new Buffer().writeUtf8("saved"))), bytes, 3000));
		okhttp3.mockwebserver.RecordedRequest post;
		// Requests are taken in arrival order, so the earlier GETs are skipped until the POST.
		while (!(post = web.takeRequest()).getMethod().equals("POST")) {
		}
		assertEquals(3000, post.getBodySize());
		// PostMessage gives null for a 404.
		assertNull(server.PostMessage(url(new MockResponse().setResponseCode(404)), bytes, 3000));

		// The file goes into the game's files directory and the call returns its length.
		assertEquals(3000, server.GetURLToFile(url(ok("application/octet-stream", new Buffer().write(bytes))), "level.bin"));
		assertEquals(3000, new File(game.getFilesDir(), "level.bin").length());
	}

	/** The requests ask for gzip, so every kind of reply comes unzipped to the engine. */
	@Test
	public void gzipRepliesAreUnzipped() throws Exception {
		PDServer server = game.getServer();
		byte[] buffer = new byte[16];
		assertArrayEquals("saved".getBytes(), server.PostMessage(url(ok("application/octet-stream", gzip("saved")).setHeader("Content-Encoding", "gzip")), buffer, 16));
		assertEquals(5, server.GetURLToFile(url(ok("application/octet-stream", gzip("level")).setHeader("Content-Encoding", "gzip")), "level.txt"));
		assertArrayEquals("level".getBytes(), java.nio.file.Files.readAllBytes(new File(game.getFilesDir(), "level.txt").toPath()));
		String zipped = url(ok("application/octet-stream", gzip("bytes")).setHeader("Content-Encoding", "gzip"));
		// Read on a thread of its own, so that a read that never returns fails the test.
		FutureTask<Integer> read = new FutureTask<Integer>(() -> server.GetURLToBuffer(zipped, buffer, 16, 10));
		Thread reader = new Thread(read);
		reader.setDaemon(true);
		reader.start();
		// Waits at most 30 seconds, so a hung read fails here instead of blocking the run.
		assertEquals(5, (int) read.get(30, TimeUnit.SECONDS));
		assertEquals("bytes", new String(buffer, 0, 5, StandardCharsets.UTF_8));
	}

	@Test
	public void resultCodes() throws Exception {
		PDServer server = game.getServer();
		byte[] buffer = new byte[8];
		// The length argument limits the copy: "cropped" into 4 gives 4 bytes, "crop".
		assertEquals(4, server.GetURLToBuffer(url(ok("text/plain", new Buffer().writeUtf8("cropped"))), buffer, 4, 10));
		assertEquals("crop", new String(buffer, 0, 4, StandardCharsets.US_ASCII));
		// Counts are in bytes, not characters: these 14 characters are 16 UTF-8 bytes and come
		// through unchanged.
		byte[] text = "Café São Paulo".getBytes(StandardCharsets.UTF_8);
		buffer = new byte[32];
		assertEquals(text.length, server.GetURLToBuffer(url(ok("text/plain", new Buffer().write(text))), buffer, 32, 10));
		assertArrayEquals(text, Arrays.copyOf(buffer, text.length));
		buffer = new byte[8];
		// The length argument of 64 exceeds the 8-byte buffer, and the copy stops at 8 of the 10
		// bytes.
		assertEquals(8, server.GetURLToBuffer(url(ok("application/octet-stream", new Buffer().writeUtf8("0123456789"))), buffer, 64, 10));
		assertEquals(2, server.GetURLToBuffer(url(ok("text/plain; charset=utf-8", new Buffer().writeUtf8("ok"))), buffer, 8, 10));
		// An image type and an HTTP 500 both give -1, unlike a 404, which gives -7.
		assertEquals(-1, server.GetURLToBuffer(url(ok("image/png", new Buffer().writeUtf8("png"))), buffer, 8, 10));
		assertEquals(-1, server.GetURLToBuffer(url(new MockResponse().setResponseCode(500)), buffer, 8, 10));
		// A malformed URL gives -6 like an unknown host, but GetURLToFile reports an unknown host
		// as -1.
		assertEquals(-6, server.GetURLToBuffer("not a url", buffer, 8, 10));
		assertEquals(-1, server.GetURLToFile("http://server.invalid/game", "none.bin"));
	}
}
