/* Stand-in for the app's native library "pororo". It holds no data: both functions
   return empty arrays, so DataUtils.decodeString() gives "". */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL Java_com_teldavio_utils_DataUtils_g1(JNIEnv *env, jclass cls) {
    return (*env)->NewByteArray(env, 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_teldavio_utils_DataUtils_g2(JNIEnv *env, jclass cls) {
    return (*env)->NewByteArray(env, 0);
}
