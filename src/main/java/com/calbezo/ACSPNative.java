package com.calbezo;

import android.content.Context;
import android.content.Intent;

import com.calbezo.mamibaoxiang.ACSP.ACSP;
import com.calbezo.mamibaoxiang.ACSP.ACSPApp;

// JNI 와 접촉하기 위한 클래스..

public class ACSPNative {	
	
	// ACSP 배경 라이브러리, ACSPNative.so
	static {
		// The library loads once, when the class initialises, so it is in place before any native
		// method below can run. If it cannot be found, the error is thrown at class initialisation
		// and none of the native calls are usable.
		System.loadLibrary("ACSPNative");
		
	}
	

	/*
	  사용자 메시지 ID
	*/
	private static final int CSP_USERMESSAGE_START = 0x03E8;
	/**
	 * User message IDs are counted up from CSP_USERMESSAGE_START, so this one works out to 0x03E8
	 * + 1 = 0x03E9.
	 */
	private static final int CSP_USERMSG_MARKET = CSP_USERMESSAGE_START + 1;
	static Intent Marketintent=null;
	
	
	/**
	 * ACSPNativeClass, ACSPMain and ACSPAppMain are static, so every instance shares them. The
	 * instance setters below overwrite the shared value for all callers.
	 */
	public static ACSPNative ACSPNativeClass = null;
	public static ACSP ACSPMain = null;
	public static ACSPApp ACSPAppMain = null;
	public String ACSPPackPath = null ;
	public String m_szDRM = null;   
	
	/***********************************
	 * 생성자
	 */
	public ACSPNative(Context pContext){
		// Each new instance replaces the static reference, so ACSPNativeClass always points at the
		// most recently constructed one.
		ACSPNativeClass = this;
	}
	
	public void ACSPSetACSP( ACSP ACSPParm){
		ACSPMain = ACSPParm;
	}
	
	public void FinishACSP(){
		// FinishACSP does nothing until ACSPSetACSP has registered a non-null ACSP.
		if (ACSPMain != null){
			ACSPMain.finish();
		}		
	}
	
	public String GetUniqDrm()
	{
		// This returns the Java-side copy kept by ACSPSetUniqueID and does not ask the native
		// side. It stays null until that setter runs.
		return m_szDRM;
	}
	
	public void ACSPSetACSPApp( ACSPApp AppParm){
		ACSPAppMain = AppParm;
	}

	public ACSPApp GetACSPApp(){
		return ACSPAppMain;
	}
	
	/****************************************************************
	 * 나의 전화번호 구하기
	 *  
	 * @return 	
	 */
	public String GetMyPhoneNumber(){
		String szPhoneNumber = "";
		// 전화, 시리얼번호 IMEI 		
		szPhoneNumber = "000-000--0000";
		return szPhoneNumber;	
	}
	
	

	/***********************************
	 * ACSP로 부터 UserInfo값을 설정해주는..  Native 함수
	 * @param szMail
	 * @param szToken
	 * @param szName
	 */
	public void ACSPSetUserInfo(String szMail,String szToken,String szName){
		SetUserInfo(szMail,szToken,szName);
	}
		
	/****************************************************************
	 * CSP Contents에 status를 가져오는..
	 *  
	 * @return status
	 */
	 public int ACSPGetContentStatus(){
		return GetContentStatus();
	}
	
	 /****************************************************************
	  * Pack 설치 하기
	  * @param szPackPath
	  * @param szUUID
	  * @param szTitle
	  * @param szName
	  * @param szType
	  * @param szGubun
	  * @param szVersion
	  * @return
	  */
	 public int ACSPUnPack(String szPackPath, String szUUID, String szTitle, String szName, String szType, String szGubun, String szVersion){
		 return UnPack(szPackPath, szUUID, szTitle, szName, szType, szGubun, szVersion);		 		
	 }	
	 
	// 셋팅 값을 넣는..
	 public void ACSPSettingConfig(String szAutoturn, String szBGM, String szNarrat, String szEffect, String szNarratText, String szIndicator, String szShowLastPage, String szfullsize){
		 SettingConfig(szAutoturn, szBGM, szNarrat, szEffect, szNarratText, szIndicator, szShowLastPage, szfullsize);
	 }
	 
	// 시스템 설정 가져오기
	 public String ACSPGetSystemConfig(){
		return GetSystemConfig();
	}
	   
	    	    
	// Pack 실행 하기
	 public int ACSPRunPack(String szUUID, String szName, int Page){
		 return RunPack(szUUID, szName, Page);		 		
	}	

	// 패키지가 가로/세로인가
	 public int ACSPGetOrientation(String szUUID){
		 return GetOrientation(szUUID);
	 }
	 
	// 해당 패키지를 가지고 있는가.
	 public int ACSPIsPack(String szUUID, String szType){
			return IsPack(szUUID,szType);		 
		}
	  
	//Push UUID 
	//APP에서 넘겨받은 UUID
	 public int ACSPGetPushUUID(){
		 return GetPushUUID();
	 }
	 
	 // 패키지 정보 리턴하기
	 public String ACSPGetPackInfo(){
		 return GetPackInfo();
	 }
	// ACSP 버전정보.
	public String ACSPGetAppVer(){
		return getABVersion();
	}
	 
	// Push가 SetUUID
	 public void ACSPSetPushUUID(String szUUID){
		 SetPushUUID(szUUID);
	 }
	  
	 // Pack이 무결성 체크하기
	 public int ACSPGetPackIntegrity(String szUUID){
		 return GetPackIntegrity(szUUID);
	} 
	
	 // 서재 업데이트 시키기 
	 public void ACSPRefreshMyLibrary(){
		 RefreshMyLibrary();
	}
	
	// 사용자 정보 삭제
	 public void ACSPDelUserInfo(){
		 DelUserInfo();
	}	 
	 
	// 프럭 패키지를 삭제 한다.
	 public void ACSPDelPackage(String szUUID,String szVersion){
		 DelPackage(szUUID,szVersion);
	 }
	 
	 // 미다어 리사이즈
	 public void ACSPAppResize(int nWidth, int nHeight ){
		 AppResize(nWidth, nHeight ); 
	 }
	 
	// 기기 언어설정
	 public void ACSPSetLocalLanguage(String szLang){
		 setLocalLanguage(szLang);
	 }
	
	// ACSP path 경로를 반환한다.	   
	   public String GetAbsoluteDir(){
		   // This returns the value cached by ACSPSetAbsoluteDir, not ACSPApp's szAbsolutePath. It
		   // stays null until that setter runs.
		   return ACSPPackPath;
	   }
	   
	// ACSP path 경로를 설정한다.
	   public void ACSPSetAbsoluteDir( String dir ){
		   // The path is cached in Java before being handed to native code, so GetAbsoluteDir can
		   // answer without a native call.
		   ACSPPackPath = dir;
		   setAbsoluteDir(dir);
	   }

	 // uniqID
		public void ACSPSetUniqueID(String drm){
			// The value is stored on the Java side first so GetUniqDrm returns the same string
			// that native code received.
			m_szDRM = drm;
			setUniqueID(drm);
		}
	   
	 // video, audio pathring (권한설정)
	 public void ACSPABChangeUserPermission(String dir){
		 ABChangeUserPermission(dir);
	 }
	 
	 public void ACSPAppInit(int width, int height){
		 AppInit(width, height);
	 }
	 
	 public void ACSPAppExit(){
		 AppExit();
	 }
	 
	 public void ACSPAppSystemMsg(int MsgType){
		 AppSystemMsg(MsgType);
	 }
	 
	 public void ACSPAppKeyDown(int keyCode){
		 AppKeyDown(keyCode);
	 }
	 
	 public void ACSPAppKeyUp(int keyCode){
		 AppKeyUp(keyCode);
	 }
	 
	 
	 public void ACSPABMovieThreadStart(){
		 ABMovieThreadStart();
	 }
	 
	 public void ACSPABMovieRun(){
		 ABMovieRun();
	 }
	 
	 public void ACSPABMakeDir(String dir){
		 ABMakeDir(dir);
	 }	
	 
	 public void ACSPABMovieThreadEnd(){
		 ABMovieThreadEnd();
	 }
	 
	 public void ACSPExeNetRequest(){
		 ExeNetRequest();
	 }
	 
	 public void ACSPSetTextInfo(int max_texture_dim_width, int max_texture_dim_height){
		 SetTextInfo(max_texture_dim_width, max_texture_dim_height);
	 } 
	 
	 public void ACSPAppScaleEvent(int d_x, int d_y, int scale){
		 AppScaleEvent(d_x, d_y, scale);
	 }
	 
	 public void ACSPAppMouseFlingEvent(int firstX, int firstY, int lastX, int lastY, int velocityX, int velocityY){
		 AppMouseFlingEvent(firstX, firstY, lastX, lastY, velocityX, velocityY);
	 }
	 
	 public void ACSPAppMouseScrollEvent(int firstX, int firstY, int lastX, int lastY, int distanceXi, int distanceYi){
		 AppMouseScrollEvent(firstX, firstY, lastX, lastY, distanceXi, distanceYi);
	 }

	 public void ACSPAppMouseDoubleTapEvent(int x, int y){
		 AppMouseDoubleTapEvent(x, y);
	 }
	 
	 public void ACSPAppMouseSingleTapEvent(int x, int y){
		 AppMouseSingleTapEvent(x, y);
	 }
	 
	 public void ACSPAppMouseLongpressEvent(int x, int y){
		 AppMouseLongpressEvent(x, y);
	 }
	 
	 public void ACSPAppRenderInit(){
		 AppRenderInit();
	 }
	 
	 public void ACSPPackExit(){
		 PackExit();
	 }
	 
	 public void ACSPAppRenderResize(int width, int height){
		 AppRenderResize(width, height);
	 }
	 
	 public void ACSPAppRender(){
		AppRender();
	 }
	 
	 public void ACSPAppMouseUp(int x, int y){
		 AppMouseUp(x, y);
	 }
	 
	 public void ACSPAppMouseDown(int x, int y){
		 AppMouseDown(x, y);
	 }
	 
	 public void ACSPAppMouseMove(int x, int y){
		 AppMouseMove(x, y);
	 }
	   
	 public void ACSPAppTimerTick(){
		 AppTimerTick();
	 }
			
	 public void ACSPAppSendEvent(int bFrom, int to, int iData, String IParam1){
		 AppSendEvent(bFrom,to,iData, IParam1);
	 }
		
	 public void ACSPAppSensorEvent(int type,float x ,float y ,float z ,long time) {
	     AppSensorEvent( type, x ,y, z, time);
	 }
		
	 public void ACSPAppShakeEvent(){
		 AppShakeEvent();
	 }
	 
	 
	//계정 정보를 보내고 계정 생성하기
	 public void ACSPAccountLogin( String szName ,String szEmail ,String szPw ,String szCountry ){
		 AccountLogin(szName ,szEmail ,szPw ,szCountry);
	 }  

	 //입력한 계정을 실시간으로 체크 하기
	 public void ACSPTryLogin( String szEmail ,String szPw ){
		 TryLogin(szEmail, szPw);
	 }
	

	public static void MakeDir(String dir){
		// These directory helpers call static ACSPApp methods but do nothing until an ACSPApp has
		// been registered through ACSPSetACSPApp.
		if (ACSPAppMain != null){
			ACSPApp.MakeDir(dir);			
		}
	}
	
	public static void RenameDir(String oldFile, String newFile){
		if (ACSPAppMain != null){
			ACSPApp.RenameDir(oldFile, newFile);			
		}
	}
	
	public static int IsDirectory(String path){
		// Unlike MakeDir, RenameDir and DeleteDir, this call is not gated on ACSPAppMain being
		// set.
		return ACSPApp.IsDirectory(path);
	}
	
	public static void DeleteDir(String dir){
		if (ACSPAppMain != null){
			ACSPApp.DeleteDir(dir);			
		}
	}
	
	 /***********************************
	 * 계정 ID 가져오기.,
	 */
	 public String  ACSPGetUserID( ){
		 return GetUserId();
	 }
	 
	 /***********************************
	 * 계정 Token 가져오기.,
	 */
	 public String  ACSPGetUserToken( ){
		 return GetUserToken();		
	 }
	 
	 ////////////////////////////////////////////////////////////////////////////
		
		public void SendMessage2Render( int bFrom, int to , int iData, String szText ){	
			// This requires ACSPSetACSP to have run with a non-null ACSP; otherwise the call
			// throws NullPointerException.
			ACSPMain.SendMessage2Render(bFrom, to, iData, szText);			
		}
		
		public void SendMessage2Render(String szUUID,  String szType  ){
			ACSPMain.SendMessage2Render(szUUID, szType);			
		}
		
		public static int MsgFromNative(int iType, int iData, String msg, String msg1, String msg2, String msg3){
			// This forwards to a static method on ACSP, so it works whether or not ACSPMain has
			// been registered.
			return ACSP.MsgFromNative(iType, iData, msg, msg1, msg2, msg3);
		}
		
		public void SetDrmReAssemble(){
			this.AskDrmReAssemble();
		}
		
		public static void soundMsgFromNative(int iType, int iData, String msg){
			ACSP.soundMsgFromNative(iType, iData, msg);
		}
		
		// UnLock Section 여부 체크
		public static int checkUnLockSectionFromNative(String szPath, String szCompUUID, String szSeed){
			return ACSPApp.CheckUnLockSectionFromNative(szPath, szCompUUID, szSeed);
		}
		
		// Absolute Path
		public String GetAbsolutionPath(){
			// This requires ACSPSetACSPApp to have run with a non-null ACSPApp. Note that it reads
			// ACSPApp's own path field, not ACSPPackPath.
			return ACSPAppMain.szAbsolutePath;
		}
		
		public String GetUUIDSeed(){
			return this.GetSeed();
		}
		
		public String SaveDrmDataToNative(String szDrmData, String encrData){
			return this.SaveDrmData(szDrmData, encrData);
		}
		
		public String GetDrmDataToNative(String szDrmData){
			return this.GetDrmData(szDrmData);
		}		
		
		public Boolean UnLockSection(String Path, String SectionInfo){
			return ACSPAppMain.UnLockSection(Path, SectionInfo);
		}
		
		/*===========================================================
		ACSPMain 에 바로 다시 그리도록 요청한다.
		*/
		public void ReflushRender(int i )
		{
			// This requires ACSPMain to be set, the same as SendMessage2Render.
			ACSPMain.ReflushRender(i);
		}
		
	/***********************************************
	 * Asset 에서 파일 읽기
	 *
	 * @param Path
	 * @param fileName
	 * @return
	*/
				
		public byte[] LoadAssetsFile(String Path, String fileName){
			return ACSP.LoadAssetsFile( Path, fileName );
		}
		
		public int[] GetTextBuff( String Text , int FontSize, int Align_Horizontal, int bBold, int bItalic, int iColor )
		{			
			// This requires ACSPMain to be set. The text is rendered by the ACSP instance, not by
			// native code.
			return ACSPMain.GetTextBuff( Text , FontSize, Align_Horizontal, bBold, bItalic, iColor);
		}
		
		public static byte[] LoadAssetsFile(String fileName){
			// ACSP takes priority over ACSPApp when both are registered. The method returns null
			// only when neither has been registered.
			if ( ACSPMain != null ){
				return ACSP.LoadAssetsFile( fileName );
			}else if ( ACSPAppMain  != null){
				return ACSPApp.LoadAssetsFile( fileName );
			} 
			return null;
		}
		
		public void LoadAssetsFileOnFile( String SrcFile )
		{	
			// This static call on ACSP does not depend on ACSPMain being set.
			ACSP.LoadAssetsFileOnFile(SrcFile);
		}
		
		public void ACSPSplashInit(String szSplashPath){
			SplashInit(szSplashPath);			
		}
			
		public void ACSPSplashDraw(int width, int height){
			SplashDraw(width, height);					
		}
		
		public void ACSPSplashExit(){
			SplashExit();
		}
		
		public void ACSPBGMPlayStop(){
			BGMPlayStop();
		}
		
		public void ACSPAudioPlayStop(){
			AudioPlayStop();
		}

		/*************************************
		 * 요기서 부터 CSP Native JNI 함수 입니다. 
		 * 
		 */
		// 컨텐츠 status 리턴.. 
		 private static native int GetContentStatus();		 
		// 네트워크 요청 실행
		 private static native void  ExeNetRequest();
		// Native ABChunk JNI Call
		 private static native void  ABMovieThreadStart();
		 /**
		  * Every native method is static, so the instance wrappers above only forward their
		  * arguments and add no per-instance state.
		  */
		 private static native void  ABMovieThreadEnd();
		// 권한 설정
		 private static native void  ABChangeUserPermission(String szPath);
		// Dir 만들기
		 private static native void  ABMakeDir(String szPath);
		// Native ABChunk JNI Call
		private static native void  ABMovieRun();
		
		// Java 로 부터 세팅시 초기값 설정..		
		private static native void SetTextInfo(int max_texture_dim_width, int max_texture_dim_height );
		// MouseSacle
		private static native void AppScaleEvent(int d_x, int d_y, int scale );
		/////////////////////////////////////////////////////////////////
		// mouseFling 기능
		private static native void AppMouseFlingEvent(int firstX, int firstY, int lastX, int lastY, int velocityX, int velocityY );
		// mouseScroll 기능
		private static native void AppMouseScrollEvent(int firstX, int firstY, int lastX, int lastY, int distanceXi, int distanceYi );
		// mouseDoubleTap 기능
		private static native void AppMouseDoubleTapEvent(int x, int y );
		// mouse SingleTap 기능
		private static native void AppMouseSingleTapEvent(int x, int y);
		// mouse LongPress 기능
		private static native void AppMouseLongpressEvent(int x, int y);
		       
		// Maim Load Native JNI Call 
		private static native void  AppInit(int width, int height);
		// Maim ReSize Native JNI Call (end of SurfaceChange)
	    private static native void  AppResize(int width, int height);
	   	// APP Native JNI Call
	    private static native void  AppRenderInit();
	    // APP Native JNI Call
	    private static native void  PackExit();	    
	    // APP Native JNI Call 
	    private static native void   AppExit();		
		// APP Native JNI Call 
		private static native void  AppRenderResize(  int width, int height );
		// APP Native JNI Call
		private static native void  AppRender();
		// APP Native JNI Call
		private static native void  AppKeyDown(int keyCode); // onBackPress & etc..
		// APP Native JNI Call
		private static native void  AppKeyUp(int keyCode); // onBackPress & etc..
		// APP Native JNI Call 
		private static native void AppSystemMsg(int MsgType);
		private static native void AppMouseUp( int x, int y );							
		private static native void AppMouseDown( int x, int y );
		private static native void AppMouseMove( int x, int y );
		private static native void AppTimerTick();		
		private static native void AppSendEvent(int bFrom, int to, int iData, String IParam1);
		private static native void AppShakeEvent( );
		private static native void AppSensorEvent( int type,float x ,float y ,float z ,long time );
				
		private static native void AccountLogin( String szName ,String szEmail ,String szPw ,String szCountry );
		private static native void TryLogin( String szEmail ,String szPw );

		// APP Native JNI Call
	    private static native void   SplashInit(String szSplashPath);
	    private static native void   SplashDraw(int width, int height);
		private static native void SplashExit();
	
		private static native void BGMPlayStop();
		private static native void AudioPlayStop();
		
		private static native void  AskDrmReAssemble();
					
		// App version get		
		private static native String getABVersion();
		
		
		// Java로 부터 세팅시 UserInfo를 설정해 주는..
		private static native void SetUserInfo(String szMail,String szToken,String szName);
		// 계정 정보 가져오기..
		private static native String  GetUserId();
		private static native String  GetUserToken();
			
		// Java로부터 Asset이 있는 경로 설정
		private static native void setAbsoluteDir(String dir);
		/**
		 * setUniqueID and setAbsoluteDir are only reached through ACSPSetUniqueID and
		 * ACSPSetAbsoluteDir, which keep the Java copies in step with native code.
		 */
		private static native void setUniqueID(String uid);
		private static native void setLocalLanguage(String language);
		private static native void offShowFirstHelp();
		private static native int isShowFirstHelp();
		
		
		private static native String SaveDrmData(String DecrData, String EncrData);
		private static native String GetDrmData(String szDrmData);
		private static native String GetSeed();
		
		// Pack 설치 하기.
		private static native int UnPack(String szPackPath, String szUUID, String szTitle, String szName, String szType, String szGubn,String szVersion);
		private static native void SettingConfig(String szAutoturn, String szBGM, String szNarrat, String szEffect, String szNarratText, String szIndicator, String szShowLastPage, String szfullsize);		
		// 시스템 설정 가져오기
		private static native String GetSystemConfig();			
		// Pack 실행 하기
		private static native int  RunPack(String szUUID, String szVersion,int page);
		
		// 패키지가 가로/세로인가
		private static native int  GetOrientation(String szUUID);
		
		// 해당 패키지를 가지고 있는가.
		private static native int  IsPack(String szUUID, String szType);
		
		
		// Push UUID / 푸시로 넘어온 UUID
		private static native int  GetPushUUID();
		private static native String  GetPackInfo();
		private static native void  RefreshMyLibrary();
		// Push가 SetUUID
		private static native void SetPushUUID(String szUUID);
		// Pack이 무결성 체크하기
		private static native int  GetPackIntegrity(String szUUID);
		// 사용자 정보 삭제
		private static native void  DelUserInfo();	
		// 프럭 패키지를 삭제 한다.
		private static native void  DelPackage(String szUUID,String szVersion);
		
	// thread에서 Messagebox 보여주기.
	public void ShowAlert(String szMsg)
	{
		// This requires ACSPMain to be set; otherwise it throws NullPointerException.
		ACSPMain.showalert(szMsg);
	}
		
	//---flags
	boolean is_bRefreshBookStore = false;		//서재 Refresh flag
	/**
	 * Unlike the static references above, this flag is per instance, so it is only seen through
	 * the same ACSPNative that set it.
	 */
	public boolean ACSPGetRefreshBookStoreFlag(){
		return is_bRefreshBookStore;
	}
	public void ACSPSetRefreshBookStoreFlag(boolean bFlag){
		is_bRefreshBookStore = bFlag;
	}	
	
	
	// 실행중인 Pack중 첫번째 페이지에 Help ePub Show 여부 
	//	returns int			1/0
	public int ACSP_isShowFirstHelp(){
		return isShowFirstHelp();
	}

	// 실행중인 Pack중 첫번째 페이지에 Help ePub Show Off 요청
	public void ACSP_offShowFirstHelp(){
		offShowFirstHelp();
	}
	
}
