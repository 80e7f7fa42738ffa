/*
 * A bottom popup that rebuilds one centred text row per plan in activityTypes on each show.
 * Tapping a row dismisses the popup, then calls back with that plan.
 */
package app.machine.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.galbevo.machine.R
import com.galbevo.machine.entity.BindActivityInfo
import com.galbevo.machine.entity.BindActivityTypeBean
import razerdp.basepopup.BasePopupWindow

/**
 * Lists the promotion plans a device can be bound under; picking one closes it and hands the plan on.
 */
class SelectBindActivityTypePopup(context: Context) : BasePopupWindow(context) {

    private val typesView = findViewById<LinearLayout>(R.id.llTypes)

    init {
        setPopupGravity(Gravity.BOTTOM)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.machine_popup_select_bind_activity_type)
    }

    fun showActivityTypes(info: BindActivityInfo, callback: (BindActivityTypeBean) -> Unit) {
        // Old rows are removed first, so showing again does not stack rows from the previous call.
        typesView.removeAllViews()
        // An empty activityTypes shows an empty popup with nothing to pick.
        for (bean in info.activityTypes) {
            val item = TextView(context)
            item.text = bean.name
            item.gravity = Gravity.CENTER
            // Raw pixels, 32 above and below, not dp.
            item.setPadding(0, 32, 0, 32)
            item.setOnClickListener {
                dismiss()
                callback(bean)
            }
            typesView.addView(item)
        }
        showPopupWindow()
    }
}
