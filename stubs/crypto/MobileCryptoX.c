/* Stand-in for libMobileCryptoX.so, the first native library Crypto.java loads; the app only loads it, so it is empty. */
typedef int mobile_crypto_x_empty; /* keeps the translation unit non-empty for ISO C */
