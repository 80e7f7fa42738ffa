package com.galbevo.commonbusiness.entity

import com.galbevo.commonbase.entity.CommonEnum
import java.io.Serializable

/**
 * 商户信息
 */
data class MerchantInfo(
        //商户code
        val code: String,
        //拼音code
        val pyCode: String,
        //身份证号
        val idCardNo: String,
        //是否已绑卡
        val isBind: Boolean,
        //是否VIP商户
        val isVip: Boolean,
        //商户等级
        val level: CommonEnum,
        //商户id
        val merchantId: String,
        //商户名称
        val merchantName: String,
        //手机号
        val phone: String,
        //真实姓名
        val realName: String,
        //绑定银行卡号
        val settleCardNo: String,
        //商户是否开通银联极速
        val isOpenUnionQuick: Boolean,
        //注册时间
        val registerTime: String,
        //来源
        val source: CommonEnum,
        //状态
        val status: CommonEnum,
        //用户类型
        val userType: CommonEnum,
        //绑定银行名
        val settleBankName: String,
        //头像URL
        val avatarImgUrl: String,
        //商户sn号
        val sn: String,
        //品牌类型
        val brandType: Int = 0,
        //SVip开通抵扣金额
        val sVipOpenDeductAmount: Long,
        //svip入口展示的文案
        val sVipOpenDeductName: String,
        //是否开通BToC
        val isOpenBToC: Boolean,
        //是否开通CToB
        val isOpenCToB: Boolean,
        //商户是否申请过二维码
        val isHaveScanCode: Boolean,
        //过期状态
        val expirateStatus: Int,
        //过期提示文案
        val expirateRemark: String,
        //开通银联极速提示弹框说明
        val openUnionQuickTips: String,
        //开通SVIP极速提示弹框说明
        val openSvipQuickTips: String,
        //开通银联极速链接
        val openUnionQuickUrl: String,
        //开通SVIP极速链接
        val openSvipQuickUrl: String,
        //极速扫码跳转闪付标识
        val zfScanForwardFlashFlag: Boolean,
        //是否老商户
        val isOldMerchant: Boolean,
        //是否双模式
        val isDualMode: Boolean,
        //终端ID
        val terminalId: String,
        //VIP有效期
        val vipValidityPeriod: String,
        //是否超级VIP
        val isSuperVip: Boolean?,
        //是否开通过SVIP
        val isHistoryOpenVip: Boolean?,
        //是否开通SVIP
        val isOpenVip: Boolean?,
        //是否显示入驻商家
        val isSettleEntryOpen: Boolean,
        //必须开通SVIP
        val isMandatoryOpenVip: Boolean?,
        //是否自动续费
        val isAutoRenewal: Boolean,
        //SVIP开通是否抵扣
        val isSVipOpenDeduct: Boolean,
        //账户是否异常
        val accountException: Boolean,
        //是否开通SVIP极速
        val isOpenSvipQuick: Boolean,
        //是否显示极速弹窗
        val quickShowPop: Boolean,
        //极速弹窗说明
        val quickShowPopDesc: String,
        //极速弹窗链接
        val quickShowAppPopUrl: String
) : Serializable
