/*
 * Collects a name, an ID number and a phone number, and shows a masked card number taken from the
 * launching intent. On submit, isInputValid trims the three fields and stores them. If they pass,
 * setResultAndFinish returns them as RESULT_OK together with the intent's final-auth flag and
 * signature bytes; if not, a toast is shown and the screen stays open. The static methods let
 * other classes reach the private members of a given instance.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalvonor.smartpos.sdk.R;
import com.dalvonor.smartpos.sdk.basic.util.ToastUtils;
import com.dalvonor.smartpos.sdk.core.base.ui.BaseActivity;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.PayUtils;

public class QueryCardStatusActivity extends BaseActivity {

    /**
     * Holds the same text as the "RESULT_TAG" key that setResultAndFinish writes.
     */
    public static final String RESULT_TAG_EXTRA = "RESULT_TAG";
    /**
     * These codes are stored under RESULT_TAG in the result intent. setResultAndFinish always
     * passes RESULT_OK to setResult.
     */
    public static final int REQUEST_CODE_SUBMIT = 0x1001;
    public static final int REQUEST_CODE_RETRY = 0x1002;

    private EditText nameEdit;
    private EditText idCardEdit;
    private EditText phoneEdit;
    private Button submitButton;

    private String name;
    private String idCardNo;
    private String phoneNo;
    /**
     * finalAuth and signatureBitmap are copied from the launching intent and returned unchanged in
     * the result. finalAuth defaults to false.
     */
    private boolean finalAuth = false;
    private byte[] signatureBitmap;

    @Override
    public int getLayoutResId() {
        return R.layout.bill99_activity_query_card_status;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
    }

    @Override
    public int getTitleResId() {
        return R.string.bill99_auth_collect_title;
    }

    @Override
    public boolean isNavigable() {
        return true;
    }

    @Override
    public void onNavigateBack() {
        this.finish();
    }

    @Override
    public void onLeftButtonClick() {
        finish();
    }

    private void initViews() {
        nameEdit = findViewById(R.id.name);
        idCardEdit = findViewById(R.id.idcard_no);
        phoneEdit = findViewById(R.id.phone_no);
        submitButton = findViewById(R.id.submit);
        final EditText cardNo = findViewById(R.id.card_no);

        // A missing INTENT_CARD_NO leaves the card field as laid out. A present one is shown
        // masked by PayUtils.maskCardNo.
        if (getIntent() != null) {
            if (getIntent().getStringExtra("INTENT_CARD_NO") != null) {
                cardNo.setText(PayUtils.maskCardNo(getIntent().getStringExtra("INTENT_CARD_NO")));
            }
            finalAuth = getIntent().getBooleanExtra("INTENT_FINAL_AUTH", false);
            signatureBitmap = getIntent().getByteArrayExtra("INTENT_SIGNATURE_BITMAP");
        }
    }

    private void setListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInputValid()) {
                    // REQUEST_CODE_SUBMIT becomes the RESULT_TAG value. The name, ID and phone
                    // come from the fields that isInputValid has just filled.
                    finishWithResult(QueryCardStatusActivity.this, com.dalvonor.smartpos.sdk.core.payment.cp.view.QueryCardStatusActivity.REQUEST_CODE_SUBMIT, name, idCardNo, phoneNo, finalAuth, signatureBitmap);
                } else {
                    ToastUtils.showToast(QueryCardStatusActivity.this, getResources().getString(R.string.bill99_auth_collect_error_tips));
                }
            }
        });
    }

    private void setResultAndFinish(int resultCode, String name, String idcardNo, String phoneNo, boolean finalAuth, byte[] signatureBitmap) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("RESULT_TAG", resultCode);
        resultIntent.putExtra("INTENT_AUTH_NAME", name);
        resultIntent.putExtra("INTENT_AUTH_IDCARD_NO", idcardNo);
        resultIntent.putExtra("INTENT_AUTH_PHONE_NO", phoneNo);
        resultIntent.putExtra("INTENT_FINAL_AUTH", finalAuth);
        // The signature extra is added only when present, so the caller sees no
        // INTENT_SIGNATURE_BITMAP when the launching intent had none.
        if (signatureBitmap != null) {
            resultIntent.putExtra("INTENT_SIGNATURE_BITMAP", signatureBitmap);
        }
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Stores the trimmed values before checking them, and the submit listener then sends those
     * stored values. Only lengths are checked, not content, and they are counted after trimming.
     * Example: an 11-digit phone number with spaces around it trims to 11 characters and passes,
     * while 10 characters fails.
     */
    private boolean isInputValid() {
        this.name = nameEdit.getText().toString().trim();
        this.idCardNo = idCardEdit.getText().toString().trim();
        this.phoneNo = phoneEdit.getText().toString().trim();

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCardNo) || TextUtils.isEmpty(phoneNo)) {
            return false;
        } else if (idCardNo.length() != 18) {
            return false;
        } else return phoneNo.length() == 11;
    }

    /**
     * Static wrappers around private members, taking the target activity as a parameter.
     */
    public static void finishWithResult(QueryCardStatusActivity activity, int resultCode, String name, String idCardNo, String phoneNo, boolean finalAuth, byte[] signatureBitmap) {
        activity.setResultAndFinish(resultCode, name, idCardNo, phoneNo, finalAuth, signatureBitmap);
    }

    public static boolean isInputValid(QueryCardStatusActivity activity) {
        return activity.isInputValid();
    }

    public static String getName(QueryCardStatusActivity activity) {
        return activity.name;
    }

    public static String getIdCardNo(QueryCardStatusActivity activity) {
        return activity.idCardNo;
    }

    public static String getPhoneNo(QueryCardStatusActivity activity) {
        return activity.phoneNo;
    }

    public static boolean isFinalAuth(QueryCardStatusActivity activity) {
        return activity.finalAuth;
    }

    public static byte[] getSignatureBitmap(QueryCardStatusActivity activity) {
        return activity.signatureBitmap;
    }
}
