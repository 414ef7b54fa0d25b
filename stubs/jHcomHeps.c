/*
 * Stand-in for the payment host's native client (libjHcomHeps): it reaches no host. It takes apart
 * the frame "NN;key=value;..." that JHcomHeps leaves in formatoInterno and puts there a reply built
 * from its fields: <respuesta> with one <key>value</key> per field and a raw <print_data> receipt.
 * It refuses (returns 1, formatoInterno left as it was) when the frame holds no field or NN is not
 * the number of fields.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Copies texto with & and < escaped for XML; returns the end of what it wrote. */
static char *escapar(char *destino, const char *texto)
{
    for (; *texto != '\0'; texto++) {
        if (*texto == '&') {
            destino = stpcpy(destino, "&amp;");
        } else if (*texto == '<') {
            destino = stpcpy(destino, "&lt;");
        } else {
            *destino++ = *texto;
        }
    }
    return destino;
}

JNIEXPORT jint JNICALL Java_pe_com_garvirex_hcomhepsJava_JHcomHeps_sendTrama(JNIEnv *env, jobject obj)
{
    jfieldID campoId = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "formatoInterno",
            "Ljava/lang/String;");
    jstring formato = (jstring) (*env)->GetObjectField(env, obj, campoId);
    if (formato == NULL) {
        return 1;
    }
    const char *texto = (*env)->GetStringUTFChars(env, formato, NULL);
    size_t longitud = strlen(texto);
    char *trama = strdup(texto);
    (*env)->ReleaseStringUTFChars(env, formato, texto);

    char **claves = malloc((longitud + 1) * sizeof(char *));
    char **valores = malloc((longitud + 1) * sizeof(char *));
    int total = 0;
    char *pieza = strchr(trama, ';');
    while (pieza != NULL && *++pieza != '\0') {
        char *fin = strchr(pieza, ';');
        if (fin != NULL) {
            *fin = '\0';
        }
        char *igual = strchr(pieza, '=');
        claves[total] = pieza;
        valores[total] = "";
        if (igual != NULL) {
            *igual = '\0';
            valores[total] = igual + 1;
        }
        total++;
        pieza = fin;
    }

    int rpta = 1;
    if (total > 0 && atoi(trama) == total) {
        /* Each field of k+v+2 frame bytes writes at most 3k+6v+8 reply bytes; 64 covers the tags. */
        char *respuesta = malloc(8 * longitud + 64);
        char *fin = stpcpy(respuesta, "<respuesta>");
        for (int i = 0; i < total; i++) {
            fin += sprintf(fin, "<%s>", claves[i]);
            fin = escapar(fin, valores[i]);
            fin += sprintf(fin, "</%s>", claves[i]);
        }
        fin = stpcpy(fin, "<print_data>");
        for (int i = 0; i < total; i++) {
            fin += sprintf(fin, "%s: %s\n", claves[i], valores[i]);
        }
        strcpy(fin, "</print_data></respuesta>");
        (*env)->SetObjectField(env, obj, campoId, (*env)->NewStringUTF(env, respuesta));
        free(respuesta);
        rpta = 0;
    }
    free(claves);
    free(valores);
    free(trama);
    return rpta;
}
