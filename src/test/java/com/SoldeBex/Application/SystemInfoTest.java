/*
 * Checks what SystemInfo.initialize records about the running process: the OS type derived from
 * os.name, the code and base folders, the user and host names, and the network address fields. The
 * argument array passed in does not change any of the checked values.
 */
package com.SoldeBex.Application;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class SystemInfoTest {

	@Test
	void initializeCapturesTheLaunchEnvironment() throws Exception {
		SystemInfo.initialize(new String[] { "ignored" });
		assertTrue(SystemInfo.isReady());
		String os = System.getProperty("os.name").toLowerCase();
		assertEquals(os.contains("linux") ? SystemInfo.OsType.OS_LINUX : os.contains("win") ? SystemInfo.OsType.OS_WINDOWS
				: os.contains("mac") ? SystemInfo.OsType.OS_MAC : SystemInfo.OsType.OS_NONE, SystemInfo.osType);
		// the code lies in a class folder here, so codeDir is that folder and baseDir its parent
		Path classes = Paths.get(SystemInfo.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toAbsolutePath().normalize();
		assertEquals(classes.toString(), SystemInfo.codeDir);
		assertEquals(classes.getParent().toString(), SystemInfo.baseDir);
		assertEquals(System.getProperty("user.name"), SystemInfo.userName);
		assertEquals(InetAddress.getLocalHost().getHostName(), SystemInfo.hostName);
		// The IP and MAC addresses are found together, so either both are empty or both are set.
		assertEquals(SystemInfo.ipAddress.isEmpty(), SystemInfo.macAddress.isEmpty());
		// After a normal initialize, the status text is empty.
		assertEquals("", SystemInfo.printStatus());
	}
}
