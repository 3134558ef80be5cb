/*
 * Checks whether the device supports a given ABI by trying sources in order: the os.arch property,
 * Build.CPU_ABI, the first SUPPORTED_ABIS entry, getprop ro.product.cpu.abi (or abi2), and finally
 * the first ro.product.cpu.abilist entry. The first hit returns true. Each source is read once and
 * cached in a static field, so later calls skip lookups that already succeeded. Matching is a
 * substring test on the lowercased value, so "armeabi" also matches "armeabi-v7a".
 */
package com.vellevex.base.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CpuAbiUtil {

	/**
	 * Shared with getPrimaryAbi and filled only by the last step of supportsAbi.
	 */
	private static List<String> abiList = new ArrayList<String>();
	private static String buildCpuAbi;
	private static String osArch;
	private static String cpuAbi;
	private static String[] supportedAbis;

    // Runs the command and adds the comma-separated values of its first output line to the list.
    private static void readCommandOutput(String command, List<String> abiList) {
    	Process p = null;
    	BufferedReader br = null;
		try {
			p = Runtime.getRuntime().exec(command);
			br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String lineStr = null;
			lineStr = br.readLine();
			// An empty or missing first line leaves the list unchanged.
			if (lineStr == null || lineStr.equals("")) {
				return;
			}

			abiList.addAll(Arrays.asList(lineStr.split(",")));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (p != null) {
				p.destroy();
			}
		}
    }

    public static String getPrimaryAbi(){
    	// Returns "" until some supportsAbi call has reached the abilist step and read a value.
    	if(abiList != null && abiList.size() > 0) {
    		return abiList.get(0);
    	} else {
    		return "";
    	}
    }

    public static boolean supportsAbi(String abi) {
    	try {
    		if(osArch == null) {
    			osArch = System.getProperty("os.arch");
    		}
    		if(osArch != null && osArch.toLowerCase().contains(abi)) {
    			return true;
    		}
    		if(buildCpuAbi == null) {
    			buildCpuAbi = Build.CPU_ABI;
    		}
    		if(buildCpuAbi != null && buildCpuAbi.toLowerCase().contains(abi)) {
    			return true;
    		}
    		// This field is read by reflection on API 21 and above; any reflection failure falls
    		// to the outer catch, and the method returns false.
    		if(supportedAbis == null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				Field SUPPORTED_ABIS = Build.class.getField("SUPPORTED_ABIS");
				supportedAbis = (String[]) SUPPORTED_ABIS.get(null);
    		}
    		if(supportedAbis != null && supportedAbis.length > 0) {
    			if(supportedAbis[0] != null && supportedAbis[0].toLowerCase().contains(abi)) {
    				return true;
    			}
    		}
    		List<String> states = new ArrayList<String>();
    		// If both getprop reads give nothing, cpuAbi stays null and the commands run again on
    		// the next call.
    		if(cpuAbi == null) {
				readCommandOutput("getprop ro.product.cpu.abi", states);
				if(states.size() > 0) {
					cpuAbi = states.get(0);
				} else {
					// abi2 is tried only when the abi property produced no output.
					readCommandOutput("getprop ro.product.cpu.abi2", states);
					if(states.size() > 0) {
						cpuAbi = states.get(0);
					}
				}
    		}
    		if(cpuAbi != null && cpuAbi.toLowerCase().contains(abi)) {
    			return true;
    		}
    		
    		// The read happens only while the list is empty, so an empty result is retried on
    		// every call.
    		if(abiList != null && abiList.isEmpty()) {
				readCommandOutput("getprop ro.product.cpu.abilist", abiList);
    		}
    		// Only the first listed ABI is compared, like the SUPPORTED_ABIS check.
    		if(abiList != null && abiList.size() > 0 && abiList.get(0) != null && abiList.get(0).toLowerCase().contains(abi)) {
    			return true;
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return false;
    }
}
