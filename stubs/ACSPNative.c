/* Stand-in for libACSPNative.so, the reader engine (renderer, pack installer, DRM and account store), which can't be had: it renders nothing and talks to no server. */
/*
 * Written from the callers in com.calbezo.ACSPNative. Its state lives in files under the folder
 * that setAbsoluteDir gives (the app's data folder), so each data folder has its own:
 *   ACSPNative.log           one line per call: its name and arguments
 *   engine/<key>             the unique id, language, push uuid, user, settings, help and run flags
 *   contents/<uuid>/<name>   an installed pack (a zip), with contents/<uuid>/.packinfo beside it
 */
#define _XOPEN_SOURCE 700
#include <jni.h>
#include <errno.h>
#include <ftw.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>
#include <dirent.h>

#define TEXT_MAX 4096
#define ABVERSION "ACSPNative stand-in 1.0"

static char g_szDir[TEXT_MAX] = "";
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

/* ---------------------------------------------------------------- helpers */

static void GetText(JNIEnv *env, jstring js, char *szOut)
{
	szOut[0] = 0;
	if (js == NULL)
		return;
	const char *sz = (*env)->GetStringUTFChars(env, js, NULL);
	if (sz == NULL)
		return;
	snprintf(szOut, TEXT_MAX, "%s", sz);
	(*env)->ReleaseStringUTFChars(env, js, sz);
}

static void MakePath(char *szOut, const char *szRel)
{
	snprintf(szOut, TEXT_MAX, "%s/%s", g_szDir, szRel);
}

static void Log(const char *szFormat, ...)
{
	char szPath[TEXT_MAX];
	va_list args;
	if (g_szDir[0] == 0)
		return;
	pthread_mutex_lock(&g_lock);
	MakePath(szPath, "ACSPNative.log");
	FILE *fp = fopen(szPath, "a");
	if (fp != NULL) {
		va_start(args, szFormat);
		vfprintf(fp, szFormat, args);
		va_end(args);
		fputc('\n', fp);
		fclose(fp);
	}
	pthread_mutex_unlock(&g_lock);
}

static void MakeDirs(const char *szPath)
{
	char szTmp[TEXT_MAX];
	snprintf(szTmp, sizeof(szTmp), "%s", szPath);
	for (char *p = szTmp + 1; *p; p++) {
		if (*p == '/') {
			*p = 0;
			mkdir(szTmp, 0755);
			*p = '/';
		}
	}
	mkdir(szTmp, 0755);
}

static void MakeParentDirs(const char *szPath)
{
	char szTmp[TEXT_MAX];
	snprintf(szTmp, sizeof(szTmp), "%s", szPath);
	char *p = strrchr(szTmp, '/');
	if (p != NULL && p != szTmp) {
		*p = 0;
		MakeDirs(szTmp);
	}
}

static int WriteFile(const char *szPath, const char *szText)
{
	MakeParentDirs(szPath);
	FILE *fp = fopen(szPath, "w");
	if (fp == NULL)
		return 0;
	fputs(szText, fp);
	return fclose(fp) == 0;
}

/* Reads a whole file into szOut; 0 when there is none. */
static int ReadFile(const char *szPath, char *szOut)
{
	szOut[0] = 0;
	FILE *fp = fopen(szPath, "r");
	if (fp == NULL)
		return 0;
	size_t n = fread(szOut, 1, TEXT_MAX - 1, fp);
	szOut[n] = 0;
	fclose(fp);
	return 1;
}

static int PutKey(const char *szKey, const char *szValue)
{
	char szPath[TEXT_MAX], szRel[TEXT_MAX];
	if (g_szDir[0] == 0)
		return 0;
	snprintf(szRel, sizeof(szRel), "engine/%s", szKey);
	MakePath(szPath, szRel);
	return WriteFile(szPath, szValue);
}

static int GetKey(const char *szKey, char *szOut)
{
	char szPath[TEXT_MAX], szRel[TEXT_MAX];
	szOut[0] = 0;
	if (g_szDir[0] == 0)
		return 0;
	snprintf(szRel, sizeof(szRel), "engine/%s", szKey);
	MakePath(szPath, szRel);
	return ReadFile(szPath, szOut);
}

static void DelKey(const char *szKey)
{
	char szPath[TEXT_MAX], szRel[TEXT_MAX];
	if (g_szDir[0] == 0)
		return;
	snprintf(szRel, sizeof(szRel), "engine/%s", szKey);
	MakePath(szPath, szRel);
	unlink(szPath);
}

/* Takes the n-th line (from 0) of szText into szOut. */
static void GetLine(const char *szText, int n, char *szOut)
{
	const char *p = szText;
	szOut[0] = 0;
	while (n-- > 0) {
		p = strchr(p, '\n');
		if (p == NULL)
			return;
		p++;
	}
	size_t len = strcspn(p, "\n");
	if (len >= TEXT_MAX)
		len = TEXT_MAX - 1;
	memcpy(szOut, p, len);
	szOut[len] = 0;
}

/* A pack is described as "title\nname\ntype\ngubun\nversion" in contents/<uuid>/.packinfo. */
static void PackInfoPath(const char *szUUID, char *szOut)
{
	char szRel[TEXT_MAX];
	snprintf(szRel, sizeof(szRel), "contents/%s/.packinfo", szUUID);
	MakePath(szOut, szRel);
}

static int GetPack(const char *szUUID, char *szOut)
{
	char szPath[TEXT_MAX];
	szOut[0] = 0;
	if (g_szDir[0] == 0 || szUUID[0] == 0)
		return 0;
	PackInfoPath(szUUID, szPath);
	return ReadFile(szPath, szOut);
}

static int IsZipFile(const char *szPath)
{
	unsigned char head[4];
	FILE *fp = fopen(szPath, "rb");
	if (fp == NULL)
		return 0;
	size_t n = fread(head, 1, 4, fp);
	fclose(fp);
	return n == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
}

static int CopyFile(const char *szSrc, const char *szDst)
{
	char buf[8192];
	size_t n;
	int ok = 1;
	FILE *in = fopen(szSrc, "rb");
	if (in == NULL)
		return 0;
	MakeParentDirs(szDst);
	FILE *out = fopen(szDst, "wb");
	if (out == NULL) {
		fclose(in);
		return 0;
	}
	while ((n = fread(buf, 1, sizeof(buf), in)) > 0) {
		if (fwrite(buf, 1, n, out) != n) {
			ok = 0;
			break;
		}
	}
	fclose(in);
	return fclose(out) == 0 && ok;
}

static int RemoveEntry(const char *szPath, const struct stat *st, int flag, struct FTW *ftw)
{
	return remove(szPath);
}

static void AppendJson(char *szOut, size_t size, const char *szName, const char *szValue, int bFirst)
{
	size_t len = strlen(szOut);
	len += snprintf(szOut + len, size - len, "%s\"%s\":\"", bFirst ? "" : ",", szName);
	for (const char *p = szValue; *p && len + 8 < size; p++) {
		unsigned char c = (unsigned char)*p;
		if (c == '"' || c == '\\')
			len += snprintf(szOut + len, size - len, "\\%c", c);
		else if (c < 0x20)
			len += snprintf(szOut + len, size - len, "\\u%04x", c);
		else
			szOut[len++] = c;
	}
	szOut[len] = 0;
	snprintf(szOut + len, size - len, "\"");
}

static jstring NewText(JNIEnv *env, const char *sz)
{
	return (*env)->NewStringUTF(env, sz);
}

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_calbezo_ACSPNative_##name

/* ---------------------------------------------------------------- folder, ids, user */

JNI(void, setAbsoluteDir)(JNIEnv *env, jclass cls, jstring jDir)
{
	GetText(env, jDir, g_szDir);
	size_t len = strlen(g_szDir);
	while (len > 1 && g_szDir[len - 1] == '/')
		g_szDir[--len] = 0;
	if (len > 0)
		MakeDirs(g_szDir);
	Log("setAbsoluteDir %s", g_szDir);
}

/* Logs the call and keeps its one value under engine/<key>. */
static void KeepValue(JNIEnv *env, const char *szCall, const char *szKey, jstring jValue)
{
	char szValue[TEXT_MAX];
	GetText(env, jValue, szValue);
	Log("%s %s", szCall, szValue);
	PutKey(szKey, szValue);
}

JNI(void, setUniqueID)(JNIEnv *env, jclass cls, jstring jId)
{
	KeepValue(env, "setUniqueID", "uniqueid", jId);
}

JNI(jstring, GetSeed)(JNIEnv *env, jclass cls)
{
	char szId[TEXT_MAX];
	Log("GetSeed");
	GetKey("uniqueid", szId);
	return NewText(env, szId);
}

JNI(void, setLocalLanguage)(JNIEnv *env, jclass cls, jstring jLang)
{
	KeepValue(env, "setLocalLanguage", "language", jLang);
}

JNI(void, SetPushUUID)(JNIEnv *env, jclass cls, jstring jUUID)
{
	KeepValue(env, "SetPushUUID", "pushuuid", jUUID);
}

JNI(jint, GetPushUUID)(JNIEnv *env, jclass cls)
{
	char szUUID[TEXT_MAX];
	Log("GetPushUUID");
	return GetKey("pushuuid", szUUID) && szUUID[0] != 0 ? 1 : 0;
}

JNI(void, SetUserInfo)(JNIEnv *env, jclass cls, jstring jMail, jstring jToken, jstring jName)
{
	char szMail[TEXT_MAX], szToken[TEXT_MAX], szName[TEXT_MAX], szUser[TEXT_MAX * 3 + 3];
	GetText(env, jMail, szMail);
	GetText(env, jToken, szToken);
	GetText(env, jName, szName);
	Log("SetUserInfo %s %s %s", szMail, szToken, szName);
	snprintf(szUser, sizeof(szUser), "%s\n%s\n%s", szMail, szToken, szName);
	PutKey("user", szUser);
}

/* Line n of the stored user: 0 the mail, 1 the token ("" when none). */
static jstring UserLine(JNIEnv *env, int n)
{
	char szUser[TEXT_MAX], szLine[TEXT_MAX];
	GetKey("user", szUser);
	GetLine(szUser, n, szLine);
	return NewText(env, szLine);
}

JNI(jstring, GetUserId)(JNIEnv *env, jclass cls)
{
	Log("GetUserId");
	return UserLine(env, 0);
}

JNI(jstring, GetUserToken)(JNIEnv *env, jclass cls)
{
	Log("GetUserToken");
	return UserLine(env, 1);
}

JNI(void, DelUserInfo)(JNIEnv *env, jclass cls)
{
	Log("DelUserInfo");
	DelKey("user");
}

/* ---------------------------------------------------------------- settings and help */

JNI(void, SettingConfig)(JNIEnv *env, jclass cls, jstring j0, jstring j1, jstring j2, jstring j3,
	jstring j4, jstring j5, jstring j6, jstring j7)
{
	jstring jValues[8] = { j0, j1, j2, j3, j4, j5, j6, j7 };
	char szValue[TEXT_MAX], szConfig[TEXT_MAX] = "";
	for (int i = 0; i < 8; i++) {
		GetText(env, jValues[i], szValue);
		size_t len = strlen(szConfig);
		snprintf(szConfig + len, sizeof(szConfig) - len, "%s%s", i ? "|" : "", szValue);
	}
	Log("SettingConfig %s", szConfig);
	PutKey("config", szConfig);
}

JNI(jstring, GetSystemConfig)(JNIEnv *env, jclass cls)
{
	char szConfig[TEXT_MAX];
	Log("GetSystemConfig");
	if (!GetKey("config", szConfig))
		return NewText(env, "__NONE__");
	return NewText(env, szConfig);
}

JNI(void, offShowFirstHelp)(JNIEnv *env, jclass cls)
{
	Log("offShowFirstHelp");
	PutKey("help_seen", "1");
}

JNI(jint, isShowFirstHelp)(JNIEnv *env, jclass cls)
{
	char szSeen[TEXT_MAX];
	Log("isShowFirstHelp");
	return GetKey("help_seen", szSeen) ? 1 : 0;
}

/* ---------------------------------------------------------------- packs */

JNI(jint, UnPack)(JNIEnv *env, jclass cls, jstring jPath, jstring jUUID, jstring jTitle, jstring jName,
	jstring jType, jstring jGubun, jstring jVersion)
{
	char szPath[TEXT_MAX], szUUID[TEXT_MAX], szTitle[TEXT_MAX], szName[TEXT_MAX], szType[TEXT_MAX];
	char szGubun[TEXT_MAX], szVersion[TEXT_MAX], szSrc[TEXT_MAX], szRel[TEXT_MAX], szDst[TEXT_MAX];
	char szInfo[TEXT_MAX * 5 + 5], szInfoPath[TEXT_MAX];
	struct stat st;
	GetText(env, jPath, szPath);
	GetText(env, jUUID, szUUID);
	GetText(env, jTitle, szTitle);
	GetText(env, jName, szName);
	GetText(env, jType, szType);
	GetText(env, jGubun, szGubun);
	GetText(env, jVersion, szVersion);
	Log("UnPack %s %s %s %s %s %s %s", szPath, szUUID, szTitle, szName, szType, szGubun, szVersion);

	if (szPath[0] == '/')
		snprintf(szSrc, sizeof(szSrc), "%s", szPath);
	else
		MakePath(szSrc, szPath);
	if (g_szDir[0] == 0 || szUUID[0] == 0 || stat(szSrc, &st) != 0 || st.st_size == 0 || !IsZipFile(szSrc))
		return 0;

	snprintf(szRel, sizeof(szRel), "contents/%s/%s", szUUID, szName);
	MakePath(szDst, szRel);
	if (strcmp(szSrc, szDst) != 0 && !CopyFile(szSrc, szDst))
		return 0;
	snprintf(szInfo, sizeof(szInfo), "%s\n%s\n%s\n%s\n%s", szTitle, szName, szType, szGubun, szVersion);
	PackInfoPath(szUUID, szInfoPath);
	return WriteFile(szInfoPath, szInfo);
}

JNI(jstring, GetPackInfo)(JNIEnv *env, jclass cls)
{
	static const char *szFields[5] = { "title", "name", "type", "gubun", "version" };
	char szContents[TEXT_MAX], szInfo[TEXT_MAX], szValue[TEXT_MAX];
	size_t size = TEXT_MAX * 16;
	char *szJson = malloc(size);
	int nCount = 0;
	Log("GetPackInfo");
	snprintf(szJson, size, "[");
	MakePath(szContents, "contents");
	DIR *dir = g_szDir[0] ? opendir(szContents) : NULL;
	if (dir != NULL) {
		struct dirent *ent;
		while ((ent = readdir(dir)) != NULL) {
			if (ent->d_name[0] == '.' || !GetPack(ent->d_name, szInfo))
				continue;
			size_t len = strlen(szJson);
			snprintf(szJson + len, size - len, "%s{", nCount++ ? "," : "");
			AppendJson(szJson, size, "uuid", ent->d_name, 1);
			for (int i = 0; i < 5; i++) {
				GetLine(szInfo, i, szValue);
				AppendJson(szJson, size, szFields[i], szValue, 0);
			}
			len = strlen(szJson);
			snprintf(szJson + len, size - len, "}");
		}
		closedir(dir);
	}
	size_t len = strlen(szJson);
	snprintf(szJson + len, size - len, "]");
	jstring js = NewText(env, szJson);
	free(szJson);
	return js;
}

JNI(jint, IsPack)(JNIEnv *env, jclass cls, jstring jUUID, jstring jType)
{
	char szUUID[TEXT_MAX], szType[TEXT_MAX], szInfo[TEXT_MAX], szPackType[TEXT_MAX];
	GetText(env, jUUID, szUUID);
	GetText(env, jType, szType);
	Log("IsPack %s %s", szUUID, szType);
	if (!GetPack(szUUID, szInfo))
		return 0;
	GetLine(szInfo, 2, szPackType);
	return strcmp(szPackType, szType) == 0 ? 1 : 0;
}

JNI(jint, GetPackIntegrity)(JNIEnv *env, jclass cls, jstring jUUID)
{
	char szUUID[TEXT_MAX], szInfo[TEXT_MAX], szName[TEXT_MAX], szRel[TEXT_MAX * 2], szPath[TEXT_MAX];
	GetText(env, jUUID, szUUID);
	Log("GetPackIntegrity %s", szUUID);
	if (!GetPack(szUUID, szInfo))
		return 0;
	GetLine(szInfo, 1, szName);
	snprintf(szRel, sizeof(szRel), "contents/%s/%s", szUUID, szName);
	MakePath(szPath, szRel);
	return IsZipFile(szPath);
}

JNI(void, DelPackage)(JNIEnv *env, jclass cls, jstring jUUID, jstring jVersion)
{
	char szUUID[TEXT_MAX], szVersion[TEXT_MAX], szRel[TEXT_MAX * 2], szPath[TEXT_MAX];
	GetText(env, jUUID, szUUID);
	GetText(env, jVersion, szVersion);
	Log("DelPackage %s %s", szUUID, szVersion);
	if (g_szDir[0] == 0 || szUUID[0] == 0)
		return;
	snprintf(szRel, sizeof(szRel), "contents/%s", szUUID);
	MakePath(szPath, szRel);
	nftw(szPath, RemoveEntry, 16, FTW_DEPTH | FTW_PHYS);
}

JNI(jint, GetOrientation)(JNIEnv *env, jclass cls, jstring jUUID)
{
	char szUUID[TEXT_MAX], szInfo[TEXT_MAX], szType[TEXT_MAX];
	GetText(env, jUUID, szUUID);
	Log("GetOrientation %s", szUUID);
	if (!GetPack(szUUID, szInfo))
		return 1;
	GetLine(szInfo, 2, szType);
	return strcmp(szType, "movie") == 0 ? 0 : 1;
}

JNI(jint, RunPack)(JNIEnv *env, jclass cls, jstring jUUID, jstring jVersion, jint nPage)
{
	char szUUID[TEXT_MAX], szVersion[TEXT_MAX], szInfo[TEXT_MAX];
	GetText(env, jUUID, szUUID);
	GetText(env, jVersion, szVersion);
	Log("RunPack %s %s %d", szUUID, szVersion, nPage);
	if (!GetPack(szUUID, szInfo))
		return 0;
	PutKey("running", szUUID);
	return 1;
}

JNI(jint, GetContentStatus)(JNIEnv *env, jclass cls)
{
	char szUUID[TEXT_MAX];
	Log("GetContentStatus");
	return GetKey("running", szUUID) ? 1 : 0;
}

JNI(void, PackExit)(JNIEnv *env, jclass cls)
{
	Log("PackExit");
	DelKey("running");
}

JNI(void, AppExit)(JNIEnv *env, jclass cls)
{
	Log("AppExit");
	DelKey("running");
}

/* ---------------------------------------------------------------- DRM data */

JNI(jstring, SaveDrmData)(JNIEnv *env, jclass cls, jstring jPath, jstring jData)
{
	char szPath[TEXT_MAX], szData[TEXT_MAX];
	GetText(env, jPath, szPath);
	GetText(env, jData, szData);
	Log("SaveDrmData %s %s", szPath, szData);
	if (szPath[0] == 0 || !WriteFile(szPath, szData))
		return NewText(env, "error");
	return NewText(env, "success");
}

JNI(jstring, GetDrmData)(JNIEnv *env, jclass cls, jstring jPath)
{
	char szPath[TEXT_MAX], szData[TEXT_MAX];
	GetText(env, jPath, szPath);
	Log("GetDrmData %s", szPath);
	ReadFile(szPath, szData);
	return NewText(env, szData);
}

/* ---------------------------------------------------------------- version and folders */

JNI(jstring, getABVersion)(JNIEnv *env, jclass cls)
{
	Log("getABVersion");
	return NewText(env, ABVERSION);
}

JNI(void, ABMakeDir)(JNIEnv *env, jclass cls, jstring jPath)
{
	char szPath[TEXT_MAX];
	GetText(env, jPath, szPath);
	Log("ABMakeDir %s", szPath);
	if (szPath[0] != 0)
		MakeDirs(szPath);
}

/* ---------------------------------------------------------------- calls that only log */

#define LOG_STRING(name) \
	JNI(void, name)(JNIEnv *env, jclass cls, jstring j0) \
	{ char sz0[TEXT_MAX]; GetText(env, j0, sz0); Log(#name " %s", sz0); }
#define LOG_INT0(name) \
	JNI(void, name)(JNIEnv *env, jclass cls) { Log(#name); }
#define LOG_INT1(name) \
	JNI(void, name)(JNIEnv *env, jclass cls, jint a) { Log(#name " %d", a); }
#define LOG_INT2(name) \
	JNI(void, name)(JNIEnv *env, jclass cls, jint a, jint b) { Log(#name " %d %d", a, b); }
#define LOG_INT6(name) \
	JNI(void, name)(JNIEnv *env, jclass cls, jint a, jint b, jint c, jint d, jint e, jint f) \
	{ Log(#name " %d %d %d %d %d %d", a, b, c, d, e, f); }

LOG_INT0(ExeNetRequest)
LOG_INT0(ABMovieThreadStart)
LOG_INT0(ABMovieThreadEnd)
LOG_INT0(ABMovieRun)
LOG_INT0(AppRenderInit)
LOG_INT0(AppRender)
LOG_INT0(AppTimerTick)
LOG_INT0(AppShakeEvent)
LOG_INT0(SplashExit)
LOG_INT0(BGMPlayStop)
LOG_INT0(AudioPlayStop)
LOG_INT0(AskDrmReAssemble)
LOG_INT0(RefreshMyLibrary)
LOG_INT1(AppKeyDown)
LOG_INT1(AppKeyUp)
LOG_INT1(AppSystemMsg)
LOG_INT2(SetTextInfo)
LOG_INT2(AppMouseDoubleTapEvent)
LOG_INT2(AppMouseSingleTapEvent)
LOG_INT2(AppMouseLongpressEvent)
LOG_INT2(AppInit)
LOG_INT2(AppResize)
LOG_INT2(AppRenderResize)
LOG_INT2(AppMouseUp)
LOG_INT2(AppMouseDown)
LOG_INT2(AppMouseMove)
LOG_INT2(SplashDraw)
LOG_INT6(AppMouseFlingEvent)
LOG_INT6(AppMouseScrollEvent)
LOG_STRING(ABChangeUserPermission)
LOG_STRING(SplashInit)

JNI(void, AppScaleEvent)(JNIEnv *env, jclass cls, jint x, jint y, jint nScale)
{
	Log("AppScaleEvent %d %d %d", x, y, nScale);
}

JNI(void, AppSendEvent)(JNIEnv *env, jclass cls, jint nFrom, jint nTo, jint nData, jstring jParam)
{
	char szParam[TEXT_MAX];
	GetText(env, jParam, szParam);
	Log("AppSendEvent %d %d %d %s", nFrom, nTo, nData, szParam);
}

JNI(void, AppSensorEvent)(JNIEnv *env, jclass cls, jint nType, jfloat x, jfloat y, jfloat z, jlong lTime)
{
	Log("AppSensorEvent %d %.2f %.2f %.2f %lld", nType, x, y, z, (long long)lTime);
}

JNI(void, AccountLogin)(JNIEnv *env, jclass cls, jstring jName, jstring jMail, jstring jPw, jstring jCountry)
{
	char szName[TEXT_MAX], szMail[TEXT_MAX], szCountry[TEXT_MAX];
	GetText(env, jName, szName);
	GetText(env, jMail, szMail);
	GetText(env, jCountry, szCountry);
	Log("AccountLogin %s %s %s", szName, szMail, szCountry);
}

JNI(void, TryLogin)(JNIEnv *env, jclass cls, jstring jMail, jstring jPw)
{
	char szMail[TEXT_MAX];
	GetText(env, jMail, szMail);
	Log("TryLogin %s", szMail);
}
