/*
 * Declares the Java side of a native cryptography library. It has constants that name cipher,
 * hash, public-key, signature and mode algorithms, plus a success result code. Its native entry
 * points cover symmetric encryption through a context buffer, random bytes, key derivation,
 * hashing, file encryption and RSA. No method has a Java body, so each result comes back through
 * the int return value or through byte arrays the caller allocates and passes in, because a native
 * method cannot hand a new array back through a parameter.
 */
package com.wellevel.mpost.common.security;

public class MobileCryptoMJNI
{
	// 암호화 대칭키 알고리즘 (CIPHER)
	public final int CIPHER_ID_AES = 0x114; // AES
	/**
	 * Every constant here is an instance field rather than static, so reading one needs a
	 * MobileCryptoMJNI object.
	 */
	public final int CIPHER_ID_ARIA = 0x116; // ARIA
	
	// 해쉬 알고리즘
	public final int HASH_ID_SHA1 = 0x123; // SHA-1
	public final int HASH_ID_SHA256 = 0x124; // SHA-256
	
	// 공개키 암호화 알고리즘 (ASYM)
	public final int ASYM_ID_RSAES_OAEP = 0x128; // RSAES_OAEP
	
	// 서명 알고리즘 (SIGN)
	public final int SIGN_ID_RSASSA_PSS = 0x12E; // RSASSA_PSS
	
	// 운용모드 (MODE)
	public final int MODE_ID_ECB = 0x132; // ECB
	public final int MODE_ID_CBC = 0x133; // CBC
	
	// 결과값
	public final int EC_SUCCESS = 0x0; // 정상처리

	/************************************
	 * 선언부.
	 *************************************/

	public native int CRYPTO_Initialize( byte [] ctx, int AlgorithmId, int ModeId );
	
	public native int CRYPTO_KeySet( byte [] ctx, byte [] key );
	
	public native int CRYPTO_GetRandom( byte [] rand, int len );
	
	public native int CRYPTO_GetExpectEncSize( byte [] ctx, int plainLen );
	
	public native int CRYPTO_EncryptData( byte [] plainData, byte [] cipherData, byte [] ctx );

	public native int CRYPTO_GetExpectDecSize( byte [] ctx, int cipherLen );
	
	public native int CRYPTO_DecryptData( byte [] cipherData, byte [] plainData, byte [] ctx );
	
	public native int CRYPTO_Finalize( byte [] ctx );
	
	public native int CRYPTO_KeyGeneration( byte [] saltParam, byte [] pin, byte [] Key );
	
	public native int CRYPTO_Hash( int AlgorithmId, byte [] data, byte [] digest );
	
	public native int CRYPTO_EncryptFile(byte[] clientKeyFilePath, byte[] ClientKey, byte[] InCltPlainText);
	
	public native int CRYPTO_DecryptFile(byte[] clientKeyFilePath, byte[] ClientKey, byte[] InCltPlainText);
	
	public native int CRYPTO_PB_EncryptFile(byte[] clientKeyFilePath, byte[] ClientRand, byte[] ClientKeyHash, byte[] InCltPlainText);
	
	public native int CRYPTO_PB_DecryptFile(byte[] clientKeyFilePath, byte[] ClientRand, byte[] ClientKeyHash, byte[] InCltPlainText);
	
	public native int CRYPTO_RSA_KeyGeneration(byte[] ClientKeyFilePath, byte[] pbKey, byte[] prvKey);
	
	public native int CRYPTO_RSA_Public_Encrypt(byte[] pbKey, byte[] InClientPlainText, byte[] OutClientCipherText, byte[] clientKeyFilePath);
	
	public native int CRYPTO_RSA_Private_Decrypt(byte[] prvKey, byte[] InClientCipherText, byte[] clientPlaintText, byte[] clientKeyFilePath);
	
	/**
	 * Starts at 0; no Java statement in this class changes it, and GetPlainDataLen only reads it.
	 */
	private int plainDataLen = 0;

	public int GetPlainDataLen()
	{
		return plainDataLen;
	}
}
