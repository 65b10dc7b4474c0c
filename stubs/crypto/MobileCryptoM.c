/*
 * MobileCryptoM.c: a stand-in for the app's native crypto library (libMobileCryptoM.so),
 * written from its callers (Crypto.java, MobileCryptoMJNI.java) on OpenSSL's libcrypto.
 * It implements the natives of com.wellevel.mpost.common.security.MobileCryptoMJNI in the
 * argument order Crypto.java uses, which differs from the Java parameter names.
 *
 * Context: ctx is a 16-byte Java array. CRYPTO_Initialize stores a pointer to a native Ctx in
 * bytes 0-7 and (pointer XOR CTX_TAG) in bytes 8-15, so a never-initialized or finalized
 * array is refused. Initialize -> KeySet -> operation -> Finalize; Finalize frees and zeroes.
 * Algorithms: (276 AES, 306 ECB) and (296 RSAES-OAEP, 296). Hash: 291 SHA-1, 292 SHA-256.
 *
 * AES key rule (a server mirrors it with AES/ECB/PKCS5Padding on the same 16 bytes):
 *   the AES-128 key is the first 16 bytes of the key given to CRYPTO_KeySet; a key shorter
 *   than 16 bytes (also empty) is right-padded with zero bytes to 16.
 *   Data and files are AES-128-ECB with PKCS#7 padding, so the ciphertext is 16*(n/16+1) bytes.
 *
 * Password-based file format (CRYPTO_PB_EncryptFile / CRYPTO_PB_DecryptFile):
 *   offset 0  : 4 bytes  ASCII "MPB1"
 *   offset 4  : 16 bytes random salt
 *   offset 20 : 32 bytes verifier
 *   offset 52 : AES-128-ECB/PKCS#7 ciphertext of the whole plain file
 *   D = PBKDF2-HMAC-SHA256(password bytes, salt, 10000 iterations, 48 bytes);
 *   AES key = D[0..15], verifier = D[16..47]. A verifier mismatch returns 3005 (PASSWORD_ERROR).
 *
 * RSA: RSA_Public_Encrypt takes the DER key (X.509 SubjectPublicKeyInfo, else PKCS#1
 * RSAPublicKey) and encrypts with RSAES-OAEP, SHA-1 and MGF1-SHA-1
 * (JCE: RSA/ECB/OAEPWithSHA-1AndMGF1Padding). RSA_KeyGeneration / RSA_Private_Decrypt are
 * never called by the app and return EC_UNSUPPORTED.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <openssl/crypto.h>
#include <openssl/err.h>
#include <openssl/evp.h>
#include <openssl/rand.h>
#include <openssl/rsa.h>
#include <openssl/x509.h>

#define FN(name) Java_com_wellevel_mpost_common_security_MobileCryptoMJNI_CRYPTO_1##name

enum {
	EC_SUCCESS = 0,
	EC_BAD_ARG = 1001,      /* null array, bad length, unknown algorithm/mode/hash id */
	EC_BAD_CONTEXT = 1002,  /* ctx not initialized, wrong algorithm, or no key set */
	EC_BUFFER = 1003,       /* output array too small */
	EC_DECRYPT = 1004,      /* wrong key, bad padding or ciphertext length */
	EC_CRYPTO = 1005,       /* OpenSSL failure (e.g. RSA input too long) */
	EC_FILE = 1006,         /* cannot open, read or write a file */
	EC_PUBKEY = 1007,       /* public key is neither SPKI nor PKCS#1 RSA DER */
	EC_UNSUPPORTED = 1008,  /* RSA_KeyGeneration, RSA_Private_Decrypt */
	EC_FORMAT = 1009,       /* PB file too short or without the "MPB1" magic */
	EC_PASSWORD = 3005      /* PB file: wrong password */
};

enum { ALG_AES = 276, MODE_ECB = 306, ALG_RSA = 296 };

#define CTX_TAG ((uint64_t)0x4D43727970746F4DULL)
#define PB_MAGIC "MPB1"
#define PB_SALT 16
#define PB_VERIFIER 32
#define PB_HEADER (4 + PB_SALT + PB_VERIFIER)
#define PB_ITER 10000

typedef struct {
	int alg;
	int keyed;
	unsigned char key[16];   /* AES */
	EVP_PKEY *pkey;          /* RSA */
} Ctx;

/* Copy of a Java byte array, NUL-terminated (so paths can be used directly). */
typedef struct { unsigned char *p; size_t n; } Buf;

static int get_buf(JNIEnv *env, jbyteArray a, Buf *b)
{
	b->p = NULL; b->n = 0;
	if (a == NULL) return EC_BAD_ARG;
	b->n = (size_t)(*env)->GetArrayLength(env, a);
	if ((b->p = malloc(b->n + 1)) == NULL) return EC_CRYPTO;
	(*env)->GetByteArrayRegion(env, a, 0, (jsize)b->n, (jbyte *)b->p);
	b->p[b->n] = 0;
	return EC_SUCCESS;
}

static void free_buf(Buf *b) { if (b->p) { OPENSSL_cleanse(b->p, b->n); free(b->p); } b->p = NULL; }

static jsize arr_len(JNIEnv *env, jbyteArray a) { return a ? (*env)->GetArrayLength(env, a) : -1; }

static void put(JNIEnv *env, jbyteArray a, const unsigned char *p, size_t n)
{
	(*env)->SetByteArrayRegion(env, a, 0, (jsize)n, (const jbyte *)p);
}

/* The Ctx stored in a Java ctx array, or NULL; alg 0 accepts any algorithm. */
static Ctx *get_ctx(JNIEnv *env, jbyteArray jctx, int alg, int need_key)
{
	unsigned char raw[16];
	uint64_t ptr, tag;
	Ctx *c;
	if (arr_len(env, jctx) < 16) return NULL;
	(*env)->GetByteArrayRegion(env, jctx, 0, 16, (jbyte *)raw);
	memcpy(&ptr, raw, 8);
	memcpy(&tag, raw + 8, 8);
	if (ptr == 0 || (ptr ^ CTX_TAG) != tag) return NULL;
	c = (Ctx *)(uintptr_t)ptr;
	if ((alg && c->alg != alg) || (need_key && !c->keyed)) return NULL;
	return c;
}

/* One-shot AES-128-ECB/PKCS#7; out needs n + 16 bytes. */
static int aes_buf(const unsigned char key[16], int enc, const unsigned char *in, size_t n,
                   unsigned char *out, size_t *outlen)
{
	EVP_CIPHER_CTX *c = EVP_CIPHER_CTX_new();
	int l1 = 0, l2 = 0, rc = EC_CRYPTO;
	if (c && EVP_CipherInit_ex(c, EVP_aes_128_ecb(), NULL, key, NULL, enc)
	      && EVP_CipherUpdate(c, out, &l1, in, (int)n)) {
		if (EVP_CipherFinal_ex(c, out + l1, &l2)) { *outlen = (size_t)(l1 + l2); rc = EC_SUCCESS; }
		else rc = enc ? EC_CRYPTO : EC_DECRYPT;
	}
	EVP_CIPHER_CTX_free(c);
	ERR_clear_error();
	return rc;
}

/* Streams in -> out through AES-128-ECB/PKCS#7. */
static int aes_stream(const unsigned char key[16], int enc, FILE *in, FILE *out)
{
	unsigned char ib[65536], ob[65536 + 16];
	EVP_CIPHER_CTX *c = EVP_CIPHER_CTX_new();
	int ol, rc = EC_SUCCESS;
	size_t n;
	if (!c || !EVP_CipherInit_ex(c, EVP_aes_128_ecb(), NULL, key, NULL, enc)) rc = EC_CRYPTO;
	while (rc == EC_SUCCESS && (n = fread(ib, 1, sizeof ib, in)) > 0) {
		if (!EVP_CipherUpdate(c, ob, &ol, ib, (int)n)) rc = EC_CRYPTO;
		else if (fwrite(ob, 1, (size_t)ol, out) != (size_t)ol) rc = EC_FILE;
	}
	if (rc == EC_SUCCESS && ferror(in)) rc = EC_FILE;
	if (rc == EC_SUCCESS) {
		if (!EVP_CipherFinal_ex(c, ob, &ol)) rc = enc ? EC_CRYPTO : EC_DECRYPT;
		else if (fwrite(ob, 1, (size_t)ol, out) != (size_t)ol) rc = EC_FILE;
	}
	OPENSSL_cleanse(ib, sizeof ib);
	OPENSSL_cleanse(ob, sizeof ob);
	EVP_CIPHER_CTX_free(c);
	ERR_clear_error();
	return rc;
}

/* D = PBKDF2-HMAC-SHA256(pw, salt, PB_ITER, 48): key = D[0..15], verifier = D[16..47]. */
static int pb_derive(const Buf *pw, const unsigned char *salt, unsigned char d[16 + PB_VERIFIER])
{
	return PKCS5_PBKDF2_HMAC((const char *)pw->p, (int)pw->n, salt, PB_SALT, PB_ITER,
	                         EVP_sha256(), 16 + PB_VERIFIER, d) ? EC_SUCCESS : EC_CRYPTO;
}

/*
 * Encrypts or decrypts the file src into dst. With pw == NULL the key is `key`; otherwise the
 * PB header is written (enc) or read and checked (dec) and the key comes from the password.
 * dst is only created once the password is checked, and removed again on failure.
 */
static int crypt_file(const unsigned char *key, const Buf *pw, int enc, const char *src, const char *dst)
{
	unsigned char hdr[PB_HEADER], d[16 + PB_VERIFIER], k[16];
	FILE *in, *out;
	int rc = EC_SUCCESS;
	if ((in = fopen(src, "rb")) == NULL) return EC_FILE;
	if (!pw) memcpy(k, key, 16);
	else if (enc) {
		memcpy(hdr, PB_MAGIC, 4);
		if (RAND_bytes(hdr + 4, PB_SALT) != 1) rc = EC_CRYPTO;
		else if ((rc = pb_derive(pw, hdr + 4, d)) == EC_SUCCESS) {
			memcpy(k, d, 16);
			memcpy(hdr + 4 + PB_SALT, d + 16, PB_VERIFIER);
		}
	} else if (fread(hdr, 1, PB_HEADER, in) != PB_HEADER || memcmp(hdr, PB_MAGIC, 4) != 0) {
		rc = EC_FORMAT;
	} else if ((rc = pb_derive(pw, hdr + 4, d)) == EC_SUCCESS) {
		if (CRYPTO_memcmp(d + 16, hdr + 4 + PB_SALT, PB_VERIFIER) != 0) rc = EC_PASSWORD;
		else memcpy(k, d, 16);
	}
	if (rc == EC_SUCCESS) {
		if ((out = fopen(dst, "wb")) == NULL) rc = EC_FILE;
		else {
			if (pw && enc && fwrite(hdr, 1, PB_HEADER, out) != PB_HEADER) rc = EC_FILE;
			if (rc == EC_SUCCESS) rc = aes_stream(k, enc, in, out);
			if (fclose(out) != 0 && rc == EC_SUCCESS) rc = EC_FILE;
			if (rc != EC_SUCCESS) unlink(dst);
		}
	}
	fclose(in);
	OPENSSL_cleanse(d, sizeof d);
	OPENSSL_cleanse(k, sizeof k);
	return rc;
}

/* DER X.509 SubjectPublicKeyInfo, else PKCS#1 RSAPublicKey; RSA keys only. */
static EVP_PKEY *parse_pubkey(const Buf *b)
{
	const unsigned char *q = b->p;
	EVP_PKEY *k = d2i_PUBKEY(NULL, &q, (long)b->n);
	if (!k) { q = b->p; k = d2i_PublicKey(EVP_PKEY_RSA, NULL, &q, (long)b->n); }
	if (k && EVP_PKEY_get_base_id(k) != EVP_PKEY_RSA) { EVP_PKEY_free(k); k = NULL; }
	ERR_clear_error();
	return k;
}

/* ---- JNI entry points (argument order as at Crypto.java's call sites) ---- */

/* CRYPTO_Initialize(ctx[16], 276, 306) or (ctx[16], 296, 296). */
JNIEXPORT jint JNICALL FN(Initialize)(JNIEnv *env, jobject self, jbyteArray jctx, jint alg, jint mode)
{
	unsigned char raw[16];
	uint64_t ptr, tag;
	Ctx *c;
	(void)self;
	if (arr_len(env, jctx) < 16) return EC_BAD_ARG;
	if (!((alg == ALG_AES && mode == MODE_ECB) || (alg == ALG_RSA && mode == ALG_RSA))) return EC_BAD_ARG;
	if ((c = calloc(1, sizeof *c)) == NULL) return EC_CRYPTO;
	c->alg = alg;
	ptr = (uint64_t)(uintptr_t)c;
	tag = ptr ^ CTX_TAG;
	memcpy(raw, &ptr, 8);
	memcpy(raw + 8, &tag, 8);
	put(env, jctx, raw, 16);
	return EC_SUCCESS;
}

/* CRYPTO_KeySet(ctx, key): AES key rule above; for RSA the DER public key. */
JNIEXPORT jint JNICALL FN(KeySet)(JNIEnv *env, jobject self, jbyteArray jctx, jbyteArray jkey)
{
	Ctx *c = get_ctx(env, jctx, 0, 0);
	Buf key;
	int rc;
	(void)self;
	if (!c) return EC_BAD_CONTEXT;
	if ((rc = get_buf(env, jkey, &key)) != EC_SUCCESS) return rc;
	if (c->alg == ALG_AES) {
		memset(c->key, 0, 16);
		memcpy(c->key, key.p, key.n < 16 ? key.n : 16);
		c->keyed = 1;
	} else {
		EVP_PKEY *k = parse_pubkey(&key);
		if (!k) rc = EC_PUBKEY;
		else { EVP_PKEY_free(c->pkey); c->pkey = k; c->keyed = 1; }
	}
	free_buf(&key);
	return rc;
}

/* CRYPTO_GetRandom(buf, len): len cryptographic random bytes into buf. */
JNIEXPORT jint JNICALL FN(GetRandom)(JNIEnv *env, jobject self, jbyteArray jbuf, jint len)
{
	unsigned char *r;
	int rc = EC_SUCCESS;
	(void)self;
	if (len < 0 || arr_len(env, jbuf) < len) return EC_BAD_ARG;
	if ((r = malloc((size_t)len + 1)) == NULL) return EC_CRYPTO;
	if (RAND_bytes(r, len) != 1) rc = EC_CRYPTO;
	else put(env, jbuf, r, (size_t)len);
	free(r);
	return rc;
}

/* Exact AES-ECB/PKCS#7 ciphertext length. */
JNIEXPORT jint JNICALL FN(GetExpectEncSize)(JNIEnv *env, jobject self, jbyteArray jctx, jint n)
{
	(void)env; (void)self; (void)jctx;
	return n < 0 ? 0 : 16 * (n / 16 + 1);
}

/* Plaintext is never longer than the ciphertext. */
JNIEXPORT jint JNICALL FN(GetExpectDecSize)(JNIEnv *env, jobject self, jbyteArray jctx, jint n)
{
	(void)env; (void)self; (void)jctx;
	return n < 0 ? 0 : n;
}

/* CRYPTO_EncryptData(ctx, plain, cipher). */
JNIEXPORT jint JNICALL FN(EncryptData)(JNIEnv *env, jobject self, jbyteArray jctx, jbyteArray jin, jbyteArray jout)
{
	Ctx *c = get_ctx(env, jctx, ALG_AES, 1);
	Buf in;
	unsigned char *out;
	size_t olen = 0;
	int rc;
	(void)self;
	if (!c) return EC_BAD_CONTEXT;
	if ((rc = get_buf(env, jin, &in)) != EC_SUCCESS) return rc;
	if (jout == NULL || (size_t)arr_len(env, jout) < 16 * (in.n / 16 + 1)) rc = EC_BUFFER;
	else if ((out = malloc(in.n + 16)) == NULL) rc = EC_CRYPTO;
	else {
		if ((rc = aes_buf(c->key, 1, in.p, in.n, out, &olen)) == EC_SUCCESS) put(env, jout, out, olen);
		free(out);
	}
	free_buf(&in);
	return rc;
}

/* CRYPTO_DecryptData(ctx, cipher, plain); sets this.plainDataLen (0 on failure). */
JNIEXPORT jint JNICALL FN(DecryptData)(JNIEnv *env, jobject self, jbyteArray jctx, jbyteArray jin, jbyteArray jout)
{
	Ctx *c = get_ctx(env, jctx, ALG_AES, 1);
	jfieldID fid = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "plainDataLen", "I");
	Buf in;
	unsigned char *out;
	size_t olen = 0;
	int rc;
	if (!fid) return EC_CRYPTO;   /* NoSuchFieldError pending */
	(*env)->SetIntField(env, self, fid, 0);
	if (!c) return EC_BAD_CONTEXT;
	if ((rc = get_buf(env, jin, &in)) != EC_SUCCESS) return rc;
	if (in.n == 0 || in.n % 16 != 0) rc = EC_DECRYPT;
	else if ((out = malloc(in.n + 16)) == NULL) rc = EC_CRYPTO;
	else {
		rc = aes_buf(c->key, 0, in.p, in.n, out, &olen);
		if (rc == EC_SUCCESS && (jout == NULL || (size_t)arr_len(env, jout) < olen)) rc = EC_BUFFER;
		if (rc == EC_SUCCESS) {
			put(env, jout, out, olen);
			(*env)->SetIntField(env, self, fid, (jint)olen);
		}
		OPENSSL_cleanse(out, in.n + 16);
		free(out);
	}
	free_buf(&in);
	return rc;
}

/* CRYPTO_Finalize(ctx): frees the native context and zeroes the array. */
JNIEXPORT jint JNICALL FN(Finalize)(JNIEnv *env, jobject self, jbyteArray jctx)
{
	static const unsigned char zero[16];
	Ctx *c = get_ctx(env, jctx, 0, 0);
	(void)self;
	if (!c) return EC_BAD_CONTEXT;
	EVP_PKEY_free(c->pkey);
	OPENSSL_cleanse(c, sizeof *c);
	free(c);
	put(env, jctx, zero, 16);
	return EC_SUCCESS;
}

/* CRYPTO_KeyGeneration(ctx, seed, out[20]): out = SHA-1(seed); ctx is not used. */
JNIEXPORT jint JNICALL FN(KeyGeneration)(JNIEnv *env, jobject self, jbyteArray jctx, jbyteArray jseed, jbyteArray jout)
{
	unsigned char md[20];
	Buf seed;
	int rc;
	(void)self; (void)jctx;
	if (arr_len(env, jout) < 20) return EC_BUFFER;
	if ((rc = get_buf(env, jseed, &seed)) != EC_SUCCESS) return rc;
	if (!EVP_Digest(seed.p, seed.n, md, NULL, EVP_sha1(), NULL)) rc = EC_CRYPTO;
	else put(env, jout, md, 20);
	free_buf(&seed);
	return rc;
}

/* CRYPTO_Hash(291, data, out[20]) = SHA-1; CRYPTO_Hash(292, data, out[32]) = SHA-256. */
JNIEXPORT jint JNICALL FN(Hash)(JNIEnv *env, jobject self, jint alg, jbyteArray jdata, jbyteArray jout)
{
	const EVP_MD *md = alg == 291 ? EVP_sha1() : alg == 292 ? EVP_sha256() : NULL;
	unsigned char d[32];
	unsigned int dl = 0;
	Buf data;
	int rc;
	(void)self;
	if (!md) return EC_BAD_ARG;
	if (arr_len(env, jout) < EVP_MD_get_size(md)) return EC_BUFFER;
	if ((rc = get_buf(env, jdata, &data)) != EC_SUCCESS) return rc;
	if (!EVP_Digest(data.p, data.n, d, &dl, md, NULL)) rc = EC_CRYPTO;
	else put(env, jout, d, dl);
	free_buf(&data);
	return rc;
}

/* Shared body of the four file functions; pw is NULL for the plain-key ones. */
static int file_op(JNIEnv *env, jbyteArray jctx, jbyteArray jpw, jbyteArray jsrc, jbyteArray jdst, int enc)
{
	Ctx *c = get_ctx(env, jctx, ALG_AES, jpw == NULL);
	Buf pw = { NULL, 0 }, src, dst;
	int rc;
	if (!c) return EC_BAD_CONTEXT;
	if (jpw && (rc = get_buf(env, jpw, &pw)) != EC_SUCCESS) return rc;
	if ((rc = get_buf(env, jsrc, &src)) == EC_SUCCESS) {
		if ((rc = get_buf(env, jdst, &dst)) == EC_SUCCESS) {
			rc = crypt_file(c->key, jpw ? &pw : NULL, enc, (const char *)src.p, (const char *)dst.p);
			free_buf(&dst);
		}
		free_buf(&src);
	}
	free_buf(&pw);
	return rc;
}

/* CRYPTO_EncryptFile(ctx, srcPath, dstPath) / CRYPTO_DecryptFile(ctx, srcPath, dstPath). */
JNIEXPORT jint JNICALL FN(EncryptFile)(JNIEnv *env, jobject self, jbyteArray jctx, jbyteArray jsrc, jbyteArray jdst)
{
	(void)self;
	return file_op(env, jctx, NULL, jsrc, jdst, 1);
}

JNIEXPORT jint JNICALL FN(DecryptFile)(JNIEnv *env, jobject self, jbyteArray jctx, jbyteArray jsrc, jbyteArray jdst)
{
	(void)self;
	return file_op(env, jctx, NULL, jsrc, jdst, 0);
}

/* CRYPTO_PB_EncryptFile / CRYPTO_PB_DecryptFile(ctx, password, srcPath, dstPath). */
JNIEXPORT jint JNICALL FN(PB_1EncryptFile)(JNIEnv *env, jobject self, jbyteArray jctx, jbyteArray jpw,
                                           jbyteArray jsrc, jbyteArray jdst)
{
	(void)self;
	return jpw ? file_op(env, jctx, jpw, jsrc, jdst, 1) : EC_BAD_ARG;
}

JNIEXPORT jint JNICALL FN(PB_1DecryptFile)(JNIEnv *env, jobject self, jbyteArray jctx, jbyteArray jpw,
                                           jbyteArray jsrc, jbyteArray jdst)
{
	(void)self;
	return jpw ? file_op(env, jctx, jpw, jsrc, jdst, 0) : EC_BAD_ARG;
}

JNIEXPORT jint JNICALL FN(RSA_1KeyGeneration)(JNIEnv *env, jobject self, jbyteArray a, jbyteArray b, jbyteArray c)
{
	(void)env; (void)self; (void)a; (void)b; (void)c;
	return EC_UNSUPPORTED;
}

/* CRYPTO_RSA_Public_Encrypt(ctx, pubKey, in, out[128]); an empty pubKey uses the KeySet key. */
JNIEXPORT jint JNICALL FN(RSA_1Public_1Encrypt)(JNIEnv *env, jobject self, jbyteArray jctx, jbyteArray jkey,
                                                jbyteArray jin, jbyteArray jout)
{
	Ctx *c = get_ctx(env, jctx, ALG_RSA, 0);
	Buf key = { NULL, 0 }, in;
	EVP_PKEY *k = NULL;
	EVP_PKEY_CTX *pc = NULL;
	unsigned char *out = NULL;
	size_t olen = 0;
	int rc;
	(void)self;
	if (!c) return EC_BAD_CONTEXT;
	if (jkey && (*env)->GetArrayLength(env, jkey) > 0) {
		if ((rc = get_buf(env, jkey, &key)) != EC_SUCCESS) return rc;
		k = parse_pubkey(&key);
		free_buf(&key);
		if (!k) return EC_PUBKEY;
	} else if (c->pkey && EVP_PKEY_up_ref(c->pkey)) {
		k = c->pkey;
	} else return EC_BAD_CONTEXT;
	if ((rc = get_buf(env, jin, &in)) != EC_SUCCESS) { EVP_PKEY_free(k); return rc; }
	rc = EC_CRYPTO;
	if ((pc = EVP_PKEY_CTX_new(k, NULL)) && EVP_PKEY_encrypt_init(pc) > 0
	    && EVP_PKEY_CTX_set_rsa_padding(pc, RSA_PKCS1_OAEP_PADDING) > 0
	    && EVP_PKEY_CTX_set_rsa_oaep_md(pc, EVP_sha1()) > 0
	    && EVP_PKEY_CTX_set_rsa_mgf1_md(pc, EVP_sha1()) > 0
	    && EVP_PKEY_encrypt(pc, NULL, &olen, in.p, in.n) > 0) {
		if (jout == NULL || (size_t)arr_len(env, jout) < olen) rc = EC_BUFFER;
		else if ((out = malloc(olen)) != NULL && EVP_PKEY_encrypt(pc, out, &olen, in.p, in.n) > 0) {
			put(env, jout, out, olen);
			rc = EC_SUCCESS;
		}
	}
	free(out);
	EVP_PKEY_CTX_free(pc);
	EVP_PKEY_free(k);
	free_buf(&in);
	ERR_clear_error();
	return rc;
}

JNIEXPORT jint JNICALL FN(RSA_1Private_1Decrypt)(JNIEnv *env, jobject self, jbyteArray a, jbyteArray b,
                                                 jbyteArray c, jbyteArray d)
{
	(void)env; (void)self; (void)a; (void)b; (void)c; (void)d;
	return EC_UNSUPPORTED;
}
