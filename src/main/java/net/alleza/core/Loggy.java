/*
 * Holds two shared SLF4J loggers, SYSTEM and SYSTEM_GUI, as constants in a class that cannot be
 * instantiated.
 */
package net.alleza.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server's named loggers. Their output goes to System.out, so it follows System.setOut.
 */
public final class Loggy {

	public static final Logger SYSTEM = LoggerFactory.getLogger("SYSTEM");
	public static final Logger SYSTEM_GUI = LoggerFactory.getLogger("SYSTEM_GUI");

	private Loggy() { }

}
