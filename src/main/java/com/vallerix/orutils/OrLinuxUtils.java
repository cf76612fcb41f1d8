/*
 * Runs shell commands on a Linux host through /bin/bash -c, and builds DHCP renewal, reboot and
 * USB disk listing on top of them. sendBashCommand starts a command and moves on, while
 * execBashCommand waits for it and captures its standard output. A failure to start a process is
 * logged and reported as false or null rather than thrown.
 */
package com.vallerix.orutils;

import com.vallerix.logger.OrLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class OrLinuxUtils {
	
	public static boolean dhcpClientRenew(String logFile)
	{
		// Kills the process whose PID is stored in the eth0 pid file, then starts dhclient again
		// on eth0 with that pid file and lease file.
		String command = "kill -9 \"$(cat /run/dhclient.eth0.pid)\"; dhclient -v -pf /run/dhclient.eth0.pid -lf /var/lib/dhcp/dhclient.eth0.leases eth0";
		
		//redirect command output to the log file
		if(logFile != null)
		{
			command += " > " + logFile + " 2>&1";
		}
		
		// True only means bash was started; the exit status of the renewal is not checked.
		return sendBashCommand(command);
	}
	
	
	public static boolean rebootSync()
	{
		return sendBashCommand("sudo reboot");
	}
	
	public static Thread rebootAsync(int delayInMillis)
	{
		final int delay = delayInMillis;
		
		Thread thread = new Thread(new Runnable(){
    		public void run(){
        		  try {
						// An interrupt during this sleep is caught before the reboot line runs, so
						// interrupting the returned thread cancels the reboot.
						Thread.sleep(delay);
        				sendBashCommand("sudo reboot");
					} catch (Exception e) {
						e.printStackTrace();
					}
    		}
		});

		thread.start();
		
		return thread;
	}
	
	
	public static boolean sendBashCommand(final String cmd)
	{
		try{
			String[] command =
			{
				"/bin/bash",
			    "-c",
			    cmd
			};
			
			// exec returns without waiting for the process, so the method reports success as soon
			// as bash has been spawned.
			Runtime.getRuntime().exec(command);
		}
		catch(Exception e)
		{
			OrLogger.exception(e);
			return false;
		}
		
		return true;
	}
	
	public static String execBashCommand(final String cmd)
	{
		String output = null;
		
		try{
			String[] command =
			{
				"/bin/bash",
			    "-c",
			    cmd
			};
			
			Process p = Runtime.getRuntime().exec(command);
			// Waits for the command to finish before reading its standard output; standard error
			// is not read.
			p.waitFor();

			BufferedReader b = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = "";
			output = "";

	        while ((line = b.readLine()) != null) 
	        {
	        	output += line + "\n";
	        }
		}
		catch(Exception e)
		{
			OrLogger.exception(e);
			return null;
		}
		
		return output;
	}
	
	public static String[] getConnectedUsbStorageDevices()
	{
		// grep -o keeps only tokens of "sda" plus one digit, so output such as "sda1\nsda2\n"
		// splits into ["sda1", "sda2"].
		String output = execBashCommand("lsblk | grep -oh \"sda[0-9]\"");
		
		if(OrStringUtils.isNullOrEmpty(output))
		{
			OrLogger.debug("Didn't found any USB disk");
			return null;
		}
		else
		{
			OrLogger.debug("Found the following USB disks: " + output);
			return output.split("\n");
		}
	}
	
}
