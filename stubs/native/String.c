/*
 * Stand-in for the AR tracking SDK's native library, libString (the tracker is not rebuilt here).
 * It implements every native method of StringOGL and StringUnityPlayer and recognises no markers:
 * it keeps the frame setup, orientation and clipping planes it is given, answers the projection
 * matrix and viewport that follow from them, and logs the setup calls through android.util.Log
 * under the tag "String".
 */
#include <jni.h>
#include <math.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdint.h>
#include <stdlib.h>

#define JNI_OGL(name) Java_com_string_core_StringOGL_##name
#define JNI_UNITY(name) Java_com_string_unity_StringUnityPlayer_##name

typedef struct {
  jint frameWidth, frameHeight, cropLeft, cropTop, cropRight, cropBottom, surfaceWidth, surfaceHeight;
  jfloat horizontalAngle, verticalAngle, nearPlane, farPlane;
  jint orientation, nextImageId;
} Tracker;

/* Set once any instance has had a frame setup: the camera feeds the tracker from then on. */
static jboolean arEnabled = JNI_FALSE;

static void tracker_log(JNIEnv *env, const char *format, ...) {
  char message[512];
  va_list args;
  va_start(args, format);
  vsnprintf(message, sizeof message, format, args);
  va_end(args);
  jclass log = (*env)->FindClass(env, "android/util/Log");
  jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
  jstring tag = (*env)->NewStringUTF(env, "String");
  jstring text = (*env)->NewStringUTF(env, message);
  (*env)->CallStaticIntMethod(env, log, info, tag, text);
  (*env)->DeleteLocalRef(env, text);
  (*env)->DeleteLocalRef(env, tag);
  (*env)->DeleteLocalRef(env, log);
}

static Tracker *tracker(jlong ident) { return (Tracker *)(intptr_t)ident; }

JNIEXPORT jlong JNICALL JNI_OGL(instantiateNative)(JNIEnv *env, jclass cls, jobject assets, jboolean trackInstances) {
  return (jlong)(intptr_t)calloc(1, sizeof(Tracker));
}

JNIEXPORT void JNICALL JNI_OGL(deleteNative)(JNIEnv *env, jclass cls, jlong ident) { free(tracker(ident)); }

JNIEXPORT void JNICALL JNI_OGL(applyFrameSetup)(JNIEnv *env, jclass cls, jlong ident, jint frameWidth, jint frameHeight,
    jint cropLeft, jint cropTop, jint cropRight, jint cropBottom, jfloat horizontalAngle, jfloat verticalAngle,
    jint surfaceWidth, jint surfaceHeight) {
  Tracker *t = tracker(ident);
  t->frameWidth = frameWidth; t->frameHeight = frameHeight;
  t->cropLeft = cropLeft; t->cropTop = cropTop; t->cropRight = cropRight; t->cropBottom = cropBottom;
  t->horizontalAngle = horizontalAngle; t->verticalAngle = verticalAngle;
  t->surfaceWidth = surfaceWidth; t->surfaceHeight = surfaceHeight;
  arEnabled = JNI_TRUE;
  tracker_log(env, "applyFrameSetup: frame %dx%d, crop %d,%d to %d,%d, horizontal %.1f, vertical %.1f, surface %dx%d",
      frameWidth, frameHeight, cropLeft, cropTop, cropRight, cropBottom, horizontalAngle, verticalAngle,
      surfaceWidth, surfaceHeight);
}

JNIEXPORT void JNICALL JNI_OGL(applyOrientation)(JNIEnv *env, jclass cls, jlong ident, jint orientation) {
  tracker(ident)->orientation = orientation;
  tracker_log(env, "applyOrientation: %d", orientation);
}

JNIEXPORT void JNICALL JNI_OGL(setClippingPlanes)(JNIEnv *env, jclass cls, jlong ident, jfloat nearPlane, jfloat farPlane) {
  tracker(ident)->nearPlane = nearPlane;
  tracker(ident)->farPlane = farPlane;
  tracker_log(env, "setClippingPlanes: %.2f, %.2f", nearPlane, farPlane);
}

JNIEXPORT void JNICALL JNI_OGL(loadGLESAssets)(JNIEnv *env, jclass cls, jlong ident) {
  tracker_log(env, "loadGLESAssets");
}

/* Tracks nothing: a frame was rendered when one was given. */
JNIEXPORT jboolean JNICALL JNI_OGL(render)(JNIEnv *env, jclass cls, jlong ident, jbyteArray videoData, jint videoDataSize) {
  return videoDataSize > 0;
}

/* No marker is in view. */
JNIEXPORT jfloat JNICALL JNI_OGL(getNearestMarkerDistanceNative)(JNIEnv *env, jclass cls, jlong ident) { return -1.0f; }

JNIEXPORT jint JNICALL JNI_OGL(loadImageMarkerAsset)(JNIEnv *env, jclass cls, jlong ident, jstring name) {
  return ++tracker(ident)->nextImageId;
}

JNIEXPORT jint JNICALL JNI_OGL(loadImageMarkerBitmap)(JNIEnv *env, jclass cls, jlong ident, jobject bitmap) {
  return ++tracker(ident)->nextImageId;
}

JNIEXPORT jint JNICALL JNI_OGL(loadImageMarkerResource)(JNIEnv *env, jclass cls, jlong ident, jint resID) {
  return ++tracker(ident)->nextImageId;
}

JNIEXPORT jstring JNICALL JNI_OGL(getSDKVersionNative)(JNIEnv *env, jclass cls) {
  return (*env)->NewStringUTF(env, "String stand-in");
}

/* Column-major perspective matrix of the vertical angle, the crop's aspect and the clipping planes. */
JNIEXPORT jfloatArray JNICALL JNI_OGL(getProjectionMatrix)(JNIEnv *env, jclass cls, jlong ident) {
  Tracker *t = tracker(ident);
  jfloat m[16] = {0};
  float aspect = (float)(t->cropRight - t->cropLeft) / (t->cropBottom - t->cropTop);
  float f = 1.0f / tanf(t->verticalAngle * (float)M_PI / 360.0f);
  m[0] = f / aspect;
  m[5] = f;
  m[10] = (t->farPlane + t->nearPlane) / (t->nearPlane - t->farPlane);
  m[11] = -1.0f;
  m[14] = 2.0f * t->farPlane * t->nearPlane / (t->nearPlane - t->farPlane);
  jfloatArray result = (*env)->NewFloatArray(env, 16);
  (*env)->SetFloatArrayRegion(env, result, 0, 16, m);
  return result;
}

JNIEXPORT jintArray JNICALL JNI_OGL(getViewport)(JNIEnv *env, jclass cls, jlong ident) {
  jint viewport[4] = {0, 0, tracker(ident)->surfaceWidth, tracker(ident)->surfaceHeight};
  jintArray result = (*env)->NewIntArray(env, 4);
  (*env)->SetIntArrayRegion(env, result, 0, 4, viewport);
  return result;
}

static jobjectArray no_markers(JNIEnv *env, const char *className) {
  return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, className), NULL);
}

JNIEXPORT jobjectArray JNICALL JNI_OGL(getDataQuaternionBased)(JNIEnv *env, jclass cls, jlong ident, jint index) {
  return no_markers(env, "com/string/core/MarkerInfoQuaternionBased");
}

JNIEXPORT jobjectArray JNICALL JNI_OGL(getDataMatrixBased)(JNIEnv *env, jclass cls, jlong ident, jint index) {
  return no_markers(env, "com/string/core/MarkerInfoMatrixBased");
}

JNIEXPORT jboolean JNICALL JNI_UNITY(getIsAREnabled)(JNIEnv *env, jclass cls) { return arEnabled; }

JNIEXPORT void JNICALL JNI_UNITY(initNative)(JNIEnv *env, jclass cls) {}
