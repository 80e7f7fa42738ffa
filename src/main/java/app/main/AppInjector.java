/*
 * Application-level injection contract that AppComponentBase inherits and AppComponent implements.
 */
package app.main;

import com.galbevo.kuaiqianbiz.IApplication;

public interface AppInjector {
  void inject(IApplication iApplication);
}
