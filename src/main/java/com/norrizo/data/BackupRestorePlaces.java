package com.norrizo.data;

import android.content.Context;
import android.os.Environment;

import com.vallerix.logger.OrLogger;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.menu.places.CentralUnitLocal;
import com.norrizo.utils.StringTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Restores the known places from a backup file on the external storage:
 * one serialized place (CentralUnitLocal.Serialize()) a line
 *
 */
public class BackupRestorePlaces
{
	private static final String BACKUP_FOLDER = "NorriZo";
	private static final String BACKUP_FILE   = "places.backup";

	private final File backupFile;

	public BackupRestorePlaces()
	{
		backupFile = new File(new File(Environment.getExternalStorageDirectory(), BACKUP_FOLDER), BACKUP_FILE);
	}

	public boolean isContainBackupFile()
	{
		return backupFile.isFile() && backupFile.canRead();
	}

	public boolean restorePlacesAndPermisions(Context context)
	{
		int restored = 0;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(backupFile), "UTF-8")))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				if (line.trim().isEmpty())
					continue;
				CentralUnitLocal cu = new CentralUnitLocal(line);
				if (StringTools.isNullOrEmpty(cu.mac) || NorriZoApp.app.isCUKnown(cu) != NorriZoApp.NOT_FOUND)
					continue;
				NorriZoApp.app.addAsKnown(cu);
				restored++;
			}
		} catch (Exception e)
		{
			OrLogger.exception(e);
			return false;
		}
		return restored > 0 && NorriZoApp.app.savePlacesArray();
	}
}
