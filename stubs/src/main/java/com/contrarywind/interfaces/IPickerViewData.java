// Stand-in for the Android-PickerView library's item interface (not served by Maven Central).
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
