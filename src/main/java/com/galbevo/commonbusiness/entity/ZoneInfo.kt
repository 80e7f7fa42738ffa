/*
 * The picker shows a zone by its name alone, which getPickerViewText returns.
 */
package com.galbevo.commonbusiness.entity

import com.contrarywind.interfaces.IPickerViewData
import java.io.Serializable

/**
 * A province, city or district.
 */
data class ZoneInfo(var code: Long = 0, var name: String = "") : Serializable, IPickerViewData {
    override fun getPickerViewText(): String = name
}
