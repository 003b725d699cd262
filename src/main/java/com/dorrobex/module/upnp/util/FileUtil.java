/*
 * Loads a whole file into a byte array and checks XML file names. The name and File overloads open
 * a stream and pass it to the stream overload, which reads 512 KiB chunks until read returns no
 * positive count and then closes the stream. Any failure is logged through Debug and yields an
 * empty array.
 */
package com.dorrobex.module.upnp.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public final class FileUtil {
	
	public static final byte[] load(String fileName) {
		try {
			FileInputStream fin = new FileInputStream(fileName);
			return load(fin);
		} catch (Exception e) {
			Debug.warning(e);
			return new byte[0];
		}
	}

	public static final byte[] load(File file) {
		try {
			FileInputStream fin = new FileInputStream(file);
			return load(fin);
		} catch (Exception e) {
			Debug.warning(e);
			return new byte[0];
		}
	}
	
	public static final  byte[] load(FileInputStream fin) {			
		byte[] readBuf = new byte[512*1024];
		int readCnt;
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			for (readCnt=fin.read(readBuf); readCnt>0; readCnt=fin.read(readBuf)) {
				bout.write(readBuf, 0, readCnt);
			}
			fin.close();
			return bout.toByteArray();
		} catch (Exception e) {
			Debug.warning(e);
			return new byte[0];
		}
	}

	public static final boolean isXMLFileName(String name) 
	{
		if (StringUtil.hasData(name) == false)
			return false;
		String xmlExt = "xml";
		name = name.toLowerCase();
		// Matches any name ending in "xml" after lowercasing, so both "DATA.XML" and "fooxml"
		// pass.
		if (name.endsWith(xmlExt) == true)
			return true;
		return false;
	}
}
