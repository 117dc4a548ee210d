// Stand-in for the game's native engine libpdandroid: every native of PDNativeMethods hands its call to pdandroid.Engine.
#include <jni.h>
#include <string.h>
#include <stdarg.h>

#define PREFIX "Java_com_solneren_android_core_PDNativeMethods_"
#define N(ret, name, ...) JNIEXPORT ret JNICALL Java_com_solneren_android_core_PDNativeMethods_##name(JNIEnv *env, jobject t, ##__VA_ARGS__)
#define CALL(kind, sig, ...) call(env, t, __func__ + strlen(PREFIX), kind, sig, ##__VA_ARGS__)

/* Boxes the arguments that sig lists (I int, F float, L object) and hands them with the method's name
   and its return kind (V, I, F, S) to the static Engine.call, loaded by the caller's class loader
   (under Robolectric that is the sandbox's). Answers what Engine.call returns. */
static jobject call(JNIEnv *env, jobject t, const char *name, char kind, const char *sig, ...)
{
	jclass cls = (*env)->FindClass(env, "java/lang/Class");
	jclass caller = (*env)->IsInstanceOf(env, t, cls) ? t : (*env)->GetObjectClass(env, t);
	jobject loader = (*env)->CallObjectMethod(env, caller, (*env)->GetMethodID(env, cls, "getClassLoader", "()Ljava/lang/ClassLoader;"));
	jclass lc = (*env)->FindClass(env, "java/lang/ClassLoader");
	jclass engine = (*env)->CallObjectMethod(env, loader, (*env)->GetMethodID(env, lc, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;"),
		(*env)->NewStringUTF(env, "pdandroid.Engine"));
	if ((*env)->ExceptionCheck(env))
		return NULL;
	jclass ic = (*env)->FindClass(env, "java/lang/Integer"), fc = (*env)->FindClass(env, "java/lang/Float");
	jmethodID iv = (*env)->GetStaticMethodID(env, ic, "valueOf", "(I)Ljava/lang/Integer;");
	jmethodID fv = (*env)->GetStaticMethodID(env, fc, "valueOf", "(F)Ljava/lang/Float;");
	jobjectArray args = (*env)->NewObjectArray(env, strlen(sig), (*env)->FindClass(env, "java/lang/Object"), NULL);
	va_list ap;
	va_start(ap, sig);
	for (int i = 0; sig[i]; i++) {
		jobject o;
		if (sig[i] == 'I')
			o = (*env)->CallStaticObjectMethod(env, ic, iv, va_arg(ap, jint));
		else if (sig[i] == 'F')
			o = (*env)->CallStaticObjectMethod(env, fc, fv, va_arg(ap, double));
		else
			o = va_arg(ap, jobject);
		(*env)->SetObjectArrayElement(env, args, i, o);
	}
	va_end(ap);
	return (*env)->CallStaticObjectMethod(env, engine,
		(*env)->GetStaticMethodID(env, engine, "call", "(Ljava/lang/String;C[Ljava/lang/Object;)Ljava/lang/Object;"),
		(*env)->NewStringUTF(env, name), (jchar) kind, args);
}

static jint toInt(JNIEnv *env, jobject o)
{
	return o ? (*env)->CallIntMethod(env, o, (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Number"), "intValue", "()I")) : 0;
}

static jfloat toFloat(JNIEnv *env, jobject o)
{
	return o ? (*env)->CallFloatMethod(env, o, (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Number"), "floatValue", "()F")) : 0;
}

N(void, nativePreInit) { CALL('V', ""); }
N(void, nativeInit) { CALL('V', ""); }
N(void, nativeReInit) { CALL('V', ""); }
N(void, nativeDone) { CALL('V', ""); }
N(void, nativeOnCreate) { CALL('V', ""); }
N(void, nativeOnDestroy, jint a) { CALL('V', "I", a); }
N(void, nativeOnResume) { CALL('V', ""); }
N(void, nativeOnPause) { CALL('V', ""); }
N(void, nativeOnStart) { CALL('V', ""); }
N(void, nativeOnStop) { CALL('V', ""); }
N(void, nativeOnRestart) { CALL('V', ""); }
N(void, nativeResize, jint a, jint b) { CALL('V', "II", a, b); }
N(void, nativeWait) { CALL('V', ""); }
N(void, nativeRender) { CALL('V', ""); }
N(void, SetPushID, jstring a) { CALL('V', "L", a); }
N(void, ANDSetMTouched) { CALL('V', ""); }
N(void, ANDSetDownloaded, jint a) { CALL('V', "I", a); }
N(void, SavePlayStoreId, jstring a) { CALL('V', "L", a); }
N(void, WebViewZoomTrigger, jint a, jint b) { CALL('V', "II", a, b); }
N(void, keyboardResult, jstring a) { CALL('V', "L", a); }
N(jint, getKeyboardExitOnReturn) { return toInt(env, CALL('I', "")); }
N(jint, getKeyboardTextColour) { return toInt(env, CALL('I', "")); }
N(jfloat, getKeyboardTextSize) { return toFloat(env, CALL('F', "")); }
N(void, keyboardReturn) { CALL('V', ""); }
N(void, messageBoxResult, jint a) { CALL('V', "I", a); }
N(void, ChatLoggedIn) { CALL('V', ""); }
N(void, ChatNotLoggedIn) { CALL('V', ""); }
N(void, ChatJoinedRoom, jstring a) { CALL('V', "L", a); }
N(void, ChatLeftRoom, jstring a) { CALL('V', "L", a); }
N(void, ChatFailedJoinRoom, jstring a) { CALL('V', "L", a); }
N(void, ChatReceivedMessage, jstring a, jstring b, jstring c, jint d) { CALL('V', "LLLI", a, b, c, d); }
N(void, ChatReceivedAllowedUserList, jstring a, jint b, jstring c) { CALL('V', "LIL", a, b, c); }
N(void, ChatReceivedNumAuthorised, jstring a, jint b) { CALL('V', "LI", a, b); }
N(jint, GetAndroidPlatform) { return toInt(env, CALL('I', "")); }
N(jint, USEOGL2) { return toInt(env, CALL('I', "")); }
N(jstring, getIabPublicKey) { return CALL('S', ""); }
N(jint, getMinFrameRate) { return toInt(env, CALL('I', "")); }
N(jstring, getPARAMString, jstring a) { return CALL('S', "L", a); }
N(jint, getPARAMInt, jstring a) { return toInt(env, CALL('I', "L", a)); }
N(jint, getPARAMLONGPAUSE) { return toInt(env, CALL('I', "")); }
N(jint, JNIGetBackButtonGameCount) { return toInt(env, CALL('I', "")); }
N(jfloat, JNIGetPersistent, jint a) { return toFloat(env, CALL('F', "I", a)); }
N(void, JNISetPersistent, jint a, jfloat b) { CALL('V', "IF", a, b); }
N(jstring, getLogEntriesAppId) { return CALL('S', ""); }
N(void, JNISTKAvailable, jint a) { CALL('V', "I", a); }
N(void, JNISTKSubscribed, jint a) { CALL('V', "I", a); }
N(void, JNIStoreImageData, jbyteArray a, jint b, jint c) { CALL('V', "LII", a, b, c); }
N(void, JNIFileOpenAssetCallback, jobject a, jint b, jint c) { CALL('V', "LII", a, b, c); }
N(void, JNISaveDirs, jint a, jstring b, jstring c, jstring d) { CALL('V', "ILLL", a, b, c, d); }
N(void, JNISaveFileName, jstring a) { CALL('V', "L", a); }
N(void, JNIPressBackButton) { CALL('V', ""); }
N(void, JNIInputEvent, jint a, jfloat b, jfloat c) { CALL('V', "IFF", a, b, c); }
N(void, JNISetPointer, jint a, jint b, jfloat c, jfloat d) { CALL('V', "IIFF", a, b, c, d); }
N(void, JNIConfigurationChanged, jint a, jint b, jint c) { CALL('V', "III", a, b, c); }
N(void, JNIkeyboardHeight, jint a) { CALL('V', "I", a); }
