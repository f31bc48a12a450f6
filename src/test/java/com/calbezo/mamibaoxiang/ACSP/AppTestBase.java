package com.calbezo.mamibaoxiang.ACSP;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.calbezo.ACSPNative;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.cordova.CordovaWebView;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

	@SuppressWarnings("unchecked")
	protected static ACSPApp startApp(Intent intent) throws Exception {
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return (ACSPApp) Robolectric.buildActivity(launcher, intent).setup().get();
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
		File log = new File(ACSPNative.ACSPNativeClass.GetAbsoluteDir(), "ACSPNative.log");
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
	}
}
