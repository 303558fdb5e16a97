/*
 * Stand-in for libNavFrame, the native map and navigation engine behind com.dordero.NavFrameSDK
 * (only the natives the project calls). It keeps one view per handle (centre, scale in screen
 * pixels per degree of longitude, rotation, size) on a Mercator projection, computes distances
 * on the WGS-84 ellipsoid (Vincenty), draws a plain background, and has no map data: routing and
 * searches find nothing. IsRightUser, the licence check, always refuses.
 */
#include <jni.h>
#include <math.h>
#include <string.h>
#include <pthread.h>

#define WGS_A 6378137.0
#define WGS_F (1 / 298.257223563)
#define D2R (M_PI / 180)
#define NV 16

typedef struct { int used; double lon, lat, scale, rot; int w, h; } View;
static View views[NV];
static int next_handle = 1;
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;

/* any handle is accepted: a handle never created gets a fresh view */
static View *view(jint h) {
	View *v = &views[(unsigned) h % NV];
	if (!v->used) { v->used = 1; v->lon = 121.476455; v->lat = 31.231706; v->scale = 10000; v->rot = 0; v->w = 480; v->h = 800; }
	return v;
}
#define LOCK pthread_mutex_lock(&mu)
#define UNLOCK pthread_mutex_unlock(&mu)
#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_dordero_NavFrameSDK_##name

static double mercy(double lat) { return log(tan(M_PI / 4 + lat * D2R / 2)) / D2R; }
static double imercy(double y) { return (2 * atan(exp(y * D2R)) - M_PI / 2) / D2R; }

static void ll2xy(View *v, double lon, double lat, double *x, double *y) {
	double dx = (lon - v->lon) * v->scale, dy = (mercy(v->lat) - mercy(lat)) * v->scale;
	double c = cos(v->rot * D2R), s = sin(v->rot * D2R);
	*x = v->w / 2.0 + dx * c + dy * s;
	*y = v->h / 2.0 - dx * s + dy * c;
}
static void xy2ll(View *v, double x, double y, double *lon, double *lat) {
	double c = cos(v->rot * D2R), s = sin(v->rot * D2R), px = x - v->w / 2.0, py = y - v->h / 2.0;
	*lon = v->lon + (px * c - py * s) / v->scale;
	*lat = imercy(mercy(v->lat) - (px * s + py * c) / v->scale);
}

static double getd(JNIEnv *e, jobject o, const char *f) { return (*e)->GetDoubleField(e, o, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), f, "D")); }
static void setd(JNIEnv *e, jobject o, const char *f, double d) { (*e)->SetDoubleField(e, o, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), f, "D"), d); }
static jlong getj(JNIEnv *e, jobject o, const char *f) { return (*e)->GetLongField(e, o, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), f, "J")); }
static void setj(JNIEnv *e, jobject o, const char *f, jlong d) { (*e)->SetLongField(e, o, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), f, "J"), d); }
static jobject geto(JNIEnv *e, jobject o, const char *f, const char *sig) { return (*e)->GetObjectField(e, o, (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), f, sig)); }
#define LLSIG "Lcom/dordero/NavFrameSDK$CLonLat;"

/* Vincenty's inverse formula on WGS-84, in metres */
static double vincenty(double lon1, double lat1, double lon2, double lat2) {
	double b = WGS_A * (1 - WGS_F), L = (lon2 - lon1) * D2R;
	double U1 = atan((1 - WGS_F) * tan(lat1 * D2R)), U2 = atan((1 - WGS_F) * tan(lat2 * D2R));
	double sU1 = sin(U1), cU1 = cos(U1), sU2 = sin(U2), cU2 = cos(U2);
	double lam = L, prev, ss, cs, sig, ca2, c2m, C;
	int i = 0;
	do {
		double sl = sin(lam), cl = cos(lam);
		ss = sqrt(cU2 * sl * cU2 * sl + (cU1 * sU2 - sU1 * cU2 * cl) * (cU1 * sU2 - sU1 * cU2 * cl));
		if (ss == 0) return 0;
		cs = sU1 * sU2 + cU1 * cU2 * cl;
		sig = atan2(ss, cs);
		double sa = cU1 * cU2 * sl / ss;
		ca2 = 1 - sa * sa;
		c2m = ca2 != 0 ? cs - 2 * sU1 * sU2 / ca2 : 0;
		C = WGS_F / 16 * ca2 * (4 + WGS_F * (4 - 3 * ca2));
		prev = lam;
		lam = L + (1 - C) * WGS_F * sa * (sig + C * ss * (c2m + C * cs * (-1 + 2 * c2m * c2m)));
	} while (fabs(lam - prev) > 1e-12 && ++i < 200);
	if (i >= 200) /* nearly antipodal: no convergence, use the mean sphere */
		return 6371008.8 * acos(fmax(-1, fmin(1, sU1 * sU2 + cU1 * cU2 * cos(L))));
	double u2 = ca2 * (WGS_A * WGS_A - b * b) / (b * b);
	double A = 1 + u2 / 16384 * (4096 + u2 * (-768 + u2 * (320 - 175 * u2)));
	double B = u2 / 1024 * (256 + u2 * (-128 + u2 * (74 - 47 * u2)));
	double ds = B * ss * (c2m + B / 4 * (cs * (-1 + 2 * c2m * c2m) - B / 6 * c2m * (-3 + 4 * ss * ss) * (-3 + 4 * c2m * c2m)));
	return b * A * (sig - ds);
}

/* metres per degree of longitude and of latitude at a latitude */
static void mperdeg(double lat, double *mlon, double *mlat) {
	double e2 = WGS_F * (2 - WGS_F), s = sin(lat * D2R), w = sqrt(1 - e2 * s * s);
	*mlon = D2R * WGS_A * cos(lat * D2R) / w;
	*mlat = D2R * WGS_A * (1 - e2) / (w * w * w);
}

JNIEXPORT jboolean JNICALL Java_com_dordero_NavFrameSDK_IsRightUser(JNIEnv *e, jclass c, jstring u, jstring s) { return JNI_FALSE; }

FN(jint, Create)(JNIEnv *e, jobject t, jstring root) {
	LOCK; jint h = next_handle++; views[h % NV].used = 0; view(h); UNLOCK;
	return h;
}
FN(void, Destroy)(JNIEnv *e, jobject t, jint h) {}
FN(jint, SQCreate)(JNIEnv *e, jobject t, jstring root) { return 1; }
FN(void, SQDestroy)(JNIEnv *e, jobject t, jint h) {}
FN(void, SetLanguage)(JNIEnv *e, jobject t, jint h, jint l) {}
FN(jboolean, SetRouteOption)(JNIEnv *e, jobject t, jint h, jobject ro) { return JNI_TRUE; }
FN(void, SetMapViewMode)(JNIEnv *e, jobject t, jint h, jint m) {}
FN(void, SetDayNight)(JNIEnv *e, jobject t, jint h, jboolean d) {}
FN(void, SetSecondMapDayNight)(JNIEnv *e, jobject t, jint h, jboolean d) {}

FN(void, SetMapSize)(JNIEnv *e, jobject t, jint h, jint w, jint ht) { LOCK; View *v = view(h); v->w = w; v->h = ht; UNLOCK; }
FN(void, SetMapCenter)(JNIEnv *e, jobject t, jint h, jobject p) {
	double lon = getd(e, p, "lon"), lat = getd(e, p, "lat");
	LOCK; View *v = view(h); v->lon = lon; v->lat = lat; UNLOCK;
}
FN(void, GetMapCenter)(JNIEnv *e, jobject t, jint h, jobject p) {
	LOCK; View *v = view(h); double lon = v->lon, lat = v->lat; UNLOCK;
	setd(e, p, "lon", lon); setd(e, p, "lat", lat);
}
FN(void, SetScale)(JNIEnv *e, jobject t, jint h, jdouble s) { LOCK; view(h)->scale = s; UNLOCK; }
FN(jdouble, GetScale)(JNIEnv *e, jobject t, jint h) { LOCK; double s = view(h)->scale; UNLOCK; return s; }
/* length in metres of a 100-pixel scale bar at the centre */
FN(jint, GetScaleInMeter)(JNIEnv *e, jobject t, jint h) {
	double mlon, mlat;
	LOCK; View *v = view(h); mperdeg(v->lat, &mlon, &mlat); double m = 100 / v->scale * mlon; UNLOCK;
	return (jint) (m + 0.5);
}
FN(void, Rotate)(JNIEnv *e, jobject t, jint h, jdouble deg) { LOCK; view(h)->rot = deg; UNLOCK; }
FN(void, LL2XY)(JNIEnv *e, jobject t, jint h, jobject g, jobject c, jint size) {
	double x, y, lon = getd(e, g, "lon"), lat = getd(e, g, "lat");
	LOCK; ll2xy(view(h), lon, lat, &x, &y); UNLOCK;
	setj(e, c, "x", (jlong) floor(x + 0.5)); setj(e, c, "y", (jlong) floor(y + 0.5));
}
FN(void, XY2LL)(JNIEnv *e, jobject t, jint h, jobject c, jobject g) {
	double lon, lat, x = getj(e, c, "x"), y = getj(e, c, "y");
	LOCK; xy2ll(view(h), x, y, &lon, &lat); UNLOCK;
	setd(e, g, "lon", lon); setd(e, g, "lat", lat);
}
/* moves the map picture by (x, y) pixels, so the centre moves the other way */
FN(void, MoveMap)(JNIEnv *e, jobject t, jint h, jint x, jint y) {
	LOCK; View *v = view(h); xy2ll(v, v->w / 2.0 - x, v->h / 2.0 - y, &v->lon, &v->lat); UNLOCK;
}
/* puts the point ll at the screen point cp */
FN(jboolean, SetMapPosition)(JNIEnv *e, jobject t, jint h, jobject cp, jobject ll) {
	double x = getj(e, cp, "x"), y = getj(e, cp, "y"), lon = getd(e, ll, "lon"), lat = getd(e, ll, "lat"), px, py;
	LOCK; View *v = view(h); ll2xy(v, lon, lat, &px, &py);
	xy2ll(v, v->w / 2.0 + px - x, v->h / 2.0 + py - y, &v->lon, &v->lat); UNLOCK;
	return JNI_TRUE;
}
FN(void, GetMapViewExtent)(JNIEnv *e, jobject t, jint h, jobject lt, jobject rb) {
	double l, tp, r, b;
	LOCK; View *v = view(h); xy2ll(v, 0, 0, &l, &tp); xy2ll(v, v->w, v->h, &r, &b); UNLOCK;
	setd(e, lt, "lon", l); setd(e, lt, "lat", tp); setd(e, rb, "lon", r); setd(e, rb, "lat", b);
}
/* plain background: RGB565 if the buffer holds 2 bytes a pixel, else RGBA bytes */
FN(void, Draw)(JNIEnv *e, jobject t, jint h, jbyteArray buf) {
	static const jbyte rgba[4] = { (jbyte) 0xF2, (jbyte) 0xEF, (jbyte) 0xE9, (jbyte) 0xFF }, rgb565[2] = { (jbyte) 0x7D, (jbyte) 0xF7 };
	LOCK; View *v = view(h); long px = (long) v->w * v->h; UNLOCK;
	jsize n = (*e)->GetArrayLength(e, buf);
	jbyte *p = (*e)->GetPrimitiveArrayCritical(e, buf, NULL);
	int bpp = n == px * 2 ? 2 : 4;
	for (jsize i = 0; i + bpp <= n; i += bpp) memcpy(p + i, bpp == 2 ? rgb565 : rgba, bpp);
	(*e)->ReleasePrimitiveArrayCritical(e, buf, p, 0);
}
FN(void, AddPoly)(JNIEnv *e, jobject t, jint h, jobjectArray pts, jint n, jint lt, jint ft, jint col) {}
FN(void, ClearPoly)(JNIEnv *e, jobject t, jint h) {}

FN(jdouble, GetDistance)(JNIEnv *e, jobject t, jint h, jobject p1, jobject p2) {
	return vincenty(getd(e, p1, "lon"), getd(e, p1, "lat"), getd(e, p2, "lon"), getd(e, p2, "lat"));
}
/* MapKit passes (lon, lat): the latitude comes in the second double */
FN(void, GetUnitDegree)(JNIEnv *e, jobject t, jint h, jdouble a, jdouble lat, jobject out) {
	double mlon, mlat;
	mperdeg(lat, &mlon, &mlat);
	setd(e, out, "londegree", 1 / mlon); setd(e, out, "latdegree", 1 / mlat);
}

/* no road network: routing fails, no path, no guidance */
FN(jint, Route)(JNIEnv *e, jobject t, jint h, jobject st, jobjectArray dst, jobject re) {
	jclass c = (*e)->GetObjectClass(e, re);
	(*e)->SetIntField(e, re, (*e)->GetFieldID(e, c, "errorCode", "I"), -1);
	(*e)->SetBooleanField(e, re, (*e)->GetFieldID(e, c, "isSuccess", "Z"), JNI_FALSE);
	return -1;
}
FN(jint, Reroute)(JNIEnv *e, jobject t, jint h, jboolean b) { return -1; }
FN(jint, GetRoutingProcess)(JNIEnv *e, jobject t, jint h) { return 100; }
FN(void, ClearRoute)(JNIEnv *e, jobject t, jint h) {}
FN(jboolean, PrepareTurnAndGuid)(JNIEnv *e, jobject t, jint h) { return JNI_FALSE; }
FN(jboolean, NextTurnAndGuid)(JNIEnv *e, jobject t, jint h, jobject ti, jobject gi, jobject ll) { return JNI_FALSE; }
FN(void, FinishTurnAndGuid)(JNIEnv *e, jobject t, jint h) {}
FN(jobjectArray, GetAllTurnPts)(JNIEnv *e, jobject t, jint h) { return NULL; }
FN(jobjectArray, GetPathTurnPts)(JNIEnv *e, jobject t, jint h, jboolean b) { return NULL; }
FN(void, InitPathSimu)(JNIEnv *e, jobject t, jint h) {}
FN(jboolean, GetNextSimuData)(JNIEnv *e, jobject t, jint h, jobject np, jint step) { return JNI_FALSE; }
/* nothing to match against: the matched position is the position given */
FN(jobject, UpdatePosition)(JNIEnv *e, jobject t, jint h, jobject last, jobject cur, jobject ni) {
	jclass c = (*e)->GetObjectClass(e, last);
	jobject a = geto(e, last, "pos", LLSIG), b = geto(e, cur, "pos", LLSIG);
	setd(e, b, "lon", getd(e, a, "lon")); setd(e, b, "lat", getd(e, a, "lat"));
	setd(e, cur, "vel", getd(e, last, "vel")); setd(e, cur, "dir", getd(e, last, "dir"));
	jfieldID sg = (*e)->GetFieldID(e, c, "signal", "I");
	(*e)->SetIntField(e, cur, sg, (*e)->GetIntField(e, last, sg));
	jclass st = (*e)->FindClass(e, "com/dordero/NavFrameSDK$SDCurPosStates");
	return (*e)->GetStaticObjectField(e, st, (*e)->GetStaticFieldID(e, st, "SDCURPOSSTATE_NONE", "Lcom/dordero/NavFrameSDK$SDCurPosStates;"));
}

/* no POI, road or city data: every search finds nothing */
FN(jboolean, PreparePOIByPoint)(JNIEnv *e, jobject t, jint h, jobject lp, jstring k, jstring kw, jdouble r) { return JNI_FALSE; }
FN(jboolean, GetNextPOI)(JNIEnv *e, jobject t, jint h, jobject poi) { return JNI_FALSE; }
FN(void, FinishGetPOI)(JNIEnv *e, jobject t, jint h) {}
FN(jboolean, PrepareRoadByPoint)(JNIEnv *e, jobject t, jint h, jobject lp, jdouble r) { return JNI_FALSE; }
FN(jboolean, GetNextRoad)(JNIEnv *e, jobject t, jint h, jobject rd) { return JNI_FALSE; }
FN(void, FinishGetRoad)(JNIEnv *e, jobject t, jint h) {}
FN(jboolean, SQStartQueryCity)(JNIEnv *e, jobject t, jint h, jstring k, jint n, jint p) { return JNI_FALSE; }
FN(jboolean, SQGetResultCity)(JNIEnv *e, jobject t, jint h, jint i, jobject ad) { return JNI_FALSE; }
FN(jboolean, SQStartQueryPOI)(JNIEnv *e, jobject t, jint h, jstring k, jint n, jint p) { return JNI_FALSE; }
FN(jboolean, SQStartQueryPOIHanzi)(JNIEnv *e, jobject t, jint h, jstring k, jint n, jint p) { return JNI_FALSE; }
FN(jboolean, SQGetResultPOI)(JNIEnv *e, jobject t, jint h, jobject pd, jint i) { return JNI_FALSE; }
