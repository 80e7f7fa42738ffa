/*
 * A centred popup that only its button can close, because outside taps and Back are both disabled.
 * Each show stores its callback, so the button dismisses and then runs the callback from the
 * latest show.
 */
package app.machine.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.galbevo.machine.R
import razerdp.basepopup.BasePopupWindow

/**
 * Tells the merchant a device is bound; its button closes it and runs the caller's next step.
 */
class BindSnSuccessPopup(context: Context) : BasePopupWindow(context) {

    private val tipsView = findViewById<TextView>(R.id.tvTips)
    private val buttonView = findViewById<TextView>(R.id.tvConfirm)
    /**
     * Defaults to an empty lambda, so the button has something to call before any show.
     */
    private var businessCallBack: () -> Unit = {}

    init {
        setPopupGravity(Gravity.CENTER)
        setOutSideDismiss(false)
        setBackPressEnable(false)
        buttonView.setOnClickListener {
            dismiss()
            businessCallBack()
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.machine_popup_bind_sn_success)
    }

    fun showSuccess(tips: String, businessCallBack: () -> Unit) {
        // An empty tips string falls back to the default success text, and the button always gets
        // the fixed acknowledge label.
        showWithButton(if (tips.isEmpty()) "绑定成功" else tips, "我知道了", businessCallBack = businessCallBack)
    }

    fun showWithButton(msg: String, btnText: String, businessCallBack: () -> Unit) {
        this.businessCallBack = businessCallBack
        tipsView.text = msg
        buttonView.text = btnText
        showPopupWindow()
    }
}
