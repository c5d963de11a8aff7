/*
 * STAND-IN for the vendor's device library (libsmart) and for the devices behind it. It is not the
 * real library and talks to no network or hardware: it keeps simulated devices in memory, so that
 * the app's own code can run. It implements, as JNI functions of com.controller.smart.CmdSender,
 * the ndk* methods the app calls, and answers through CmdSender's static *Callback methods, on the
 * calling thread, with values computed from the call and the stored devices.
 *
 * Setting SMART_DEVICES (Java system property, else environment variable): the devices on the
 * network, "uid:type:name:pwd[:room];..." (no spaces) with type 1 socket, 2 thermostat, 3 floor
 * heating, an empty pwd for a device without password (any login passes), room an optional room
 * temperature (default 20). Unset: no devices.
 * The table is reloaded, dropping all state, whenever the setting's text differs from the one it
 * was last loaded from (append a ';' to reset it with the same devices).
 * Setting SMART_CONFIG_TYPE (same lookup, default 1): the type of a device set up by
 * ndkDeviceConfig.
 *
 * Statuses, through GetErrorDataCallback: -995 a device not on the network (offline), -984 a wrong
 * password at login, or a call for a device that no login has reached. ndkGetLocalMode needs no
 * login (the nearby list shows it for devices not added yet).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define CLS "com/controller/smart/CmdSender"
#define OFFLINE (-995)
#define BADPWD (-984)
#define MAXDEV 64
#define MAXTIMER 8
#define MAXLINK 16
#define MAXLOGIN 256
#define TXT 128

typedef struct {
	jlong uid;
	int type;                        /* 1 socket, 2 thermostat, 3 floor heating */
	char name[TXT], pwd[TXT];
	int logged;                      /* a login with the right password was made */
	int on, local;                   /* relay or power 0/1; local mode 0 remote, 1 local */
	int heat, speed, set, room;      /* types 2, 3: heating 0/1, fan 0..3, set and room temp */
	int week, ut[4];                 /* types 2, 3: UART timer week mask, frame bytes 13..16 */
	int ntimer, timer[MAXTIMER][10]; /* ndkSetTimer's timers, ten ints each */
	int nlink;
	jlong link[MAXLINK];             /* hosts this device depends on (ndkSetLinkTable) */
} Dev;

static Dev devs[MAXDEV];
static int ndev;
static char *loaded;                 /* the SMART_DEVICES text the table was loaded from */
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;

/* ---- settings and the device table ---- */

/* The Java system property key, else the environment variable key; malloc'd, or NULL. */
static char *setting(JNIEnv *env, const char *key)
{
	char *r = NULL;
	const char *s;
	jstring k, v = NULL;
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID m = sys ? (*env)->GetStaticMethodID(env, sys, "getProperty",
			"(Ljava/lang/String;)Ljava/lang/String;") : NULL;
	k = m ? (*env)->NewStringUTF(env, key) : NULL;
	if (k)
		v = (jstring)(*env)->CallStaticObjectMethod(env, sys, m, k);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		v = NULL;
	}
	if (v && (s = (*env)->GetStringUTFChars(env, v, NULL)) != NULL) {
		r = strdup(s);
		(*env)->ReleaseStringUTFChars(env, v, s);
	}
	if (v) (*env)->DeleteLocalRef(env, v);
	if (k) (*env)->DeleteLocalRef(env, k);
	if (sys) (*env)->DeleteLocalRef(env, sys);
	if (!r && (s = getenv(key)) != NULL)
		r = strdup(s);
	return r;
}

/* Copies len bytes of s into d of size n, cut short at a UTF-8 character boundary. */
static void copy(char *d, const char *s, size_t len, size_t n)
{
	if (len > n - 1) {
		len = n - 1;
		while (len > 0 && ((unsigned char)s[len] & 0xC0) == 0x80)
			len--;
	}
	memcpy(d, s, len);
	d[len] = 0;
}

static Dev *find(jlong uid)
{
	int i;
	for (i = 0; i < ndev; i++)
		if (devs[i].uid == uid)
			return &devs[i];
	return NULL;
}

static Dev *add(jlong uid, int type, const char *name, size_t nl, const char *pwd, size_t pl,
		int room)
{
	Dev *d;
	if (uid <= 0 || type < 1 || type > 3 || find(uid) || ndev == MAXDEV)
		return NULL;
	d = &devs[ndev++];
	memset(d, 0, sizeof *d);
	d->uid = uid;
	d->type = type;
	copy(d->name, name, nl, TXT);
	copy(d->pwd, pwd, pl, TXT);
	d->heat = type == 3;
	d->set = 25;
	d->room = room;
	return d;
}

/* Fills the table from "uid:type:name:pwd[:room];...". Entries that do not parse are skipped. */
static void load(const char *s)
{
	ndev = 0;
	while (*s) {
		const char *end = strchr(s, ';'), *p = s, *c, *f[5];
		size_t fl[5];
		int nf = 0;
		if (!end)
			end = s + strlen(s);
		while (nf < 5) {
			c = memchr(p, ':', end - p);
			f[nf] = p;
			fl[nf++] = (c ? c : end) - p;
			if (!c)
				break;
			p = c + 1;
		}
		if (nf >= 4)
			add(strtoll(f[0], NULL, 10), atoi(f[1]), f[2], fl[2], f[3], fl[3],
					nf == 5 ? atoi(f[4]) : 20);
		s = *end ? end + 1 : end;
	}
}

/* Takes the table's lock, after reloading the table if SMART_DEVICES changed. */
static void lock(JNIEnv *env)
{
	char *s = setting(env, "SMART_DEVICES");
	if (!s)
		s = strdup("");
	pthread_mutex_lock(&mu);
	if (s && (!loaded || strcmp(loaded, s) != 0)) {
		free(loaded);
		loaded = s;
		load(s);
	} else {
		free(s);
	}
}

#define unlock() pthread_mutex_unlock(&mu)

/* 0 when the device answers; OFFLINE when it is not on the network; BADPWD without a login. */
static int reach(Dev *d, int login)
{
	if (!d)
		return OFFLINE;
	return login && !d->logged ? BADPWD : 0;
}

/* ---- calls into Java ---- */

/* A Java string as a malloc'd UTF-8 copy ("" for null). */
static char *jstr(JNIEnv *env, jstring js)
{
	const char *s = js ? (*env)->GetStringUTFChars(env, js, NULL) : NULL;
	char *r = strdup(s ? s : "");
	if (s)
		(*env)->ReleaseStringUTFChars(env, js, s);
	return r;
}

/* Calls CmdSender's static method name with signature sig. -1 when a Java exception is pending. */
static int call(JNIEnv *env, const char *name, const char *sig, const jvalue *a)
{
	jclass c;
	jmethodID m;
	if ((*env)->ExceptionCheck(env))
		return -1;
	c = (*env)->FindClass(env, CLS);  /* each call: the caller's class loader finds CmdSender */
	if (!c)
		return -1;
	m = (*env)->GetStaticMethodID(env, c, name, sig);
	if (m)
		(*env)->CallStaticVoidMethodA(env, c, m, a);
	(*env)->DeleteLocalRef(env, c);
	return (*env)->ExceptionCheck(env) ? -1 : 0;
}

/* name(long uid, int datalen, int[] data) with data = v[0..n-1]. */
static int cb_ints(JNIEnv *env, const char *name, jlong uid, int len, const jint *v, int n)
{
	jvalue a[3];
	int rc;
	jintArray arr = (*env)->NewIntArray(env, n);
	if (!arr)
		return -1;
	(*env)->SetIntArrayRegion(env, arr, 0, n, v);
	a[0].j = uid;
	a[1].i = len;
	a[2].l = arr;
	rc = call(env, name, "(JI[I)V", a);
	(*env)->DeleteLocalRef(env, arr);
	return rc;
}

/* name(long uid, String s). */
static int cb_str(JNIEnv *env, const char *name, jlong uid, const char *s)
{
	jvalue a[2];
	int rc;
	jstring js = (*env)->NewStringUTF(env, s);
	if (!js)
		return -1;
	a[0].j = uid;
	a[1].l = js;
	rc = call(env, name, "(JLjava/lang/String;)V", a);
	(*env)->DeleteLocalRef(env, js);
	return rc;
}

/* The error status the screens read (GetErrorDataCallback); returns it. */
static int fail(JNIEnv *env, jlong uid, int st)
{
	jint v = st;
	cb_ints(env, "GetErrorDataCallback", uid, 1, &v, 1);
	return st;
}

static int cb_state(JNIEnv *env, jlong uid, int on)
{
	jint v = on;
	return cb_ints(env, "GetOnoffStateCallback", uid, 1, &v, 1);
}

/* ---- the ndk* methods ---- */

/* A user id computed from the phone's id (the same id registers as the same user). */
JNIEXPORT jint JNICALL
Java_com_controller_smart_CmdSender_ndkClientRegister(JNIEnv *env, jobject thiz, jstring user,
		jstring token)
{
	char *u = jstr(env, user), param[48];
	const char *p;
	unsigned long h = 5381;
	jlong id;
	for (p = u; *p; p++)
		h = h * 33 + (unsigned char)*p;
	free(u);
	id = 100000 + (jlong)(h % 900000);
	snprintf(param, sizeof param, "userid=%lld", (long long)id);
	return cb_str(env, "RegisterCallback", id, param);
}

/* Each uid: unknown -995, wrong password -984 (an empty stored password takes any), else logged
   in. LoginCallback lists the logged-in devices with their types; each then reports its state. */
JNIEXPORT jint JNICALL
Java_com_controller_smart_CmdSender_ndkClientLogin(JNIEnv *env, jobject thiz, jlong userid,
		jint num, jlongArray uids, jobjectArray pwds)
{
	int n = num, i, ok = 0, rc = -1;
	jlong u[MAXLOGIN], okuid[MAXLOGIN];
	jint st[MAXLOGIN], oktype[MAXLOGIN], on[MAXLOGIN];
	jlongArray ju = NULL;
	jintArray jt = NULL;
	jvalue a[3];
	if (!uids || !pwds)
		return -1;
	if (n > (*env)->GetArrayLength(env, uids))
		n = (*env)->GetArrayLength(env, uids);
	if (n > (*env)->GetArrayLength(env, pwds))
		n = (*env)->GetArrayLength(env, pwds);
	if (n > MAXLOGIN)
		n = MAXLOGIN;
	if (n < 0)
		n = 0;
	(*env)->GetLongArrayRegion(env, uids, 0, n, u);
	lock(env);
	for (i = 0; i < n; i++) {
		jstring jp = (jstring)(*env)->GetObjectArrayElement(env, pwds, i);
		char *pw = jstr(env, jp);
		Dev *d = find(u[i]);
		if (jp)
			(*env)->DeleteLocalRef(env, jp);
		st[i] = !d ? OFFLINE : (d->pwd[0] && strcmp(d->pwd, pw) != 0) ? BADPWD : 0;
		if (!st[i]) {
			d->logged = 1;
			okuid[ok] = d->uid;
			oktype[ok] = d->type;
			on[ok++] = d->on;
		}
		free(pw);
	}
	unlock();
	for (i = 0; i < n && !(*env)->ExceptionCheck(env); i++)
		if (st[i])
			fail(env, u[i], st[i]);
	ju = (*env)->NewLongArray(env, ok);
	jt = ju ? (*env)->NewIntArray(env, ok) : NULL;
	if (jt && !(*env)->ExceptionCheck(env)) {
		(*env)->SetLongArrayRegion(env, ju, 0, ok, okuid);
		(*env)->SetIntArrayRegion(env, jt, 0, ok, oktype);
		a[0].i = ok;
		a[1].l = ju;
		a[2].l = jt;
		rc = call(env, "LoginCallback", "(I[J[I)V", a);
		for (i = 0; i < ok && rc == 0; i++)
			rc = cb_state(env, okuid[i], on[i]);
		if (rc == 0)
			rc = ok;
	}
	if (ju) (*env)->DeleteLocalRef(env, ju);
	if (jt) (*env)->DeleteLocalRef(env, jt);
	return rc;
}

/* Lists every device on the network: uid, type, name and a simulated address. */
JNIEXPORT jint JNICALL
Java_com_controller_smart_CmdSender_ndkDeviceSearch(JNIEnv *env, jobject thiz)
{
	jclass sc = (*env)->FindClass(env, "java/lang/String");
	jlongArray ju = NULL;
	jintArray jt = NULL;
	jobjectArray jn = NULL, jip = NULL;
	jvalue a[5];
	char ip[24];
	int i, n, rc = -1;
	if (!sc)
		return -1;
	lock(env);
	n = ndev;
	if ((ju = (*env)->NewLongArray(env, n)) && (jt = (*env)->NewIntArray(env, n))
			&& (jn = (*env)->NewObjectArray(env, n, sc, NULL))
			&& (jip = (*env)->NewObjectArray(env, n, sc, NULL))) {
		for (i = 0; i < n; i++) {
			jint type = devs[i].type;
			jstring s = (*env)->NewStringUTF(env, devs[i].name);
			(*env)->SetLongArrayRegion(env, ju, i, 1, &devs[i].uid);
			(*env)->SetIntArrayRegion(env, jt, i, 1, &type);
			(*env)->SetObjectArrayElement(env, jn, i, s);
			(*env)->DeleteLocalRef(env, s);
			snprintf(ip, sizeof ip, "127.0.0.%d", i + 2);
			s = (*env)->NewStringUTF(env, ip);
			(*env)->SetObjectArrayElement(env, jip, i, s);
			(*env)->DeleteLocalRef(env, s);
		}
		rc = 0;
	}
	unlock();
	if (rc == 0 && !(*env)->ExceptionCheck(env)) {
		a[0].i = n;
		a[1].l = ju;
		a[2].l = jt;
		a[3].l = jn;
		a[4].l = jip;
		rc = call(env, "GetSearchListCallback",
				"(I[J[I[Ljava/lang/String;[Ljava/lang/String;)V", a);
	}
	if (ju) (*env)->DeleteLocalRef(env, ju);
	if (jt) (*env)->DeleteLocalRef(env, jt);
	if (jn) (*env)->DeleteLocalRef(env, jn);
	if (jip) (*env)->DeleteLocalRef(env, jip);
	(*env)->DeleteLocalRef(env, sc);
	return rc;
}

/* Wi-Fi setup: the device joins the router named by ssid and goes on the network with a new uid
   (largest uid + 1), the name and the password sent; its type is SMART_CONFIG_TYPE. */
JNIEXPORT jint JNICALL
Java_com_controller_smart_CmdSender_ndkDeviceConfig(JNIEnv *env, jobject thiz, jstring ssid,
		jstring wifipwd, jstring devname, jstring devpwd, jstring server, jint port)
{
	char *s = jstr(env, ssid), *nm = jstr(env, devname), *pw = jstr(env, devpwd);
	char *t = setting(env, "SMART_CONFIG_TYPE");
	jint type = t ? atoi(t) : 1;
	jlong uid = 10000;
	Dev *d = NULL;
	int i;
	if (type < 1 || type > 3)
		type = 1;
	lock(env);
	for (i = 0; i < ndev; i++)
		if (devs[i].uid > uid)
			uid = devs[i].uid;
	if (s[0])  /* no router to join without an ssid */
		d = add(uid + 1, type, nm, strlen(nm), pw, strlen(pw), 20);
	unlock();
	free(s);
	free(nm);
	free(pw);
	free(t);
	if (!d)
		return -1;
	return cb_ints(env, "GetConfigCallback", uid + 1, 1, &type, 1);
}

JNIEXPORT jint JNICALL
Java_com_controller_smart_CmdSender_ndkGetState(JNIEnv *env, jobject thiz, jlong uid)
{
	int st, on = 0;
	Dev *d;
	lock(env);
	d = find(uid);
	if (!(st = reach(d, 1)))
		on = d->on;
	unlock();
	return st ? fail(env, uid, st) : cb_state(env, uid, on);
}

JNIEXPORT jint JNICALL
Java_com_controller_smart_CmdSender_ndkSetState(JNIEnv *env, jobject thiz, jlong uid, jint state)
{
	int st;
	Dev *d;
	lock(env);
	d = find(uid);
	if (!(st = reach(d, 1)))
		d->on = state != 0;
	unlock();
	return st ? fail(env, uid, st) : cb_state(env, uid, state != 0);
}

JNIEXPORT jint JNICALL
Java_com_controller_smart_CmdSender_ndkGetDevName(JNIEnv *env, jobject thiz, jlong uid)
{
	char name[TXT] = "";
	int st;
	Dev *d;
	lock(env);
	d = find(uid);
	if (!(st = reach(d, 1)))
		strcpy(name, d->name);
	unlock();
	return st ? fail(env, uid, st) : cb_str(env, "GetDevnameCallback", uid, name);
}

JNIEXPORT jint JNICALL
Java_com_controller_smart_CmdSender_ndkSetDevName(JNIEnv *env, jobject thiz, jlong uid,
		jstring name)
{
	char *nm = jstr(env, name), stored[TXT] = "";
	int st;
	Dev *d;
	lock(env);
	d = find(uid);
	if (!(st = reach(d, 1))) {
		copy(d->name, nm, strlen(nm), TXT);
		strcpy(stored, d->name);
	}
	unlock();
	free(nm);
	return st ? fail(env, uid, st) : cb_str(env, "GetDevnameCallback", uid, stored);
}

JNIEXPORT jstring JNICALL
Java_com_controller_smart_CmdSender_ndkGetDevPwd(JNIEnv *env, jobject thiz, jlong uid)
{
	char pwd[TXT] = "";
	int st;
	Dev *d;
	lock(env);
	d = find(uid);
	if (!(st = reach(d, 1)))
		strcpy(pwd, d->pwd);
	unlock();
	if (st) {
		fail(env, uid, st);
		return NULL;
	}
	if (cb_str(env, "GetDevPwdCallback", uid, pwd))
		return NULL;
	return (*env)->NewStringUTF(env, pwd);
}

JNIEXPORT jstring JNICALL
Java_com_controller_smart_CmdSender_ndkSetDevPwd(JNIEnv *env, jobject thiz, jlong uid, jstring pwd)
{
	char *pw = jstr(env, pwd), stored[TXT] = "";
	int st;
	Dev *d;
	jstring r = NULL;
	lock(env);
	d = find(uid);
	if (!(st = reach(d, 1))) {
		copy(d->pwd, pw, strlen(pw), TXT);
		strcpy(stored, d->pwd);
	}
	unlock();
	free(pw);
	if (st)
		fail(env, uid, st);
	else if (cb_str(env, "SetDevPwdCallback", uid, stored) == 0)
		r = (*env)->NewStringUTF(env, stored);
	return r;
}

JNIEXPORT jint JNICALL
Java_com_controller_smart_CmdSender_ndkGetLocalMode(JNIEnv *env, jobject thiz, jlong uid)
{
	int st;
	jint mode = 0;
	Dev *d;
	lock(env);
	d = find(uid);
	if (!(st = reach(d, 0)))
		mode = d->local;
	unlock();
	return st ? fail(env, uid, st) : cb_ints(env, "GetLocalModeRespCallback", uid, 1, &mode, 1);
}

JNIEXPORT jint JNICALL
Java_com_controller_smart_CmdSender_ndkSetLocalMode(JNIEnv *env, jobject thiz, jlong uid,
		jint mode)
{
	int st;
	jint m = mode != 0;
	Dev *d;
	lock(env);
	d = find(uid);
	if (!(st = reach(d, 1)))
		d->local = m;
	unlock();
	return st ? fail(env, uid, st) : cb_ints(env, "GetLocalModeRespCallback", uid, 1, &m, 1);
}

/* The link table has no callback: the calls return the number of links. */
JNIEXPORT jint JNICALL
Java_com_controller_smart_CmdSender_ndkGetLinkTable(JNIEnv *env, jobject thiz)
{
	int i, n = 0;
	lock(env);
	for (i = 0; i < ndev; i++)
		n += devs[i].nlink;
	unlock();
	return n;
}

/* The hosts relatelist[0..relatelen-1] become the links of the dependent device dep. */
JNIEXPORT jint JNICALL
Java_com_controller_smart_CmdSender_ndkSetLinkTable(JNIEnv *env, jobject thiz, jint relatelen,
		jlongArray relatelist, jlong dep)
{
	int st, n = relatelist ? (*env)->GetArrayLength(env, relatelist) : 0;
	Dev *d;
	if (n > relatelen)
		n = relatelen;
	if (n > MAXLINK)
		n = MAXLINK;
	if (n < 0)
		n = 0;
	lock(env);
	d = find(dep);
	if (!(st = reach(d, 1))) {
		(*env)->GetLongArrayRegion(env, relatelist, 0, n, d->link);
		d->nlink = n;
	}
	unlock();
	return st ? fail(env, dep, st) : n;
}

JNIEXPORT jint JNICALL
Java_com_controller_smart_CmdSender_ndkClearLinkTable(JNIEnv *env, jobject thiz)
{
	int i;
	lock(env);
	for (i = 0; i < ndev; i++)
		devs[i].nlink = 0;
	unlock();
	return 0;
}

JNIEXPORT jint JNICALL
Java_com_controller_smart_CmdSender_ndkGetTimer(JNIEnv *env, jobject thiz, jlong uid)
{
	jint t[MAXTIMER * 10];
	int st, n = 0;
	Dev *d;
	lock(env);
	d = find(uid);
	if (!(st = reach(d, 1))) {
		n = d->ntimer;
		memcpy(t, d->timer, n * sizeof d->timer[0]);
	}
	unlock();
	return st ? fail(env, uid, st) : cb_ints(env, "GetTimerCallback", uid, n, t, n * 10);
}

/* Each ten ints (opmode, timer mode, status, sec, min, hour, mday, week mask, mon, year) set the
   device's timer of that status (1 open, 0 close) with opmode 1, or delete it with opmode 0. */
JNIEXPORT jint JNICALL
Java_com_controller_smart_CmdSender_ndkSetTimer(JNIEnv *env, jobject thiz, jlong uid,
		jintArray timerlist)
{
	jint t[MAXTIMER * 10];
	int st, g, i, n = timerlist ? (*env)->GetArrayLength(env, timerlist) / 10 : 0;
	Dev *d;
	if (n > MAXTIMER)
		n = MAXTIMER;
	if (n == 0)
		return -1;
	(*env)->GetIntArrayRegion(env, timerlist, 0, n * 10, t);
	lock(env);
	d = find(uid);
	if (!(st = reach(d, 1))) {
		for (g = 0; g < n; g++) {
			jint *x = t + g * 10;
			for (i = 0; i < d->ntimer && d->timer[i][2] != x[2]; i++)
				;
			if (x[0]) {
				if (i == MAXTIMER)
					continue;
				if (i == d->ntimer)
					d->ntimer++;
				memcpy(d->timer[i], x, sizeof d->timer[i]);
			} else if (i < d->ntimer) {
				memmove(d->timer[i], d->timer[i + 1], (d->ntimer - i - 1) * sizeof d->timer[0]);
				d->ntimer--;
			}
		}
	}
	unlock();
	if (st)
		return fail(env, uid, st);
	for (g = 0; g < n; g++)
		if (cb_ints(env, "SetTimerCallback", uid, 10, t + g * 10, 10))
			return -1;
	return 0;
}

static unsigned char sum(const unsigned char *f)
{
	unsigned s = 0;
	int i;
	for (i = 6; i < 17; i++)
		s += f[i];
	return s & 0xff;
}

/* The 18-byte frame of a thermostat (2) or floor heating (3): 0xA1, command (0x01 operate,
   0x81 check), "AOYU", hour|0x80, minute, second, weekday, byte 10 on 0x80 | heating 0x40 | fan
   0..3, byte 11 set temperature, 0x20 0x83 0x04 0x81 0x02, byte 17 sum of bytes 6..16. An
   operate frame whose byte 9 has bit 7 set (hour without it) carries the timers instead: byte 9
   the week mask, bytes 13..16 open flag|hour, minute, close flag|hour, minute.
   The answer is a report of the same layout: 0x81, byte 9 the timers' week mask, byte 10 the
   state (plus 0x20 for floor heating), byte 11 the set and byte 12 the room temperature, which
   moves one degree toward the set one on each check while the device is on, bytes 13..16 the
   timers. A socket has no UART, and a frame that is not such a frame is ignored: no answer. */
JNIEXPORT jint JNICALL
Java_com_controller_smart_CmdSender_ndkNetUartSend(JNIEnv *env, jobject thiz, jlong uid,
		jint length, jbyteArray hex)
{
	unsigned char f[18], r[18];
	int st, i, n = hex ? (*env)->GetArrayLength(env, hex) : 0;
	jbyteArray jr;
	jvalue a[3];
	Dev *d;
	if (n > length)
		n = length;
	if (n == 18)
		(*env)->GetByteArrayRegion(env, hex, 0, 18, (jbyte *)f);
	lock(env);
	d = find(uid);
	st = reach(d, 1);
	if (!st && (d->type == 1 || n != 18 || f[0] != 0xA1 || f[17] != sum(f)
			|| (f[1] != 0x01 && f[1] != 0x81)))
		st = -1;
	if (!st) {
		if (f[1] == 0x01 && (f[9] & 0x80)) {
			d->week = f[9] & 0x7f;
			for (i = 0; i < 4; i++)
				d->ut[i] = f[13 + i];
		} else if (f[1] == 0x01) {
			d->on = (f[10] & 0x80) != 0;
			d->heat = (f[10] & 0x40) != 0;
			d->speed = f[10] & 0x03;
			if (f[11] <= 90)  /* the screens' range; a set point beyond it is refused */
				d->set = f[11];
		} else if (d->on && d->room != d->set) {
			d->room += d->room < d->set ? 1 : -1;
		}
		memcpy(r, f, 9);
		r[1] = 0x81;
		r[6] |= 0x80;
		r[9] = d->week;
		r[10] = (d->on ? 0x80 : 0) | (d->heat ? 0x40 : 0) | (d->type == 3 ? 0x20 : 0) | d->speed;
		r[11] = d->set;
		r[12] = d->room;
		for (i = 0; i < 4; i++)
			r[13 + i] = d->ut[i];
		r[17] = sum(r);
	}
	unlock();
	if (st)
		return st == -1 ? -1 : fail(env, uid, st);
	if (!(jr = (*env)->NewByteArray(env, 18)))
		return -1;
	(*env)->SetByteArrayRegion(env, jr, 0, 18, (const jbyte *)r);
	a[0].j = uid;
	a[1].i = 18;
	a[2].l = jr;
	st = call(env, "GetUartDataCallback", "(JI[B)V", a);
	(*env)->DeleteLocalRef(env, jr);
	return st;
}
