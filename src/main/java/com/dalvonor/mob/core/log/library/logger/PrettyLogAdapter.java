/*
 * Same shape as the CSV adapter: it accepts every priority and tag and delegates to a
 * FormatStrategy, by default one from PrettyFormatStrategy's builder.
 */
package com.dalvonor.mob.core.log.library.logger;

public class PrettyLogAdapter implements LogAdapter {
  private final FormatStrategy strategy;

  public PrettyLogAdapter() {
    this.strategy = PrettyFormatStrategy.newBuilder().build();
  }

  public PrettyLogAdapter(FormatStrategy strategy) {
    this.strategy = strategy;
  }

  public boolean isLoggable(int priority, String tag) {
    return true;
  }

  public void log(int priority, String tag, String message) {
    this.strategy.log(priority, tag, message);
  }
}
