/*
 * STAND-IN for the game's native engine (lib<NativeLibName>.so), which can't be had here.
 * It implements every native method that the Java side declares, answers a content size of its
 * own (800 x 480), fills each frame with one solid colour, and reports every other call it
 * receives, with its arguments, as one line through NativeFunction.AddLog.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define GAME_WIDTH 800
#define GAME_HEIGHT 480
#define FRAME_COLOUR 0xFF2A6FB0

static void report(JNIEnv *env, const char *format, ...)
{
	char line[512];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	jclass cls = (*env)->FindClass(env, "com/cyvilor/NativeFunction");
	jmethodID add = (*env)->GetStaticMethodID(env, cls, "AddLog", "(Ljava/lang/String;)V");
	(*env)->CallStaticVoidMethod(env, cls, add, (*env)->NewStringUTF(env, line));
}

/* Reports name(a, b, c) for three Java strings. */
static void report_strings(JNIEnv *env, const char *name, jstring a, jstring b, jstring c)
{
	jstring s[3] = { a, b, c };
	const char *t[3] = { "", "", "" };
	for (int i = 0; i < 3; i++)
		if (s[i])
			t[i] = (*env)->GetStringUTFChars(env, s[i], NULL);
	if (c)
		report(env, "%s %s %s %s", name, t[0], t[1], t[2]);
	else
		report(env, "%s %s", name, t[0]);
	for (int i = 0; i < 3; i++)
		if (s[i])
			(*env)->ReleaseStringUTFChars(env, s[i], t[i]);
}

JNIEXPORT void JNICALL Java_com_cyvilor_NativeFunction_FirstInit(JNIEnv *env, jclass cls)
{
	report(env, "FirstInit");
}

JNIEXPORT jint JNICALL Java_com_cyvilor_NativeFunction_GetGameWidth(JNIEnv *env, jclass cls)
{
	report(env, "GetGameWidth %d", GAME_WIDTH);
	return GAME_WIDTH;
}

JNIEXPORT jint JNICALL Java_com_cyvilor_NativeFunction_GetGameHeight(JNIEnv *env, jclass cls)
{
	report(env, "GetGameHeight %d", GAME_HEIGHT);
	return GAME_HEIGHT;
}

JNIEXPORT void JNICALL Java_com_cyvilor_NativeFunction_ForceResume(JNIEnv *env, jclass cls)
{
	report(env, "ForceResume");
}

JNIEXPORT void JNICALL Java_com_cyvilor_NativeFunction_nativePuchaseComplete(JNIEnv *env, jclass cls)
{
	report(env, "nativePuchaseComplete");
}

JNIEXPORT void JNICALL Java_com_cyvilor_NativeFunction_nativePuchaseCancel(JNIEnv *env, jclass cls)
{
	report(env, "nativePuchaseCancel");
}

JNIEXPORT void JNICALL Java_com_cyvilor_NativeFunction_nativePuchaseFail(JNIEnv *env, jclass cls, jint code)
{
	report(env, "nativePuchaseFail %d", code);
}

JNIEXPORT void JNICALL Java_com_cyvilor_NativeFunction_NativeRender(JNIEnv *env, jclass cls, jintArray pixels, jint width, jint height)
{
	if (!pixels)
		return;
	jsize n = (*env)->GetArrayLength(env, pixels);
	jint *p = (*env)->GetIntArrayElements(env, pixels, NULL);
	for (jsize i = 0; i < n && i < width * height; i++)
		p[i] = (jint)FRAME_COLOUR;
	(*env)->ReleaseIntArrayElements(env, pixels, p, 0);
}

JNIEXPORT void JNICALL Java_com_cyvilor_CyvilorSystem_onPushEvent(JNIEnv *env, jclass cls, jint type, jint a, jint b, jint c, jint d)
{
	report(env, "onPushEvent %d %d %d %d %d", type, a, b, c, d);
}

JNIEXPORT void JNICALL Java_com_cyvilor_notification_CyvilorGCMIntentService_nativePushRegister(JNIEnv *env, jclass cls, jstring mac, jstring package, jstring regId)
{
	report_strings(env, "nativePushRegister", mac, package, regId);
}

JNIEXPORT void JNICALL Java_com_cyvilor_notification_CyvilorGCMIntentService_nativeCallbackPushID(JNIEnv *env, jclass cls, jstring regId)
{
	report_strings(env, "nativeCallbackPushID", regId, NULL, NULL);
}
