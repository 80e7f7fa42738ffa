package app.network;

import com.galbevo.commonbusiness.entity.ResponseInfo;

import app.base.util.ToastUtil;
import app.resource.AppCleaner;

public class ResponseHandler {

    public static void handleResponse(ResponseInfo responseInfo) {
        int code = responseInfo.getCode();
        // Only codes 0 and 8004 skip the toast. The session and machine codes below also show the
        // server message.
        if (code != 0 && code != 8004) {
            ToastUtil.showToast(responseInfo.getMsg());
        }
        // These session codes reset the session and open login. 7032 and 7033 open the machine
        // manager instead.
        if (code == 401 || code == 6003 || code == 6005 || code == 9110) {
            navigateToLogin();
        } else if (code == 7032 || code == 7033) {
            navigateToMachineManager();
        }
    }

    public static void navigateToMachineManager() {
        i.b.a.a.e.a.c().a("/machine/manager").A();
    }

    public static void navigateToLogin() {
        // The session is reset before the event is posted and login opens.
        AppCleaner.resetSession();
        s.b.a.c.c().k(5);
        i.b.a.a.d.a postcard = i.b.a.a.e.a.c().a("/app/login");
        postcard.M("type", 1);
        postcard.A();
    }
}
