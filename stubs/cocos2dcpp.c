/* Stand-in for the game's native library libcocos2dcpp.so: it stands for the game receiving a
 * purchase result. jniPayBack prints the call and keeps the last one in the Java system property
 * naoyan.payback as "payType,payBool". */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_valrarix_naoyan_AppActivity_jniPayBack(JNIEnv *env, jclass cls,
		jint payType, jint payBool) {
	char result[32];
	fprintf(stderr, "cocos2dcpp: jniPayBack(%d, %d)\n", payType, payBool);
	snprintf(result, sizeof result, "%d,%d", payType, payBool);
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID setProperty = (*env)->GetStaticMethodID(env, system, "setProperty",
			"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	(*env)->CallStaticObjectMethod(env, system, setProperty,
			(*env)->NewStringUTF(env, "naoyan.payback"), (*env)->NewStringUTF(env, result));
}
