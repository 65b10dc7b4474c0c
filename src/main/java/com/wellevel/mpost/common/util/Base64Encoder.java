/*
 * Encodes bytes as Base64 text with Apache Commons Codec and echoes the result to standard output;
 * null input or any thrown error yields "".
 */
package com.wellevel.mpost.common.util;

import org.apache.commons.codec.binary.Base64;

@Deprecated
public class Base64Encoder {
	
	public static String encode(byte[] data) {
		String encoded = "";
		
		if(data != null) {
			try {				
				encoded = new String(Base64.encodeBase64(data));
				System.out.println("BASE64 Encoded Byte : " + encoded);				
			} catch (Throwable e) {
				e.printStackTrace() ;
			}
		}
		
		return encoded;
	}
}
