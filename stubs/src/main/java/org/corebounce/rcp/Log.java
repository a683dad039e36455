// Stand-in for the host application: its log, on java.util.logging.
package org.corebounce.rcp;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class Log {
	private final Logger logger;

	private Log(Logger logger) {
		this.logger = logger;
	}

	public static Log get(Object owner) {
		return new Log(Logger.getLogger(owner.getClass().getName()));
	}

	public void info(String message) {
		logger.info(message);
	}

	public void warning(String message) {
		logger.warning(message);
	}

	public void severe(String message, Throwable thrown) {
		logger.log(Level.SEVERE, message, thrown);
	}
}
