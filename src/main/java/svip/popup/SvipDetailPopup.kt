/*
 * Shows a centered popup that pairs a tab strip with a ViewPager2, with one tab and one
 * SvipTypeFragment page for each SvipListBean. Callers pass the list through setVipList, which
 * rebuilds the tabs and the pages from that same list, so a tab's index always equals its page's
 * index. The listeners set in initViews keep the selected tab and the shown page in step in both
 * directions, and the button dismisses the popup.
 */
package svip.popup

import com.flyco.tablayout.listener.OnTabSelectListener

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.flyco.tablayout.CommonTabLayout
import com.galbevo.commonbase.widget.HcTextView
import com.galbevo.kuaiqianbiz.R
import com.galbevo.kuaiqianbiz.entity.SvipListBean
import com.galbevo.kuaiqianbiz.ui.main.MainActivity
import app.pay.biz.ui.svip.SvipTypeFragment
import app.vip.list.GuideFragmentAdapter
import com.flyco.tablayout.listener.CustomTabEntity
import base.util.LogUtil
import razerdp.basepopup.BasePopupWindow

class SvipDetailPopup(context: Context) : BasePopupWindow(context) {

    private var vipList = ArrayList<SvipListBean>()
    private var adapter: GuideFragmentAdapter? = null

    private val fragments: ArrayList<Fragment> = ArrayList()
    /**
     * These lookups run as property initializers, which come before the init block, so initViews
     * can already use them.
     */
    private val tabLayout = findViewById<CommonTabLayout>(R.id.tabSvipType)
    private val viewPager = findViewById<ViewPager2>(R.id.vpFragmentContainer)
    private val knowButton = findViewById<HcTextView>(R.id.tvIknow)

    init {
        setPopupGravity(Gravity.CENTER)

        initViews()
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_svip_price_detail)
    }

    private fun updateTabs() {
        // The beans themselves are handed to the tab strip as tab entities, so each bean supplies
        // its own tab. The fragments below are built in the same order, which keeps tab and page
        // positions aligned.
        tabLayout.setTabData(ArrayList<CustomTabEntity>(vipList))
        fragments.clear()
        for (bean in vipList) {
            fragments.add(SvipTypeFragment.newInstance("${bean.vipName}", "" + bean.id.toString()))
        }
        adapter?.setFragments(fragments)
    }

    private fun initViews() {
        // The adapter is built on the popup's context cast to MainActivity, so opening this popup
        // from any other context throws a ClassCastException.
        adapter = GuideFragmentAdapter(getContext() as MainActivity)
        viewPager.adapter = adapter
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                LogUtil.log("vipdetail===", "$position")
                viewPager.setCurrentItem(position)
            }

            override fun onTabReselect(position: Int) {
            }
        })
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                tabLayout.setCurrentTab(position)
            }
        })

        knowButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
            }

        })
    }



    fun setVipList(arrayList: ArrayList<SvipListBean>) {
        vipList = arrayList
        updateTabs()
    }
}
