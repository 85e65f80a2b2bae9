/*
 * Stand-in for the game engine (libnatives), which is not rebuilt here. It implements only the
 * native methods that Natives and NONGLNatives declare, and each one only logs its name and
 * arguments through android.util.Log under the tag "natives", so that a host's log (Robolectric's
 * ShadowLog) shows what the engine received.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void log_call(JNIEnv *env, const char *format, ...)
{
	char message[256];
	va_list args;
	va_start(args, format);
	vsnprintf(message, sizeof(message), format, args);
	va_end(args);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "natives"), (*env)->NewStringUTF(env, message));
}

#define NONGL(name) JNIEXPORT void JNICALL Java_com_fentavia_knockdownboxes_nongl_NONGLNatives_##name

JNIEXPORT void JNICALL Java_com_fentavia_knockdownboxes_Natives_nativeSetGameMode(JNIEnv *env, jclass c, jint mode)
{
	log_call(env, "nativeSetGameMode %d", mode);
}

NONGL(nativeOnSurfaceChanged)(JNIEnv *env, jclass c, jint width, jint height)
{
	log_call(env, "nativeOnSurfaceChanged %d %d", width, height);
}

NONGL(nativeOnSurfaceCreated)(JNIEnv *env, jclass c)
{
	log_call(env, "nativeOnSurfaceCreated");
}

NONGL(nativeOnDrawFrame)(JNIEnv *env, jclass c)
{
	log_call(env, "nativeOnDrawFrame");
}

NONGL(nativeOnTouchUp)(JNIEnv *env, jclass c, jint pointerId, jfloat x, jfloat y)
{
	log_call(env, "nativeOnTouchUp %d %g %g", pointerId, x, y);
}

NONGL(nativeOnTouchDown)(JNIEnv *env, jclass c, jint pointerId, jfloat x, jfloat y)
{
	log_call(env, "nativeOnTouchDown %d %g %g", pointerId, x, y);
}

NONGL(nativeOnTouchDrag)(JNIEnv *env, jclass c, jint pointerId, jfloat x, jfloat y)
{
	log_call(env, "nativeOnTouchDrag %d %g %g", pointerId, x, y);
}

NONGL(nativeOnResume)(JNIEnv *env, jclass c)
{
	log_call(env, "nativeOnResume");
}

NONGL(nativeOnPause)(JNIEnv *env, jclass c)
{
	log_call(env, "nativeOnPause");
}

NONGL(nativeOnBackPressed)(JNIEnv *env, jclass c)
{
	log_call(env, "nativeOnBackPressed");
}

NONGL(nativeOnMenuPressed)(JNIEnv *env, jclass c)
{
	log_call(env, "nativeOnMenuPressed");
}

NONGL(nativeOnYesNoDialogResult)(JNIEnv *env, jclass c, jint dialogId, jboolean yes)
{
	log_call(env, "nativeOnYesNoDialogResult %d %s", dialogId, yes ? "true" : "false");
}

NONGL(nativeOnMenuItemSelected)(JNIEnv *env, jclass c, jint menuItemId)
{
	log_call(env, "nativeOnMenuItemSelected %d", menuItemId);
}
