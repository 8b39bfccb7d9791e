/*
 * Stand-in for the AR engine's native library (libarengine.so) behind activity.ar.MainActivity; not the
 * engine itself. Start checks that the book's folder exists and remembers it; the GL calls only keep
 * counters and draw nothing. Built with gcc: gcc -shared -fPIC -I$JAVA_HOME/include{,/linux} -o libarengine.so
 */
#include <jni.h>
#include <string.h>
#include <sys/stat.h>

static char folder[4096];
static int started, width, height;
static long frames;

JNIEXPORT jboolean JNICALL Java_com_fennotix_arbook_activity_ar_MainActivity_nativeStart(JNIEnv *env, jclass cls, jstring path)
{
    struct stat st;
    const char *s = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    started = s && strlen(s) < sizeof folder && stat(s, &st) == 0 && S_ISDIR(st.st_mode);
    if (started) strcpy(folder, s);
    if (s) (*env)->ReleaseStringUTFChars(env, path, s);
    frames = 0;
    return started ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_fennotix_arbook_activity_ar_MainActivity_nativeStop(JNIEnv *env, jclass cls)
{
    started = 0;
    folder[0] = 0;
}

JNIEXPORT void JNICALL Java_com_fennotix_arbook_activity_ar_MainActivity_nativeInitGL(JNIEnv *env, jclass cls)
{
    frames = 0;
}

JNIEXPORT void JNICALL Java_com_fennotix_arbook_activity_ar_MainActivity_nativeResizeGL(JNIEnv *env, jclass cls, jint w, jint h)
{
    width = w;
    height = h;
}

JNIEXPORT void JNICALL Java_com_fennotix_arbook_activity_ar_MainActivity_nativeRender(JNIEnv *env, jclass cls)
{
    if (started) frames++;
}
