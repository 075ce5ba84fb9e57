/*
 * Stand-in for the native sign-in library "fandom" that Fandom.java loads. There is no sign-in
 * service here, so every caller counts as signed in.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_com_dratetro_playben10gamesandvideos_Fandom_signed(JNIEnv *env, jclass type, jobject context)
{
    return JNI_TRUE;
}
