package com.calbezo.mamibaoxiang.ACSP;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.calbezo.ACSPNative;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app the way Android does and reads what it left: the page URL, the engine
 * stand-in's log under the app's data folder.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The launcher activity, found through the manifest's MAIN/LAUNCHER intent. */
	protected static Intent launchIntent() {
		return context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
	}

	protected static ActivityController<? extends Activity> appController;

	@SuppressWarnings("unchecked")
	protected static ACSPApp startApp(Intent intent) throws Exception {
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		appController = Robolectric.buildActivity(launcher, intent).setup();
		return (ACSPApp) appController.get();
	}

	protected static CordovaWebView webView(Activity activity) {
		return (CordovaWebView) activity.findViewById(100);
	}

	protected static String pageUrl(Activity activity) {
		return shadowOf((WebView) webView(activity)).getLastLoadedUrl();
	}

	/** The engine's data folder, as ACSPApp.InitACSP names it before the app starts. */
	protected static ACSPNative engineBeforeStart() {
		ACSPNative engine = new ACSPNative(context());
		engine.ACSPSetAbsoluteDir(android.os.Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/android/data/" + context().getPackageName() + "/");
		return engine;
	}

	protected static String engineLog() throws Exception {
		File log = new File(ACSPApp.NativeApi.GetAbsoluteDir(), "ACSPNative.log");
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
	}

	/** The page's cordova.exec(ok, fail, "ACSPPGPlugin", action, args): "OK message" or "ERROR message". */
	protected static String exec(ACSPApp app, String action, Object... args) throws JSONException {
		final String[] result = { "no answer" };
		CallbackContext callback = new CallbackContext("ACSPPGPlugin1", webView(app)) {
			@Override
			public void sendPluginResult(PluginResult answer) {
				result[0] = (answer.getStatus() == PluginResult.Status.OK.ordinal() ? "OK " : "ERROR ") + answer.getStrMessage();
			}
		};
		webView(app).pluginManager.getPlugin("ACSPPGPlugin").execute(action, new JSONArray(Arrays.asList(args)), callback);
		return result[0];
	}

	/** Cordova's web view logs each URL it loads at debug level; that log tells the page's calls apart. */
	@Before
	public void logPageLoads() {
		LOG.setLogLevel(Log.DEBUG);
	}

	/** Cordova keeps its splash in a static field: it hides itself after the 15 s that ACSPApp gives, within the test that showed it. */
	@After
	public void letTheSplashHide() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
	}

	/** Each javascript: URL the page was sent, in order. */
	protected static List<String> pageCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CordovaWebView")) {
			if (item.msg.startsWith(">>> loadUrl(javascript:")) {
				calls.add(item.msg.substring(12, item.msg.length() - 1));
			}
		}
		return calls;
	}

	protected static boolean pageGot(String szCall) {
		for (String szUrl : pageCalls()) {
			if (szUrl.contains(szCall)) {
				return true;
			}
		}
		return false;
	}

	/** Runs the main looper until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		Assert.fail("timed out; the page got " + pageCalls());
	}

	/** Waits for a line of the engine's log: the app's loader thread and GLSurfaceView's thread call it too. */
	protected static void waitForEngine(String szLine) throws Exception {
		waitFor(() -> engineLog().contains(szLine));
	}

	/** A one-entry zip, the form the app's packs come in. */
	protected static byte[] zipBytes(String szEntry, String szText) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry(szEntry));
		zip.write(szText.getBytes(StandardCharsets.UTF_8));
		zip.close();
		return bytes.toByteArray();
	}

	protected static String writePack(String szName) throws Exception {
		File file = new File(android.os.Environment.getExternalStorageDirectory(), szName);
		Files.write(file.toPath(), zipBytes("page1.txt", "第一页"));
		return file.getAbsolutePath();
	}
}
