/*
 * Reads and sets Android system properties and the USB configuration by running shell programs in
 * child processes. read and write invoke getprop and setprop directly, while the two USB methods
 * pipe a setprop command into an sh process. Every method logs, swallows failures, and closes its
 * stream and destroys its process in a finally block.
 */
package com.zenletia.serviceapi;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class SystemProperties {
	private static String GETPROP_EXECUTABLE_PATH = "/system/bin/getprop"; 
	private static String SETPROP_EXECUTABLE_PATH = "/system/bin/setprop";
	private static String TAG = "SystemProperties";

	/** 
	 * @param key 属性项 
	 * @return 系统属性值 
	 */
	public static String read(String key) {
		Log.i(TAG, "read");
		String ret = ""; 
		Process process = null;
		BufferedReader buffReader = null;
		try {
			// Standard error is merged into the output, so the line read may be an error message
			// rather than a value; empty output or any exception yields an empty string.
			process = new ProcessBuilder() 
			.command(GETPROP_EXECUTABLE_PATH, key) 
			.redirectErrorStream(true) 
			.start();
			buffReader = new BufferedReader(new InputStreamReader(process 
				.getInputStream()));
			// Only the first line of output is returned.
			ret = buffReader.readLine();
			if (ret == null) { 
				ret = ""; 
			} 
			Log.i(TAG, "read System Property: " + key + "=" + ret);
		} catch (Exception e) {
			Log.e(TAG, "Failed to read System Property " + key, e);
			ret = ""; 
		} finally {
			// Cleanup runs on success and failure alike so the child process is not left running.
			if (buffReader != null) {
				try {
					buffReader.close();
				} catch (IOException e) {
				}	
			}
			if (process != null) {
				process.destroy();
			}
		}
	    return ret; 
	}

	/** 
	 * @param key 属性项 
	 * @param value 属性值 
	 */ 
	public static String write(String key,String value) { 
		Log.i(TAG, "write");
		String ret = ""; 
		Process process = null;
		BufferedWriter buffWriter = null;
		try {
			// Key and value are passed as arguments; the value is also written to the process's
			// standard input.
			process = new ProcessBuilder()
			.command(SETPROP_EXECUTABLE_PATH,key,value)
			.redirectErrorStream(true)
			.start();

			buffWriter = new BufferedWriter(new OutputStreamWriter(process
				.getOutputStream()));
			buffWriter.write(value);
			Log.i(TAG, "write System Property: " + key + " = " + value);
			buffWriter.flush();
			// Waits for setprop to finish before cleanup destroys it.
			process.waitFor();
		} catch (Exception e) {
			Log.e(TAG, "Failed to write System Property " + key + e.toString());
			ret = ""; 
		} finally {
			if (buffWriter != null) {
			    try {
			    	buffWriter.close();
			    } catch (IOException e) {
			    }
			}
			if (process != null) {
				process.destroy();
			}
		}
		// Always returns an empty string, whether or not the write succeeded.
		return ret;
	}  /* end of write */

	public static void setUsbMtpMode() {
		Log.i(TAG, "setUsbMtpMode");
		Process proc = null;
		DataOutputStream os = null;
		try {
			// Runs a shell and feeds it one setprop command for sys.usb.config followed by exit,
			// then waits for the shell to end.
			proc = Runtime.getRuntime().exec("sh");
			os = new DataOutputStream(proc.getOutputStream());
			os.writeBytes("setprop sys.usb.config \"mtp,adb\"\n");
			os.flush(); 
			os.writeBytes("exit\n");
			os.flush();
			proc.waitFor();

		} catch (IOException ex) {
			Log.e(TAG, "Failed to write System Property " + ex.getMessage() + ex.getStackTrace());
		} catch (InterruptedException ex) {
			Log.e(TAG, "Failed to write System Property " + ex.getMessage() + ex.getStackTrace());
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
			if (proc != null) {
				proc.destroy();
			}
		}

	} /* end of setUsbMtpMode */

	public static void setUsbSerialMode() {
		Log.i(TAG, "setUsbMtpMode");
		Process proc = null;
		DataOutputStream os = null;
		try {
			// Same sequence as setUsbMtpMode, with a serial-oriented USB function list.
			proc = Runtime.getRuntime().exec("sh");
			os = new DataOutputStream(proc.getOutputStream());
			os.writeBytes("setprop sys.usb.config \"diag,serial_tty,serial_smd,adb\"\n");
			os.flush(); 
			os.writeBytes("exit\n");
			os.flush();
			proc.waitFor();

		} catch (IOException ex) {
			Log.e(TAG, "Failed to write System Property " + ex.getMessage() + ex.getStackTrace());
		} catch (InterruptedException ex) {
			Log.e(TAG, "Failed to write System Property " + ex.getMessage() + ex.getStackTrace());
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
			if (proc != null) {
				proc.destroy();
			}
		}

	} /* end of setUsbSerialMode */
	
	
} /* end of class */
