package com.st.stm32cube.ide.mpu.remote.ssh.utils;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Logger;
import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mpu.remote.ssh.MPUSshPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.remote.core.IRemoteConnection;
import org.eclipse.remote.core.IRemoteConnectionHostService;
import org.eclipse.remote.core.IRemoteConnectionType;
import org.eclipse.remote.core.IRemoteConnectionWorkingCopy;
import org.eclipse.remote.core.IRemoteServicesManager;
import org.eclipse.remote.core.exception.RemoteConnectionException;
import org.eclipse.rse.core.IRSECoreRegistry;
import org.eclipse.rse.core.IRSESystemType;
import org.eclipse.rse.core.RSECorePlugin;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.model.ISystemRegistry;
import org.eclipse.ui.IStartup;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

@SuppressWarnings({ "restriction", "deprecation" })
public class RemoteUtil implements IStartup {

	public static final long CACHE_TTL = 2000; // 2s
	public static String MPU_IHOST_NAME = "MPU SSH";
	public static String DEFAULT_USERID = "root";
	public static String DEFAULT_PASSWORD = "root";

    public static final boolean DEBUG = false;

	private static Pattern ipPattern = Pattern.compile("addr:[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}");
    private static Logger jschLogger;

	private static final String LOCALHOST = "127.0.0.1";

	public static boolean isReachable(String ip) {
        boolean ret = false;
        String cmd;
        if (Platform.getOS().equals(Platform.OS_WIN32)) {
            cmd = "ping -n 1 " + ip;
        } else {
            cmd = "ping -c 1 " + ip;
        }

        try {
            Process p = Runtime.getRuntime().exec(cmd);
            // waitFor returns false if ping is still running after 500 ms, so a slow host counts
            // as unreachable; exitValue() is only called once the process has ended, so it cannot
            // throw here. destroy ends a ping still running and closes its streams.
            ret = p.waitFor(500, TimeUnit.MILLISECONDS) && p.exitValue() == 0;
            p.destroy();
        } catch (IOException | InterruptedException e) {
            MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.remote.ssh", e);
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }

        }
		return ret;
	}

	/**
	 * Extract the ip present in the specified output,
	 * 
	 * @param output the output coming from the ifconfig command
	 * @return a String with the ip present in the specified output, beginning with
	 *         the presented one and using ' | ' as a separator for more than one.
	 */
	public static String extractIpFromOutput(String output) {
		Matcher m = ipPattern.matcher(output);
		StringBuilder sb = new StringBuilder();
        HashSet<String> ips = new HashSet<>();
		boolean first = true;
		while (m.find()) {
            // The set holds the full "addr:x.x.x.x" match, so an address repeated in the output is
            // pinged and appended only once.
            if (!ips.contains(m.group())) {
                String strIp = m.group().replaceAll("addr:", "");
                /*
                 * Don't display the localhost ip.
                 */
                if (!strIp.equals(LOCALHOST) && isReachable(strIp)) {
                    ips.add(m.group());
                    if (!first) {
                        sb.append(" | ");
                    }
                    sb.append(strIp);
                    first = false;
                }
            }
		}
		// Returns an empty string when no reachable, non-loopback address is found.
		return sb.toString();
	}

    // Prints the stack from the caller's frame down to the deepest frame whose class starts with
    // "com.st", or the whole stack if there is none.
    protected static void printStackToLastSt() {
        Exception e = new Exception();
        StackTraceElement[] sTrace = e.getStackTrace();
        int lastIndex = sTrace.length - 1;
        for (int i = 0; i < sTrace.length; i++) {
            if (sTrace[i].getClassName().startsWith("com.st")) {
                lastIndex = i;
            }
        }
        // Starts at 1 to skip this method's own frame.
        for (int i = 1; i <= lastIndex; i++) {
            System.out.println("\t" + sTrace[i].toString());
        }
    }

	/**
	 * Get a IHost with the specified inetAddr
	 * 
	 * @param inetAddr   the inetAddress for the target host
	 * @param doCreation indicate if the host must be created if it doesn't exist
	 * @return the IHost matching requirement, or null if not found and creation
	 *         forbidden
	 * @throws Exception
	 */
	public static IHost getHost(String inetAddr, boolean doCreation) throws Exception {
		IHost host = null;
		ISystemRegistry rseSysReg = RSECorePlugin.getTheSystemRegistry();
		IRSECoreRegistry rseCoreReg = RSECorePlugin.getTheCoreRegistry();
		IRSESystemType sysType = rseCoreReg.getSystemTypeById("org.eclipse.rse.systemtype.ssh");
		// Only one host is managed, matched by name; an existing one gets the new address set in
		// place rather than a second host being created.
		for (IHost h : rseSysReg.getHosts()) {
			if (h.getName().equals(MPU_IHOST_NAME)) {
				h.setHostName(inetAddr);
				host = h;
				break;
			}
		}

		if (host == null && doCreation) {
			// Created only when no host named MPU_IHOST_NAME exists, so repeated calls reuse the
			// same host.
			host = rseSysReg.createHost(sysType, MPU_IHOST_NAME, inetAddr, null);
		}

		return host;
	}

	private static IRemoteServicesManager getServicesManager() {
		BundleContext context = MPUSshPlugin.getDefault().getBundle().getBundleContext();
		// If the service is not registered, the reference is null and getService is then called on
		// it.
		ServiceReference<IRemoteServicesManager> ref = context.getServiceReference(IRemoteServicesManager.class);
		return context.getService(ref);
	}

	/**
	 * Get an IRemoteConnection with the specified inetAddr
	 * 
	 * @param inetAddr   the inetAddress for the target host /!\ It could be a void
	 *                   string on first usage
	 * @param doCreation indicate if the connection must be created if it doesn't
	 *                   exist
	 * @return the IRemoteConnection matching requirement, or null if not found and
	 *         creation forbidden
	 */
	public static IRemoteConnection getHostConnection(String inetAddr, boolean doCreation) {
		IRemoteConnection connection = null;
		IRemoteServicesManager servicesManager = getServicesManager();
		if (servicesManager != null) {
			IRemoteConnectionType type = servicesManager.getConnectionType("org.eclipse.remote.JSch");
			if (type != null) {
				// The connection is looked up by the fixed name MPU_IHOST_NAME, so the address
				// passed in only updates that single connection.
				connection = type.getConnection(MPU_IHOST_NAME);
				if (connection != null) {
					IRemoteConnectionWorkingCopy conWc = connection.getWorkingCopy();
					IRemoteConnectionHostService hostService = conWc.getService(IRemoteConnectionHostService.class);
					hostService.setHostname(inetAddr);
					try {
						// If saving fails, the unsaved original connection is returned, still
						// holding its old hostname.
						connection = conWc.save();
					} catch (RemoteConnectionException e) {
						MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.remote.ssh", e, "getHostConnection(), update ip");
					}
				} else if (doCreation) {
					try {
						IRemoteConnectionWorkingCopy conWc = type.newConnection(MPU_IHOST_NAME);

						IRemoteConnectionHostService hostService = conWc
								.getService(IRemoteConnectionHostService.class);
						hostService.setHostname(inetAddr);
						// Default credentials are applied only when the connection is first
						// created; an existing connection keeps whatever user and password it
						// already has.
						hostService.setUsePassword(true);
						hostService.setUsername(RemoteUtil.DEFAULT_USERID);
						hostService.setPassword(RemoteUtil.DEFAULT_PASSWORD);
						// On a save failure connection stays null and the caller gets null even
						// though creation was requested.
						connection = conWc.save();
					} catch (RemoteConnectionException e) {
						MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.remote.ssh", e, "getHostConnection(), new connection");
					}
				}
			}
		}
		return connection;
	}

	public static void dos2unix(String path) throws IOException {
		// The path is first resolved as a workspace member, then as a plain file system path.
		IResource r = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
		Path nioPath;
		if (r != null) {
			nioPath = r.getLocation().toFile().toPath();
		} else {
			nioPath = new File(path).toPath();
		}
		// Every CRLF or lone CR becomes "\n"; a trailing newline stays.
		Files.write(nioPath, Files.readString(nioPath).replaceAll("\r\n?", "\n").getBytes(StandardCharsets.UTF_8));
	}

    // Per-instance cache keyed by IP; the map is not synchronized and entries are never removed.
    private HashMap<String, Tuple<Long, Boolean>> reachableCache = new HashMap<>();

	public boolean isReachableCached(String ip) {

        Tuple<Long, Boolean> t = reachableCache.get(ip);
        // Results newer than CACHE_TTL (2000 ms) are reused, e.g. a result stored at t=10000 is
        // returned until t=11999 and refreshed at t=12000.
        if (t != null && System.currentTimeMillis() - t.x < RemoteUtil.CACHE_TTL) {
            return t.y;
        }

        boolean ret = isReachable(ip);
        reachableCache.put(ip, new Tuple<Long, Boolean>(System.currentTimeMillis(), ret));

        return ret;
    }


    // Holds the time of the check in x and the reachability result in y.
    public class Tuple<X, Y> {
        public final X x;
        public final Y y;
        public Tuple(X x, Y y) {
            this.x = x;
            this.y = y;
        }
    }

    @Override
    public void earlyStartup() {
        if (MPUSshPlugin.getDefault().isDebugging()) {
            // The JSch logger is installed only when the plugin runs in debug mode and the JSchLog
            // debug option is "true".
            if (Boolean.parseBoolean(Platform.getDebugOption("com.st.stm32cube.ide.mpu.remote.ssh/debug/JSchLog"))) {
                // The null check keeps a second earlyStartup call from replacing the logger.
                if (jschLogger == null) {
                    jschLogger = new Logger() {
                        // TODO split stderr and stout
                        @Override
                        public void log(int level, String message) {
                            System.out.format("[%s] %s\n", getLevelLabel(level), message);
                        }

                        @Override
                        public boolean isEnabled(int level) {
                            // Every level is reported enabled, so JSch sends all messages,
                            // including debug ones, to stdout.
                            return true;
                        }

                        private String getLevelLabel(int level) {
                            switch (level) {
                                case Logger.DEBUG:
                                    return "DEBUG";
                                case Logger.INFO:
                                    return "INFO ";
                                case Logger.WARN:
                                    return "WARN ";
                                case Logger.ERROR:
                                    return "ERROR";
                                case Logger.FATAL:
                                    return "FATAL";
                                default:
                                    // Levels outside 0 to 4 are printed as their number.
                                    return Integer.toString(level);
                            }
                        }
                    };
                    JSch.setLogger(jschLogger);
                }
            }
        }
    }

}
