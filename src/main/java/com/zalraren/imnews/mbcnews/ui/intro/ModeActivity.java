/*
 * Lets the user choose between two main-screen modes, category news or themed news, before
 * entering MainActivity. classicMode holds the current choice, defaulting to the first; taps on
 * either option's container or icon change it and restyle both options through updateSelection,
 * and the confirm button stores it and moves on.
 */
package com.zalraren.imnews.mbcnews.ui.intro;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalraren.imnews.mbcnews.MainActivity;
import com.zalraren.imnews.mbcnews.R;

import app.util.AppHelper;

public class ModeActivity extends AppCompatActivity implements View.OnClickListener{
    public TextView confirmButton, titleText, classicTitle, curationTitle, classicSub, curationSub;
    public ImageView classicIcon, curationIcon;
    public LinearLayout classicContainer, curationContainer;
    /**
     * True selects the category mode; it is both the initial selection and the value saved on
     * confirm.
     */
    public boolean classicMode = true;

    /**
     * Keeps the two options mutually exclusive: the chosen title is drawn in the highlight color
     * and each pair of sub text, container and icon has exactly one view selected. Both titles get
     * the same trailing text.
     */
    public final void updateSelection(boolean classicSelected){
        String classicTitleHtml = classicSelected ? "<font color='#3964d8'><b>분야별 뉴스</b></font>" : "<font><b>분야별 뉴스</b></font>";
        String curationTitleHtml = classicSelected ? "<font><b>테마별 뉴스</b></font>" : "<font color='#3964d8'><b>테마별 뉴스</b></font>";
        classicTitle.setText(Html.fromHtml(classicTitleHtml + "를<br/>모두 제공받습니다"));
        curationTitle.setText(Html.fromHtml(curationTitleHtml + "를<br/>모두 제공받습니다"));
        classicSub.setSelected(classicSelected);
        curationSub.setSelected(!classicSelected);

        classicContainer.setSelected(classicSelected);
        curationContainer.setSelected(!classicSelected);

        classicIcon.setSelected(classicSelected);
        curationIcon.setSelected(!classicSelected);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            // Container and icon of one option share a case, so tapping either selects it.
            case R.id.container_classic:
            case R.id.iv_btn_classic:
                classicMode = true;
                updateSelection(true);
                break;
            case R.id.container_curation:
            case R.id.iv_btn_curation:
                classicMode = false;
                updateSelection(false);
                break;
            case R.id.tv_confirm:
                // Stored as "A" for the category mode and "C" for the themed mode under
                // pref_ui_mode, after the matching analytics screen is recorded; this screen then
                // finishes so back does not return to it.
                String mode = classicMode ? "A" : "C";
                String screenName = classicMode ? getResources().getString(R.string.screen_intro_mode_classic) : getResources().getString(R.string.screen_intro_mode_curation);
                FirebaseAnalytics.getInstance(this).setCurrentScreen(this, screenName, null);
                AppHelper.getDataSource(this).local.putSharedData("pref_ui_mode", mode);
                AppHelper.startActivity(this, MainActivity.class);
                finish();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode);
        confirmButton = findViewById(R.id.tv_confirm);
        titleText = findViewById(R.id.tv_title);
        String title = "<font color='#4f6be5'><b>메인</b></font><font>으로</font> <font><b>사용할 버전</b>을<br/>선택해주세요</font>";
        titleText.setText(Html.fromHtml(title));

        classicTitle = findViewById(R.id.tv_title_classic);
        curationTitle = findViewById(R.id.tv_title_curation);

        classicSub = findViewById(R.id.tv_sub_classic);
        curationSub = findViewById(R.id.tv_sub_curation);

        curationIcon = findViewById(R.id.iv_btn_curation);
        classicIcon = findViewById(R.id.iv_btn_classic);

        classicContainer = findViewById(R.id.container_classic);
        curationContainer = findViewById(R.id.container_curation);

        classicContainer.setOnClickListener(this);
        curationContainer.setOnClickListener(this);
        classicIcon.setOnClickListener(this);
        curationIcon.setOnClickListener(this);

        confirmButton.setOnClickListener(this);
        // Applies the initial selection before any tap so the screen never shows both options
        // unselected.
        updateSelection(classicMode);
    }
}
