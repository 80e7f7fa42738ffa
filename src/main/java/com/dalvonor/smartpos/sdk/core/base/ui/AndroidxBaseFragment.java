/*
 * An AndroidX Fragment base that copies the "KEY_BIZ_ID" argument into bizId during onCreate, so
 * subclasses can read it from onCreate onward.
 */
package com.dalvonor.smartpos.sdk.core.base.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class AndroidxBaseFragment extends Fragment {

  /**
   * Stays null when the fragment has no arguments or the key is absent.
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
