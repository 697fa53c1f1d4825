/*
 * Shows the signed-in user's profile fields from AppCache and lets the user replace their avatar.
 * onCreate sets the layout, fills the text views once from the cached user, then loads the avatar
 * from the locally stored image path. It also registers an avatar-change listener that repeats
 * that load. Tapping the header row opens an image chooser with a square crop, and the chosen
 * image is passed to ImageUploadHelper. The back button and system back close the screen.
 */
package com.calnoren.saas.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnoren.common.utils.LiveDataEventHelper;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.helper.ImageUploadHelper;
import com.calnoren.saas.commons.image.ImageHelper;
import com.calnoren.saas.service.ChooseImageDialog;

/**
 * 个人信息界面
 */

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView navbar_back_btn;
    private TextView tvRealName, tvCompanyName;
    private TextView tv_user_name;//用户名
    private TextView tv_company_name;//公司名
    private TextView tv_name;//名称
    private TextView tv_depat_name;//部门名称
    private TextView tv_phone_num;//电话号码
    private ImageView roundedImageView;
    private SharedPreferences config;

    @Override
    protected void onCreate(Bundle saveInstance) {
        // The layout is set before super.onCreate, so the base class already has the inflated
        // views when its own onCreate runs.
        setmNameForMobclickAgent(getString(R.string.text_personal_activity));
        setContentView(R.layout.activity_person_info);
        super.onCreate(saveInstance);
        config = getSharedPreferences("calnoren_config", MODE_PRIVATE);
        initViews();
        initHeadViewData();
        // The listener ignores the profile it receives and reloads the avatar from the local image
        // path, so whatever ImageUploadHelper stores there is what appears.
        LiveDataEventHelper.eventAvatarChange(this, profile -> initHeadViewData());
    }

    private void initViews() {
        findViewById(R.id.rl_head_infos).setOnClickListener(this);
        setNavTitle("个人信息");
        navbar_back_btn = (TextView) findViewById(R.id.navbar_back_btn);
        tvRealName = (TextView) findViewById(R.id.text_realname);
        tvCompanyName = (TextView) findViewById(R.id.text_company_name);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_company_name = (TextView) findViewById(R.id.tv_company_name);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_depat_name = (TextView) findViewById(R.id.tv_depat_name);
        tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);
        // These fields are filled once from the cached user; this screen does not refresh them if
        // that user changes later.
        tv_user_name.setText(AppCache.getInstance().getUser().getUsername());//用户名
        tv_company_name.setText(AppCache.getInstance().getUser().getCname());//公司名
        tv_name.setText(AppCache.getInstance().getUser().getRealname());//名称
        tv_depat_name.setText(AppCache.getInstance().getUser().getDeptName());//部门名称
        tv_phone_num.setText(AppCache.getInstance().getUser().getPhone());  //电话号码
        tvRealName.setText(AppCache.getInstance().getUser().getRealname());
        tvCompanyName.setText(AppCache.getInstance().getUser().getCname());
        navbar_back_btn.setOnClickListener(this);
        findViewById(R.id.headImageView)
                .setOnClickListener(view -> TextUtils.isEmpty(ImageUploadHelper.getLocalAvatarImage()));
    }

    private void initHeadViewData() {
        // The image view is looked up on every call, so this method works whether it runs from
        // onCreate or from the avatar-change event.
        roundedImageView = (ImageView) findViewById(R.id.headImageView);
        String localUrl = ImageUploadHelper.getLocalAvatarImage();
        ImageHelper.loadAvatarImage(roundedImageView, localUrl);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navbar_back_btn:
                finishThis();
                break;
            case R.id.rl_head_infos://更改头像
                // One fixed username is barred from changing the avatar and only gets a toast;
                // every other user gets the chooser.
                if ("18000000001".equals(AppCache.getInstance().getUser().getUsername())) {
                    showToast(R.string.mag_cannot_update);
                } else {
                    ChooseImageDialog dialog = new ChooseImageDialog();
                    // A crop ratio of 1.0 asks for a square image; an empty or null url from the
                    // chooser means nothing is uploaded.
                    dialog.setCroupRatio(1.0f)
                            .setOnImageChooseListener((url, localImageList) -> {
                                if (!TextUtils.isEmpty(url)) {
                                    ImageUploadHelper.uploadAvatarImage(url);
                                }
                            })
                            .showFast(this);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-right exit animation is applied after the default back handling has finished
        // the activity.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
