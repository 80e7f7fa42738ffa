/*
 * Holds withdrawal rule values: low and max amounts and fee as Long, rates as Double.
 */
package com.galbevo.trade.entity

data class WithdrawRule(
        val beforeArrivalTime: String,
        val isCashAmount: Double,
        val lowAmount: Long,
        val manageRate: Double,
        val maxAmount: Long,
        val tradeFee: Long
)
