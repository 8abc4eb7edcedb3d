/*
 * Stand-in for the game's native side (the cocos2d-x C++ game): implements every native method the
 * Java layer calls and hands each call, with its arguments, to org.cocos2dx.lib.NativeCalls.record.
 */
#include <jni.h>
#include <stdio.h>

static void record(JNIEnv *env, const char *method, int argc, jstring *args) {
    jclass recorder = (*env)->FindClass(env, "org/cocos2dx/lib/NativeCalls");
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    if (recorder == NULL || stringClass == NULL) {
        return;
    }
    jobjectArray array = (*env)->NewObjectArray(env, argc, stringClass, NULL);
    for (int i = 0; i < argc; i++) {
        (*env)->SetObjectArrayElement(env, array, i, args[i]);
    }
    jmethodID recordId = (*env)->GetStaticMethodID(env, recorder, "record", "(Ljava/lang/String;[Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, recorder, recordId, (*env)->NewStringUTF(env, method), array);
}

static void recordStrings(JNIEnv *env, const char *method, jstring first, jstring second) {
    jstring args[2] = {first, second};
    record(env, method, 2, args);
}

static void recordOne(JNIEnv *env, const char *method, jstring value) {
    jstring args[1] = {value};
    record(env, method, 1, args);
}

static void recordNumber(JNIEnv *env, const char *method, long long value) {
    char text[32];
    snprintf(text, sizeof text, "%lld", value);
    recordOne(env, method, (*env)->NewStringUTF(env, text));
}

static void recordBoolean(JNIEnv *env, const char *method, jboolean value) {
    recordOne(env, method, (*env)->NewStringUTF(env, value ? "true" : "false"));
}

#define PICLEX(cls, name) Java_com_nortalor_rebus_piclex_##cls##_##name

JNIEXPORT void JNICALL PICLEX(AppActivity, sendResponseForActivity)(JNIEnv *env, jclass c, jstring a, jstring b) {
    recordStrings(env, "AppActivity.sendResponseForActivity", a, b);
}

JNIEXPORT void JNICALL PICLEX(AppActivity, setInternetStatus)(JNIEnv *env, jclass c, jboolean status) {
    recordBoolean(env, "AppActivity.setInternetStatus", status);
}

JNIEXPORT void JNICALL PICLEX(AppActivity, onWritePermissionGranted)(JNIEnv *env, jclass c, jint type) {
    recordNumber(env, "AppActivity.onWritePermissionGranted", type);
}

JNIEXPORT void JNICALL PICLEX(NetworkStateReceiver, setInternetStatus)(JNIEnv *env, jclass c, jboolean status) {
    recordBoolean(env, "NetworkStateReceiver.setInternetStatus", status);
}

JNIEXPORT void JNICALL PICLEX(MyFacebookHandler, sendResponseToFbHandler)(JNIEnv *env, jclass c, jstring a, jstring b) {
    recordStrings(env, "MyFacebookHandler.sendResponseToFbHandler", a, b);
}

JNIEXPORT void JNICALL PICLEX(InAppHandler, sendResponseForInAppPurchase)(JNIEnv *env, jclass c, jstring a, jstring b) {
    recordStrings(env, "InAppHandler.sendResponseForInAppPurchase", a, b);
}

JNIEXPORT void JNICALL PICLEX(RequestHandler, getServerResponseString)(JNIEnv *env, jclass c, jstring a, jstring b) {
    recordStrings(env, "RequestHandler.getServerResponseString", a, b);
}

JNIEXPORT void JNICALL PICLEX(RequestHandler, serverIsNotResponseOnLimitedTime)(JNIEnv *env, jclass c, jstring a) {
    recordOne(env, "RequestHandler.serverIsNotResponseOnLimitedTime", a);
}

JNIEXPORT void JNICALL PICLEX(AdManager, sendResponseToAdManagerCpp)(JNIEnv *env, jclass c, jstring a, jstring b) {
    recordStrings(env, "AdManager.sendResponseToAdManagerCpp", a, b);
}

JNIEXPORT void JNICALL PICLEX(FCMInstanceIDService, setFcmToken)(JNIEnv *env, jclass c, jstring a) {
    recordOne(env, "FCMInstanceIDService.setFcmToken", a);
}
