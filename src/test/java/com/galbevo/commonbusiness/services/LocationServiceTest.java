/*
 * Drives LocationService by hand after a real login, so the report can be checked under the
 * logged-in phone. A fix with an error code still reaches the callback but leaves the stored
 * latitude as it was. A good fix is stored after CoordinateUtil's conversion, reported to the
 * backend, and turned into a saved place with its address and city.
 */
package com.galbevo.commonbusiness.services;

import static com.galbevo.kuaiqianbiz.AppDriver.PASSWORD;
import static com.galbevo.kuaiqianbiz.AppDriver.PHONE;
import static com.galbevo.kuaiqianbiz.AppDriver.backend;
import static com.galbevo.kuaiqianbiz.AppDriver.click;
import static com.galbevo.kuaiqianbiz.AppDriver.next;
import static com.galbevo.kuaiqianbiz.AppDriver.startToLogin;
import static com.galbevo.kuaiqianbiz.AppDriver.type;
import static com.galbevo.kuaiqianbiz.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;

import com.amap.api.location.AMapLocation;
import com.galbevo.commonbusiness.entity.PlaceInfoBean;
import com.galbevo.kuaiqianbiz.AppDriver;
import com.galbevo.kuaiqianbiz.R;
import com.galbevo.kuaiqianbiz.ui.login.LoginActivity;
import com.galbevo.kuaiqianbiz.ui.main.MainActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import base.util.CoordinateUtil;
import base.util.SpUtil;
import kotlin.Unit;

/** LocationService takes a fix from the location SDK, stores it, reports it and keeps the merchant's place. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        // resetRouter lets the report and place requests finish before the next test.
        AppDriver.resetRouter();
    }

    @Test
    public void fixIsStoredReportedAndPlaceSaved() {
        AppDriver.start();
        LoginActivity login = startToLogin();
        type(login, R.id.etPhone, PHONE);
        type(login, R.id.etPassword, PASSWORD);
        ((CheckBox) login.findViewById(R.id.cvAgree)).setChecked(true);
        click(login, R.id.tvLogin);
        next(login, MainActivity.class);

        List<AMapLocation> seen = new ArrayList<>();
        LocationService service = new LocationService();
        // The callback records every fix it is given, so the test can check that the failed fix is
        // passed on as well.
        service.locationCallback = fix -> {
            seen.add(fix);
            return Unit.INSTANCE;
        };

        String before = SpUtil.getString("latitude");
        AMapLocation failed = new AMapLocation("lbs");
        // Setting an error code on the fix is what makes it a failed one for the service.
        failed.setErrorCode(12);
        service.onLocationChanged(failed);
        // The stored latitude is compared with its value before the call, whatever that was, so
        // the check holds on any starting state.
        assertEquals(before, SpUtil.getString("latitude"));

        AMapLocation fix = new AMapLocation("lbs");
        fix.setLatitude(22.543099);
        fix.setLongitude(114.057868);
        fix.setAddress("广东省深圳市福田区深南大道1号");
        service.onLocationChanged(fix);

        assertEquals(List.of(failed, fix), seen);
        // The stored values are the converted ones, not the raw fix, so the expectation comes from
        // the same conversion call.
        double[] stored = CoordinateUtil.convertCoordinate(22.543099, 114.057868);
        assertEquals(String.valueOf(stored[0]), SpUtil.getString("latitude"));
        assertEquals(String.valueOf(stored[1]), SpUtil.getString("longitude"));
        waitFor("the reported position", () -> backend.location.reported(PHONE) != null);
        // A delta of 0 requires the backend to receive exactly the stored doubles.
        assertArrayEquals(stored, backend.location.reported(PHONE), 0);
        // The place is saved after a lookup finishes, so the test waits until the saved JSON holds
        // the street before parsing it.
        waitFor("the saved place", () -> SpUtil.getString("place").contains("深南大道1号"));
        PlaceInfoBean place = new Gson().fromJson(SpUtil.getString("place"), PlaceInfoBean.class);
        assertEquals("广东省深圳市福田区深南大道1号", place.getAddress());
        assertEquals("深圳市", place.getCity().getName());
    }
}
