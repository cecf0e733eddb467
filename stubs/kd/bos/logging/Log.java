// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A log, written through java.util.logging.
 */
public class Log {

    private final Logger logger;

    Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void error(Throwable error) {
        logger.log(Level.SEVERE, error.getMessage(), error);
    }
}
