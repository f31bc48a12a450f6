/*
 * Starts the app activity and checks the page URL it loads, which is split by "#" into the page
 * path, the engine's user id and token, then a command with two arguments and the help flag. The
 * first test sets the user on the engine before start and also checks the engine's init log and
 * the bundled web assets; the second turns launch-link queries into that command part through
 * hashOf.
 */
package com.calbezo.mamibaoxiang.ACSP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The start (the README's start command runs the first test) and opening from a link. */
public class ACSPAppStartTest extends AppTestBase {

	@Test
	public void startLoadsThePageWithTheEnginesUserAndTheHelp() throws Exception {
		// Set before startApp, so the URL built at start already carries the user id and token.
		engineBeforeStart().ACSPSetUserInfo("reader@example.com", "tok123", "Reader");

		ACSPApp app = startApp(launchIntent());
		String szUrl = pageUrl(app);
		System.out.println("ACSPApp loaded " + szUrl);

		assertEquals("file:///android_asset/www/index.html#reader@example.com#tok123####show", szUrl);
		waitForEngine("AppInit ");
		assertTrue(engineLog().contains("setUniqueID " + app.GetUniqueID()));

		assertTrue(asset(app, "www/index.html").contains("cordova.exec(ok || function () {}, fail || say, \"ACSPPGPlugin\""));
		assertTrue(asset(app, "www/connection_error.html").contains("href=\"index.html\""));
		assertTrue(asset(app, "www/cordova.js").contains("deviceready"));
	}

	private static String asset(ACSPApp app, String szName) throws Exception {
		InputStream in = app.getAssets().open(szName);
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void aLinkGivesTheHashCommandOfItsFirstSetParameter() throws Exception {
		// Each case fills one of cn, rc or it; the expected tails show the command each maps to,
		// that rc also carries pn as its second argument, and that absent parameters are treated
		// like empty ones.
		assertEquals("goQR#C77##show", hashOf("cn=C77&rc=&sp=&pn=&it="));
		assertEquals("runPack#P1#3#show", hashOf("cn=&rc=P1&sp=&pn=3&it="));
		assertEquals("showContent#I9##show", hashOf("cn=&rc=&sp=1&pn=&it=I9"));
		assertEquals("runPack#P2##show", hashOf("rc=P2"));
	}

	/** The page URL after the user id and token. */
	private static String hashOf(String szQuery) throws Exception {
		Intent intent = launchIntent().setData(Uri.parse("acsp://open?" + szQuery));
		// The limit of four keeps the command, its two arguments and the help flag together in
		// piece 3, after the page path, user id and token.
		return pageUrl(startApp(intent)).split("#", 4)[3];
	}
}
