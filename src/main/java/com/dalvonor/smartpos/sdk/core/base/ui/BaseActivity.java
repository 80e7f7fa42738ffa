/*
 * A base FragmentActivity: subclasses supply a layout, a title and navigation callbacks. onCreate
 * sets the layout, wires the title, back, left and right controls that the layout contains, and in
 * test environments overlays a red label. The back key, the back control and the right button all
 * call onNavigateBack, and the left button calls onLeftButtonClick. Home and Menu key presses are
 * logged and consumed. The title setters ignore empty text and non-positive resource IDs.
 */
package com.dalvonor.smartpos.sdk.core.base.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.smartpos.sdk.R;
import com.dalvonor.smartpos.sdk.config.SdkConfig;

import androidx.fragment.app.FragmentActivity;

/**
 * 基类
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Each of these is null when the layout has no view with the matching ID, and the setters
     * check for that before use.
     */
    public TextView titleView;
    public TextView leftButton;
    public TextView rightButton;

    /**
     * getLayoutResId supplies the layout resource ID, and 0 means none is set here. isNavigable
     * decides whether the back, left and right controls show.
     */
    public abstract boolean isNavigable();

    public abstract int getLayoutResId();

    /**
     * Called from the back control, the right button and the back key, so it must handle all
     * three.
     */
    public abstract void onNavigateBack();

    public abstract void onLeftButtonClick();

    /**
     * A return value of 0 leaves the layout's own title text.
     */
    public abstract int getTitleResId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutResId = getLayoutResId();
        // With a layout ID of 0 no content is set, so the findViewById calls in initViews return
        // null and the null checks skip all wiring.
        if (layoutResId != 0) {
            setContentView(layoutResId);
        }
        initViews();
        // showTestEnvironmentLabel() adds the test-environment label on the decor view after
        // the content is in place.
        showTestEnvironmentLabel();
    }

    private void initViews() {
        titleView = findViewById(R.id.title);
        leftButton = findViewById(R.id.left_btn);
        rightButton = findViewById(R.id.right_btn);
        if (titleView != null) {
            int titleResId = getTitleResId();
            if (titleResId != 0) {
                titleView.setText(getString(titleResId));
            }
        }
        ImageView backView = findViewById(R.id.back_btn);
        if (backView != null) {
            // isNavigable is queried twice in initViews, so it should return the same value each
            // time or the back control and the buttons may disagree.
            if (isNavigable()) {
                backView.setVisibility(View.VISIBLE);
                backView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onNavigateBack();
                    }
                });
            } else {
                backView.setVisibility(View.GONE);
            }
        }

        if (isNavigable()) {
            if (rightButton != null) {
                rightButton.setVisibility(View.VISIBLE);
                // The right button acts as a second back control, not a separate action.
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onNavigateBack();
                    }
                });
            }
            if (leftButton != null) {
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLeftButtonClick();
                    }
                });
            }
        } else {
            if (rightButton != null) {
                rightButton.setVisibility(View.GONE);
            }
            if (leftButton != null) {
                leftButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Only the first press event acts, so holding the key triggers onNavigateBack once;
            // repeat events fall through to super.
            if (event.getRepeatCount() == 0) {
                onNavigateBack();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            Cat.t("CLIENT_BIZ").d("onKeyDown KEYCODE_HOME");
            LogCat.t("CLIENT_BIZ").d("onKeyDown KEYCODE_HOME");
            // Returning true marks the key as handled, so it gets no default handling.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            Cat.t("CLIENT_BIZ").d("onKeyDown KEYCODE_MENU");
            LogCat.t("CLIENT_BIZ").d("onKeyDown KEYCODE_MENU");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private boolean isTestEnvironment() {
        // A null environment counts as non-test. Only the four listed environments return true;
        // any other value falls through to false.
        if (SdkConfig.environment != null) {
            switch (SdkConfig.environment) {
                case ENV_TYPE_DEVELOPMENT:
                case ENV_TYPE_ST2:
                case ENV_TYPE_ST2_OUT:
                case ENV_TYPE_SANDBOX:
                    Log.e("TEST", "addFrontView" + SdkConfig.environment.name());
                    return true;
            }
        }
        return false;
    }
    
    /**
     * 测试环境下在界面右下角显示环境提示
     */
    @SuppressLint("RtlHardcoded")
    public void showTestEnvironmentLabel() {
        if (isTestEnvironment()) {
            // A full-size LinearLayout with right and bottom gravity places the text in the
            // bottom-right corner. The text is sized 25 sp and the view is 200 px tall.
            FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
            TextView textView = new TextView(this);
            textView.setText(R.string.bill99_test_env);
            textView.setTextColor(Color.RED);
            textView.setTextSize(25);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 200));

            LinearLayout frameLayout = new LinearLayout(this);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frameLayout.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
            frameLayout.addView(textView);
            // Added to the decor view after the content is set, so the label draws above the
            // content. Each onCreate adds a new label to the new window.
            decorView.addView(frameLayout);
        }
    }

    public void setLeftButtonText(int resId) {
        // Sets the left button text. resId must be positive.
        if (leftButton != null && resId > 0) {
            leftButton.setText(getString(resId));
        }
    }

    public void setTitleText(String text) {
        if (titleView != null && !TextUtils.isEmpty(text)) {
            titleView.setText(text);
        }
    }

    public void setTitleText(int resId) {
        if (titleView != null && resId > 0) {
            titleView.setText(getString(resId));
        }
    }

    /**
     * Same effect as setTitleText(int), with the same checks.
     */
    public void setTitleRes(int resId) {
        if (titleView != null && resId > 0) {
            titleView.setText(getString(resId));
        }
    }

    public void setLeftButtonVisible(boolean isVisible) {
        // Needs a left_btn view in the layout, as leftButton is used here without a null check.
        leftButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Like setTitleText(String) and showTitleSafe: null or empty text keeps the current title.
     */
    public void showTitleText(String text) {
        if (titleView != null && !TextUtils.isEmpty(text)) {
            titleView.setText(text);
        }
    }

    public void showTitleSafe(String text) {
        if (titleView != null && !TextUtils.isEmpty(text)) {
            titleView.setText(text);
        }
    }
}
