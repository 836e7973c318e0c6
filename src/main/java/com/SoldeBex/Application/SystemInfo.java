/*
 * Gathers facts about the running machine into public static fields that other classes read
 * directly; RegistrationRecord, for one, reads them when it builds its text. initialize runs OS
 * detection, path resolution, network selection and user and host lookup in that order, and sets
 * the ready flag only if none of them throws. Calling it again clears the flag first. The public
 * address is looked up separately, on demand, by fetchPublicIp over HTTP. Every shared field is
 * volatile, so values written by the synchronized initializer are visible to other threads.
 */
package com.SoldeBex.Application;

import com.SoldeBex.log.ExceptionLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Captures environmental information about the application launch context.
 *
 * <p>{@code SystemInfo} detects operating system characteristics, installation
 * paths, network identifiers, user and host names, and on request the public
 * network address.</p>
 */
public final class SystemInfo {

    /**
     * Static holder only; no instances are created.
     */
    private SystemInfo() {}
    public enum OsType { OS_WINDOWS, OS_LINUX, OS_MAC, OS_NONE }

    // Cached state -------------------------------------------------------------------------
    public  static volatile OsType  osType     = OsType.OS_NONE;
    /**
     * codeDir holds the directory with the classes or jar and baseDir its parent; both are set by
     * resolvePaths.
     */
    public  static volatile String  baseDir    = "";
    public  static volatile String  codeDir    = "";
    /**
     * Colon-separated uppercase hex from the chosen interface, e.g. "00:1A:2B:3C:4D:5E", paired
     * with that interface's IPv4 address in ipAddress; both stay empty if no interface qualifies.
     */
    public  static volatile String  macAddress = "";
    public  static volatile String  ipAddress  = "";
    public  static volatile String  publicIp   = "";
    public  static volatile String  userName   = "";
    public  static volatile String  hostName   = "";

    // The system property soldebex.ipCheckUrl points the lookup elsewhere, e.g. a local stand-in.
    private static final String ipCheckUrl = System.getProperty("soldebex.ipCheckUrl", "https://checkip.amazonaws.com");
    /**
     * Applied to the connect and to the read separately, so one lookup can wait for up to about
     * ten seconds.
     */
    private static final int    timeoutMillis = 5_000;
    private static final Pattern ipPattern = Pattern.compile("[0-9A-Fa-f.:]{2,45}");
    /**
     * Matched as prefixes of the lowercased interface name, e.g. "docker0" or "veth12ab".
     */
    private static final String[] virtualInterfacePrefixes = {
            "docker", "br-", "veth", "virbr", "vbox", "vmnet", "tun", "tap", "utun"
    };
    /**
     * Matched as substrings anywhere in the lowercased display name.
     */
    private static final String[] virtualNameMarkers = {
            "virtual", "vmware", "hyper-v", "docker", "vpn", "tunnel", "tap-windows"
    };


    private static volatile boolean initialized = false;
    private static volatile String hostOverride = "";
    private static volatile boolean debug = false;

    // Public Access --------------------------------------------------------------------------
    public static boolean isReady() { return initialized; }
    public static String getHostOverride() { return hostOverride; }
    @Deprecated public static String getHostOverrideLegacy() { return getHostOverride(); }
    public static void setHostOverride(String theHostOverride){
        // Null is stored as empty, so callers can test isEmpty without a null check.
        hostOverride = theHostOverride == null ? "" : theHostOverride;
    }
    public static boolean isDebug(){return debug;}
    public static void setDebug(boolean Debug){debug = Debug;}
    private static volatile boolean flagSet = false;
    public static boolean isFlagSet(){return flagSet;}
    public static void setFlagSet(boolean FlagSet){flagSet = FlagSet;}

    // Init -----------------------------------------------------------------------------------
    public static synchronized void initialize(String[] args) {
        // Cleared first, so a failed re-run reports not ready even after an earlier success;
        // fields already set by completed steps keep their new values.
        initialized = false;
        try {
            osType  = detectOs();
            resolvePaths();
            detectNetwork();
            resolveUserAndHost();
            // An empty override defaults to baseDir; a value set earlier through setHostOverride
            // is kept.
            if(hostOverride.isEmpty())hostOverride = baseDir;
            initialized = true;
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            ExceptionLog.report(ex);
        }
    }

    // Helpers --------------------------------------------------------------------------------
    private static HashMap<String,String> buildArgMap(String[] args) {
        HashMap<String,String> m = new HashMap<>();
        // Keys follow position, e.g. {"-v","x"} gives arg0=-v and arg1=x.
        if (args != null) for (int i=0;i<args.length;i++) 
			m.put("arg"+i, args[i]);
        return m;
    }

    private static OsType detectOs() {
        String p = System.getProperty("os.name","").toUpperCase(Locale.ROOT);
        // The Mac test comes first because "DARWIN" contains "WIN" and would otherwise be taken
        // for Windows.
        if (p.contains("MAC") || p.contains("DARWIN")) return OsType.OS_MAC;
        if (p.contains("WIN")) return OsType.OS_WINDOWS;
        // "NUX" matches "LINUX"; anything else, including a missing os.name, gives OS_NONE.
        if (p.contains("NUX")) return OsType.OS_LINUX;
        return OsType.OS_NONE;
    }

    private static void resolvePaths() {
        Path jarLoc = null;
        try {
            CodeSource cs = SystemInfo.class.getProtectionDomain().getCodeSource();
            // The location of this class's code: the jar file when packaged, or the classes
            // directory when run from a build tree.
            if (cs != null && cs.getLocation() != null) jarLoc = Paths.get(cs.getLocation().toURI()).toAbsolutePath().normalize();
        } catch (URISyntaxException | RuntimeException ex) {
            ExceptionLog.report(ex);
        }
        if (jarLoc == null) {
            Path wd = Paths.get(System.getProperty("user.dir",".")).toAbsolutePath().normalize();
            codeDir = wd.toString(); baseDir = wd.toString(); return;
        }
        // For /opt/app/lib/app.jar, codeDir is /opt/app/lib and baseDir is /opt/app; a classes
        // directory is itself codeDir. A missing parent at the filesystem root falls back to the
        // path itself.
        Path candidate = Files.isDirectory(jarLoc) ? jarLoc : jarLoc.getParent();
        if (candidate == null) candidate = jarLoc;
        Path base = candidate.getParent(); if (base == null) base = candidate;
        codeDir = candidate.toString(); baseDir = base.toString();
    }

    private static void detectNetwork() {
        try {
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            if (ifaces == null) return;
            List<NetworkInterface> enabled = new ArrayList<>();
            for (NetworkInterface nic : Collections.list(ifaces)) {
                // Loopback and down interfaces are excluded before either pass.
                if (!nic.isLoopback() && nic.isUp()) {
                    enabled.add(nic);
                }
            }
            // The first pass insists on a physical interface with a private IPv4 address. Only if
            // none qualifies does the second pass accept any interface with a hardware address and
            // a non-loopback, non-link-local IPv4 address.
            if (!selectAddress(enabled, true)) selectAddress(enabled, false);
        } catch (SocketException ex) {
            ExceptionLog.report(ex);
        }
    }

    private static boolean selectAddress(List<NetworkInterface> nics, boolean requirePhysical) throws SocketException {
        for (NetworkInterface nic : nics) {
            if (requirePhysical && (nic.isVirtual() || isVirtualInterface(nic))) {
                continue;
            }
            byte[] hw = nic.getHardwareAddress();
            // Interfaces without a hardware address are skipped in both passes.
            if (hw == null || hw.length == 0) continue;
            for (InetAddress addr : Collections.list(nic.getInetAddresses())) {
                if (!(addr instanceof Inet4Address)) continue;
                if (addr.isLoopbackAddress() || addr.isLinkLocalAddress()) continue;
                if (requirePhysical && !addr.isSiteLocalAddress()) continue;
                // The first match wins, in the order the system lists interfaces, so the MAC and
                // the IP always come from the same interface.
                macAddress = formatMac(hw);
                ipAddress = addr.getHostAddress();
                return true;
            }
        }
        return false;
    }

    private static boolean isVirtualInterface(NetworkInterface nic) {
        String lower = nic.getName().toLowerCase(Locale.ROOT);
        for (String prefix : virtualInterfacePrefixes) {
            if (lower.startsWith(prefix)) {
                return true;
            }
        }
        String display = nic.getDisplayName();
        if (display != null) {
            String lowerDisplay = display.toLowerCase(Locale.ROOT);
            for (String marker : virtualNameMarkers) {
                if (lowerDisplay.contains(marker)) {
                    return true;
                }
            }
        }
        return false;
    }
    private static String formatMac(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        // Each byte prints as two uppercase hex digits, so a negative byte such as 0xAB comes out
        // as "AB".
        for (int i=0;i<bytes.length;i++){ if(i>0) sb.append(':'); sb.append(String.format("%02X", bytes[i])); }
        return sb.toString();
    }

    private static void resolveUserAndHost() {
        userName = System.getProperty("user.name", "");
        try {
            hostName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            ExceptionLog.report(e);
            // COMPUTERNAME is usually set on Windows and HOSTNAME by many Unix shells; if neither
            // exists the host name is left empty.
            String fallbackHost = System.getenv("COMPUTERNAME");
            if (fallbackHost == null || fallbackHost.isEmpty()) {
                fallbackHost = System.getenv("HOSTNAME");
            }
            hostName = (fallbackHost == null) ? "" : fallbackHost;
        }
    }

    public static boolean fetchPublicIp() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) URI.create(ipCheckUrl).toURL().openConnection();
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "text/plain");

            // Any status other than 200, redirects included, counts as a failure.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException(ipCheckUrl + " returned HTTP " + status);
            }

            String ip;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.US_ASCII))) {
                // Only the first line of the response is read.
                ip = reader.readLine();
            }

            if (ip == null || !ipPattern.matcher(ip.trim()).matches()) {
                // Long responses are cut to 80 characters so the logged message stays short.
                String preview = ip == null ? "<empty>" : ip.length() > 80 ? ip.substring(0, 80) + "..." : ip;
                throw new IOException("Unexpected response from " + ipCheckUrl + ": " + preview);
            }
            publicIp = ip.trim();
            if(isDebug())System.out.println("Your IP address is "+publicIp);
            return true;
        } catch (IOException | RuntimeException ex) {
            ExceptionLog.report(ex);
            // On any failure publicIp is cleared, so a stale address is not reported, and false is
            // returned.
            publicIp = "";
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // Console summary -----------------------------------------------------------------------
    public static String printStatus() {
        if (!initialized) return "";
        String msg = "";
        System.out.print(msg);
        return msg;
    }
}
