package com.vallerix.orutils;

import org.spongycastle.util.encoders.Base64;

//standard Base64 without line wrapping; decoding skips white space
public class OrBase64 {
	
	public static byte[] encode(byte[] data)
	{
		return Base64.encode(data);
	}
	
	public static byte[] decode(String data)
	{
		return Base64.decode(data);
	}
}
