package com.vallerix.orutils;

import org.spongycastle.util.Pack;
import org.spongycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class OrArrayUtils {
	
	//little-endian, as the frames on the wire
	public static byte[] intToByteArray(int value)
	{
		return Pack.intToLittleEndian(value);
	}
	
	public static int byteArrayToInt(byte[] data, int offset)
	{
		return Pack.littleEndianToInt(data, offset);
	}
	
	public static byte[] longToByteArray(long value)
	{
		return Pack.longToLittleEndian(value);
	}
	
	public static boolean arrayCompare(byte[] a, int aOffset, byte[] b, int bOffset, int len)
	{
		if(aOffset + len > a.length || bOffset + len > b.length)
		{
			return false;
		}
		
		for(int i = 0; i < len; i++)
		{
			if(a[aOffset + i] != b[bOffset + i])
			{
				return false;
			}
		}
		
		return true;
	}
	
	public static String byteArrayToHexString(byte[] data, int offset, int len, boolean addSpaces)
	{
		StringBuilder sb = new StringBuilder();
		
		for(int i = offset; i < offset + len; i++)
		{
			if(addSpaces && i > offset)
			{
				sb.append(' ');
			}
			sb.append(String.format("%02X", data[i]));
		}
		
		return sb.toString();
	}
	
	public static byte[] hexStringToByteArray(String hex)
	{
		return Hex.decode(hex.toLowerCase(Locale.US));
	}
	
	public static String byteArrayToUtf8String(byte[] data, int len)
	{
		return new String(data, 0, len, StandardCharsets.UTF_8);
	}
}
