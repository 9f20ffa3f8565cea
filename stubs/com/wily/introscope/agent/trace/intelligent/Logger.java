// Agent host stand-in: the host's logging handlers; LoggingHandler prints to standard output.
package com.wily.introscope.agent.trace.intelligent;

import com.wily.introscope.agent.IAgent;
import com.wily.util.feedback.Module;

public class Logger {

    public interface ILoggingHandler {

        void logInfoMessage(String message);

        void logWarningMessage(String message);

        void logError(String message);

        void logDebugMessage(String message);

        Module getModule();
    }

    public static class NoOpLoggingHandler implements ILoggingHandler {

        public void logInfoMessage(String message) {
        }

        public void logWarningMessage(String message) {
        }

        public void logError(String message) {
        }

        public void logDebugMessage(String message) {
        }

        public Module getModule() {
            return null;
        }
    }

    public static class LoggingHandler implements ILoggingHandler {

        private final Module module;

        public LoggingHandler(Module module, IAgent agent) {
            this.module = module;
        }

        public void logInfoMessage(String message) {
            log("INFO", message);
        }

        public void logWarningMessage(String message) {
            log("WARN", message);
        }

        public void logError(String message) {
            log("ERROR", message);
        }

        public void logDebugMessage(String message) {
            log("DEBUG", message);
        }

        public Module getModule() {
            return module;
        }

        private void log(String level, String message) {
            System.out.println("[" + level + "] [" + module.getName() + "] " + message);
        }
    }
}
