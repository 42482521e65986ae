/*
 * Loads startup settings into JVM system properties from command-line key=value arguments, from a
 * file named by lm.cfg, from a file in the data directory, and from a classpath default file.
 * Every file loader goes through readSystemPropertiesFromStream, which never overwrites an
 * existing property, so whichever source is read first wins. The class also derives lm.dir.exec
 * from the location of its own code source and lm.dir.data from that, and it records the
 * data-directory config path in lm.path.cfg.
 */
package net.alleza.app.jar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.alleza.api.exception.InitializationException;

public class ConfigurationUtils {
	
	public static final String SYSPROP_CFG = "lm.cfg";
	public static final String SYSPROP_DIR_DATA = "lm.dir.data";
	public static final String SYSPROP_DIR_EXEC = "lm.dir.exec";
	public static final String SYSPROP_FILE_CFG = "lm.path.cfg";
	public static final String SYSPROP_GUI = "lm.gui";
	
	private static final String DEFAULT_CFG = "/alleza-default.cfg";
	private static final String PACKAGED_CFG = "alleza.cfg";
	
	/**
	 * Group 1 is everything before the first '=' and group 2 is the rest: "a=b=c" gives key "a"
	 * and value "b=c". Arguments such as "=x" or "lm.gui=" do not match and are reported as
	 * illegal.
	 */
	private static final Pattern PATTERN_CMDARG = Pattern.compile("([^=]+)=(.+)");
	
	private ConfigurationUtils() { }
	
	public static void argsToSystemProps(String[] args) {
		if(args!=null) {
			for(String arg: args) {
				Matcher m = PATTERN_CMDARG.matcher(arg);
				if(m.matches()) {
					// Unlike the file loaders, arguments overwrite existing properties, including
					// -D values given to the JVM.
					System.setProperty(m.group(1), m.group(2));
				} else {
					System.out.println("Illegal argument: "+arg);
				}
			}
		} 
	}
	
	public static void setDefaultDataDirectory() {
		String prop = System.getProperty(SYSPROP_DIR_DATA);
        // A default is applied only when lm.dir.data is unset or empty; for example, exec dir
        // "/opt/lm" gives "/opt/lm/data" on Unix.
        if (prop == null || prop.isEmpty()) {
        	String execLocation = System.getProperty(SYSPROP_DIR_EXEC);
        	// Only a null value triggers the lookup; an empty lm.dir.exec is kept as it is.
        	if (execLocation==null) {
        		retrieveExecutionDir();
        		execLocation = System.getProperty(SYSPROP_DIR_EXEC);
        	}
            String dataDir = execLocation + File.separator + "data";
            System.setProperty(SYSPROP_DIR_DATA, dataDir);
        } 
	}

	public static void retrieveExecutionDir() {
		// This is the URL path of the jar file, or of the classes directory when running from a
		// build folder, and it is percent-encoded.
		String locationJar = ConfigurationUtils.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		String locationJarDecoded = null;
		try {
			// The path comes percent-encoded, e.g. "lm%20server" becomes "lm server"; a literal '+'
			// is escaped first, since URLDecoder would turn it into a space.
			locationJarDecoded = URLDecoder.decode(locationJar.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch is not expected to run in practice.
			throw new InitializationException("Cannot locate execution dir. "+e.getMessage(), e);
		}
		// The parent of the jar is the directory that holds it, for example "/opt/lm/alleza.jar"
		// gives "/opt/lm".
		File realExecutionFolder = new File(locationJarDecoded).getParentFile();
		String executionDir = realExecutionFolder.getAbsolutePath();
		// The computed directory always replaces any earlier lm.dir.exec value.
		System.setProperty(SYSPROP_DIR_EXEC, executionDir);
	}
	
	private static void readSystemPropertiesFromStream(InputStream in) throws IOException {
		Properties props = new Properties();
		// Properties.load reads key=value lines from the stream.
		props.load(in);
		for(Map.Entry<Object,Object> entry: props.entrySet()) {
			String property = System.getProperty(entry.getKey().toString());
			if(property==null) {
				// Only set defined if not already set (Remember precedence!)
				System.setProperty(entry.getKey().toString(), entry.getValue().toString());
			}
			
		}
	}

	public static void readInternalConfigurationFile() {
		try(InputStream in = ConfigurationUtils.class.getResourceAsStream(DEFAULT_CFG);){
			// The leading slash in DEFAULT_CFG resolves the file from the classpath root.
			readSystemPropertiesFromStream(in);
		} catch (IOException e) {
			throw new InitializationException("Cannot read internal default configuration. "+e.getMessage(), e);
		}
	}

	public static void readExternalConfigurationFile() {
		String property = System.getProperty(SYSPROP_CFG);
		if(property==null || property.isEmpty()) {
			System.out.println("No custom configuration defined. Using defaults.");
			return;
		}
		
		System.out.println("Using external config: "+property);
		// A relative path is resolved against the process working directory.
		File configFile = new File(property);
		// A missing or unreadable file is only reported; an I/O error after opening it is fatal.
		if(!configFile.exists() || !configFile.canRead()) {
			System.out.println("Custom configuration file not found or not readable: "+configFile);
			return;
		}
		try(
			InputStream in = new FileInputStream(configFile);
		){
			readSystemPropertiesFromStream(in);
		} catch (IOException e) {
			throw new InitializationException("Cannot read custom configuration file. "+e.getMessage(), e);
		}
	}
	
	public static void readDataDirConfigurationFile() {
		String prop = System.getProperty(SYSPROP_DIR_DATA);
		String canonicalPath = null;
        // This step depends on lm.dir.data already being set, which setDefaultDataDirectory
        // ensures.
        if (prop != null && !prop.isEmpty()) {
        	// Read default configuration file from data dir
        	File configFile = new File(prop + File.separator + PACKAGED_CFG);
        	if(configFile.exists() && configFile.canRead()) {
				try (
					InputStream in = new FileInputStream(configFile);
				){
					// The canonical path resolves ".." and symbolic links before it is shown in
					// the startup log.
					canonicalPath = configFile.getCanonicalPath();
					readSystemPropertiesFromStream(in);
				} catch (IOException e) {
					throw new InitializationException("Cannot read configuration file in data directory. "+e.getMessage(), e);
				}
        	}
        }
        // lm.path.cfg is always overwritten, holding either the file that was read or the
        // placeholder text.
        System.setProperty(SYSPROP_FILE_CFG, canonicalPath == null ? "Not found or specified. Using defaults." : canonicalPath);
	}
	
}
