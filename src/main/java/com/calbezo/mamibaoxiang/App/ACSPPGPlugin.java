/*
 * Routes JavaScript calls from a Cordova web view into native code. `execute` matches the action
 * name against a fixed set of strings and reads positional arguments from the JSON array. It then
 * forwards them to the shared `ACSPNative` instance, to the main `ACSPApp` activity, or to a new
 * activity started by an `Intent`. Every matched branch returns true, and an unmatched name falls
 * through to false. Results go back through the `CallbackContext` as strings, so native numbers
 * and flags are turned into text such as "TRUE" or "FALSE". Non-movie unpacking is handed to
 * `unPackThread`, and two static helpers report external storage sizes in megabytes.
 */
package com.calbezo.mamibaoxiang.App;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.calbezo.ACSPNative;
import com.calbezo.mamibaoxiang.ACSP.ACSP;
import com.calbezo.mamibaoxiang.ACSP.ACSPApp;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACSPPGPlugin extends CordovaPlugin{
	/**
	 * Dispatches on `action` with a chain of string comparisons. A branch that reports failure
	 * through `callbackContext.error` still returns true, so only an unrecognised action name
	 * yields false.
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException{
		// Shared by several branches and reassigned in each one, so no value carries over from one
		// call to the next.
		String szEmail, szToken, yourname, szUUIDCode, szType, szPackName, szTitle, szPackPath, szPackGubun, szPackVersion;
		// The static instances are read again on every call, so each branch acts on whatever
		// objects are current at that moment; the browser instance may be null when no browser
		// activity exists, which `closeBrowser` checks.
		ACSPNative ABNativeClass = ACSPNative.ACSPNativeClass;
		ACSPApp ABMainActivity = ACSPApp.ABMainAppActivity;
		ACSPBrowser ACSPBrowserActivity = ACSPBrowser.ABBrowserActivity;
		
		if(action.equals("setLoginInfo")) {
			// 참가자의 각 정보값을 설정한다.
			szEmail = args.getString(0);
			szToken = args.getString(1);
			yourname = args.getString(2);
			
			// The three checks run in order and stop at the first empty value, so the caller hears
			// about only one missing field per call.
			if(szEmail == null || szEmail.length() == 0) {
				callbackContext.error("Input Email");
				return true;
			}
			
			if(szToken == null || szToken.length() == 0) {
				callbackContext.error("Input Token");
				return true;
			}
			
			if(yourname == null || yourname.length() == 0) {
				callbackContext.error("Input your name");
				return true;
			}
			
			// 싱글톤 개체에 사용자의 각 정보값을 설정한다.
			ABNativeClass.ACSPSetUserInfo(szEmail, szToken, yourname);
			callbackContext.success("success");
			return true;
		}else if(action.equals("downContent")) {
			// 콘텐츠 다운로드를 시작한다.
			szTitle = args.getString(0); // 다운로드 콘텐츠 명
			String szUrl = args.getString(1); // 다운로드 주소
			szPackPath = args.getString(2); // 다운로드 콘텐츠의 저장 경로
			szUUIDCode = args.getString(3); // 다운로드 콘텐츠 UUID 코드
			szType = args.getString(4); //Pack 타입
			String szPackageName = args.getString(5); // 다운로드 콘텐츠 패키지명
			szPackGubun = args.getString(6);
			String szDRM = args.getString(7);
			// The version defaults to "1" when only eight arguments are passed; a ninth argument
			// replaces it.
			szPackVersion = "1";
			
			if(args.length() > 8) {
				szPackVersion = args.getString(8);
			}
			
			ABMainActivity.downLoadContents(szTitle, szUrl, szPackPath, szUUIDCode, szType, szPackageName, szPackGubun, szDRM, szPackVersion);
			// Success is reported as soon as the request is handed to the main activity, so it
			// means "started", not "finished downloading".
			callbackContext.success("success");
			return true;
		}else if(action.equals("getLoginInfo")) {
			return true;
		}else if(action.equals("setHideFirstHelpView")) {
			// 첫 실행 시의 도움말을 더 이상 표시하지 않게 합니다.
			ABNativeClass.ACSP_offShowFirstHelp();
			callbackContext.success("success");
			return true;
		}else if(action.equals("getUserID")){
			callbackContext.success(ABNativeClass.ACSPGetUserID());
			return true;
		}else if(action.equals("openBrowser")){
			Intent xintent;
			String szAddressUrl = args.getString(0);
			String szSplashTime = args.getString(1);
			if(szAddressUrl == null){
				callbackContext.error("Input Url");
			}else{
				xintent = new Intent(ABMainActivity, ACSPBrowser.class);
				xintent.putExtra("AddressUrl", szAddressUrl);
				// A null splash time is sent as the text "none", so the browser activity always
				// receives a non-null "splashtime" extra.
				if(szSplashTime == null){
					szSplashTime = "none";
				}
				xintent.putExtra("splashtime", szSplashTime);
				xintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			    ABMainActivity.startActivity(xintent);
			    callbackContext.success("OK");
			}
			return true;
		}else if(action.equals("openOSBrowser")){
			String szAddressOSUrl = args.getString(0);
			String szAutoFinish = args.getString(1);
			boolean bDoFinish = false;
			// Only the exact text "yes" makes the app close itself after handing the address to
			// the system browser; any other value leaves it running.
			if(szAutoFinish.equals("yes")){
				bDoFinish = true;
			}
			Intent browsableIntent = new Intent();
			browsableIntent.setAction(Intent.ACTION_VIEW);
			browsableIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			browsableIntent.setData(Uri.parse(szAddressOSUrl));
			ABMainActivity.startActivity(browsableIntent);
			callbackContext.success("OK");
			// The system browser is started and the callback is answered before the native side
			// and the main activity are finished.
			if(bDoFinish){
				ABNativeClass.FinishACSP();
				ABMainActivity.finish();
			}
			return true;
		}else if(action.equals("closeBrowser")){
			if(ACSPBrowserActivity != null){
				ACSPBrowserActivity.finish();
			}
			// The static flag on `ACSPBrowser` is set even when no browser instance exists, before
			// the main activity is brought forward.
			ACSPBrowser.askExitBrowser = true;
			args.getString(0);
			Intent xintent;
			// The "cmd" extra is "goApp", and the reorder flag brings an already running `ACSPApp`
			// to the front of its task rather than stacking a new copy on top.
			xintent = new Intent(ABMainActivity, ACSPApp.class);
			xintent.putExtra("cmd", "goApp");
			xintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			xintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		    ABMainActivity.startActivity(xintent);
			callbackContext.success("OK");
			return true;
		}else if(action.equals("loginReload")){
			ABMainActivity.loginReload();
			callbackContext.success("OK");
			return true;
		}else if(action.equals("closeApp")){
			String szIsForce = args.getString(0);
			boolean runFinish = true;
			// Exactly one finish path runs: the text "force" selects `forcefinishBrowser`, while
			// any other value, including null, selects `finishBrowser`.
			if(szIsForce != null){
				if(szIsForce.equals("force")){
					runFinish = false;
					ABMainActivity.forcefinishBrowser();
				}
			}
			if(runFinish){
				ABMainActivity.finishBrowser();
			}
			callbackContext.success("OK");
			return true;
		}else if(action.equals("getPackLists")){
			callbackContext.success(ABMainActivity.GetPackLists());
			return true;
		}else if(action.equals("unPackage")){
			szPackPath = args.getString(0); // pack 전체 경로
			szUUIDCode = args.getString(1); // pack의 구분값 (UUID)
			szTitle = args.getString(2);
			szPackName = args.getString(3);
			szType = args.getString(4);
			// A JSON null in the sixth slot is detected before `getString` is called and becomes
			// Java null, which the default below then replaces.
			szPackGubun = args.get(5) == JSONObject.NULL ? null : args.getString(5);
			szPackVersion = "1";
			// As in `downContent`, the version defaults to "1" and is overridden only when a
			// seventh argument is present.
			if(args.length() > 6){
				szPackVersion = args.getString(6);
			}
			
			if(szPackGubun == null){
				szPackGubun = "880000";
			}
			
			if(szPackPath == null || szPackPath.length() == 0) {
				callbackContext.error("pack full path");
				return true;
			}

			// Movie packs are unpacked on the calling thread and `askRunPackage` follows at once.
			// Every other type goes to `unPackThread`, which shows a progress bar and calls
			// `askRunPackage` only when `ACSPUnPack` returns 1.
			if(szType.equals("movie")){
				ABNativeClass.ACSPUnPack(szPackPath, szUUIDCode, szTitle, szPackName, szType, szPackGubun, szPackVersion);
				ABMainActivity.askRunPackage(szUUIDCode, szType);
				return true;
			}
			
			new unPackThread(szPackPath, szUUIDCode, szTitle, szPackName, szType, szPackGubun, szPackVersion).start();
			return true;
		}else if(action.equals("runPackage")){
			//pack 아이디값이 정확하면 실행하기 시작.
			String szPackId = args.getString(0);
			String szPackType = args.getString(1);
			if(szPackId == null || szPackId.length() == 0) {
				callbackContext.error("input first argument");
				return true;
			}
			// The pack always opens with "PackPage" set to "0", together with the id and type
			// taken from the arguments.
			Intent xintent = new Intent(ABMainActivity, ACSP.class);
			xintent.putExtra("CommandType", "runPackage");
			xintent.putExtra("PackID", szPackId);
			xintent.putExtra("PackType", szPackType);
			xintent.putExtra("PackPage", "0");
			ABMainActivity.startActivity(xintent);
			callbackContext.success("OK");
			return true;
		}else if(action.equals("unlockSection")){
			String szSectionPath = args.getString(0);
			String szCompUUID = args.getString(1);
			
			if(szCompUUID != null){
				// The absolute path and the section path are joined with no separator, so the
				// section path must supply its own leading separator if one is needed.
				String szPathName = ABNativeClass.GetAbsolutionPath() + szSectionPath;
				if(!ABNativeClass.UnLockSection(szPathName, szCompUUID)){
					callbackContext.error("Error");
				}else{
					callbackContext.success("Success");
				}
			}
			return true;
		}else if(action.equals("getAppVer")){
			String appver = ABNativeClass.ACSPGetAppVer();
			callbackContext.success(appver);
			return true;
		}else if(action.equals("getOSVer")){
			callbackContext.success(android.os.Build.VERSION.RELEASE);
			return true;
		}else if(action.equals("getFreeDiskSpace")){
			// The result is -1 when external storage is not mounted; otherwise it is the free
			// space in whole megabytes, sent as decimal text.
			long xsize= GetAvailableExternalMemorySize();
			String szSize = Long.toString(xsize);
			callbackContext.success(szSize);
			return true;
		}else if(action.equals("getTotalDiskSpace")){
			long xsize= GetTotalExternalMemorySize();
			String szSize = Long.toString(xsize);
			callbackContext.success(szSize);
			return true;
		}else if(action.equals("getOSVerName")){
			callbackContext.success(android.os.Build.VERSION.INCREMENTAL);
			return true;
		} else if(action.equals("goLocalUrl")){
			String szLocalUrl = args.getString(0);
			ABMainActivity.goUrl(szLocalUrl);
			callbackContext.success("OK");
			return true;
			
		}else if(action.equals("downloadCancel")){
			ABMainActivity.downloadCancel();
			callbackContext.success("OK");
			return true;
		}else if(action.equals("getPackIntegrity")){
			// 해당 팩파일의 무결성을 검사한다.
			String xUUID = args.getString(0);
			if(xUUID == null || xUUID.length() == 0) {
				callbackContext.error("input first argument");
				return true;
			}
			// Only a native code of 1 maps to "TRUE" and every other code maps to "FALSE". Both
			// answers go through the success callback, so JavaScript must read the value rather
			// than rely on the error path.
			int ncode = ABNativeClass.ACSPGetPackIntegrity(xUUID);
			if(ncode == 1){
				callbackContext.success("TRUE");
			}else{
				callbackContext.success("FALSE");
			}
			return true;
		}else if(action.equals("getPhoneNumber")){
			String szMyNumber = ABNativeClass.GetMyPhoneNumber();
			if(szMyNumber != null){
				callbackContext.success(szMyNumber);
			}else{
				callbackContext.error("no number");
			}
			
			return true;
		}else if(action.equals("setSystemConfig")){
			String szAutoturnTime = args.getString(0);
			String szBGMName = args.getString(1);
			String szNarrationName = args.getString(2);
			String szEffectsoundName = args.getString(3);
			String szNarrationTextSize = args.getString(4);
			String szNarrationIndicator = args.getString(5);
			String szShowLastPage = args.getString(6);
			String szLeSize = args.getString(7);
			// All eight settings must be present. A missing one is reported as "ERROR" through the
			// success callback rather than the error callback.
			if(szAutoturnTime == null || szBGMName == null || szNarrationName == null || szEffectsoundName == null || szNarrationTextSize == null || szNarrationIndicator == null || szShowLastPage == null || szLeSize == null){
				callbackContext.success("ERROR");
			}else{
				ABNativeClass.ACSPSettingConfig(szAutoturnTime, szBGMName, szNarrationName, szEffectsoundName, szNarrationTextSize, szNarrationIndicator, szShowLastPage, szLeSize);
				callbackContext.success("SUCCESS");
			}
			
			return true;
		}else if(action.equals("getSystemConfig")){
			String szConfigLists = ABNativeClass.ACSPGetSystemConfig();
			// The native layer signals that no configuration is stored by returning the text
			// "__NONE__", and this becomes an error callback.
			if(szConfigLists.equals("__NONE__")){
				callbackContext.error("no data");
			}else{
				callbackContext.success(szConfigLists);
			}
			return true;
		}else if(action.equals("getNetStatus")){
			int xGetNetStatus = ABMainActivity.getNetStatus();
			
			// Status 0 means no connection, 1 means Wi-Fi and 2 means mobile data; any other value
			// is reported through the error callback.
			if(xGetNetStatus == 0){
				// x00 : 아무 연결 안됨
				callbackContext.success("NONETWORK");
			}else if(xGetNetStatus == 1){
				// wifi
				callbackContext.success("WIFI");
			}else if(xGetNetStatus == 2){
				// mobile
				callbackContext.success("MOBILE");
			}else{
				callbackContext.error("NOSTATUS");
			}
			return true;
		}else if(action.equals("isPack")){
			String szPackId = args.getString(0);
			String szPackType = args.getString(1);
			if(szPackId == null || szPackId.length() == 0) {
				callbackContext.error("input first argument");
				return true;
			}
			int xGetIsPack = ABNativeClass.ACSPIsPack(szPackId, szPackType);
			// As with the integrity check, 1 is mapped to "TRUE" and anything else to "FALSE",
			// both through the success callback.
			if(xGetIsPack == 1){
				// exist;
				callbackContext.success("TRUE");
			}else{
				// notexist
				callbackContext.success("FALSE");
			}
			return true;
		}else if(action.equals("delPackage")){
			String szPackId = args.getString(0);
			String szPackType = args.getString(1);
			ABNativeClass.ACSPDelPackage(szPackId, szPackType);
			callbackContext.success("SUCCESS");
			return true;
		}else if(action.equals("setLogout")){
			ABNativeClass.ACSPDelUserInfo();
			callbackContext.success("SUCCESS");
			return true;
		}
		
		// Returning false tells Cordova that the action name is not handled by this plugin.
		return false;
	}
	
	
    /**
     * Both size helpers depend on this check, so they report -1 unless storage is in the mounted
     * state.
     */
    private static boolean IsExternalMemoryAvailable() {
        return Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED );
    }
    /**
     * Free space is the number of available blocks times the block size, divided by 1024 twice
     * with integer division. For example, 262144 blocks of 4096 bytes give 1073741824 bytes, which
     * is 1024 MB; any remainder is truncated.
     */
    private static long GetAvailableExternalMemorySize() {
        if ( IsExternalMemoryAvailable() ) {
            File path =Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs( path.getPath() );
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize/1024/1024;
        } else {
            return -1;
        }
    }
    
    /**
     * Uses the same arithmetic as the free-space helper but takes the total block count, so the
     * two results are directly comparable.
     */
    private static long GetTotalExternalMemorySize() {
        if ( IsExternalMemoryAvailable() ) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs( path.getPath() );
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize/1024/1024;
        } else {
            return -1;
        }
    }
}
