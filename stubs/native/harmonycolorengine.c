// Stand-in for the native harmonycolorengine-jni library (colour extraction by mood and harmony rules) that HarmonyEngine loads.
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>

#define N_OUT 5
#define GRID 128
#define BINS 512

enum { ANALOGOUS, MONOCHROMATIC, TRIAD, COMPLEMENTARY, COMPOUND, SHADES, CUSTOM };
enum { COLORFUL, BRIGHT, DARK, MUTE, DEEP };

static void rgb_to_sv(double r, double g, double b, double *s, double *v) {
    double mx = fmax(r, fmax(g, b)), mn = fmin(r, fmin(g, b));
    *v = mx;
    *s = mx > 0 ? (mx - mn) / mx : 0;
}

static double clamp01(double x) { return x < 0 ? 0 : x > 1 ? 1 : x; }

/* How well a colour (s and v in 0..1) fits the mood, 0..1. */
static double mood_score(int mood, double s, double v) {
    switch (mood) {
    case BRIGHT: return v * v * (0.3 + 0.7 * s);
    case DARK: return 1 - v;
    case MUTE: return clamp01(1 - fabs(s - 0.25) / 0.75) * clamp01(1 - 2 * fabs(v - 0.55));
    case DEEP: return s * clamp01(1 - 1.5 * fabs(v - 0.45));
    default: return s * fmin(1, 2 * v);
    }
}

JNIEXPORT void JNICALL Java_com_adobe_creativesdkColor_HarmonyEngine_ExtractColorFromImage(
        JNIEnv *env, jclass cls, jobject buf, jint w, jint h, jobject ret, jint mood) {
    unsigned char *px = (*env)->GetDirectBufferAddress(env, buf);
    jbyteArray arr = NULL;
    jint off = 0;
    long cap = (*env)->GetDirectBufferCapacity(env, buf);
    if (px == NULL) {   /* heap buffer: use its backing array */
        jclass bc = (*env)->GetObjectClass(env, buf);
        arr = (*env)->CallObjectMethod(env, buf, (*env)->GetMethodID(env, bc, "array", "()[B"));
        if (arr == NULL || (*env)->ExceptionCheck(env)) return;
        off = (*env)->CallIntMethod(env, buf, (*env)->GetMethodID(env, bc, "arrayOffset", "()I"));
        px = (unsigned char *) (*env)->GetByteArrayElements(env, arr, NULL);
        cap = (*env)->GetArrayLength(env, arr) - off;
    }
    if (w > 0 && (long) w * h * 4 > cap) h = cap / (4L * w);   /* never read past the pixels */
    int nx = w < GRID ? w : GRID, ny = h < GRID ? h : GRID, n = 0;
    int *sx = malloc(sizeof(int) * (nx > 0 ? nx * ny : 1)), *sy = malloc(sizeof(int) * (nx > 0 ? nx * ny : 1));
    unsigned char *sc = malloc(3 * (nx > 0 ? nx * ny : 1));
    long cnt[BINS] = {0};
    double sum[BINS][3] = {{0}};
    for (int j = 0; j < ny; j++)
        for (int i = 0; i < nx; i++) {
            int x = (int) ((2L * i + 1) * w / (2L * nx)), y = (int) ((2L * j + 1) * h / (2L * ny));
            unsigned char *p = px + off + 4L * ((long) y * w + x);
            int bin = (p[0] >> 5) << 6 | (p[1] >> 5) << 3 | p[2] >> 5;
            cnt[bin]++;
            for (int c = 0; c < 3; c++) { sum[bin][c] += p[c]; sc[3 * n + c] = p[c]; }
            sx[n] = x; sy[n] = y; n++;
        }

    /* Candidates: bins holding at least 1/1000 of the samples, scored by mood plus population. */
    double mean[BINS][3], score[BINS];
    long maxc = 1;
    for (int b = 0; b < BINS; b++) if (cnt[b] > maxc) maxc = cnt[b];
    for (int b = 0; b < BINS; b++) {
        score[b] = -1;
        if (cnt[b] == 0 || cnt[b] * 1000 < n) continue;
        double s, v;
        for (int c = 0; c < 3; c++) mean[b][c] = sum[b][c] / cnt[b];
        rgb_to_sv(mean[b][0] / 255, mean[b][1] / 255, mean[b][2] / 255, &s, &v);
        score[b] = mood_score(mood, s, v) + 0.3 * sqrt((double) cnt[b] / maxc);
    }
    /* Best first; first pass keeps colours at least 60 apart in RGB, second pass takes any bin. */
    int chosen[N_OUT], k = 0;
    for (int pass = 0; pass < 2 && k < N_OUT; pass++)
        while (k < N_OUT) {
            int best = -1;
            for (int b = 0; b < BINS; b++) {
                if (score[b] < 0 || (best >= 0 && score[b] <= score[best])) continue;
                int ok = 1;
                for (int q = 0; q < k && ok; q++) {
                    double d2 = 0;
                    for (int c = 0; c < 3; c++) d2 += pow(mean[b][c] - mean[chosen[q]][c], 2);
                    if (chosen[q] == b || (pass == 0 && d2 < 60 * 60)) ok = 0;
                }
                if (ok) best = b;
            }
            if (best < 0) break;
            chosen[k++] = best;
        }

    jclass rc = (*env)->GetObjectClass(env, ret);
    jmethodID setCount = (*env)->GetMethodID(env, rc, "setCount", "(I)V");
    jmethodID addCoOrd = (*env)->GetMethodID(env, rc, "addCoOrd", "(II)V");
    jmethodID addColorVal = (*env)->GetMethodID(env, rc, "addColorVal", "(III)V");
    (*env)->CallVoidMethod(env, ret, setCount, N_OUT);
    for (int o = 0; o < N_OUT && k > 0; o++) {
        int b = chosen[o % k], near = 0;
        double bestd = 1e30;
        for (int m = 0; m < n; m++) {   /* the sampled pixel nearest to the colour */
            double d2 = 0;
            for (int c = 0; c < 3; c++) d2 += pow(sc[3 * m + c] - mean[b][c], 2);
            if (d2 < bestd) { bestd = d2; near = m; }
        }
        (*env)->CallVoidMethod(env, ret, addCoOrd, sx[near], sy[near]);
        (*env)->CallVoidMethod(env, ret, addColorVal, sc[3 * near], sc[3 * near + 1], sc[3 * near + 2]);
        if ((*env)->ExceptionCheck(env)) break;
    }
    free(sx); free(sy); free(sc);
    if (arr != NULL) (*env)->ReleaseByteArrayElements(env, arr, (jbyte *) px, JNI_ABORT);
}

/* ---- Harmony controller ---- */

typedef struct {
    jobject theme;   /* global ref to the HarmonyTheme */
    int pinned;      /* bit i: colour i was set by the user since the rule was last re-applied */
} Controller;

/* The HS picker's wheel is "artistic": hue offsets of the rules are taken on it. */
static const double SCI[] = {0, 35, 60, 120, 180, 240, 300, 360};
static const double ART[] = {0, 60, 122, 165, 218, 275, 330, 360};

static double remap(double a, const double *from, const double *to) {
    a = fmod(fmod(a, 360) + 360, 360);
    int i = 0;
    while (i < 6 && a >= from[i + 1]) i++;
    return to[i] + (a - from[i]) * (to[i + 1] - to[i]) / (from[i + 1] - from[i]);
}

static double up(double x, double f) { return x + (1 - x) * f; }
/* Halfway up to full value; a full value, with no room above it, steps down to seven eighths instead. */
static double lift(double v) { return v < 1 ? up(v, 0.5) : 0.875; }

static jobject hsv_at(JNIEnv *env, jobject theme, int i) {
    jclass tc = (*env)->GetObjectClass(env, theme);
    jmethodID get = (*env)->GetMethodID(env, tc, "getHSVColor", "(I)Lcom/adobe/creativesdkColor/HSVColor;");
    return (*env)->CallObjectMethod(env, theme, get, i);
}

static int theme_int(JNIEnv *env, jobject theme, const char *name) {
    jclass tc = (*env)->GetObjectClass(env, theme);
    return (*env)->CallIntMethod(env, theme, (*env)->GetMethodID(env, tc, name, "()I"));
}

/* Recomputes every colour except the base and the pinned ones from the base under the current rule. */
static void apply_rule(JNIEnv *env, Controller *c) {
    int rule = theme_int(env, c->theme, "getHarmonyRule");
    int n = theme_int(env, c->theme, "numberOfColors");
    int base = theme_int(env, c->theme, "baseColorIndex");
    if (rule < ANALOGOUS || rule >= CUSTOM || base < 0 || base >= n) return;
    jobject bh = hsv_at(env, c->theme, base);
    jclass hc = (*env)->GetObjectClass(env, bh);
    double H = (*env)->CallDoubleMethod(env, bh, (*env)->GetMethodID(env, hc, "h", "()D"));
    double S = (*env)->CallDoubleMethod(env, bh, (*env)->GetMethodID(env, hc, "s", "()D")) / 100;
    double V = (*env)->CallDoubleMethod(env, bh, (*env)->GetMethodID(env, hc, "v", "()D")) / 100;
    jmethodID setValue = (*env)->GetMethodID(env, hc, "setValue", "(DDD)V");
    /* Per rule, the four other colours in index order: hue offset on the wheel, saturation, value. */
    double var[6][4][3] = {
        {{-60, S, V}, {-30, S, V}, {30, S, V}, {60, S, V}},
        {{0, S, 0.5 * V}, {0, 0.5 * S, V}, {0, 0.5 * S, lift(V)}, {0, up(S, 0.5), 0.75 * V}},
        {{-120, S, V}, {-120, S, 0.6 * V}, {120, S, 0.6 * V}, {120, S, V}},
        {{0, 0.5 * S, V}, {0, S, 0.6 * V}, {180, S, V}, {180, S, 0.6 * V}},
        {{-150, S, V}, {-150, S, 0.6 * V}, {150, S, 0.6 * V}, {150, S, V}},
        {{0, S, 0.25 * V}, {0, S, 0.5 * V}, {0, S, 0.75 * V}, {0, S, lift(V)}},
    };
    double art = remap(H, SCI, ART);
    for (int i = 0, k = 0; i < n; i++) {
        if (i == base) continue;
        double *p = var[rule][k++ % 4];
        if (c->pinned & (1 << i)) continue;
        jobject o = hsv_at(env, c->theme, i);
        (*env)->CallVoidMethod(env, o, setValue, remap(art + p[0], ART, SCI), p[1] * 100, p[2] * 100);
        (*env)->DeleteLocalRef(env, o);
    }
}

JNIEXPORT jlong JNICALL Java_com_adobe_creativesdkColor_HarmonyEngine_createHarmonyControllerJNI(
        JNIEnv *env, jclass cls, jobject theme) {
    if (theme == NULL) return 0;
    Controller *c = malloc(sizeof(Controller));
    c->theme = (*env)->NewGlobalRef(env, theme);
    c->pinned = 0;
    return (jlong) (intptr_t) c;
}

JNIEXPORT void JNICALL Java_com_adobe_creativesdkColor_HarmonyEngine_destroyHarmonyControllerJNI(
        JNIEnv *env, jclass cls, jlong ptr) {
    Controller *c = (Controller *) (intptr_t) ptr;
    (*env)->DeleteGlobalRef(env, c->theme);
    free(c);
}

JNIEXPORT void JNICALL Java_com_adobe_creativesdkColor_HarmonyEngine_setHarmonyRuleJNI(
        JNIEnv *env, jclass cls, jlong ptr, jint rule) {
    Controller *c = (Controller *) (intptr_t) ptr;
    jclass tc = (*env)->GetObjectClass(env, c->theme);
    (*env)->CallVoidMethod(env, c->theme, (*env)->GetMethodID(env, tc, "setHarmonyRule", "(I)V"), rule);
    c->pinned = 0;
    apply_rule(env, c);
}

/* A changed base is followed by the others on the next update; a changed other colour is kept as set. */
JNIEXPORT void JNICALL Java_com_adobe_creativesdkColor_HarmonyEngine_updateRegionJNI(
        JNIEnv *env, jclass cls, jlong ptr, jint index) {
    Controller *c = (Controller *) (intptr_t) ptr;
    if (index >= 0 && index < 31 && index != theme_int(env, c->theme, "baseColorIndex"))
        c->pinned |= 1 << index;
}

JNIEXPORT void JNICALL Java_com_adobe_creativesdkColor_HarmonyEngine_updateFromHarmonyJNI(
        JNIEnv *env, jclass cls, jlong ptr) {
    apply_rule(env, (Controller *) (intptr_t) ptr);
}

JNIEXPORT void JNICALL Java_com_adobe_creativesdkColor_HarmonyEngine_resetBaseColorJNI(
        JNIEnv *env, jclass cls, jlong ptr) {
    Controller *c = (Controller *) (intptr_t) ptr;
    c->pinned = 0;
    apply_rule(env, c);
}
