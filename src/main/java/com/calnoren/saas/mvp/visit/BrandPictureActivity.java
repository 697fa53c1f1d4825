/*
 * Shows the photos attached to one group of a visit record in a three-column grid and lets the
 * user take new photos, preview them, select and delete them, and, after sign-out, step between
 * groups. The record, starting group position and sign-out flag arrive through the Intent built by
 * the open methods. initParams checks them and finishes early if any is unusable, then builds the
 * view, the camera manager and the DAOs in that order. Each add or delete changes the in-memory
 * group's watermark list, writes through the DAOs and sets hasChanged, which finishThis turns into
 * RESULT_OK or RESULT_CANCELED for the caller. Selection state lives in the adapter, and
 * updateChooseBrandLayout and updateDeleteTxt re-derive the bottom controls from it after each
 * change.
 */
package com.calnoren.saas.mvp.visit;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.calnoren.common.base.BaseAppActivity;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.FileUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.camera.AppCameraManager;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.dao.VisitRecordDao;
import com.calnoren.saas.dao.WaterMarkDao;
import com.calnoren.saas.mvp.visit.model.BrandPictureAdapter;
import com.calnoren.saas.mvp.visit.model.WaterMark;
import com.calnoren.saas.pojo.server.ConsumerVisitRecord;
import com.calnoren.saas.pojo.server.VisitGroup;
import com.calnoren.saas.ui.PicturePreviewActivity;
import com.calnoren.saas.view.GridRecyclerViewDecoration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BrandPictureActivity extends BaseAppActivity<BrandPicturePresenter> implements BrandPictureView {

    /**
     * Starts the screen for a result under REQUEST_CODE_VIEW_PIC, so the caller gets RESULT_OK
     * only if a photo was added or removed. currentBrandPosition must index a group that already
     * holds photos, or the screen finishes at once.
     */
    public static void open(Activity mContext, ConsumerVisitRecord record, int currentBrandPosition, String customerName,
            String address, boolean isSignOut) {
        Intent intent = new Intent(mContext, BrandPictureActivity.class);
        intent.putExtra(KEY_VISIT_RECORD, record);
        intent.putExtra(KEY_CURRENT_BRAND_POSITION, currentBrandPosition);
        intent.putExtra(KEY_CONSUMER_NAME, customerName);
        intent.putExtra(KEY_ADDRESS, address);
        intent.putExtra(KEY_IS_SIGN_OUT, isSignOut);
        mContext.startActivityForResult(intent, REQUEST_CODE_VIEW_PIC);
        mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * View-only variant: isSignOut is forced to true, which hides the select menu and makes
     * previews use server paths. No name or address extras are put, so getStringExtra returns null
     * for both.
     */
    public static void open(Activity activity, ConsumerVisitRecord record, int currentBrandPosition) {
        Intent intent = new Intent(activity, BrandPictureActivity.class);
        intent.putExtra(KEY_VISIT_RECORD, record);
        intent.putExtra(KEY_CURRENT_BRAND_POSITION, currentBrandPosition);
        intent.putExtra(KEY_IS_SIGN_OUT, true);
        activity.startActivityForResult(intent, REQUEST_CODE_VIEW_PIC);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private static final String KEY_VISIT_RECORD = "visitRecord";
    private static final String KEY_CONSUMER_NAME = "consumerName";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_IS_SIGN_OUT = "isSignOut";

    public static final int REQUEST_CODE_VIEW_PIC = 1001;
    /**
     * onActivityResult matches preview results by this value, after first handing every result to
     * the camera manager.
     */
    private static final int REQUEST_CODE_PREVIEW = 1001;

    private static final String KEY_CURRENT_BRAND_POSITION = "currentBrandPosition";
    // 品牌列表
    private ConsumerVisitRecord mRecord;
    // 当前显示品牌的位置
    private int mCurrentBrandPosition;
    // 客户名
    private String mConsumerName;
    // 地址
    private String mAddress;
    // 是否已签退，签退后只能查看照片
    private boolean isSignOut;
    /**
     * Set whenever a photo is added or deleted and never reset; finishThis reports RESULT_OK only
     * when it is true.
     */
    private boolean hasChanged = false;

    @BindView(R.id.title_text)
    TextView mTitleTxt;

    @BindView(R.id.menu_text)
    TextView mMenuTxt;

    @BindView(R.id.brand_pic_recycler_view)
    RecyclerView mBrandPictureRecyclerView;

    @BindView(R.id.choose_brand_layout)
    LinearLayout mChooseBrandLayout;

    @BindView(R.id.bottom_delete_txt)
    TextView mBottomDeleteTxt;

    @BindView(R.id.pre_brand_txt)
    TextView mPreBrandTxt;

    @BindView(R.id.next_brand_txt)
    TextView mNextBrandTxt;

    private BrandPictureAdapter mAdapter;
    private VisitRecordDao mVisitRecordDao;
    private WaterMarkDao mWaterMarkDao;
    /**
     * Kept from onCreate so initAppCameraManager can hand it to the camera manager's restore step;
     * it is null on a fresh start.
     */
    private Bundle mSavedState;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_brand_picture;
    }

    @Override
    protected String getPageName() {
        return "品牌上报";
    }

    @Override
    protected Class<BrandPicturePresenter> getPresenterClass() {
        return BrandPicturePresenter.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSavedState = savedInstanceState;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // mAppCamera is created only in initParams after the Intent checks pass, so it is still
        // null if the screen finished early.
        if (null != mAppCamera)
            mAppCamera.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (null != mAppCamera)
            mAppCamera.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (null != mAppCamera)
            mAppCamera.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PREVIEW) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Each returned path is matched against both the local and server path of the
                    // current group's photos. A match is removed from the list and from the
                    // database.
                    ArrayList<String> changePicPath = data.getStringArrayListExtra("CHANGE_PIC_PATH");
                    if (changePicPath != null && !changePicPath.isEmpty()) {
                        VisitGroup brand = mRecord.getGroupList().get(mCurrentBrandPosition);
                        if (null != brand && null != brand.getWaterMarkList()) {
                            for (String path : changePicPath) {
                                if (StringUtils.isNotEmpty(path)) {
                                    Iterator<WaterMark> iterator = brand.getWaterMarkList().iterator();
                                    while (iterator.hasNext()) {
                                        WaterMark tmp = iterator.next();
                                        // 因为没有进行上传成功与否的判断, 可以只根据路径来处理
                                        if (path.equals(tmp.getLocalPath())
                                                || path.equals(tmp.getServerPath())) {
                                            hasChanged = true;
                                            iterator.remove();
                                            // 更改数据库
                                            mWaterMarkDao.deleteWaterMarkById(mRecord.getId(), tmp.getId());
                                            // Only the first matching photo per path is removed,
                                            // and the loop moves on to the next returned path.
                                            break;
                                        }
                                    }
                                }
                            }
                            // Refreshes the grid once after all paths are processed, even if none
                            // matched.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }

    }

    /**
     * Order matters: initView reads mRecord and the position that initIntent sets, and the camera
     * and DAOs are only used later from user actions and callbacks.
     */
    @Override
    protected void initParams() {
        initIntent(getIntent());
        // 数据不合法时已调用finish，不再初始化界面
        if (isFinishing()) {
            return;
        }
        initView();

        initAppCameraManager();
        initDao();
    }

    /**
     * 解析Intent数据，并检查合法性
     */
    private void initIntent(Intent intent) {
        // Each failed check calls finish() and returns, leaving the remaining fields at their
        // defaults. initParams then sees isFinishing() and skips the rest of setup.
        VisitGroup brand;
        List<VisitGroup> brandList;

        mConsumerName = intent.getStringExtra(KEY_CONSUMER_NAME);
        mAddress = intent.getStringExtra(KEY_ADDRESS);
        isSignOut = intent.getBooleanExtra(KEY_IS_SIGN_OUT, false);
        mRecord = (ConsumerVisitRecord) intent.getSerializableExtra(KEY_VISIT_RECORD);
        if (mRecord == null) {
            finish();
            return;
        }

        brandList = mRecord.getGroupList();
        if (brandList == null || brandList.isEmpty()) {
            finish();
            return;
        }

        mCurrentBrandPosition = intent.getIntExtra(KEY_CURRENT_BRAND_POSITION, 0);
        // The position must lie in 0..size-1; with 3 groups, 0 to 2 pass and 3 finishes the
        // screen.
        if (mCurrentBrandPosition < 0 || mCurrentBrandPosition > brandList.size() - 1) {
            finish();
            return;
        }
        brand = brandList.get(mCurrentBrandPosition);
        // The starting group must already hold at least one photo.
        if (brand == null || brand.getWaterMarkList() == null || brand.getWaterMarkList().isEmpty()) {
            finish();
            return;
        }
    }

    private void initView() {
        List<VisitGroup> brandList = mRecord.getGroupList();

        // After sign-out the menu is hidden, so select mode, and with it deletion, cannot be
        // entered.
        mMenuTxt.setVisibility(isSignOut ? View.GONE : View.VISIBLE);

        mBrandPictureRecyclerView.setLayoutManager(new GridLayoutManager(BrandPictureActivity.this, 3, RecyclerView.VERTICAL, false));
        GridRecyclerViewDecoration gridRecyclerViewDecoration = new GridRecyclerViewDecoration(BrandPictureActivity.this);
        // Converts 3dp to pixels for the screen density, e.g. 9px at density 3.0, truncated by the
        // int cast.
        gridRecyclerViewDecoration.setSpacingSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        mBrandPictureRecyclerView.addItemDecoration(gridRecyclerViewDecoration);

        VisitGroup brand = brandList.get(mCurrentBrandPosition);
        mTitleTxt.setText(brand.getGroupName());

        mAdapter = new BrandPictureAdapter(BrandPictureActivity.this, brand, isSignOut);
        mAdapter.setOnPictureItemClickListener(new BrandPictureAdapter.OnPictureItemClickListener() {
            @Override
            public void onPictureItemClick(WaterMark picture, int position) {
                // In select mode a tap toggles the photo's selection and keeps the adapter's count
                // in step by hand. Otherwise the tap opens the preview.
                if (mAdapter.isSelectMode()) {
                    if (picture.isSelected()) {
                        picture.setSelected(false);
                        mAdapter.setSelectCount(mAdapter.getSelectCount() - 1);
                    } else {
                        picture.setSelected(true);
                        mAdapter.setSelectCount(mAdapter.getSelectCount() + 1);
                    }
                    mAdapter.notifyDataSetChanged();

                    updateDeleteTxt();
                } else {
                    if (mRecord == null || mRecord.getGroupList() == null) {
                        return;
                    }
                    VisitGroup brand = mRecord.getGroupList().get(mCurrentBrandPosition);
                    if (null != brand && null != brand.getWaterMarkList()) {
                        ArrayList<String> picPathList = new ArrayList<>();

                        for (WaterMark tmp : brand.getWaterMarkList()) {
                            // After sign-out the preview gets server paths, otherwise local file
                            // paths. The list follows the group's watermark order, and the
                            // adapter's position is passed through unchanged.
                            picPathList.add(isSignOut ? tmp.getServerPath() : tmp.getLocalPath());
                        }
                        Intent previewPicActivityIntent = PicturePreviewActivity.getPreviewPicActivityIntent(BrandPictureActivity.this, picPathList, position, false, !isSignOut);
                        startActivityForResult(previewPicActivityIntent, REQUEST_CODE_PREVIEW);
                        overridePendingTransition(R.anim.activity_bottom_in, 0);
                    }
                }
            }

            @Override
            public void onAddPictureClick() {
                // Adding stops once getRealItemCount reaches exactly 40.
                if (mAdapter.getRealItemCount() == 40) {
                    showToast(R.string.tips_can_not_add_more_pic_of_one_brand);
                    return;
                }
                // If a permission is missing, the system request is shown and this tap does not
                // start the camera.
                if (hasPermission()) {
                    startTakePhoto();
                }
            }
        });
        mBrandPictureRecyclerView.setAdapter(mAdapter);

        updateChooseBrandLayout();
        updateDeleteTxt();
    }

    protected void initAppCameraManager() {
        mAppCamera = new AppCameraManager(this);
        mAppCamera.setNeedCompress(true);
        // On a fresh start this passes null.
        mAppCamera.onRestoreInstanceState(mSavedState);
    }

    private void initDao() {
        // Both DAOs stay null when no session is returned.
        DaoSession daoSession = DaoSessionUtil.getDaoSession();
        if (null != daoSession) {
            mVisitRecordDao = daoSession.getVisitRecordDao();
            mWaterMarkDao = daoSession.getWaterMarkDao();
        }
    }

    private AppCameraManager mAppCamera;

    private void startTakePhoto() {
        mAppCamera.setNeedCheckPic(true);
        mAppCamera.startCamera(cameraCallback);
    }


    private AppCameraManager.CameraCallback cameraCallback = new AppCameraManager.CameraCallback() {

        @Override
        public void onTakeFinish(int cameraType, String localPhotoPath, String serverPhotoPath) {
            // Results without an existing local file are ignored, and failures only reach
            // onFailed's log.
            if (!TextUtils.isEmpty(localPhotoPath) && FileUtils.isFileExist(localPhotoPath)) {
                // 根据位置找到当前品牌
                if (mRecord.getGroupList() == null) return;
                VisitGroup brand = mRecord.getGroupList().get(mCurrentBrandPosition);

                // The key and the date both come from the current millisecond clock, read in
                // separate calls, so the two strings may differ by a few milliseconds.
                WaterMark tmp = new WaterMark(String.valueOf(System.currentTimeMillis()));
                tmp.setRecordId(mRecord.getId());
                tmp.setGroupId(brand.getGroupId());
                tmp.setGroupName(brand.getGroupName());
                tmp.setLocalPath(localPhotoPath);
                tmp.setCustomerName(mConsumerName);
                // Stores the company's configured text, URL-encoded by getWaterMarkContent.
                tmp.setContent(getWaterMarkContent());
                tmp.setAddress(mAddress);
                tmp.setDate(String.valueOf(System.currentTimeMillis()));

                // The returned row id is written back so later deleteWaterMarkById calls can find
                // this photo.
                Long watermarkId = mWaterMarkDao.insertOrReplace(tmp);
                tmp.setId(watermarkId);

                mVisitRecordDao.update(mRecord);
                hasChanged = true;

                if (brand.getWaterMarkList() == null) {
                    brand.setWaterMarkList(new ArrayList<>());
                }
                // The contains check relies on WaterMark's equality. Inserting at index 0 puts the
                // newest photo first in the grid.
                if (!brand.getWaterMarkList().contains(tmp))
                    brand.getWaterMarkList().add(0, tmp);
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailed(int requestCode, String error) {
            Log.e("拍照失败 error=" + error);
        }
    };

    /**
     * 选择字符显示和点击事件随其他状态变化而变化
     */
    private void updateChooseBrandLayout() {
        // The group switcher shows only after sign-out, outside select mode, and when there is
        // more than one group.
        if (!isSignOut) {
            mChooseBrandLayout.setVisibility(View.GONE);
            return;
        }

        if (mAdapter.isSelectMode()) {
            mChooseBrandLayout.setVisibility(View.GONE);
            return;
        }

        if (mRecord.getGroupList().size() == 1) {
            mChooseBrandLayout.setVisibility(View.GONE);
            return;
        }

        mChooseBrandLayout.setVisibility(View.VISIBLE);
        // The first group greys out "previous" and the last greys out "next". A single group never
        // reaches here, so the two cases never clash. Only the colours change; the click handlers
        // check the bounds themselves.
        if (mCurrentBrandPosition == 0) {
            mPreBrandTxt.setTextColor(ContextCompat.getColor(BrandPictureActivity.this, R.color.color_button_text_unable));
            mNextBrandTxt.setTextColor(ContextCompat.getColor(BrandPictureActivity.this, R.color.color_button_text_enable));
        } else if (mCurrentBrandPosition == mRecord.getGroupList().size() - 1) {
            mPreBrandTxt.setTextColor(ContextCompat.getColor(BrandPictureActivity.this, R.color.color_button_text_enable));
            mNextBrandTxt.setTextColor(ContextCompat.getColor(BrandPictureActivity.this, R.color.color_button_text_unable));
        } else {
            mPreBrandTxt.setTextColor(ContextCompat.getColor(BrandPictureActivity.this, R.color.color_button_text_enable));
            mNextBrandTxt.setTextColor(ContextCompat.getColor(BrandPictureActivity.this, R.color.color_button_text_enable));
        }
    }

    private void updateDeleteTxt() {
        // With 3 selected the label reads "删除(3)" in red; with none selected it is greyed and
        // shows no count.
        if (mAdapter.isSelectMode()) {
            mBottomDeleteTxt.setVisibility(View.VISIBLE);
            if (mAdapter.getSelectCount() > 0) {
                mBottomDeleteTxt.setTextColor(ContextCompat.getColor(BrandPictureActivity.this, R.color.red));
                mBottomDeleteTxt.setText("删除(" + mAdapter.getSelectCount() + ")");
            } else {
                mBottomDeleteTxt.setTextColor(ContextCompat.getColor(BrandPictureActivity.this, R.color.color_button_text_unable));
                mBottomDeleteTxt.setText("删除");
            }
        } else {
            mBottomDeleteTxt.setVisibility(View.GONE);
        }
    }

    /**
     * Entering select mode hides the group switcher and shows the delete bar, because both update
     * methods read the adapter's mode.
     */
    private void enterSelectMode() {
        mMenuTxt.setText("取消");
        mAdapter.setSelectMode(true);
        mAdapter.notifyDataSetChanged();
        updateChooseBrandLayout();
        updateDeleteTxt();
    }

    /**
     * Leaving select mode restores the menu label, shows the switcher again where allowed and
     * hides the delete bar.
     */
    private void exitSelectMode() {
        mMenuTxt.setText("选择");
        mAdapter.setSelectMode(false);
        mAdapter.notifyDataSetChanged();
        updateChooseBrandLayout();
        updateDeleteTxt();
    }

    @OnClick(R.id.back_btn)
    public void onBackBtnClick() {
        // Back leaves select mode first; only a second press closes the screen with its result.
        if (mAdapter.isSelectMode()) {
            exitSelectMode();
        } else {
            finishThis();
        }
    }

    @Override
    public void onBackPressed() {
        // mAdapter is null-checked here because the screen may have finished before initView ran.
        if (mAdapter != null && mAdapter.isSelectMode()) {
            exitSelectMode();
        } else {
            finishThis();
        }
    }

    @OnClick(R.id.menu_text)
    public void onMenuClick() {
        if (mAdapter.isSelectMode()) {
            exitSelectMode();
        } else {
            enterSelectMode();
        }
    }

    @OnClick(R.id.pre_brand_txt)
    public void onPreBrandClick() { // 有且只有在签退后可见时可操作
        // The text stays clickable even when greyed, so the bound is checked here.
        if (mCurrentBrandPosition == 0) {
            return;
        }
        mCurrentBrandPosition--;
        VisitGroup brand = mRecord.getGroupList().get(mCurrentBrandPosition);
        mTitleTxt.setText(brand.getGroupName());
        // The adapter switches to the new group; selection mode is not touched, because the
        // switcher is only visible outside it.
        mAdapter.setBrand(brand);
        mAdapter.notifyDataSetChanged();
        updateChooseBrandLayout();
    }

    @OnClick(R.id.next_brand_txt)
    public void onNextBrandClick() { // 有且只有在签退后可见时可操作
        if (mCurrentBrandPosition == mRecord.getGroupList().size() - 1) {
            return;
        }
        mCurrentBrandPosition++;
        VisitGroup brand = mRecord.getGroupList().get(mCurrentBrandPosition);
        mTitleTxt.setText(brand.getGroupName());
        mAdapter.setBrand(brand);
        mAdapter.notifyDataSetChanged();
        updateChooseBrandLayout();
    }

    @OnClick(R.id.bottom_delete_txt)
    public void onBottomDeleteClick() {
        // The adapter removes the selected photos and returns them. Each is deleted from the
        // database by record and id, and its local file is removed. If nothing was selected, the
        // screen stays in select mode.
        List<WaterMark> deleteList = mAdapter.removeSelectedItems();
        if (deleteList != null && !deleteList.isEmpty()) {
            this.hasChanged = true;
            for (WaterMark tmp : deleteList) {
                mWaterMarkDao.deleteWaterMarkById(mRecord.getId(), tmp.getId());
                FileUtils.deleteFile(tmp.getLocalPath());
            }
            exitSelectMode();
        }
    }

    // ======================= 以下是内部逻辑 ============================
    private boolean hasPermission() {
        // Camera permission is checked before storage, and only one permission is requested per
        // call (request codes 1010 and 1011). So a user missing both needs two taps before the
        // camera starts.
        if (ActivityCompat.checkSelfPermission(BrandPictureActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(BrandPictureActivity.this, new String[]{Manifest.permission.CAMERA}, 1010);
            return false;
        }
        if (ActivityCompat.checkSelfPermission(BrandPictureActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(BrandPictureActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1011);
            return false;
        }
        return true;
    }

    /**
     * 根据公司配置生成水印内容，并进行URL编码，以便在水印上显示中文
     */
    private String getWaterMarkContent() {
        // Reads the extra watermark text from the cached company config.
        String waterAddcontent = AppCache.getInstance().getCompanyConfig().getAddContentToWaterMark();
        Log.i("company  brand water mark:" + waterAddcontent);

        String watermarkContent = waterAddcontent;
        // If UTF-8 encoding throws, the raw configured text is returned unchanged.
        try {
            watermarkContent = URLEncoder.encode(waterAddcontent, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        return watermarkContent;
    }

    private void finishThis() {
        if (hasChanged) {
            // The result is set before finish() so the caller receives it. The exit animation
            // slides right, mirroring the push_left animation that open uses.
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

}
