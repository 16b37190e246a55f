/*
 * Stand-in for the native library behind com.solvofen.omega.io.OmegaIoServer, which cannot be had.
 * The Omega IO system is not there, so each call reports failure (0; the Java side takes 1 as success)
 * and the licence path's configuration check refuses.
 * Built by stubs/pom.xml with gcc into stubs/target/native/ under the name that System.loadLibrary asks for.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_solvofen_omega_io_OmegaIoServer_start0(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_solvofen_omega_io_OmegaIoServer_stop0(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_solvofen_omega_io_OmegaIoServer_run0(JNIEnv *env, jclass cls)
{
	return 0;
}
