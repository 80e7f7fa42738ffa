/*
 * A platform android.app.Fragment base that copies the "KEY_BIZ_ID" argument into bizId during
 * onCreate.
 */
package com.dalvonor.smartpos.sdk.core.base.ui;

import android.app.Fragment;
import android.os.Bundle;

public class BaseFragment extends Fragment {

  /**
   * Stays null when there are no arguments or the key is absent.
   */
  public String bizId;

  private void readArguments() {
    Bundle bundle = getArguments();
    if (bundle != null) {
      bizId = bundle.getString("KEY_BIZ_ID");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    readArguments();
  }
}
