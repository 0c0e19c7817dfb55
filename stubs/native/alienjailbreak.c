/*
 * Stand-in for the game's native engine, libalienjailbreak (the game itself is not rebuilt here).
 * It implements every native method of AlienJailbreakJNILib and logs each call with its arguments
 * through com.cyvetro.alienjailbreak.helpers.DebugLog, so a run or a test can read what the engine
 * received. Each touch ACTION_UP toggles the tracking flag that getEnableTracking reports, and the
 * Back key quits the way the game's menu does, through AlienJailbreakJNILib.androidShutdown().
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define JNI_LIB(name) Java_com_cyvetro_alienjailbreak_AlienJailbreakJNILib_##name

static jboolean tracking = JNI_FALSE;

static void engine_log(JNIEnv *env, const char *format, ...) {
  char message[1024];
  va_list args;
  va_start(args, format);
  vsnprintf(message, sizeof message, format, args);
  va_end(args);
  jclass log = (*env)->FindClass(env, "com/cyvetro/alienjailbreak/helpers/DebugLog");
  jmethodID logd = (*env)->GetStaticMethodID(env, log, "LOGD", "(Ljava/lang/String;)V");
  jstring text = (*env)->NewStringUTF(env, message);
  (*env)->CallStaticVoidMethod(env, log, logd, text);
  (*env)->DeleteLocalRef(env, text);
  (*env)->DeleteLocalRef(env, log);
}

/* Logs a call that takes one string; returns the string's length. */
static jsize log_string_call(JNIEnv *env, const char *call, jstring value) {
  const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
  engine_log(env, "engine: %s(\"%s\")", call, chars);
  (*env)->ReleaseStringUTFChars(env, value, chars);
  return (*env)->GetStringUTFLength(env, value);
}

JNIEXPORT void JNICALL JNI_LIB(nativeInit)(JNIEnv *env, jclass cls) { engine_log(env, "engine: nativeInit()"); }
JNIEXPORT void JNICALL JNI_LIB(onCreate)(JNIEnv *env, jobject self) { engine_log(env, "engine: onCreate()"); }
JNIEXPORT void JNICALL JNI_LIB(onResume)(JNIEnv *env, jobject self) { engine_log(env, "engine: onResume()"); }
JNIEXPORT void JNICALL JNI_LIB(onPause)(JNIEnv *env, jobject self) { engine_log(env, "engine: onPause()"); }
JNIEXPORT void JNICALL JNI_LIB(onStop)(JNIEnv *env, jobject self) { engine_log(env, "engine: onStop()"); }
JNIEXPORT void JNICALL JNI_LIB(onDestroy)(JNIEnv *env, jobject self) { engine_log(env, "engine: onDestroy()"); }
JNIEXPORT void JNICALL JNI_LIB(initRendering)(JNIEnv *env, jobject self) { engine_log(env, "engine: initRendering()"); }
JNIEXPORT void JNICALL JNI_LIB(renderFrame)(JNIEnv *env, jobject self) { engine_log(env, "engine: renderFrame()"); }

JNIEXPORT void JNICALL JNI_LIB(updateRendering)(JNIEnv *env, jobject self, jint width, jint height) {
  engine_log(env, "engine: updateRendering(%d, %d)", width, height);
}

JNIEXPORT jboolean JNICALL JNI_LIB(setVersion)(JNIEnv *env, jobject self, jstring version) {
  return log_string_call(env, "setVersion", version) > 0;
}

JNIEXPORT void JNICALL JNI_LIB(setAssetManager)(JNIEnv *env, jobject self, jobject assets, jstring dataFile) {
  log_string_call(env, "setAssetManager", dataFile);
}

JNIEXPORT void JNICALL JNI_LIB(setExternalStorageDirectory)(JNIEnv *env, jobject self, jstring path) {
  log_string_call(env, "setExternalStorageDirectory", path);
}

JNIEXPORT void JNICALL JNI_LIB(onTouchEvent)(JNIEnv *env, jobject self, jint id, jint action, jfloat x, jfloat y) {
  engine_log(env, "engine: onTouchEvent(%d, %d, %.1f, %.1f)", id, action, x, y);
  if (action == 1) /* MotionEvent.ACTION_UP */
    tracking = !tracking;
}

JNIEXPORT void JNICALL JNI_LIB(onKeyDown)(JNIEnv *env, jobject self, jint keyCode) {
  engine_log(env, "engine: onKeyDown(%d)", keyCode);
  if (keyCode == 4) { /* KeyEvent.KEYCODE_BACK */
    jclass lib = (*env)->GetObjectClass(env, self);
    (*env)->CallStaticVoidMethod(env, lib, (*env)->GetStaticMethodID(env, lib, "androidShutdown", "()V"));
  }
}

JNIEXPORT jboolean JNICALL JNI_LIB(getEnableTracking)(JNIEnv *env, jobject self) {
  engine_log(env, "engine: getEnableTracking() = %d", tracking);
  return tracking;
}
