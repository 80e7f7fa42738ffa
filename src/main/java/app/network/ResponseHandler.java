/*
 * Reacts to a ResponseInfo code by showing its message and, for some codes, opening a route
 * through ARouter.
 */
package app.network;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import org.greenrobot.eventbus.EventBus;

import com.galbevo.commonbusiness.entity.ResponseInfo;

import base.util.ToastUtil;
import app.resource.AppCleaner;

public class ResponseHandler {

    public static void handleResponse(ResponseInfo responseInfo) {
        int code = responseInfo.getCode();
        // Code 0 and code 8004 show no toast. Example: 401 shows the message and then opens login;
        // 7032 shows it and then opens the machine manager route.
        if (code != 0 && code != 8004) {
            ToastUtil.showToast(responseInfo.getMsg());
        }
        if (code == 401 || code == 6003 || code == 6005 || code == 9110) {
            navigateToLogin();
        } else if (code == 7032 || code == 7033) {
            navigateToMachineManager();
        }
    }

    public static void navigateToMachineManager() {
        ARouter.getInstance().build("/machine/manager").navigation();
    }

    public static void navigateToLogin() {
        // The session is reset before the integer 5 is posted to the default EventBus and before
        // the login route is opened with type set to 1.
        AppCleaner.resetSession();
        EventBus.getDefault().post(5);
        Postcard postcard = ARouter.getInstance().build("/app/login");
        postcard.withInt("type", 1);
        postcard.navigation();
    }
}
