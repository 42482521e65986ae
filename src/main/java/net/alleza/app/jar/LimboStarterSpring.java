/*
 * Entry point that merges configuration into system properties, optionally shows the Swing log
 * window, and logs the resolved locations. It then starts a Spring context from a classpath XML
 * file and logs a welcome text. A BeansException whose cause is an InitializationException is
 * logged as a failed startup and start returns; any other BeansException propagates.
 */
package net.alleza.app.jar;

import java.awt.HeadlessException;
import java.io.BufferedReader;
import java.io.InputStreamReader;

import net.alleza.api.exception.InitializationException;
import net.alleza.app.gui.LimboGUI;
import net.alleza.core.Loggy;

import org.apache.commons.lang.BooleanUtils;
import org.springframework.beans.BeansException;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class LimboStarterSpring {

	public void start(String args[]) {
		// Order sets precedence: arguments first, then the custom file (lm.cfg), then the data
		// directory file, then internal defaults. retrieveExecutionDir always overwrites
		// lm.dir.exec, and the data directory must be known before its file is read.
		ConfigurationUtils.argsToSystemProps(args);
		ConfigurationUtils.readExternalConfigurationFile();
		ConfigurationUtils.retrieveExecutionDir();
		ConfigurationUtils.setDefaultDataDirectory();
		ConfigurationUtils.readDataDirConfigurationFile();
		ConfigurationUtils.readInternalConfigurationFile();
		
		// This runs after all configuration is loaded, so lm.gui can come from any of the sources.
		gui();
		Loggy.SYSTEM.info("Starting AlleZa Server ...");
		Loggy.SYSTEM.info("Execution location: "+System.getProperty(ConfigurationUtils.SYSPROP_DIR_EXEC));
		Loggy.SYSTEM.info("Datastore location: "+System.getProperty(ConfigurationUtils.SYSPROP_DIR_DATA));
		Loggy.SYSTEM.info("Server config file: "+System.getProperty(ConfigurationUtils.SYSPROP_FILE_CFG));
		
		// This hook also runs when the GUI Shutdown button calls System.exit.
		Runtime.getRuntime().addShutdownHook(new Thread() {
		    @Override
		    public void run() {
		        Loggy.SYSTEM.info("Shutting down AlleZa Server...");
		    }
		});
		
		try {
			AbstractApplicationContext ctx = new ClassPathXmlApplicationContext(new String[]{"alleza-spring-standalone.xml"});
			// This closes the Spring context when the JVM exits.
			ctx.registerShutdownHook();
			// The welcome text is shown only after the context has started; its
			// InitializationException is not a BeansException, so it escapes start.
			welcome();
		} catch(BeansException e) {
			if(e.getCause()!=null && (e.getCause() instanceof InitializationException)) {
				// The full stack trace is logged only at debug level; otherwise only the cause's
				// message is logged.
				if(Loggy.SYSTEM.isDebugEnabled()) {
					Loggy.SYSTEM.error("AlleZa Startup FAILED! "+e.getCause().getMessage(), e);
				} else {
					Loggy.SYSTEM.error("AlleZa Startup FAILED! "+e.getCause().getMessage());
				}
			} else {
				throw e;
			}
		}
	}

	private void gui() {
		// Commons-lang accepts "true", "on" or "yes" in any case; null or any other value means no
		// GUI.
		boolean showgui = BooleanUtils.toBoolean(System.getProperty(ConfigurationUtils.SYSPROP_GUI));
		if(showgui) {
			try {
				new LimboGUI();
			} catch(HeadlessException e) {
				Loggy.SYSTEM_GUI.error("Cannot show GUI. Seems like you're not in a graphical environment. Try without GUI (-Dlm.gui=false). "+e.getMessage());
			}
		}
	}

	private void welcome() {
		try {
			try(
				BufferedReader reader = new BufferedReader(
					new InputStreamReader(getClass().getResourceAsStream("/alleza-welcome.txt"), "UTF-8"));
			){
				String line = null;
				while((line=reader.readLine())!=null) {
					Loggy.SYSTEM.info(line);
				}
	        }
		} catch(Exception e) {
			throw new InitializationException("Cannot display welcome message. "+e.getMessage(), e);
		}
	}

	public static void main(String[] args) {
		new LimboStarterSpring().start(args);
	}

}
