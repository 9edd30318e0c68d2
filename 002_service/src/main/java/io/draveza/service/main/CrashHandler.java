/*
 * Uncaught-exception handler that reports a throwable to ErrorReporter when its stack passes
 * through io.draveza.service classes, queues a crash event while the SDK runs and is initialized,
 * sets the SDK state to 2, and then hands the throwable on to the handler it wraps.
 */
package io.draveza.service.main;

import io.draveza.service.main.message.CrashReport;
import io.draveza.service.main.support.ErrorReporter;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    private Thread.UncaughtExceptionHandler defaultHandler = null;

    public CrashHandler(Thread.UncaughtExceptionHandler defaultHandlerInput)
    {
        this.defaultHandler = defaultHandlerInput;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        try {
            StackTraceElement[] elements = throwable.getStackTrace();
            for (int i = 0; i < elements.length; i++) {
                String className = elements[i].getClassName();
                // Reports at most once per crash, because the loop stops at the first matching
                // frame.
                if (className.contains("io.draveza.service")) {
                    ErrorReporter.reportCritical(throwable);
                    break;
                }
            }
            if (DravezaSdk.isRunning()) {
                if (DravezaSdk.isInitialized()) {
                    CrashReport crashReport = new CrashReport(throwable);
                    // Type 10 is the case that EventProcessor sends to tracker.addCrashEvent with a
                    // CrashReport payload.
                    DravezaSdk.getInstance().dispatchEvent(10, crashReport);
                }
                DravezaSdk.setState(2);
            }
        } catch (Exception e) {
        } finally {
            // Sits in finally, so the wrapped handler runs even when reporting throws, since the
            // empty catch above swallows any Exception.
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
