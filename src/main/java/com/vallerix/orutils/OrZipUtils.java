/*
 * Extracts a zip archive into an output folder, entry by entry, with a 1 KB copy buffer. Every
 * entry's resolved path must stay inside the folder. Any error, including an entry that escapes
 * the folder, is logged and reported as false.
 */
package com.vallerix.orutils;

import com.vallerix.logger.OrLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class OrZipUtils {

	public static boolean unZip(String zipFile, String outputFolder)
	{

		byte[] buffer = new byte[1024];
		OrLogger.debug("Start Unzipping " + zipFile);
		
		try{
    		//create output directory if not exists
    		File folder = new File(outputFolder);
    		if(!folder.exists())
    		{
    			folder.mkdir();
    		}

    		// Adding a trailing separator to the canonical base makes the prefix check exact: with
    		// base "/out/", an entry resolving to "/outside/a" fails even though it starts with
    		// "/out".
    		String basePath = new File(outputFolder + File.separator).getCanonicalPath();
    		if(!basePath.endsWith(File.separator))
    		{
    			basePath += File.separator;
    		}

    		//get the zip file content
    		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
    		//get the zipped file list entry
    		ZipEntry ze = zis.getNextEntry();

    		while(ze!=null)
    		{
    			String fileName = ze.getName();
    			File newFile = new File(outputFolder + File.separator + fileName);

    			// Entry names such as "../x" resolve outside the base here and stop the whole
    			// extraction.
    			if(!newFile.getCanonicalPath().startsWith(basePath))
    			{
    				zis.close();
    				throw new IOException("Zip entry is outside of the output folder: " + fileName);
    			}

    			OrLogger.debug("file unzip : "+ newFile.getAbsoluteFile());

    			if(ze.isDirectory())
    			{
    				newFile.mkdirs();
    				ze = zis.getNextEntry();
    				continue;
    			}

    			// Creates any parent folders the zip has no directory entry for, before the file
    			// is opened.
    			new File(newFile.getParent()).mkdirs();

    			FileOutputStream fos = new FileOutputStream(newFile);

    			int len;
    			// read returns the bytes of the current entry only and stops at its end, so each
    			// file gets just its own content.
    			while ((len = zis.read(buffer)) > 0) 
    			{
    				fos.write(buffer, 0, len);
    			}

    			fos.close();
    			
    			ze = zis.getNextEntry();
    		}
    		
    		zis.closeEntry();
    		zis.close();

    		OrLogger.debug("UnZip Done");
    	}
    	catch(Exception ex)
    	{
    		OrLogger.exception(ex);
    		return false;
    	}
		
		return true;
	}
	
}
