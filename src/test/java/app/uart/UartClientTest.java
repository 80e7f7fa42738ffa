/*
 * Binds UartClient to a fake task service and checks that commands reach the service and that
 * replies come back through the client's callback. The fake binder reads each send parcel and
 * records its method, command and method id. It then answers at once on the callback binder the
 * client passed, echoing the command inside JSON. A send made before the connection arrives, or
 * after unbinding, gets timeout instead.
 */
package app.uart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** UartClient sends commands through the bound task service and hears its replies. */
@RunWith(RobolectricTestRunner.class)
public class UartClientTest {
    private final List<String> replies = new ArrayList<>();
    private final List<String> sent = new ArrayList<>();

    /** The far side of the task-service binder: records each send and answers it on the caller's callback. */
    private final Binder service = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            data.enforceInterface("smit.sdk.service.ITaskBinder");
            // This code is the send, and its four fields are read in the order the client writes
            // them.
            if (code == FIRST_CALL_TRANSACTION + 2) {
                String method = data.readString();
                String command = data.readString();
                String methodId = data.readString();
                IBinder callback = data.readStrongBinder();
                sent.add(method + "|" + command + "|" + methodId);
                Parcel answer = Parcel.obtain();
                answer.writeInterfaceToken("smit.sdk.service.ITaskCallback");
                answer.writeString(method);
                answer.writeString("{\"data\":\"" + command + "\"}");
                callback.transact(FIRST_CALL_TRANSACTION, answer, Parcel.obtain(), 0);
            } else if (code == FIRST_CALL_TRANSACTION + 3) {
                data.readStrongBinder();
            }
            reply.writeNoException();
            return true;
        }
    };

    @Test
    public void sendsCommandsAndDeliversReplies() {
        Application app = RuntimeEnvironment.getApplication();
        // A bindService call for this component gets the fake binder, which is delivered when the
        // main looper idles.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("smit.sdk.service", "TaskService"), service);
        UartClient uart = new UartClient();
        uart.setCallback(replies::add);

        uart.bind(app);
        uart.sendToUart("0200000Adb010000"); // before the service connects
        shadowOf(Looper.getMainLooper()).idle();
        uart.sendToUart("0200000Adb010000");
        uart.sendToUart("0200000Adb08");

        // The method is empty on both sends, and only the 0200000Adb08 command carries the
        // isCancle method id.
        assertEquals(List.of("|0200000Adb010000|", "|0200000Adb08|isCancle"), sent);
        assertEquals(List.of("timeout", "{\"data\":\"0200000Adb010000\"}", "{\"data\":\"0200000Adb08\"}"), replies);

        uart.unbind(app);
        // Once unbound, sendToUart answers timeout again without reaching the service.
        uart.sendToUart("0200000Adb010000");
        assertEquals("timeout", replies.get(3));
    }
}
