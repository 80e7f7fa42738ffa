/*
 * Contract that Logger forwards to, covering tagged and varargs message calls, json and xml input,
 * a raw call with priority, tag and throwable, and registration of LogAdapters.
 */
package com.dalvonor.mob.core.log.library.logger;

public interface Printer {
  Printer t(String tag);

  void d(String message, Object... args);

  void d(Object object);

  void e(String message, Object... args);

  void e(Throwable throwable, String message, Object... args);

  void w(String message, Object... args);

  void i(String message, Object... args);

  void v(String message, Object... args);

  void wtf(String message, Object... args);

  void json(String json);

  void xml(String xml);

  void log(int priority, String tag, String message, Throwable throwable);

  void clearLogAdapters();

  void addAdapter(LogAdapter adapter);
}
