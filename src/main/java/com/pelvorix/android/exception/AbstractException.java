/*
 * An exception base that keeps its own message and wrapped cause in private fields, set by the
 * constructors that take a cause. Its getCause, getMessage and printStackTrace overrides read
 * those fields first and fall back to Throwable's own behavior when they are null.
 */
package com.pelvorix.android.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

public abstract class AbstractException extends Exception {
   
	private static final long serialVersionUID = 1L;
	private String _message;
   private Throwable _exception;
   
   public Throwable getException() {
       return _exception;
   }
   
   public AbstractException() {
       super();
   }
   
   public AbstractException(String message) {
       super(message);
   }
   
   /**
    * This constructor calls Throwable's no-argument constructor, so Throwable's own message and
    * cause stay unset and only the overrides below expose these values.
    */
   public AbstractException(String message, Throwable cause) {
       _message = message;
       _exception = cause;
   }
   
   public AbstractException(Throwable cause) {
       _exception = cause;
   }
   
   public Throwable getCause() {
       return _exception != null ? _exception : super.getCause();
   }

   /**
    * return exception message
    *
    * @return String
    */
   public String getMessage() {
       // The order is the own message, then the wrapped cause's message, then Throwable's message;
       // for example, built from only a cause whose message is "x", this returns "x".
       return _message != null ? _message :
           (_exception != null ? _exception.getMessage() : super.getMessage());
   }

   /*
    * (non-Javadoc)
    * @see java.lang.Throwable#printStackTrace(java.io.PrintStream)
    */
   public void printStackTrace(PrintStream ps) {
       // Locking the stream keeps the header line and the cause's trace together; when a cause is
       // wrapped, its trace is printed in place of this exception's own frames.
       synchronized(ps) {
           if(_exception != null) {
               ps.println(this.getClass().toString() + ":" + _message);
               _exception.printStackTrace(ps);
           } else {
               super.printStackTrace(ps);
           }
       }
   }

   /*
    * (non-Javadoc)
    * @see java.lang.Throwable#printStackTrace(java.io.PrintWriter)
    */
   public void printStackTrace(PrintWriter pw) {
       synchronized(pw) {
           if(_exception != null) {
               pw.println(this.getClass().toString() + ":" + _message);
               _exception.printStackTrace(pw);
           } else {
               super.printStackTrace(pw);
           }
       }
   }
}
