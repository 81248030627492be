/*
 * Holds a task's outcome as an integer code, which stays 0 until set, and optional data such as a
 * TaskError with a message and its cause.
 */
package app.analysis;

import com.pelvorix.android.pop.FexApplication;
import com.file.android.filemanaget.R;

public class TaskResult {
    public static class TaskError {
        public String message;
        public Exception exception;
        public Object extra;

        public TaskError(String message, Exception exception) {
            // The message must not be null. A message that contains storage or sdcard together
            // with Permission and denied is replaced by a localized resource string.
            if ((message.contains("storage") || message.contains("sdcard")) &&
                    message.contains("Permission") &&
                    message.contains("denied")) {
                message =
                        (String) FexApplication.getInstance().getResources()
                                .getText(R.string.sdcard_open_failed_permission_denied);
            }
            this.message = message;
            this.exception = exception;
        }

        /**
         * Carries an arbitrary object instead of an exception and leaves the message unchanged.
         */
        public TaskError(String message, Object obj) {
            this.message = message;
            this.extra = obj;
        }
    }

    public int code = 0;
    public Object data;
}
