/*
 * Holds one bank branch record and lets a picker view list it by showing the branch's short name.
 */
package com.galbevo.commonbusiness.entity

import com.contrarywind.interfaces.IPickerViewData
import java.io.Serializable

data class BranchBankInfo(
    val bank: Int = 0,
    val bankCode: String = "",
    val bankName: String = "",
    val cityCode: String = "",
    val isUse: Boolean = false,
    val provCode: String = "",
    val zbankCode: String = "",
    val zbankFullName: String = "",
    val zbankName: String = "",
): Serializable, IPickerViewData{
    /**
     * The picker shows zbankName, not bankName or zbankFullName.
     */
    override fun getPickerViewText(): String {
        return zbankName
    }
}
