/*
 * Stand-in for the central server's EPS processor (the native library iiinative that ECheckin
 * loads): ECheckin.nativeProcess(prefix, acctunit) is handed a shipment that ECheckin has saved
 * under the data directory (datadir of the $FILEINFO dictionary, relative to $IIIDB unless it
 * starts with / or .) as acct<unit>/eps/<prefix>.tmp (its header) and <prefix>.eps (one line an
 * issue). It checks that both are there and that the issues match the header's TOTALISSUES, marks
 * the header processed (STATUS=NEW becomes STATUS=PROCESSED) and answers the count of issues, or -1
 * when the shipment is incomplete or its header disagrees. It loads nothing into a database.
 * The build makes it (target/native/libiiinative.so).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* The name of a token in the $FILEINFO dictionary (token|name|semaphore) as a path; 1 when found. */
static int lookup_name(const char *token, char *out, size_t size)
{
    const char *fileinfo = getenv("FILEINFO");
    const char *iiidb = getenv("IIIDB");
    char line[1024];
    FILE *f;
    size_t n = strlen(token);
    if (fileinfo == NULL || (f = fopen(fileinfo, "r")) == NULL)
        return 0;
    while (fgets(line, sizeof line, f) != NULL)
    {
        char *name, *end;
        if (strncmp(line, token, n) != 0 || line[n] != '|')
            continue;
        name = line + n + 1;
        end = strpbrk(name, "|\r\n");
        if (end != NULL)
            *end = '\0';
        if (name[0] == '/' || name[0] == '.' || iiidb == NULL)
            snprintf(out, size, "%s", name);
        else
            snprintf(out, size, "%s/%s", iiidb, name);
        fclose(f);
        return 1;
    }
    fclose(f);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_taltalix_ECheckin_nativeProcess(JNIEnv *env, jclass cls, jstring jprefix, jint acctunit)
{
    char datadir[1024], header[2048], path[2048], line[4096], text[8192];
    const char *prefix;
    char *status;
    size_t length = 0;
    FILE *f;
    int issues = 0, total = -1;

    if (jprefix == NULL || !lookup_name("datadir", datadir, sizeof datadir))
        return -1;
    prefix = (*env)->GetStringUTFChars(env, jprefix, NULL);

    snprintf(header, sizeof header, "%s/acct%d/eps/%s.tmp", datadir, (int) acctunit, prefix);
    if ((f = fopen(header, "r")) != NULL)
    {
        length = fread(text, 1, sizeof text - 1, f);
        fclose(f);
    }
    text[length] = '\0';
    if ((status = strstr(text, "TOTALISSUES=")) != NULL)
        total = atoi(status + 12);
    snprintf(path, sizeof path, "%s/acct%d/eps/%s.eps", datadir, (int) acctunit, prefix);
    if ((f = fopen(path, "r")) != NULL)
    {
        while (fgets(line, sizeof line, f) != NULL)
        {
            if (line[0] != '\n' && line[0] != '\r')
                issues++;
        }
        fclose(f);
    }
    else
        issues = -1;

    printf("EPS shipment %s (acct %d): %d issue(s)%s\n", prefix, (int) acctunit, issues,
           issues < 0 ? ", incomplete" : issues != total ? ", header disagrees" : "");
    fflush(stdout);
    (*env)->ReleaseStringUTFChars(env, jprefix, prefix);
    if (issues < 0 || issues != total)
        return -1;

    if ((status = strstr(text, "STATUS=NEW")) != NULL && (f = fopen(header, "w")) != NULL)
    {
        fwrite(text, 1, status - text, f);
        fputs("STATUS=PROCESSED", f);
        fputs(status + strlen("STATUS=NEW"), f);
        fclose(f);
    }
    return issues;
}
