/*
 * Stand-in for the central server's native library iiinative: the EPS processing that e-checkin
 * hands a saved shipment to (com.taltalix.ECheckin.nativeProcess(prefix, account unit)). It finds
 * the shipment under the FILEINFO entry datadir (relative to IIIDB unless it starts with / or .),
 * in acct<unit>/eps/: the header <prefix>.tmp and the issues <prefix>.eps. When both are there it
 * marks the header processed (STATUS=NEW becomes STATUS=PROCESSED) and answers 0; else -1.
 *
 * Build: gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
 *            -o target/native/libiiinative.so stubs/src/main/c/iiinative.c
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* The datadir entry of $FILEINFO ("token|name|semaphore" lines) as a path; 0 when found. */
static int datadir(char *out, size_t size)
{
    const char *fileinfo = getenv("FILEINFO");
    const char *iiidb = getenv("IIIDB");
    char line[1024];
    FILE *f;
    if (fileinfo == NULL || (f = fopen(fileinfo, "r")) == NULL)
        return -1;
    while (fgets(line, sizeof line, f) != NULL) {
        char *name = line + 8, *bar;
        if (strncmp(line, "datadir|", 8) != 0)
            continue;
        if ((bar = strchr(name, '|')) != NULL)
            *bar = '\0';
        if (name[0] == '/' || name[0] == '.')
            snprintf(out, size, "%s", name);
        else
            snprintf(out, size, "%s/%s", iiidb != NULL ? iiidb : "", name);
        fclose(f);
        return 0;
    }
    fclose(f);
    return -1;
}

JNIEXPORT jint JNICALL Java_com_taltalix_ECheckin_nativeProcess(JNIEnv *env, jclass cls, jstring jprefix, jint acctunit)
{
    char dir[1024], header[2048], issues[2048], text[8192];
    const char *prefix;
    size_t length;
    char *status;
    FILE *f;

    if (datadir(dir, sizeof dir) != 0)
        return -1;
    prefix = (*env)->GetStringUTFChars(env, jprefix, NULL);
    snprintf(header, sizeof header, "%s/acct%d/eps/%s.tmp", dir, (int) acctunit, prefix);
    snprintf(issues, sizeof issues, "%s/acct%d/eps/%s.eps", dir, (int) acctunit, prefix);
    (*env)->ReleaseStringUTFChars(env, jprefix, prefix);

    if ((f = fopen(issues, "r")) == NULL)
        return -1;
    fclose(f);
    if ((f = fopen(header, "r")) == NULL)
        return -1;
    length = fread(text, 1, sizeof text - 1, f);
    fclose(f);
    text[length] = '\0';
    if ((status = strstr(text, "STATUS=NEW")) == NULL)
        return -1;

    if ((f = fopen(header, "w")) == NULL)
        return -1;
    fwrite(text, 1, status - text, f);
    fputs("STATUS=PROCESSED", f);
    fputs(status + strlen("STATUS=NEW"), f);
    fclose(f);
    return 0;
}
