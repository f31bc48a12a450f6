/*
 * Builds the player activity ACSP from the intent the plugin's runPackage sends, after installing
 * a pack straight through NativeApi, and checks what reaches the engine log: render start, touch
 * gestures, keys, sensor samples, sound and text requests. It also sends messages into the
 * activity through ACSPNative.MsgFromNative and checks the intents, dialogs and orientation that
 * follow. play sets the app and player fields, so each test calls it before anything that uses
 * them. Frames only run when a test drives ACSPRenderer by hand, and static fields such as
 * ACSP.glSurfaceView, ACSP.cspMedia and ACSPMedia's players are read directly.
 */
package com.calbezo.mamibaoxiang.ACSP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.calbezo.ACSPNative;
import com.calbezo.mamibaoxiang.App.ACSPBrowser;
import com.calbezo.mamibaoxiang.App.ACSPVideo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/** The player ACSP, its input, and the engine's callbacks. */
public class ACSPPlayerTest extends AppTestBase {

	/**
	 * Set by play; later runPackage calls and openBrowser go through it.
	 */
	private ACSPApp app;
	/**
	 * Kept so tests can deliver newIntent and drive pause and resume on the same player.
	 */
	private ActivityController<ACSP> player;

	/** Installs a pack through the engine and builds the player from the intent the page's runPackage sends. */
	private ACSP play(String szUUID, String szType) throws Exception {
		app = startApp(launchIntent());
		install(szUUID, szType);
		exec(app, "runPackage", szUUID, szType);
		// setup takes the activity through create, start and resume, so the surface and renderer
		// exist when play returns.
		player = Robolectric.buildActivity(ACSP.class, shadowOf(app).getNextStartedActivity()).setup();
		return player.get();
	}

	private static void install(String szUUID, String szType) throws Exception {
		// Installs without the plugin's dialog, so the pack is present before runPackage asks for
		// it.
		ACSPApp.NativeApi.ACSPUnPack(writePack(szUUID + ".zip"), szUUID, "Title", szUUID + ".zip", szType, "880000", "1");
	}

	/** The display's part: the surface and the frames, up to the 41st after the request. */
	private static void runFrames() throws Exception {
		ACSPRenderer renderer = ACSP.glSurfaceView.mGLRender;
		// The renderer learns the pack asynchronously, so polling until szPackUUID is set comes
		// before the surface gets its 720x1280 size.
		waitFor(() -> renderer.szPackUUID != null);
		renderer.onSurfaceChanged(null, 720, 1280);
		// Forty-two frames cover the 41 that the first test shows pass before the pack runs, plus
		// the one that runs it.
		for (int i = 0; i < 42; i++) {
			renderer.onDrawFrame(null);
		}
	}

	@Test
	public void aBookPlaysInPortraitOnTheFortyFirstFrame() throws Exception {
		ACSP acsp = play("B1", "pdf");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, acsp.getRequestedOrientation());
		ACSPRenderer renderer = ACSP.glSurfaceView.mGLRender;
		waitFor(() -> renderer.szPackUUID != null);
		renderer.onSurfaceChanged(null, 720, 1280);
		for (int i = 0; i < 41; i++) {
			renderer.onDrawFrame(null);
		}
		// After 41 frames the content status is still 0; the 42nd frame logs the render init and
		// RunPack at page 0, and the status turns 1.
		assertEquals(0, ACSPApp.NativeApi.ACSPGetContentStatus());
		renderer.onDrawFrame(null);
		assertTrue(engineLog().contains("AppRenderInit"));
		assertTrue(engineLog().contains("RunPack B1 pdf 0"));
		assertEquals(1, ACSPApp.NativeApi.ACSPGetContentStatus());
	}

	@Test
	public void anotherPackPlaysThroughNewIntentsFromThePluginAndTheBrowser() throws Exception {
		ACSP acsp = play("B1", "pdf");
		runFrames();
		install("M1", "movie");
		exec(app, "runPackage", "M1", "movie");
		// The second pack reaches the running player as a new intent, and a movie switches it to
		// landscape.
		player.newIntent(shadowOf(app).getNextStartedActivity());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, acsp.getRequestedOrientation());
		runFrames();
		assertTrue(engineLog().contains("RunPack M1 movie 0"));

		exec(app, "openBrowser", "https://store.example/shelf.html", "none");
		ACSPBrowser browser = Robolectric.buildActivity(ACSPBrowser.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// The browser's runPackage finishes the browser and plays B1 again; indexOf below
		// lastIndexOf proves a second RunPack line.
		browser.runPackage("B1", "pdf");
		assertTrue(browser.isFinishing());
		runFrames();
		assertTrue(engineLog().indexOf("RunPack B1 pdf 0") < engineLog().lastIndexOf("RunPack B1 pdf 0"));
	}

	private static void touch(long lDown, long lAt, int nAction, int x, int y) {
		ACSP.glSurfaceView.onTouchEvent(MotionEvent.obtain(lDown, lAt, nAction, x, y, 0));
	}

	@Test
	public void touchesReachTheEngine() throws Exception {
		play("B1", "pdf");
		long t = SystemClock.uptimeMillis();
		touch(t, t, MotionEvent.ACTION_DOWN, 100, 200);
		touch(t, t + 50, MotionEvent.ACTION_UP, 100, 200);
		// Idling 400 ms after a 50 ms down-up lets any tap-confirm delay run out, so the single
		// tap is logged after its down and up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		waitForEngine("AppMouseSingleTapEvent 100 200");
		assertTrue(engineLog().contains("AppMouseDown 100 200\n"));
		assertTrue(engineLog().contains("AppMouseUp 100 200\n"));

		t = SystemClock.uptimeMillis();
		touch(t, t, MotionEvent.ACTION_DOWN, 300, 300);
		touch(t, t + 30, MotionEvent.ACTION_UP, 300, 300);
		// A second tap 80 ms after the first and 2 px away makes a double tap, logged at the first
		// tap's point.
		touch(t + 80, t + 80, MotionEvent.ACTION_DOWN, 302, 302);
		touch(t + 80, t + 100, MotionEvent.ACTION_UP, 302, 302);
		waitForEngine("AppMouseDoubleTapEvent 300 300");

		t = SystemClock.uptimeMillis();
		touch(t, t, MotionEvent.ACTION_DOWN, 50, 60);
		// Holding for 1000 ms before lifting produces a long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		touch(t, t + 1000, MotionEvent.ACTION_UP, 50, 60);
		waitForEngine("AppMouseLongpressEvent 50 60");

		t = SystemClock.uptimeMillis();
		touch(t, t, MotionEvent.ACTION_DOWN, 100, 100);
		// A 200 px drag down: the scroll line logs start, current point and the distance as
		// previous minus current, 100-100=0 and 100-300=-200; the fling line is matched only up to
		// its start, end and x part.
		touch(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300);
		touch(t, t + 20, MotionEvent.ACTION_UP, 100, 500);
		waitForEngine("AppMouseMove 100 300");
		waitForEngine("AppMouseScrollEvent 100 100 100 300 0 -200");
		waitForEngine("AppMouseFlingEvent 100 100 100 500 0 ");

		t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] pointers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		pointers[1].id = 1;
		ACSP.glSurfaceView.onTouchEvent(twoFingers(t, t, MotionEvent.ACTION_DOWN, 1, pointers, 300, 300));
		// Pointer index 1 is shifted into the action; the fingers move from 100 px apart to 200
		// and then 300, and only the start of the scale line is matched.
		ACSP.glSurfaceView.onTouchEvent(twoFingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, pointers, 300, 400));
		ACSP.glSurfaceView.onTouchEvent(twoFingers(t, t + 20, MotionEvent.ACTION_MOVE, 2, pointers, 250, 450));
		ACSP.glSurfaceView.onTouchEvent(twoFingers(t, t + 30, MotionEvent.ACTION_MOVE, 2, pointers, 200, 500));
		waitForEngine("AppScaleEvent 300 300 ");
	}

	/** Fingers at (x, y1) and (x, y2) of a pinch. */
	private static MotionEvent twoFingers(long lDown, long lAt, int nAction, int nCount, MotionEvent.PointerProperties[] pointers, int y1, int y2) {
		// Both fingers share x = 300, so only the vertical gap changes.
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = 300;
		coords[0].y = y1;
		coords[1].x = 300;
		coords[1].y = y2;
		// After the coordinates come meta and button state 0, x and y precision 1, then device id,
		// edge flags, source and flags all 0.
		return MotionEvent.obtain(lDown, lAt, nAction, nCount, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void keysChangeTheVolumeReachTheEngineAndBackAsksOnceBeforeLeaving() throws Exception {
		ACSP acsp = play("B1", "pdf");
		runFrames();
		AudioManager audio = (AudioManager) acsp.getSystemService(Context.AUDIO_SERVICE);
		// The music volume starts at 5, so each volume key moves it by one step on that stream.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		acsp.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		acsp.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		acsp.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// The menu key reaches the engine as key code 2.
		assertTrue(engineLog().contains("AppKeyDown 2"));

		acsp.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认结束吗？", String.valueOf(shadowOf(ask).getTitle()));
		// A second back press while the question is open shows no new dialog; its OK finishes the
		// player, the engine logs PackExit, and the status returns to 0.
		acsp.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ask, ShadowAlertDialog.getLatestAlertDialog());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(acsp.isFinishing());
		waitForEngine("PackExit");
		assertEquals(0, ACSPApp.NativeApi.ACSPGetContentStatus());
	}

	private static int fromEngine(int nType, int nData, String szMsg) {
		// The four trailing strings are empty; idling lets posted work run before the answer is
		// checked.
		int nRet = ACSPNative.MsgFromNative(nType, nData, szMsg, "", "", "");
		shadowOf(Looper.getMainLooper()).idle();
		return nRet;
	}

	@Test
	public void engineMessagesOpenPagesAndVideo() throws Exception {
		ACSP acsp = play("B1", "pdf");
		fromEngine(5, 0, "details?id=reader");
		assertEquals("market://details?id=reader", shadowOf(acsp).getNextStartedActivity().getDataString());
		fromEngine(13, 0, "store.example/news");
		assertEquals("http://store.example/news", shadowOf(acsp).getNextStartedActivity().getDataString());
		fromEngine(14, 0, "help@store.example");
		Intent mail = shadowOf(acsp).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:help@store.example", mail.getDataString());

		File local = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
		// Type 20 with data 0 plays the text as a file path; with data 1 as a URI, leaving the
		// path null.
		fromEngine(20, 0, local.getPath());
		VideoView view = playVideo(shadowOf(acsp).getNextStartedActivity());
		assertEquals(local.getPath(), shadowOf(view).getVideoPath());
		fromEngine(20, 1, "https://store.example/clip.mp4");
		view = playVideo(shadowOf(acsp).getNextStartedActivity());
		assertNull(shadowOf(view).getVideoPath());
		assertEquals("https://store.example/clip.mp4", shadowOf(view).getVideoURIString());

		fromEngine(24, 0, "S1");
		// Types 24 and 25 send the app an intent, delivered through appController; the page then
		// gets goto_service or unlocksection with the id, the player returns to portrait and the
		// engine exits the pack.
		appController.newIntent(shadowOf(acsp).getNextStartedActivity());
		waitFor(() -> pageGot("javascript:callJS_from_native('goto_service','S1')"));
		fromEngine(25, 0, "U1");
		appController.newIntent(shadowOf(acsp).getNextStartedActivity());
		waitFor(() -> pageGot("javascript:callJS_from_native('unlocksection','U1')"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, acsp.getRequestedOrientation());
		waitForEngine("PackExit");

		// Type 17 asks before quitting, while type 12 finishes the player at once.
		fromEngine(17, 0, "__blank__");
		assertEquals("确认结束吗？", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		fromEngine(12, 0, "");
		assertTrue(acsp.isFinishing());
	}

	private static VideoView playVideo(Intent intent) {
		assertEquals(ACSPVideo.class.getName(), intent.getComponent().getClassName());
		return (VideoView) Robolectric.buildActivity(ACSPVideo.class, intent).setup().get().findViewById(R.id.videoView1);
	}

	@Test
	public void engineMessagesAnswerWithValues() throws Exception {
		ACSP acsp = play("B1", "pdf");
		ConnectivityManager manager = (ConnectivityManager) acsp.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, true));
		// With Wi-Fi connected, type 6 answers 1.
		assertEquals(1, fromEngine(6, 0, ""));

		// Type 7 with data 0 sets landscape and with 1 portrait; type 8 answers 0 in this state.
		fromEngine(7, 0, "");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, acsp.getRequestedOrientation());
		fromEngine(7, 1, "");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, acsp.getRequestedOrientation());
		assertEquals(0, fromEngine(8, 0, ""));

		// Type 15 reports free space like the plugin: -1 while unmounted, 1024 once the same
		// statistics are registered.
		assertEquals(-1, fromEngine(15, 0, ""));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1048576, 262144, 262144);
		assertEquals(1024, fromEngine(15, 0, ""));

		// An unknown type answers -1.
		assertEquals(-1, fromEngine(99, 3, "user message"));
	}

	@Test
	public void sensorSamplesAndShakesReachTheEngineWhileItAsks() throws Exception {
		// The accelerometer is added before play, so the player can find it when the engine asks.
		SensorManager sensors = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accel);
		play("B1", "pdf");
		// Type 1 with "on" registers cspUtil as a listener; with "off" it is removed.
		fromEngine(1, 200, "on");
		assertTrue(shadowOf(sensors).hasListener(ACSP.cspUtil));

		shadowOf(sensors).sendSensorEventToListeners(sample(accel, 0f, 1_000_000_000L));
		// A jump from 0 to 9 on y within 20 ms raises a shake but no sample line; the third sample
		// at 1.3 s is logged under both 1 and 11, with values to two decimals and its timestamp.
		shadowOf(sensors).sendSensorEventToListeners(sample(accel, 9f, 1_020_000_000L));
		waitForEngine("AppShakeEvent");
		assertFalse(engineLog().contains("AppSensorEvent"));
		shadowOf(sensors).sendSensorEventToListeners(sample(accel, 9f, 1_300_000_000L));
		waitForEngine("AppSensorEvent 1 9.00 0.00 9.80 1300000000");
		assertTrue(engineLog().contains("AppSensorEvent 11 9.00 0.00 9.80 1300000000"));

		fromEngine(1, 0, "off");
		assertFalse(shadowOf(sensors).hasListener(ACSP.cspUtil));
	}

	private static android.hardware.SensorEvent sample(Sensor accel, float y, long lTime) {
		return SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[] { 0f, y, 9.8f }).setTimestamp(lTime).build();
	}

	@Test
	public void soundMessagesPlayPauseAndStop() throws Exception {
		// Every source reports a 60-second length, so the shadow players can prepare and start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ACSP acsp = play("B1", "pdf");
		ACSPNative.soundMsgFromNative(ACSPMedia.SM_PlaySoundItem, 1, "bgm.ogg");
		assertEquals(ShadowMediaPlayer.State.STARTED, state(ACSPMedia.mBGMedia));
		// GETBGMSTATUS answers 1 while the background music plays; replayBGMFromRes restarts it
		// from a source other than bgm.ogg.
		assertEquals(1, ACSP.cspMedia.soundMsgFromNative(ACSPMedia.SM_GETBGMSTATUS, 0, ""));
		ACSP.cspMedia.replayBGMFromRes();
		assertEquals(ShadowMediaPlayer.State.STARTED, state(ACSPMedia.mBGMedia));
		assertNotEquals(DataSource.toDataSource("bgm.ogg"), shadowOf(ACSPMedia.mBGMedia.mp).getDataSource());
		ACSPNative.soundMsgFromNative(ACSPMedia.SM_PlayBGMOnLauncher, 0, "intro.ogg");
		assertEquals(ShadowMediaPlayer.State.STARTED, state(ACSPMedia.mBGMedia));
		ACSP.cspMedia.replayBGMFromRes();
		assertEquals(ShadowMediaPlayer.State.STARTED, state(ACSPMedia.mBGMedia));

		String szFile = new File(Environment.getExternalStorageDirectory(), "song.mp3").getPath();
		// File music uses mFileMedia with the path as its data source; pausing and resuming the
		// activity pauses and restarts it, and the engine logs AppSystemMsg 3.
		ACSPNative.soundMsgFromNative(ACSPMedia.SM_PlayBGMOnFile, 1, szFile);
		assertEquals(DataSource.toDataSource(szFile), shadowOf(ACSPMedia.mFileMedia.mp).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, state(ACSPMedia.mFileMedia));

		player.pause();
		assertEquals(ShadowMediaPlayer.State.PAUSED, state(ACSPMedia.mFileMedia));
		player.resume();
		assertEquals(ShadowMediaPlayer.State.STARTED, state(ACSPMedia.mFileMedia));
		assertTrue(engineLog().contains("AppSystemMsg 3"));

		ACSPNative.soundMsgFromNative(ACSPMedia.SM_PlayAudioOnFile, 1, szFile);
		// Audio status reads 0 after pause and 1 after resume; stop leaves the player STOPPED, and
		// completing the launcher audio reports AudioPlayStop to the engine.
		ACSPNative.soundMsgFromNative(ACSPMedia.SM_PauseAudioOnFile, 0, "");
		assertEquals(0, ACSP.cspMedia.soundMsgFromNative(ACSPMedia.SM_GETAUDIOSTATUS, 0, ""));
		ACSPNative.soundMsgFromNative(ACSPMedia.SM_ResumeAudioOnFile, 0, "");
		assertEquals(1, ACSP.cspMedia.soundMsgFromNative(ACSPMedia.SM_GETAUDIOSTATUS, 0, ""));
		ACSPNative.soundMsgFromNative(ACSPMedia.SM_StopAudioOnFile, 0, "");
		assertEquals(ShadowMediaPlayer.State.STOPPED, state(ACSPMedia.mAudioMedia));
		ACSPNative.soundMsgFromNative(ACSPMedia.SM_PlayAudioOnLauncher, 0, "intro.ogg");
		shadowOf(ACSPMedia.mAudioMedia.mp).invokeCompletionListener();
		waitForEngine("AudioPlayStop");

		ACSPNative.soundMsgFromNative(ACSPMedia.SM_AddEffectOnFile, 0, szFile);
		Media effect = ACSPMedia.mSoundHash.get(szFile);
		// Adding the same effect file twice keeps the first Media; FreeEffectOnFile with an empty
		// argument releases it, clearing mp and the map.
		ACSPNative.soundMsgFromNative(ACSPMedia.SM_AddEffectOnFile, 0, szFile);
		assertEquals(effect, ACSPMedia.mSoundHash.get(szFile));
		ACSPNative.soundMsgFromNative(ACSPMedia.SM_PlayEffectOnFile, 0, szFile);
		assertEquals(ShadowMediaPlayer.State.STARTED, state(effect));
		ACSPNative.soundMsgFromNative(ACSPMedia.SM_FreeEffectOnFile, 0, "");
		assertNull(effect.mp);
		assertTrue(ACSPMedia.mSoundHash.isEmpty());

		// Asset effects are kept apart, in mSoundHashAsset under their asset name.
		ACSPNative.soundMsgFromNative(ACSPMedia.SM_AddEffectItem, 0, "bgm.ogg");
		ACSPNative.soundMsgFromNative(ACSPMedia.SM_PlayEffectItem, 0, "bgm.ogg");
		assertEquals(ShadowMediaPlayer.State.STARTED, state(ACSPMedia.mSoundHashAsset.get("bgm.ogg")));

		Vibrator vibrator = (Vibrator) acsp.getSystemService(Context.VIBRATOR_SERVICE);
		// Data 300 vibrates for 300 ms; data 0 stops it.
		ACSPNative.soundMsgFromNative(ACSPMedia.SM_vibrator, 300, "");
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		assertTrue(shadowOf(vibrator).isVibrating());
		ACSPNative.soundMsgFromNative(ACSPMedia.SM_vibrator, 0, "");
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	private static ShadowMediaPlayer.State state(Media media) {
		return shadowOf(media.mp).getState();
	}

	@Test
	public void textForTheEngineIsDrawnLineByLineWithItsAlignment() throws Exception {
		play("B1", "pdf");
		// Two lines at size 20 give a 40-pixel-high buffer 108 wide, the widest line; with
		// alignment 2 the 60-wide second line sits at 108-60, its baseline 20 below the first
		// line's 16.
		int[] pixels = ACSPNative.ACSPNativeClass.GetTextBuff("long line\nshort", 20, 2, 1, 0, 0xFF000000);
		assertTrue(engineLog().endsWith("SetTextInfo 108 40\n"));
		assertEquals(108 * 40, pixels.length);
		assertEquals(2, shadowOf(ACSPUtil.canvas).getTextHistoryCount());
		assertEquals(0f, shadowOf(ACSPUtil.canvas).getDrawnTextEvent(0).x, 0f);
		assertEquals(108f - 60f, shadowOf(ACSPUtil.canvas).getDrawnTextEvent(1).x, 0f);
		assertEquals(16f + 20f, shadowOf(ACSPUtil.canvas).getDrawnTextEvent(1).y, 0f);

		// Alignment 1 centres the short line at (108-60)/2 = 24, and 0 keeps it at the left edge.
		ACSPNative.ACSPNativeClass.GetTextBuff("long line\nshort", 20, 1, 0, 1, 0xFF000000);
		assertEquals(24f, shadowOf(ACSPUtil.canvas).getDrawnTextEvent(1).x, 0f);
		ACSPNative.ACSPNativeClass.GetTextBuff("long line\nshort", 20, 0, 0, 0, 0xFF000000);
		assertEquals(0f, shadowOf(ACSPUtil.canvas).getDrawnTextEvent(1).x, 0f);
		ACSPNative.ACSPNativeClass.GetTextBuff("Title\n ", 20, 0, 0, 0, 0xFF000000);
		// A line holding only a space still leaves the first baseline at 16.
		assertEquals(16f, shadowOf(ACSPUtil.canvas).getDrawnTextEvent(0).y, 0f);
	}

	@Test
	public void assetsAndFoldersForTheEngine() throws Exception {
		ACSP acsp = play("B1", "pdf");
		// With "book" the file comes from the installed pack, a missing entry gives null, the
		// one-argument form reads an app asset, and LoadAssetsFileOnFile writes that asset to
		// szTempFilePath.
		assertArrayEquals("zip entry".getBytes(StandardCharsets.UTF_8), ACSPNative.ACSPNativeClass.LoadAssetsFile("book", "img/a.txt"));
		assertArrayEquals("第一页".getBytes(StandardCharsets.UTF_8), ACSPNative.ACSPNativeClass.LoadAssetsFile("book", "text/p1.txt"));
		assertNull(ACSPNative.ACSPNativeClass.LoadAssetsFile("book", "none.txt"));
		assertArrayEquals("plain asset\n".getBytes(StandardCharsets.UTF_8), ACSPNative.LoadAssetsFile("plain.txt"));
		ACSPNative.ACSPNativeClass.LoadAssetsFileOnFile("plain.txt");
		assertEquals("plain asset\n", new String(Files.readAllBytes(new File(ACSP.szTempFilePath).toPath()), StandardCharsets.UTF_8));

		String szDir = acsp.szAbsolutePath + "work/a/";
		// IsDirectory answers 1 or 0, RenameDir moves the folder with its file, and DeleteDir
		// empties work/b but leaves the folder, since list() must return an empty array there.
		ACSPNative.MakeDir(szDir);
		assertEquals(1, ACSPNative.IsDirectory(szDir));
		Files.write(new File(szDir, "x.txt").toPath(), new byte[] { 1 });
		ACSPNative.RenameDir(szDir, acsp.szAbsolutePath + "work/b");
		assertEquals(0, ACSPNative.IsDirectory(szDir));
		ACSPNative.DeleteDir(acsp.szAbsolutePath + "work/b/");
		assertEquals(0, new File(acsp.szAbsolutePath + "work/b").list().length);
	}
}
