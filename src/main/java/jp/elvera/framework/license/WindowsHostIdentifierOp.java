/*
 * Gathers host details on Windows through WMI: BIOS serial numbers, MAC addresses, CPU names and
 * clock speeds, and visible memory size. Every query runs once in the constructor through
 * queryWmi, which writes a VBScript to a temporary file, runs it with cscript and takes each
 * output line as one value. MAC addresses from WMI are merged with those read through
 * NetworkInterface. The getters return the stored lists or, for single values, the first entry,
 * with a fixed fallback when a list is empty.
 */
package jp.elvera.framework.license;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import jp.elvera.framework.io.IOUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Helps making use of Common Information Model (CIM), which provides information about local host.
 */
public class WindowsHostIdentifierOp implements HostIdentifier {
	
	private static final Logger logger = Logger.getLogger(WindowsHostIdentifierOp.class.getName());
	
	private final List<String>	serialNumbers;
	private final List<String>	macAddresses;
	private final List<String>	cpuNames;
	private final List<String>	cpuClockSpeeds;
	private final List<String>	physicalMemorySizes;
	
	public WindowsHostIdentifierOp() {
		
		// After removing duplicates, each serial is made exactly 16 characters: longer ones keep
		// their rightmost 16 and shorter ones are left-padded with '0', so "ABC123" becomes
		// "0000000000ABC123".
		serialNumbers =
				queryWmi("Select * from Win32_BIOS", "SerialNumber").stream().distinct()
						.map( s -> (16 < s.length())
								? StringUtils.right(s, 16) : StringUtils.leftPad(s, 16, "0") ).collect(Collectors.toList());
		
		// WMI results come before NetworkInterface results, and only 17-character strings are
		// kept, the length of six hex pairs with five colons such as "00:1a:2b:3c:4d:5e".
		// Duplicates are not removed, so an adapter found by both sources appears twice.
		macAddresses =
				Stream.of(queryWmi("SELECT * FROM Win32_NetworkAdapterConfiguration WHERE IPEnabled = True", "MACAddress"),
						listMacAddresses()).flatMap(List::stream).filter(ma -> ma.length() == 17).collect(Collectors.toList());
		
		cpuNames = queryWmi("Select * from Win32_Processor", "Name").stream().distinct().collect(Collectors.toList());
		
		// A unit suffix is appended to each raw value, so "2400" becomes "2400 MHz".
		cpuClockSpeeds =
				queryWmi("Select * from Win32_Processor", "CurrentClockSpeed").stream().distinct()
						.map( s -> s + " MHz" ).collect(Collectors.toList());
		
		physicalMemorySizes =
				queryWmi("Select * from Win32_OperatingSystem", "TotalVisibleMemorySize").stream().distinct()
						.map( s -> s + " B" ).collect(Collectors.toList());
	}
	
	@Override
	public List getCpuClockList() {
		return cpuClockSpeeds;
	}
	
	@Override
	public List getCpuNameList() {
		return cpuNames;
	}
	
	@Override
	public String getSerialNumber() {
		return serialNumbers.size() > 0 ? serialNumbers.get(0) : "FFFFFFFFFFFFFFFF";
	}
	
	@Override
	public List getMacAddressList() {
		return macAddresses;
	}
	
	@Override
	public String getPhysicalMemory() {
		return physicalMemorySizes.size() > 0 ? physicalMemorySizes.get(0) : "unknown";
	}
	
	@Override
	public String getPrimaryMacAddress() {
		// The primary address is a WMI result whenever WMI returned a 17-character value, because
		// that list is placed first.
		return macAddresses.size() > 0 ? macAddresses.get(0) : "XX:XX:XX:XX:XX:XX";
	}
	
	/**
	 * Runs a WMI query through a temporary VBScript and collects the echoed property values.
	 * @param query WQL query
	 * @param property property to echo for each result
	 * @return list of property values
	 */
	private List<String> queryWmi(final String query, final String property) {
		
		// This immutable empty list is the result on every failure path.
		final List<String> propertyList = Collections.emptyList();
		
		final File tempFile;
		try {
			tempFile = File.createTempFile("wmi", ".vbs");
		} catch (final IOException e) {
			logger.log(Level.WARNING, "Failed to create file", e);
			return propertyList;
		}
		
		BufferedReader reader = null;
		
		try (final BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile))) {
			// The script echoes the given property of each result item, one line per item, with
			// the query and property placed in the script text as given.
			writer.write(String.join("\n", //
					"Set objWMIService = GetObject(\"winmgmts:\\\\.\\root\\cimv2\")", //
					"Set colItems = objWMIService.ExecQuery(\"" + query + "\")", //
					"For Each objItem in colItems", //
					"    Wscript.Echo objItem." + property, //
					"Next"));
		} catch (final IOException e) {
			logger.log(Level.WARNING, "Failed to create vbs file", e);
			tempFile.delete();
			return propertyList;
		}
		
		try {
			// //NoLogo stops cscript from printing its banner, so standard output holds only the
			// echoed values.
			final Process process = Runtime.getRuntime().exec("cscript //NoLogo " + tempFile.getPath());
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			// All output is read before waitFor so the process cannot block on a full output pipe.
			final List<String> list = reader.lines().collect(Collectors.toList());
			final int exitCode = process.waitFor();
			// A nonzero exit code discards any output already read.
			if (0 != exitCode) return propertyList;
			
			return list;
			
		} catch (final IOException e) {
			logger.log(Level.WARNING, "Failed to create vbs file", e);
			return propertyList;
			
		} catch (final InterruptedException e) {
			logger.log(Level.WARNING, "The process has been interrupted.", e);
			return propertyList;
			
		} finally {
			IOUtils.close(reader);
			// The temporary script is deleted on every path once it has been written.
			tempFile.delete();
		}
	}
	
	/**
	 * @return list of MAC addresses
	 */
	private List<String> listMacAddresses() {
		
		final List<String> macAddresses = new ArrayList<>();
		
		try {
			final Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			
			while (networkInterfaces.hasMoreElements()) {
				
				final NetworkInterface networkInterface = networkInterfaces.nextElement();
				// Loopback and down interfaces are skipped, and so are interfaces without a
				// hardware address.
				if (networkInterface.isLoopback() || !networkInterface.isUp()) continue;
				
				final byte[] byteAddress = networkInterface.getHardwareAddress();
				
				if (null == byteAddress) continue;
				
				final StringBuilder stringAddress = new StringBuilder();
				
				for (int i = 0; i < byteAddress.length; i++) {
					
					// Pad single hex digits with a leading zero
					
					if (0 <= byteAddress[i] && byteAddress[i] < 0x10) {
						stringAddress.append("0");
					}
					
					stringAddress.append(Integer.toHexString(byteAddress[i] & 0xFF));
					
					if (i < byteAddress.length - 1) {
						stringAddress.append(":");
					}
				}
				macAddresses.add(stringAddress.toString());
			}
		} catch (final SocketException e) {
			// On failure, the addresses collected so far are still returned.
			logger.log(Level.WARNING, "Failed to get network interfaces", e);
		}
		return macAddresses;
	}
	
}
