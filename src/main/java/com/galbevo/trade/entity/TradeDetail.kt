package com.galbevo.trade.entity

import java.io.Serializable

/**
 * The detail of one trade (amount/trans_detail); no screen in the code reads its fields.
 */
class TradeDetail : Serializable
