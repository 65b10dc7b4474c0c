package com.wellevel.mpost.common.security;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;

/**
 * Every operation creates a nPointerLen-byte native context, initializes it, sets a key, runs the
 * operation and finalizes. Any non-zero code ends the call at that step.
 */
public class Crypto {	
	private static final String TAG = "MPost : Crypto";
	/** no error */
	public static final int NO_ERROR = 0;
	
	/**
	 * Occur when entering wrong password
	 */
	public static final int PASSWORD_ERROR = 3005;

	// SERVER PUBLIC KEY
	private String strPublicKey = null;
	
	/**
	 * Buffer sizes in bytes: 128 for RSA output, 20 for random and key output, 16 for the native
	 * context, 20 for the digest.
	 */
	private int nEncryptRsaLen = 128;
	private int nRandomLen = 20;
	private int nPointerLen = 16;
	private int nHashLen = 20;
	private Context context = null;
		
	private static volatile Crypto _instance = null;
		
	/**
	 * 	
	 * @param context
	 */
	private Crypto (Context context){
		this.context = context ;
	}
	
	/**
	 * Get a singleton instance
	 * @param context
	 * @return
	 */
	public static Crypto getInstance(Context context) {
		// Only the first caller's context is kept; contexts passed later are ignored. Both native
		// libraries load once, inside the lock, before the instance is published.
		if (_instance == null)
		{
			synchronized (Crypto.class) {
				if (_instance == null) {
		    		loadLibrary();
					_instance = new Crypto(context);
				}
			}
		} 
		return _instance;
	}
	
    /**
     * 	<pre>
     * MobileCrypto 라이브러리 로드
     * 라이브러리 로드 순서 
     *         1. MobileCryptoX
     *         2. MobileCryptoM
     * </pre> 	
     */
    private static void loadLibrary() {
    	System.loadLibrary("MobileCryptoX");
        System.loadLibrary("MobileCryptoM");
    }
    
	
	/**
	 * 화면에 보여줄 String(JNI를 호출하기 위해서 BYAT ARRAY로 변환) 과 key 값 문자열을 받아서 복호화 한다.
	 * 
	 * @param strSource
	 * @param strKey
	 * @return
	 */
	public String decryptByKey(String strSource, String strKey ) {
		// Both arguments are hex-decoded, with non-hex characters dropped. The bytes are read with
		// the platform charset, so an error from the byte overload comes back as the code's
		// digits, e.g. "3005".
		return new String(decryptByKey(fromHexString(strSource), fromHexString(strKey)));
	}

	/**
	 * 파일을 문자열 key 값을 이용하여 복호화 한다.
	 * 
	 * @param strSrcFile
	 * @param strDstFile
	 * @param strKey
	 * @return
	 */
    public boolean decryptByKey(String strSrcFile, String strDstFile, String strKey) {
    	return this.decryptByKey(strSrcFile, strDstFile, fromHexString(strKey));
    }
    
    /**
     * 파일을 바이트 배열 key 값을 이용하여 복호화 한다.
     * 
     * @param strSrcFile
     * @param strDstFile
     * @param pAESKey
     * @return
     */
    public boolean decryptByKey(String strSrcFile, String strDstFile, byte[] pAESKey) {
		int encRet = NO_ERROR;
		MobileCryptoMJNI cryptoMobile=new MobileCryptoMJNI();
		byte[] pContext = new byte[nPointerLen];
		byte[] pByteSrcFile = strSrcFile.getBytes();
		byte[] pByteDstFile = strDstFile.getBytes();

        encRet = cryptoMobile.CRYPTO_Initialize(pContext, 276, 306);
        if (encRet != NO_ERROR) {
            return false;
        }

        encRet = cryptoMobile.CRYPTO_KeySet(pContext, pAESKey);
        if (encRet != NO_ERROR) {
            return false;
        }

        encRet = cryptoMobile.CRYPTO_DecryptFile(pContext, pByteSrcFile, pByteDstFile);
        if (encRet != NO_ERROR) {
            return false;
        }

		encRet = cryptoMobile.CRYPTO_Finalize(pContext);
        if (encRet != NO_ERROR)
            return false;
        return true;
    }

	/**
	 * Use pAESkey as a key to decrypt pSrc
	 * @param pSrc   		source data encrypted
	 * @param pAESkey      key to decrypt
	 * @return byte[]    	decrypted data, or the error code as bytes on failure
	 */	
	public byte[] decryptByKey(byte[] pSrc, byte[] pAESkey) {
	    int encRet = NO_ERROR;
		MobileCryptoMJNI cryptoMobile=new MobileCryptoMJNI();
	    byte[] pContext = new byte[nPointerLen];
	    
        encRet= cryptoMobile.CRYPTO_Initialize(pContext, 276, 306);
        // On any failure the return is the code's decimal text as bytes; for example, 3005 gives
        // the four bytes of "3005".
        if (encRet != NO_ERROR)
            return String.valueOf(encRet).getBytes();

        encRet = cryptoMobile.CRYPTO_KeySet(pContext, pAESkey);
        if (encRet != NO_ERROR)
            return String.valueOf(encRet).getBytes();

        byte[] pDest = new byte[ cryptoMobile.CRYPTO_GetExpectDecSize(pContext, pSrc.length)];
        encRet = cryptoMobile.CRYPTO_DecryptData(pContext, pSrc, pDest);
        if (encRet != NO_ERROR)
        	return String.valueOf(encRet).getBytes();

        // The plain length is read from this same JNI object after DecryptData, so it must follow
        // that call. The copy drops the unused tail of the expected-size buffer.
        int nPlainLen = cryptoMobile.GetPlainDataLen(); 
        byte[] arrPlain = new byte[nPlainLen];
        System.arraycopy(pDest, 0, arrPlain, 0, nPlainLen);

		encRet = cryptoMobile.CRYPTO_Finalize(pContext);
		if( encRet != NO_ERROR)
            return String.valueOf(encRet).getBytes();
		
        return arrPlain;
	}

	/**
	 * 	파일을 password 를 이용하여 복호화 한다.
	 * 	
	 * 	@param strSrcFileName   
	 * 	@param strDstFileName  
	 * 	@param strPassword   
	 * 	@return int 	
	 * */
	public int decryptByPassword(String strSrcFileName, String strDstFileName, String strPassword) {
		int encRet = NO_ERROR;
		MobileCryptoMJNI cryptoMobile=new MobileCryptoMJNI();
		byte[] pContext = new byte[nPointerLen];
		// The password's raw bytes go to both KeySet and PB_DecryptFile, as in encryptByPassword.
		byte[] pKey = strPassword.getBytes();
		byte[] pSrcfile = strSrcFileName.getBytes();
		byte[] pDstfile = strDstFileName.getBytes();

		// Returns NO_ERROR (0) on success, otherwise the code of the first failing step.
		encRet= cryptoMobile.CRYPTO_Initialize(pContext, 276, 306);
		if (encRet != NO_ERROR)
			return encRet;
		
		encRet = cryptoMobile.CRYPTO_KeySet(pContext, pKey);
		if (encRet != NO_ERROR)
			return encRet;
		
		encRet = cryptoMobile.CRYPTO_PB_DecryptFile(pContext, pKey, pSrcfile, pDstfile);
		if (encRet != NO_ERROR)
			return encRet;

		encRet = cryptoMobile.CRYPTO_Finalize(pContext);
		if( encRet != NO_ERROR)
			return encRet;
		
		return encRet;
	}
	
	/**
     * 화면 파라미터를 stringKey로 암호화 하고 hextString로 리턴한다
     * 
     * @param strPlain
     * @param strKey
     * @return
     */
    public String encryptByKey(String strPlain, String strKey) {
    	byte[] pKey = fromHexString(strKey);
    	return encryptByKey(strPlain, pKey);
    }
    
	/**
	 * Use pAESKey as a key to encrypt strSrc
	 * @param strSrc   		source string
	 * @param pAESKey      key to encrypt
	 * @return String    	encrypted data as hex string
	 */	
    public String encryptByKey(String strSrc, byte[] pAESKey) {
		int encRet = NO_ERROR;

		// Null or empty input returns "" without touching the native layer. A native failure
		// returns null instead, so the two cases can be told apart.
		if (strSrc == null || "".equals(strSrc) )
			return "";
		
		MobileCryptoMJNI cryptoMobile=new MobileCryptoMJNI();
		byte[] pContext = new byte[nPointerLen];
		byte[] pSrc = strSrc.getBytes();
	    
        encRet = cryptoMobile.CRYPTO_Initialize(pContext, 276, 306);
        if (encRet != NO_ERROR) {
            return null;
        }

        encRet = cryptoMobile.CRYPTO_KeySet(pContext, pAESKey);
        if (encRet != NO_ERROR) {
            return null;
        }

        // The buffer is sized by GetExpectEncSize and returned whole as hex: a 32-byte buffer
        // gives 64 characters.
        byte[] pDest = new byte[ cryptoMobile.CRYPTO_GetExpectEncSize(pContext, pSrc.length)];
        encRet = cryptoMobile.CRYPTO_EncryptData(pContext, pSrc, pDest);
        if (encRet != NO_ERROR) {
            return null;
        }

		encRet = cryptoMobile.CRYPTO_Finalize(pContext);
		if( encRet != NO_ERROR) {
            return null;
        }

    	return toHexString(pDest);
	}

    /**
     * strSrcFile의 내용을 strKey로 암호화 후 strDstFile에 저장한다
     * @param strSrcFile   		source file
     * @param strDstFile      destination file
     * @param strKey          key to encrypt as hex string
     * @return boolean    	true on success
     */	
	public boolean encryptByKey(String strSrcFile, String strDstFile, String strKey) {
		return this.encryptByKey(strSrcFile, strDstFile, fromHexString(strKey));
	}

    /**
     * strSrcFile의 내용을 pAESKey로 암호화 후 strDstFile에 저장한다
     * @param strSrcFile   		source file
     * @param strDstFile      destination file
     * @param pAESKey         key to encrypt
     * @return boolean    	true on success
     */	
	public boolean encryptByKey(String strSrcFile, String strDstFile, byte[] pAESKey) {
		int encRet = NO_ERROR;
		MobileCryptoMJNI cryptoMobile=new MobileCryptoMJNI();
		
		byte[] pContext = new byte[nPointerLen];
		byte[] pByteDstFile = strDstFile.getBytes();
		byte[] pByteSrcFile = strSrcFile.getBytes();
	    
        encRet = cryptoMobile.CRYPTO_Initialize(pContext, 276, 306);
        if (encRet != NO_ERROR) {
            return false;
        }

        encRet = cryptoMobile.CRYPTO_KeySet(pContext, pAESKey);
        if (encRet != NO_ERROR) {
            return false;
        }

        encRet = cryptoMobile.CRYPTO_EncryptFile(pContext, pByteSrcFile, pByteDstFile);
        if (encRet != NO_ERROR) {
            return false;
        }

		encRet = cryptoMobile.CRYPTO_Finalize(pContext);
        if (encRet != NO_ERROR)
            return false;
        return true;
	}
	
	/**
	 * 	파일을 password 를 이용하여 암호화 후
	 * 	strDstFile에 저장한다
	 * 	
	 * 	@param strSrcFile   
	 * 	@param strDstFile  
	 * 	@param strKey   
	 * 	@return int 	
	 * */
	public int encryptByPassword(String strSrcFile, String strDstFile, String strKey) {
		int encRet = NO_ERROR;
		MobileCryptoMJNI cryptoMobile=new MobileCryptoMJNI();
		byte[] pContext = new byte[nPointerLen];
		// The key's raw bytes go to both KeySet and PB_EncryptFile, as in decryptByPassword.
		byte[] pByteKey = strKey.getBytes();
		byte[] pByteDstFile = strDstFile.getBytes();
		byte[] pByteSrcFile = strSrcFile.getBytes();
	    
		encRet= cryptoMobile.CRYPTO_Initialize(pContext, 276, 306);
		if (encRet != NO_ERROR)
			return encRet;

		encRet = cryptoMobile.CRYPTO_KeySet(pContext, pByteKey);
		if (encRet != NO_ERROR)
			return encRet;
		
		encRet = cryptoMobile.CRYPTO_PB_EncryptFile(pContext, pByteKey, pByteSrcFile, pByteDstFile);
		if (encRet != NO_ERROR)
			return encRet;

		encRet = cryptoMobile.CRYPTO_Finalize(pContext);
		if( encRet != NO_ERROR) {
			return encRet;
		}
		return encRet;		
	}	

	/**
	 * 화면에 보여줄 String(JNI를 호출하기 위해서 BYAT ARRAY로 변환) 을 서버 Public Key를 사용하여 암호화 한다.
	 * 
	 * @param byteSrc
	 * @return
	 */
	public String encrytByPublicKey(byte[] byteSrc) {
		int encRet = NO_ERROR;
		MobileCryptoMJNI cryptoMobile=new MobileCryptoMJNI();
		byte[] pContext = new byte[nPointerLen];
		// Set strPublicKey with setPublicKey first. While it is null, fromHexString yields an
		// empty array.
		byte[] pByte = fromHexString(strPublicKey);
		// RSA output is fixed at 128 bytes, so the returned hex string is 256 characters.
		byte[] pByteOut = new byte[nEncryptRsaLen];

		encRet= cryptoMobile.CRYPTO_Initialize(pContext, 296, 296);
		if (encRet != NO_ERROR) {
            return null;
        }

		encRet = cryptoMobile.CRYPTO_KeySet(pContext, pByte);
		if (encRet != NO_ERROR) {
            return null;
        }

		encRet = cryptoMobile.CRYPTO_RSA_Public_Encrypt(pContext, pByte, byteSrc, pByteOut);
		if (encRet != NO_ERROR) {
            return null;
        }

		encRet = cryptoMobile.CRYPTO_Finalize(pContext);
		if( encRet != NO_ERROR) {
            return null;
        }

    	return toHexString(pByteOut);
	}
	
	/**
	 * 랜덤 값으로 key를 생성한다.
	 * @return
	 */
	public String generateAppKey() {
		int encRet = NO_ERROR;
		MobileCryptoMJNI cryptoMobile=new MobileCryptoMJNI();
		byte[] pContext = new byte[nPointerLen];		
	    byte[] byteRandom = new byte[nRandomLen];
	    byte[] byteOut = new byte[nRandomLen];

        encRet= cryptoMobile.CRYPTO_Initialize(pContext, 276, 306);
        if (encRet != NO_ERROR) {
            return null;
        }
		
        // 20 random bytes seed the key; the 20-byte result gives 40 hex characters.
        encRet = cryptoMobile.CRYPTO_GetRandom(byteRandom, nRandomLen);
		if (encRet != NO_ERROR) {
            return null;
        }

		encRet = cryptoMobile.CRYPTO_KeyGeneration(pContext, byteRandom, byteOut);
		if (encRet != NO_ERROR) {
            return null;
        }

		encRet = cryptoMobile.CRYPTO_Finalize(pContext);
		if( encRet != NO_ERROR) {
            return null;
        }

    	return toHexString(byteOut);
	}

    /**
     * seed 문자열로 key를 생성한다.
     * @return
     */
    public String generateAppKeyBySeed(String strSeed) {
        int encRet = NO_ERROR;
        MobileCryptoMJNI cryptoMobile=new MobileCryptoMJNI();
        byte[] pContext = new byte[nPointerLen];
        // The seed may be of any length and is read with the platform charset, unlike the 20
        // random bytes used by generateAppKey.
        byte[] byteRandom = strSeed.getBytes();
        byte[] byteOut = new byte[nRandomLen];

        encRet= cryptoMobile.CRYPTO_Initialize(pContext, 276, 306);
        if (encRet != NO_ERROR) {
            return null;
        }

        encRet = cryptoMobile.CRYPTO_KeyGeneration(pContext, byteRandom, byteOut);
        if (encRet != NO_ERROR) {
            return null;
        }

        encRet = cryptoMobile.CRYPTO_Finalize(pContext);
        if( encRet != NO_ERROR) {
            return null;
        }

        return toHexString(byteOut);
    }

	/**
	 * 랜덤 값으로 key를 생성하여 바이트 배열로 리턴한다.
	 * @return
	 */
	public byte[] generateTmpKey() {
		// Same steps as generateAppKey, but returns the 20 raw bytes instead of hex.
		int encRet = NO_ERROR;
        MobileCryptoMJNI cryptoMobile = new MobileCryptoMJNI();
		byte[] byteSession = new byte[nPointerLen];		
	    byte[] byteRandom = new byte[nRandomLen]; 	
	    byte[] byteOut = new byte[nRandomLen];  
	
        encRet= cryptoMobile.CRYPTO_Initialize(byteSession, 276, 306);

        if (encRet != NO_ERROR)
            return null;

		encRet = cryptoMobile.CRYPTO_GetRandom(byteRandom, nRandomLen);
		
		if (encRet != NO_ERROR)
			return null;

		encRet = cryptoMobile.CRYPTO_KeyGeneration(byteSession, byteRandom, byteOut);
		if (encRet != NO_ERROR)
			return null;
	
		encRet = cryptoMobile.CRYPTO_Finalize(byteSession);

		if( encRet != NO_ERROR)
			return null;
				
    	return byteOut;
	}
	
	/**
	 * @param byteMsg
	 * @return
	 */
	public String toHash(String byteMsg) {
		// Input is hex text, decoded before hashing. A 20-byte digest returns as 40 uppercase hex
		// characters, and a failed hash returns "".
		byte[] pByte = Crypto.fromHexString(byteMsg);
    	return toHexString(toHash(pByte));		
	}
	/**
	 * 인자로 받은 byte array를 Digest한다.
	 * @param byteMsg
	 * @return
	 */
	public byte[] toHash(byte[] byteMsg) {
		MobileCryptoMJNI cryptoMobile = new MobileCryptoMJNI();
		byte[] digestBuffer = new byte[nHashLen];
		int encRet = NO_ERROR;
	    
	    // Uses 291 with a 20-byte buffer; getFileHash uses 292 with 32 bytes.
	    encRet = cryptoMobile.CRYPTO_Hash(291, byteMsg, digestBuffer);
	    if (encRet != NO_ERROR) {
            return null;
	    } else {
	    	return digestBuffer;    	
	    }
		
	}
	
	/**
	 * Convert a byte array data to bit array
	 * @param abtData		byte array data
	 * @return bit array
	 */
	public static byte[] toBitArray(byte[] abtData) {
		return toBitArray(abtData, 0, abtData == null ? 0 : abtData.length);
	}
	
	/**
	 * Convert a byte array data to bit array data
	 * @param abtData   source byte array
	 * @param offset	    offset of source array
	 * @param length	    length of convert section
	 * @return bit array
	 */
	public static byte[] toBitArray(byte[] abtData, int offset, int length) {
		// Null or empty input gives an empty array. offset + length must stay within abtData, or
		// indexing throws.
		if (abtData == null || abtData.length == 0) {
			return new byte[0];
		}
		
		// One output byte per bit, each 0 or 1, most significant first: 0xA0 gives
		// 1,0,1,0,0,0,0,0.
		byte[] abtBit = new byte[length * 8];
		int nValue = 0;
		for (int inx = 0; inx < length; ++inx) {
			nValue = abtData[inx + offset];
			// most significant bit first
			for (int idx = 0; idx < 8; ++idx) {
                if ((nValue & 0x80) != 0) {
                    abtBit[(inx * 8) + idx] = 1;
                } else {
                    abtBit[(inx * 8) + idx] = 0;
                }
                nValue <<= 1;
			}
		}
		return abtBit;
	}

	/**
	 * Convert a byte array data to bit string
	 * @param abtData			byte array data
	 * @param defaultLength		length of result string. if it is less than required, fill it with 0
	 * @return bit string
	 */
	public static String toBitString(byte[] abtData, int defaultLength) {
		if (abtData == null) {
			return "";
		}
		StringBuffer sbResult = new StringBuffer();
		for (int inx = abtData.length - 1; inx >= 0; --inx) {
			String temp = Integer.toBinaryString(abtData[inx] & 0xFF);
			sbResult.insert(0, temp);
			// Every byte except the first is padded to 8 bits, and the first keeps no leading
			// zeros: {0x01, 0x02} gives "100000010".
			if (inx > 0 ) {
				int nLength = temp.length();
				for (int idx = nLength; idx < 8; ++idx) {
					sbResult.insert(0,"0");
				}
			}
		}

		// Left-pads with zeros up to defaultLength; longer results are never cut.
		if (defaultLength > 0) {
			for (int inx = sbResult.length() ; inx < defaultLength; ++inx) {
				sbResult.insert(0,"0");
			}
		}
		
		return sbResult.toString();
	}

	public static String toHexString(byte[] bytes) {
		return Crypto.toHexString(bytes, "");
	}

	public static String toHexString(byte[] bytes, int offset, int length, String separator) {
		return Crypto.toHexString(bytes, offset, length, separator, false);
	}

	/**
	 * Convert a byte array data to hex string
	 * @param bytes       byte array data
	 * @param offset      offset of source array
	 * @param length      length of convert section
	 * @param separator   separator inserted before bytes
	 * @param is2Length   if true, insert the separator only every 2 bytes
	 * @return hex string
	 */
	public static String toHexString(byte[] bytes, int offset, int length, String separator, boolean is2Length) {
		if (bytes == null ) {
			return "";
		}
		if (separator == null) {
			separator = "";
		}
		StringBuffer sbResult = new StringBuffer();
		String strTemp = "";
		int nInx = 0;
		int nLoop = 0;
		int nValue = 0;
		// Builds right to left, prepending two hex digits and then the separator for each byte.
		// {0x0A, 0xFF} with " " gives " 0A FF", and trim leaves "0A FF".
		for (nInx = length - 1; nInx >= 0; --nInx) {			
			nValue = bytes[nInx + offset] & 0xFF;
			strTemp = Integer.toHexString(nValue);
			sbResult.insert(0, strTemp);
			for (int inx = strTemp.length(); inx < 2; ++inx) {
				sbResult.insert(0, "0");
			}
			++nLoop;
			// trim removes a leading separator only when it is whitespace: ":" gives ":0A:FF".
			if( is2Length == false) {
				sbResult.insert(0, separator);				 
			} else if ( is2Length == true ) {
				// The separator goes in only after every second byte, counted from the end:
				// {1,2,3,4} with " " gives "0102 0304".
				if( nLoop == 2) {
					sbResult.insert(0, separator);				 				
				}					
			}
			if (nLoop == 2) {
				nLoop = 0;
			}
		}
		return sbResult.toString().toUpperCase().trim();
	}

	public static String toHexString(byte[] bytes, String separator) {
		return Crypto.toHexString(bytes, separator, false);		
	}

	public static String toHexString(byte[] bytes, String separator, boolean is2Length) {
		return Crypto.toHexString(bytes, 0, bytes == null ? 0 : bytes.length, separator, is2Length);		
	}
	public static byte[] fromBitArray(byte[] abtBit) {
		if (abtBit == null || abtBit.length == 0) {
			return new byte[0];
		}
		
		// Bits are filled from the end, so a count that is not a multiple of 8 leaves the first
		// byte short. Nine bits 1,0,0,0,0,0,0,0,1 give {0x01, 0x01}. Only the value 1 counts as
		// set.
		int nSize = abtBit.length / 8;
		if (nSize * 8 < abtBit.length) 
			nSize++;
		byte[] abtData = new byte[nSize];
		int nInx = nSize - 1; 
		int nIdx = abtBit.length - 1;
		int nPow = 1;
		do {
			if (1 == abtBit[nIdx]) {
				abtData[nInx] = (byte)(abtData[nInx] | nPow);
			}
			--nIdx;
			nPow <<= 1;
			
			// 2^7 is 128: after the 0x80 bit, move one byte to the left.
			if (nPow > Math.pow(2, 7)){
				nPow = 1;
				--nInx;
			}
		} while (nIdx >= 0);
		
		return abtData;
	}
	
	public static byte[] fromBitString(String strBit) {
		if (strBit == null || strBit.length() < 1) {
			return new byte[0];
		}
		
		int nSize = 0;
		StringBuffer sbBit = new StringBuffer();
		char chTemp;
		for (int inx = 0; inx < strBit.length(); ++inx) {
			chTemp = strBit.charAt(inx);
			// Characters other than '0' and '1' are dropped, so "1010 1010" reads as 8 bits. Input
			// with none of them gives an empty array.
			if ('0' == chTemp || '1' == chTemp) {
				sbBit.append(chTemp);
			}
		}
		
		nSize = sbBit.length() / 8;
		if (nSize * 8 != sbBit.length()) {
			nSize++;

			// Left-pads to whole bytes: "101" becomes "00000101", giving {0x05}.
			while (sbBit.length() < (nSize * 8)) {
				sbBit.insert(0, "0");
			}
		}
		
		int nIdx = sbBit.length() - 1;
		byte[] abtData = new byte[nSize];
		for (int inx = nSize - 1; inx >= 0; --inx) {			
			int nValue = 0;
			for (int idx = 0; idx < 8; ++idx) {	
				if ('1' == sbBit.charAt(nIdx - idx)) {
					nValue += Math.pow(2, idx);
				}
			}
			abtData[inx] = (byte)nValue;
			nIdx -= 8;
		}
		
		return abtData;
	}
	
	public static byte[] fromHexString(String strHex) {
		if (strHex == null || strHex.length() < 1) {
			return new byte[0];
		}
		
		String strTemp = strHex.toUpperCase();
		StringBuffer sbHex = new StringBuffer();
		char chTemp;

		for (int inx = 0; inx < strTemp.length(); ++inx) {
			chTemp = strTemp.charAt(inx);
			// Only 0-9 and A-F are kept after uppercasing, so "0a:ff" gives {0x0A, 0xFF}.
			if ( ('0' <= chTemp && chTemp <=  '9') || ('A' <= chTemp && chTemp <= 'F')) {
				sbHex.append(chTemp);
			}
		}
		
		int nSize = sbHex.length() / 2;
		if (nSize * 2 != sbHex.length()) {
			// An odd digit count gains a leading zero: "ABC" gives {0x0A, 0xBC}.
			sbHex.insert(0, "0");
		}
		
		byte[] abtData = new byte[sbHex.length() / 2];
		for (int inx = 0; inx < abtData.length; ++inx) {
			try { 
				abtData[inx] = (byte)Integer.parseInt(sbHex.substring(inx * 2, (inx * 2) + 2),16);
			} catch (Exception e) {
				// ignore
			}
		}
		
		return abtData;
	}

	/**
	 * get public key
	 * @return
	 */
	public String getPublicKey() {
		return strPublicKey;
	}
	/**
	 * 
	 * @param strPublicKey
	 */
	public void setPublicKey(String strPublicKey) {
		this.strPublicKey = strPublicKey;
	}
	
	/**
	 * 파일 HASH 값 처리 API
	 * @param _file
	 * @return
	 */
	public static String getFileHash(File _file) {
		MobileCryptoMJNI cryptoMobile = new MobileCryptoMJNI();
		byte[] arrTarget = null;
		byte[] arrDest = null;
		FileInputStream fileInput = null;
        try {
			arrTarget = new byte[(int)_file.length()];

            fileInput = new FileInputStream(_file);
			// An empty file skips the read and hashes an empty array.
			if (_file.length() > 0)
				fileInput.read(arrTarget);
			arrDest = new byte[32];

			if (cryptoMobile.CRYPTO_Hash(292, arrTarget, arrDest) != NO_ERROR)
				arrDest = null;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileInput != null) {
				try {
					fileInput.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// If an exception occurred before the digest buffer was created, arrDest is null and this
		// returns "".
		return Crypto.toHexString(arrDest);
	}	

	
}
