/*
 * Drives a two-column zone picker: the left column holds root zones and the right holds the
 * children of the selected left zone. Both are fetched from queryZones with the request tied to
 * the BaseView. The constructor builds the picker and starts a root load without showing it. A
 * successful root load fills the left column, clears the right, loads children of the current left
 * selection and sets loaded. show opens the picker at once when loaded is set, or else loads the
 * roots and opens after they arrive. Picking a left item loads its children, while right picks do
 * nothing.
 */
package app.auth.popup;

import app.common.base.BaseView;
import base.net.ApiCallback;
import base.net.RequestHelper;
import app.common.widget.TwoLinePickView;
import app.network.ApiClient;
import app.resource.RequestExtensionsKt;

import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.galbevo.commonbusiness.entity.ZoneInfo;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Root zones fill the left column through showRootZones. Children of the selected left zone fill
 * the right column through showChildZones.
 */
public final class TwoLinePickerPresenter {
    public TwoLinePickView pickerView;
    public boolean loaded;
    public BaseView baseView;

    public TwoLinePickerPresenter(BaseView baseView) {
        this.baseView = baseView;
        initPicker();
        loadZonesDefault(this, 0L, true, false, 5, null);
    }

    public final TwoLinePickView getPicker() {
        return this.pickerView;
    }

    /**
     * Bit 1 of mask resets code to 0, bit 4 resets showAfterLoad to false.
     */
    public static void loadZonesDefault(TwoLinePickerPresenter presenter, long code, boolean isRoot, boolean showAfterLoad, int mask, Object marker) {
        // Example: mask 5 = 1 | 4, as in the constructor, forces code 0 and no showing; mask 4
        // keeps the given code; mask 1 keeps showAfterLoad as passed.
        if ((mask & 1) != 0) {
            code = 0;
        }
        if ((mask & 4) != 0) {
            showAfterLoad = false;
        }
        presenter.loadZones(code, isRoot, showAfterLoad);
    }

    public final void loadZones(long code, final boolean isRoot, final boolean showAfterLoad) {
        HashMap<String, Object> params = new HashMap<>();
        // Root requests carry no parent key; child requests send the selected zone's code as
        // parent.
        if (!isRoot) {
            params.put("parent", code);
        }
        Observable<ResponseInfo<List<ZoneInfo>>> observable = ApiClient.getService().queryZones(RequestHelper.mapToRawBody(params));
        RequestExtensionsKt.requestWithOptionalLifecycle(observable, this.baseView, new ApiCallback<ResponseInfo<List<ZoneInfo>>>() {
            @Override
            public void onNext(ResponseInfo<List<ZoneInfo>> responseInfo) {
                // A non-success response changes nothing, so loaded stays false and the next show
                // call repeats the root load.
                if (responseInfo.isSuccessResult()) {
                    if (isRoot) {
                        TwoLinePickerPresenter.this.showRootZones(responseInfo.getData());
                        TwoLinePickerPresenter.this.setLoaded(true);
                        if (showAfterLoad) {
                            TwoLinePickerPresenter.this.getPicker().show();
                        }
                    } else {
                        TwoLinePickerPresenter.this.showChildZones(responseInfo.getData());
                    }
                }
            }

        });
    }

    public final void initPicker() {
        pickerView = new TwoLinePickView(baseView.getContext());
        pickerView.setOnLeftSelectListener(new TwoLinePickView.OnLeftSelectListener() {
            @Override
            public final void onSelect(int index, Object item) {
                if (item instanceof ZoneInfo) {
                    TwoLinePickerPresenter.loadZonesDefault(TwoLinePickerPresenter.this, ((ZoneInfo) item).getCode(), false, false, 4, null);
                }
            }
        });
        pickerView.setOnRightSelectListener(NoOpPickerListener.INSTANCE);
    }

    public final void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }


    public final void showChildZones(List<ZoneInfo> datas) {
        this.pickerView.setRightData(datas);
    }

    public final void showRootZones(List<ZoneInfo> datas) {
        this.pickerView.setLeftData(datas);
        this.pickerView.setRightData(new ArrayList());
        // Loads children for whichever left item the picker reports as selected after the new data
        // is set, so the right column fills without a tap.
        Object selected = this.pickerView.getLeftSelected();
        if (selected != null) {
            loadZonesDefault(this, ((ZoneInfo) selected).getCode(), false, false, 4, null);
        }
    }

    public final void show() {
        if (loaded) {
            this.pickerView.show();
            return;
        }
        // Mask 1 resets code to 0 while keeping showAfterLoad true, so the picker opens when the
        // roots arrive.
        loadZonesDefault(this, 0L, true, true, 1, null);
    }

    public static final class NoOpPickerListener implements TwoLinePickView.OnRightSelectListener {

        public static final NoOpPickerListener INSTANCE = new NoOpPickerListener();

        @Override
        public final void onSelect(int index, Object item) {
        }
    }
}
