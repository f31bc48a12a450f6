/*
 * Drives the plugin's downContent and downloadCancel against a JDK HttpServer on the loopback
 * address, then checks what the page was told through callJS_from_native, the progress dialog, the
 * toast, and what getPackLists, isPack and getPackIntegrity report afterwards. serve builds one
 * server per test and can stall a response after its first 1024 bytes until the release latch
 * opens. stopServer opens the latch and stops the server after each test, so no handler thread
 * stays blocked.
 */
package com.calbezo.mamibaoxiang.ACSP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calbezo.ACSPNative;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** downContent and downloadCancel, against a server on this machine. */
public class ACSPDownloadTest extends AppTestBase {

	private HttpServer server;
	/**
	 * One-shot latch shared by the handler thread and the test; a held response goes on once it is
	 * counted down, by cancelStopsTheDownload or by stopServer.
	 */
	private final CountDownLatch release = new CountDownLatch(1);

	/** Serves body; with bHold it sends the first 1024 bytes, then waits for release. */
	private String serve(final byte[] body, final boolean bHold) throws Exception {
		// Port 0 lets the system pick a free port, and the returned URL reads it back, so tests
		// never depend on a fixed port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The full length is declared even when holding, so the client expects body.length
			// bytes while only 1024 have arrived; a held body must therefore be at least 1024
			// bytes (the cancel test uses 4096).
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			int nFirst = bHold ? 1024 : body.length;
			out.write(body, 0, nFirst);
			out.flush();
			try {
				// Non-held responses also pass through this wait before the stream closes, but by
				// then every declared byte is sent; the 10-second limit bounds the wait if nobody
				// counts down.
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			out.write(body, nFirst, body.length - nFirst);
			out.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/pack.zip";
	}

	@After
	public void stopServer() {
		// Counting down before stop(0) frees any handler still waiting on the latch.
		release.countDown();
		if (server != null) {
			server.stop(0);
		}
	}

	private String downContent(ACSPApp app, String szUrl, String szUUID, String szName, String szDrm) throws Exception {
		// Only the URL, pack id, file name and DRM flag ("yes" or "no") vary between tests; every
		// other argument is fixed.
		return exec(app, "downContent", "Book", szUrl, "download", szUUID, "pdf", szName, "880000", szDrm, "1");
	}

	@Test
	public void aDownloadedPackIsInstalledListedAndItsDrmUnlocked() throws Exception {
		ACSPApp app = startApp(launchIntent());
		exec(app, "getPackLists");
		// The call answers "OK success" at once while the transfer runs in the background, which
		// is why the test then waits for dl_complete.
		assertEquals("OK success", downContent(app, serve(zipBytes("page1.txt", "第一页"), false), "D1", "d1.zip", "yes"));
		waitFor(() -> pageGot("dl_complete"));

		// For this body the page gets exactly two progress calls before completion: shown at 0,
		// then 100.
		assertEquals("javascript:callJS_from_native('dl_prog_show','0')", pageCalls().get(0));
		assertEquals("javascript:callJS_from_native('dl_proging','100')", pageCalls().get(1));
		assertFalse(ACSPApp.pgprogress.isShowing());
		assertTrue(exec(app, "getPackLists").contains("\"uuid\":\"D1\""));
		assertEquals("OK TRUE", exec(app, "getPackIntegrity", "D1"));

		// With the DRM flag "yes" a BOOKINFO file is written under contents/<uuid>, and the
		// engine's check accepts it only for the pack id it was written for.
		String szBookInfo = app.szAbsolutePath + "contents/D1/BOOKINFO";
		String szSeed = ACSPNative.ACSPNativeClass.GetUUIDSeed();
		assertTrue(new File(szBookInfo).exists());
		assertEquals(1, ACSPNative.checkUnLockSectionFromNative(szBookInfo, "D1", szSeed));
		assertEquals(0, ACSPNative.checkUnLockSectionFromNative(szBookInfo, "D2", szSeed));
	}

	@Test
	public void aBodyThatIsNoPackOrAClosedPortReportsItsError() throws Exception {
		ACSPApp app = startApp(launchIntent());
		// An HTML body is not a zip, so installing fails: error code 1 to the page, a toast, no
		// file left in download/, and no pack.
		downContent(app, serve("<html>not found</html>".getBytes("UTF-8"), false), "E1", "e1.zip", "no");
		// Waiting on isDownloading as well ensures the download has fully ended before its
		// leftovers are checked.
		waitFor(() -> pageGot("dl_error") && !ACSPApp.isDownloading);
		assertTrue(pageGot("javascript:callJS_from_native('dl_error',1)"));
		assertEquals("正在下载的文件发生错误，请重新下载。", ShadowToast.getTextOfLatestToast());
		assertFalse(ACSPApp.pgprogress.isShowing());
		assertFalse(new File(app.szAbsolutePath + "download/e1.zip").exists());
		assertEquals("OK FALSE", exec(app, "isPack", "E1", "pdf"));

		// Binding a socket and closing it at once yields a port nothing listens on, so the
		// connection is refused; that path reports code 2 and hides the progress.
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		closed.close();
		downContent(app, "http://127.0.0.1:" + closed.getLocalPort() + "/pack.zip", "E2", "e2.zip", "no");
		waitFor(() -> pageGot("dl_error',2)") && !ACSPApp.isDownloading);
		assertTrue(pageGot("dl_prog_hide"));
		assertEquals("网络不稳定，请确认网络状态。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelStopsTheDownload() throws Exception {
		ACSPApp app = startApp(launchIntent());
		byte[] body = new byte[4096];
		// Only the first four bytes come from a zip built by zipBytes; the rest of the 4096-byte
		// body stays zero.
		System.arraycopy(zipBytes("a", "b"), 0, body, 0, 4);
		downContent(app, serve(body, true), "C1", "c1.zip", "no");
		// Waiting for a progress call puts the cancel mid-transfer, while the server is still
		// holding after 1024 bytes.
		waitFor(() -> pageGot("dl_proging"));
		assertEquals("OK OK", exec(app, "downloadCancel"));
		// Releasing after the cancel lets the handler write the rest and close; the last page call
		// must still be dl_cancel, and no pack is installed.
		release.countDown();
		waitFor(() -> pageGot("dl_cancel") && !ACSPApp.isDownloading);
		assertEquals("javascript:callJS_from_native('dl_cancel','download cancel')", pageCalls().get(pageCalls().size() - 1));
		assertEquals("OK FALSE", exec(app, "isPack", "C1", "pdf"));
	}
}
