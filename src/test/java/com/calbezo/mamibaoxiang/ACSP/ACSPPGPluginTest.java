/*
 * Calls ACSPPGPlugin actions through exec as the page would and checks both their "OK ..." or
 * "ERROR ..." answers and what they leave behind: started intents, dialogs, stored settings,
 * installed packs and the page URL. Robolectric shadows supply the network state, storage
 * statistics and dialogs the plugin reads. clickOk and title work on the latest dialog, and
 * setNetwork builds NetworkInfo entries for the connectivity shadow. Work the plugin posts to the
 * main looper only runs once a helper or test idles it, so assertions follow an idle or a waitFor.
 */
package com.calbezo.mamibaoxiang.ACSP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.calbezo.ACSPNative;
import com.calbezo.mamibaoxiang.App.ACSPBrowser;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** The page's calls to ACSPPGPlugin; downloads are in ACSPDownloadTest. */
public class ACSPPGPluginTest extends AppTestBase {

	/**
	 * Pressing the positive button posts its work to the main looper; idling it runs that work
	 * before the caller asserts.
	 */
	private static AlertDialog clickOk(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private static String title(AlertDialog dialog) {
		// String.valueOf turns a null title into "null" instead of throwing.
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	@Test
	public void hidingTheHelpMakesTheNextStartSayHide() throws Exception {
		// The hide choice outlasts the activity: a fresh start's URL ends in "show", the next one
		// in "hide".
		assertEquals("OK success", exec(startApp(launchIntent()), "setHideFirstHelpView"));
		assertTrue(pageUrl(startApp(launchIntent())).endsWith("####hide"));
	}

	@Test
	public void loginNeedsEveryFieldAndLogoutForgetsTheUser() throws Exception {
		ACSPApp app = startApp(launchIntent());
		// Fields are checked in the order email, token, name, and a rejected login stores nothing,
		// so getUserID still answers with an empty id.
		assertEquals("ERROR Input Email", exec(app, "setLoginInfo", "", "tok", "Reader"));
		assertEquals("ERROR Input Token", exec(app, "setLoginInfo", "r@example.com", "", "Reader"));
		assertEquals("ERROR Input your name", exec(app, "setLoginInfo", "r@example.com", "tok", ""));
		assertEquals("OK ", exec(app, "getUserID"));

		assertEquals("OK success", exec(app, "setLoginInfo", "r@example.com", "tok", "Reader"));
		assertEquals("OK r@example.com", exec(app, "getUserID"));
		// getLoginInfo gives exec no answer; loginReload answers at once and calls ask_loginReload
		// on the page later, hence the wait.
		assertEquals("no answer", exec(app, "getLoginInfo"));
		assertEquals("OK OK", exec(app, "loginReload"));
		waitFor(() -> pageGot("javascript:ask_loginReload()"));

		assertEquals("OK SUCCESS", exec(app, "setLogout"));
		assertEquals("OK ", exec(app, "getUserID"));
	}

	@Test
	public void aMovieInstallsAtOnceAndAsksToRun() throws Exception {
		ACSPApp app = startApp(launchIntent());
		// An empty pack path is rejected before anything is installed.
		assertEquals("ERROR pack full path", exec(app, "unPackage", "", "M1", "Movie", "m1.zip", "movie", "880000"));

		// A "movie" pack installs synchronously: the run-now dialog is up right after the call,
		// and its OK starts the player ACSP with the PackID and PackType extras.
		exec(app, "unPackage", writePack("m1.zip"), "M1", "Movie", "m1.zip", "movie", "880000");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("视频下载完成。\r需要马上浏览吗？", title(ask));
		clickOk(ask);
		Intent run = shadowOf(app).getNextStartedActivity();
		assertEquals(ACSP.class.getName(), run.getComponent().getClassName());
		assertEquals("M1", run.getStringExtra("PackID"));
		assertEquals("movie", run.getStringExtra("PackType"));
		assertEquals("OK TRUE", exec(app, "isPack", "M1", "movie"));
	}

	@Test
	public void aBookInstallsBehindTheDialogThenTheLibraryListsChecksAndDeletesIt() throws Exception {
		ACSPApp app = startApp(launchIntent());
		assertEquals("OK []", exec(app, "getPackLists"));
		// A pdf pack installs in the background behind the progress dialog pgprogress; the wait
		// ends when a different dialog appears, by which time the progress dialog must be closed.
		exec(app, "unPackage", writePack("b1.zip"), "B1", "Book", "b1.zip", "pdf", "880000");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ACSPApp.pgprogress
				&& ShadowAlertDialog.getLatestAlertDialog() != null);
		assertFalse(ACSPApp.pgprogress.isShowing());
		assertEquals("电子书下载完成。\r需要马上浏览吗？", title(ShadowAlertDialog.getLatestAlertDialog()));

		// The list entry carries uuid, title, name and type in that order, as passed to unPackage.
		assertTrue(exec(app, "getPackLists").contains("{\"uuid\":\"B1\",\"title\":\"Book\",\"name\":\"b1.zip\",\"type\":\"pdf\""));
		assertEquals("OK TRUE", exec(app, "isPack", "B1", "pdf"));
		// isPack needs both the id and the type to match: B1 is known as pdf only.
		assertEquals("OK FALSE", exec(app, "isPack", "B1", "movie"));
		assertEquals("OK TRUE", exec(app, "getPackIntegrity", "B1"));
		assertEquals("ERROR input first argument", exec(app, "isPack", "", "pdf"));
		assertEquals("ERROR input first argument", exec(app, "getPackIntegrity", ""));

		// After delPackage both isPack and the integrity check report FALSE.
		assertEquals("OK SUCCESS", exec(app, "delPackage", "B1", "pdf"));
		assertEquals("OK FALSE", exec(app, "isPack", "B1", "pdf"));
		assertEquals("OK FALSE", exec(app, "getPackIntegrity", "B1"));
	}

	@Test
	public void aBadPackFileClosesTheInstallDialog() throws Exception {
		ACSPApp app = startApp(launchIntent());
		// A missing zip fails the install; the wait ends when the latest dialog is still
		// pgprogress and it is closed, so no run-now dialog followed.
		exec(app, "unPackage", Environment.getExternalStorageDirectory() + "/missing.zip", "X1", "X", "x.zip", "pdf", "880000");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() == ACSPApp.pgprogress && !ACSPApp.pgprogress.isShowing());
		assertEquals("OK FALSE", exec(app, "isPack", "X1", "pdf"));
	}

	@Test
	public void runPackageStartsThePlayer() throws Exception {
		ACSPApp app = startApp(launchIntent());
		// An empty id is rejected and no activity is started.
		assertEquals("ERROR input first argument", exec(app, "runPackage", "", "pdf"));
		assertNull(shadowOf(app).getNextStartedActivity());

		exec(app, "runPackage", "B1", "pdf");
		Intent run = shadowOf(app).getNextStartedActivity();
		assertEquals(ACSP.class.getName(), run.getComponent().getClassName());
		assertEquals("B1", run.getStringExtra("PackID"));
		assertEquals("pdf", run.getStringExtra("PackType"));
		// Without a page argument runPackage starts the player at page "0".
		assertEquals("0", run.getStringExtra("PackPage"));
	}

	@Test
	public void settingsAreStoredAndReadBack() throws Exception {
		ACSPApp app = startApp(launchIntent());
		// Reading before any write answers "ERROR no data".
		assertEquals("ERROR no data", exec(app, "getSystemConfig"));
		try {
			// Seven values are one too few: exec throws JSONException, and the read that follows
			// shows nothing was stored.
			exec(app, "setSystemConfig", "5", "bgm", "narr", "fx", "20", "on", "yes");
			fail("a missing setting must fail the page's call");
		} catch (JSONException e) {
			assertEquals("ERROR no data", exec(app, "getSystemConfig"));
		}
		assertEquals("OK SUCCESS", exec(app, "setSystemConfig", "5", "bgm", "narr", "fx", "20", "on", "yes", "full"));
		// The eight stored values come back joined by "|" in the order they were given.
		assertEquals("OK 5|bgm|narr|fx|20|on|yes|full", exec(app, "getSystemConfig"));
	}

	@Test
	public void anUnlockedSectionPassesTheEnginesCheckForItsIdOnly() throws Exception {
		ACSPApp app = startApp(launchIntent());
		// The relative path is resolved under szAbsolutePath; the check passes only with the same
		// id and the engine's exact seed, and one extra character in the seed fails it.
		assertEquals("OK Success", exec(app, "unlockSection", "contents/U1/BOOKINFO", "U1"));
		String szPath = app.szAbsolutePath + "contents/U1/BOOKINFO";
		String szSeed = ACSPNative.ACSPNativeClass.GetUUIDSeed();
		assertEquals(1, ACSPNative.checkUnLockSectionFromNative(szPath, "U1", szSeed));
		assertEquals(0, ACSPNative.checkUnLockSectionFromNative(szPath, "U2", szSeed));
		assertEquals(0, ACSPNative.checkUnLockSectionFromNative(szPath, "U1", szSeed + "0"));
	}

	@Test
	public void browsersOpenInTheAppAndOutside() throws Exception {
		ACSPApp app = startApp(launchIntent());
		assertEquals("OK OK", exec(app, "openBrowser", "https://store.example/page.html", "none"));
		Intent open = shadowOf(app).getNextStartedActivity();
		// Building ACSPBrowser from the intent openBrowser sent makes it load the given URL.
		ACSPBrowser browser = Robolectric.buildActivity(ACSPBrowser.class, open).setup().get();
		assertEquals("https://store.example/page.html", pageUrl(browser));
		ConnectivityManager manager = (ConnectivityManager) browser.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi disconnected plus no mobile entry at all makes the browser's getNetStatus answer
		// 0.
		setNetwork(manager, ConnectivityManager.TYPE_WIFI, false);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals(0, browser.getNetStatus());

		// finishBrowser asks first; the browser finishes only after OK.
		browser.finishBrowser();
		clickOk(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(browser.isFinishing());

		// closeBrowser sets askExitBrowser and brings ACSPApp back with the extra cmd set to
		// goApp.
		exec(app, "closeBrowser", "");
		assertTrue(ACSPBrowser.askExitBrowser);
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(ACSPApp.class.getName(), back.getComponent().getClassName());
		assertEquals("goApp", back.getStringExtra("cmd"));

		// openOSBrowser sends ACTION_VIEW for the URL; "no" leaves the app running, "yes" also
		// finishes it.
		assertEquals("OK OK", exec(app, "openOSBrowser", "https://store.example/", "no"));
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://store.example/", view.getDataString());
		assertFalse(app.isFinishing());
		exec(app, "openOSBrowser", "https://store.example/", "yes");
		assertTrue(app.isFinishing());
	}

	@Test
	public void closeAppAsksFirstUnlessForced() throws Exception {
		ACSPApp app = startApp(launchIntent());
		// With an empty argument closeApp answers OK but only asks; the app finishes after the
		// dialog's OK.
		assertEquals("OK OK", exec(app, "closeApp", ""));
		assertFalse(app.isFinishing());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认结束吗？", title(ask));
		clickOk(ask);
		assertTrue(app.isFinishing());

		ACSPApp forced = startApp(launchIntent());
		exec(forced, "closeApp", "force");
		assertTrue(forced.isFinishing());
		// "force" finishes at once, and the latest dialog is still the earlier one, so no new
		// question was shown.
		assertEquals(ask, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void netStatusTellsWifiMobileAndNone() throws Exception {
		ACSPApp app = startApp(launchIntent());
		ConnectivityManager manager = (ConnectivityManager) app.getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With both connected the answer is WIFI; MOBILE only when Wi-Fi is down; a null mobile
		// entry counts as NONETWORK like a disconnected one.
		setNetwork(manager, ConnectivityManager.TYPE_WIFI, true);
		setNetwork(manager, ConnectivityManager.TYPE_MOBILE, true);
		assertEquals("OK WIFI", exec(app, "getNetStatus"));
		setNetwork(manager, ConnectivityManager.TYPE_WIFI, false);
		assertEquals("OK MOBILE", exec(app, "getNetStatus"));
		setNetwork(manager, ConnectivityManager.TYPE_MOBILE, false);
		assertEquals("OK NONETWORK", exec(app, "getNetStatus"));
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals("OK NONETWORK", exec(app, "getNetStatus"));
	}

	private static void setNetwork(ConnectivityManager manager, int nType, boolean bConnected) {
		// newInstance takes the detailed state, the type, subtype 0, available true, and the
		// coarse state, both chosen from bConnected.
		shadowOf(manager).setNetworkInfo(nType, ShadowNetworkInfo.newInstance(
				bConnected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, nType, 0, true,
				bConnected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	@Test
	public void deviceFactsAndLocalPages() throws Exception {
		ACSPApp app = startApp(launchIntent());
		// Without mounted external storage the free space is -1. With the shadow's 4096-byte
		// blocks, 262144 available blocks are 1 GiB, answered as 1024, and 1048576 blocks are 4
		// GiB, answered as 4096, so both answers are in MiB.
		assertEquals("OK -1", exec(app, "getFreeDiskSpace"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1048576, 262144, 262144);
		assertEquals("OK 1024", exec(app, "getFreeDiskSpace"));
		assertEquals("OK 4096", exec(app, "getTotalDiskSpace"));
		assertEquals("OK " + ACSPNative.ACSPNativeClass.ACSPGetAppVer(), exec(app, "getAppVer"));
		// Asking for the app version also makes the engine log getABVersion.
		assertTrue(engineLog().contains("getABVersion"));
		assertEquals("OK " + Build.VERSION.RELEASE, exec(app, "getOSVer"));
		assertEquals("OK " + Build.VERSION.INCREMENTAL, exec(app, "getOSVerName"));
		assertEquals("OK 000-000--0000", exec(app, "getPhoneNumber"));

		assertEquals("OK OK", exec(app, "goLocalUrl", "help.html"));
		assertEquals("file:///android_asset/www/help.html", pageUrl(app));
		// A load error on a local page switches the view to connection_error.html once the main
		// looper runs.
		app.onReceivedError(-2, "unreachable", "file:///android_asset/www/help.html");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("file:///android_asset/www/connection_error.html", pageUrl(app));
	}
}
