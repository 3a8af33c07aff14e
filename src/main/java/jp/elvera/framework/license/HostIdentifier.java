package jp.elvera.framework.license;

import java.util.List;

/**
 * Identifies the local host by its hardware.
 */
public interface HostIdentifier {

	List getCpuClockList();

	List getCpuNameList();

	String getSerialNumber();

	List getMacAddressList();

	String getPhysicalMemory();

	String getPrimaryMacAddress();
}
