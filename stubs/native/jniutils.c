/*
 * Stand-in for libjniutils, the GPX-to-shapefile converter behind com.calvavel.JniUtils.startConvert.
 * It takes the command line "name -o <output base> <file.gpx>" and hands the work to ogr2ogr
 * (Debian package gdal-bin): waypoints, routes and tracks go to <base>_wpt.shp, <base>_rte.shp
 * and <base>_trk.shp (with .shx/.dbf/.prj/.cpg). Returns 0 on success, non-zero on failure.
 */
#include <jni.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>

extern char **environ;

static int run(const char *out, const char *in, const char *layer) {
	char *argv[] = { "ogr2ogr", "-f", "ESRI Shapefile", "-lco", "ENCODING=UTF-8", (char *) out, (char *) in, (char *) layer, NULL };
	pid_t pid;
	int st;
	if (posix_spawnp(&pid, "ogr2ogr", NULL, NULL, argv, environ) != 0) return -1;
	if (waitpid(pid, &st, 0) < 0) return -1;
	return WIFEXITED(st) ? WEXITSTATUS(st) : -1;
}

JNIEXPORT jint JNICALL Java_com_calvavel_JniUtils_startConvert(JNIEnv *e, jobject t, jint n, jobjectArray args) {
	char base[4096] = "", in[4096] = "", out[4200];
	static const char *layers[][2] = { { "waypoints", "wpt" }, { "routes", "rte" }, { "tracks", "trk" } };
	jsize len = (*e)->GetArrayLength(e, args);
	for (int i = 1; i < n && i < len; i++) {
		jstring js = (*e)->GetObjectArrayElement(e, args, i);
		const char *s = (*e)->GetStringUTFChars(e, js, NULL);
		if (!strcmp(s, "-o") && i + 1 < n && i + 1 < len) {
			jstring jo = (*e)->GetObjectArrayElement(e, args, ++i);
			const char *o = (*e)->GetStringUTFChars(e, jo, NULL);
			snprintf(base, sizeof base, "%s", o);
			(*e)->ReleaseStringUTFChars(e, jo, o);
		} else if (*s)
			snprintf(in, sizeof in, "%s", s);
		(*e)->ReleaseStringUTFChars(e, js, s);
	}
	if (!*base || !*in) return 1;
	for (int k = 0; k < 3; k++) {
		snprintf(out, sizeof out, "%s_%s.shp", base, layers[k][1]);
		int r = run(out, in, layers[k][0]);
		if (r) return r;
	}
	return 0;
}
