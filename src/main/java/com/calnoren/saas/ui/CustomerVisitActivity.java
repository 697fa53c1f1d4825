/*
 * Runs one customer visit: sign in at a customer, take up to four watermarked photos, open bill
 * screens, then sign out and upload the results. onCreate binds the views, opens the local
 * database, and either restores a visit that was never signed out or reads the customer from the
 * intent extras. The record field is the shared state: isSignin requires it to have a database id,
 * and photo and bill taps are refused until then. Each photo result writes its path into
 * picturePaths and into the record. Location callbacks fill addrLat, addrLng and addresss, which
 * feed the watermark, the customer-location update at sign-in and the record at sign-out.
 */
package com.calnoren.saas.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.internal.Finder;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.StringUtils;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.DaoMaster;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.dao.VisitRecordDao;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.ConsumerVisitRecord;
import com.calnoren.saas.right.AllRights;
import com.calnoren.saas.right.RightBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerVisitActivity extends BaseActivity implements BDLocationListener{

	/**
	 * Request code for the camera intent. onActivityResult acts on the photo only when it sees
	 * this code together with RESULT_OK.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	/**
	 * The quoted IMG is literal text, so a file name is IMG_ followed by an eight-digit date, an
	 * underscore and a six-digit time, and shots taken within the same second get the same name.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"'IMG'_yyyyMMdd_HHmmss", Locale.US);
	/**
	 * Date-only folder name, so photos are grouped into one directory per day under the path from
	 * getSavePath.
	 */
	private static final SimpleDateFormat dateFormat2 = new SimpleDateFormat(
			"yyyyMMdd", Locale.US);
	@BindView(R.id.navbar_back_btn)
	View backUp;
	@BindView(R.id.iv_headerPicture)
	ImageView ivHeaderPicture;
	@BindView(R.id.iv_exhibitPicture1)
	ImageView ivExhibitPicture1;
	@BindView(R.id.iv_exhibitPicture2)
	ImageView ivExhibitPicture2;
	@BindView(R.id.iv_exhibitPicture3)
	ImageView ivExhibitPicture3;
	@BindView(R.id.et_nextorderdays)
	EditText etNextOrderDays;
	@BindView(R.id.et_remark)
	EditText etRemark;
	@BindView(R.id.tv_consumername)
	TextView tvConsumerName;
	//账单
	@BindView(R.id.iv_saleBill_split)
	ImageView saleBillSplit;
	@BindView(R.id.iv_undoSaleBill_split)
	ImageView undoSaleBillSplit;
	@BindView(R.id.ll_saleBill)
	LinearLayout llSaleBill;
	@BindView(R.id.ll_undoSaleBill)
	LinearLayout llUndoSaleBoll;
	@BindView(R.id.ll_orderSaleBill)
	LinearLayout llOrderSaleBill;
	@BindView(R.id.rl_002)
	RelativeLayout rlBills;

	//最近访问
	@BindView(R.id.ll_lastvisit)
	LinearLayout llLastVisit;
	@BindView(R.id.ll_rvalue)
	LinearLayout llRvalue;
	@BindView(R.id.tv_lastvisit)
	TextView tvLastvisit;
	@BindView(R.id.tv_rvalue)
	TextView tvRvalue;

	/**
	 * Index 0 is the header photo and 1 to 3 are the exhibit photos. A null entry means the slot
	 * has no photo, which makes a tap on the image take a new one instead of previewing.
	 */
	private String[] picturePaths = new String[4];
	/**
	 * Tag of the view that last launched the camera. onActivityResult parses it again to find the
	 * slot, because the result carries only the request code.
	 */
	private String picTag;
	/**
	 * Filled in initView in the same slot order as picturePaths, so imageViews[tag] is the view
	 * that shows picturePaths[tag].
	 */
	private ImageView[] imageViews = new ImageView[4];

	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private SQLiteDatabase db;
	private VisitRecordDao visitRecordDao;
	private ConsumerDao consumerDao;

	/**
	 * Taken from the restored record or from the intent. routeId is set only from the intent, with
	 * -1 when the extra is absent, and stays null for a restored visit.
	 */
	private Long consumerId;
	private Long routeId;
	/**
	 * Null until the first sign-in, unless initView restored a visit that was never signed out.
	 */
	private ConsumerVisitRecord record;

	//地址信息
	public LocationClient mLocationClient = null;
	// Set while the location request waits for the storage request of initView to be answered.
	private boolean locationPending = false;

	private String saleBillId = "";
 	//拒收退货账单ID
	private String undoSaleBillId = "";
	//订货账单ID
	private String orderSaleBillId = "";
	//盘点账单ID
	private String checkBillId = "";
	/**
	 * Address from the last successful location fix. It stays empty until a fix arrives.
	 */
	private String addresss = "";
	File file = null;
	Bitmap bitmap = null;
	private AlertDialog dialog;
	private AlertDialog.Builder builder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_custom_visit);
		super.onCreate(savedInstanceState);
		// Binding must happen before initView, which reads the bound fields straight away.
		new CustomerVisitActivity$$ViewBinder<CustomerVisitActivity>().bind(Finder.ACTIVITY, this, this);

		// initDao has to run before initView, because initView queries visitRecordDao and
		// consumerDao.
		initDao();
		initView();
		// 声明LocationClient类
		mLocationClient = new LocationClient(getApplicationContext());
		// 注册监听函数
		mLocationClient.registerLocationListener(this);

		// Location starts now only if it is already permitted; otherwise request 1012 starts it on
		// grant. While the storage request of initView is pending, 1012 is asked once 1011 is answered.
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// 无定位权限的处理
			if (record != null && ActivityCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// When a restored visit is still waiting on storage request 1011, the location
				// request is held back and sent from the 1011 result, so the two permission
				// prompts do not overlap.
				locationPending = true;
			} else {
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
						1012);
			}
		} else {
			initLocation();
		}

	}

	/**
	 * Opens the database file calnoren-saas-db for writing and gets the visit-record and customer
	 * DAOs from one session. Every later read and write in this activity goes through these DAOs.
	 */
	private void initDao() {
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this,
				"calnoren-saas-db", null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
		visitRecordDao = daoSession.getVisitRecordDao();
		consumerDao = daoSession.getConsumerDao();
	}

	private void initView() {
		setNavTitle(R.string.text_customer_visit);

		backUp.setVisibility(View.VISIBLE);

		// A visit that was never signed out is treated as still in progress, so reopening the
		// screen resumes it instead of starting a new one.
		record = visitRecordDao.getNoSignoutRecord();
		if (record != null) {
			consumerId = record.getConsumerId();
			Consumer consumer = (Consumer) consumerDao.queryById(consumerId);
			tvConsumerName.setText(consumer.getName());
			// Saved photo paths are shown only once storage access is granted. Without it,
			// updateView waits for the result of request 1011.
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						1011);
			} else {
				updateView(record);
			}

		} else if (getIntent() != null && getIntent().getExtras() != null) {
			tvConsumerName.setText(getIntent().getExtras()
					.getString("consumerName"));
			// Bundle.getLong returns 0 when the extra is missing, while routeId uses -1 as its
			// explicit default.
			consumerId = getIntent().getExtras().getLong("consumerId");
			routeId = getIntent().getExtras().getLong("routeId",-1l);
		}

		// The slot order here must match the integer tags on the views, which picPicture and
		// takePhoto use as indexes.
		imageViews[0] = ivHeaderPicture;
		imageViews[1] = ivExhibitPicture1;
		imageViews[2] = ivExhibitPicture2;
		imageViews[3] = ivExhibitPicture3;

		initBillRightsView();
		
		initConsumerRfm();

	}

	/**
	 * Right BILL_01 enables the order bill, BILL_02 the sale bill and BILL_03 the reject bill.
	 * Each missing right hides its entry, and the divider image goes with the sale and reject
	 * entries. When all three rights are missing, the whole bill row is hidden instead.
	 */
	private void initBillRightsView(){
		// 没有账单权限的入口不显示
		AllRights.getInstance().initRightList();
		List<RightBean> billRights = AllRights.getInstance().getBillRights();
		boolean hasSaleBill = false;
		boolean hasUndoSaleBill = false;
		boolean hasOrderSaleBill = false;
		for (RightBean right : billRights) {
			if (AllRights.RightId.BILL_01.getId() == right.getId()) {
				hasOrderSaleBill = true;
			}
			if (AllRights.RightId.BILL_02.getId() == right.getId()) {
				hasSaleBill = true;
			}
			if (AllRights.RightId.BILL_03.getId() == right.getId()) {
				hasUndoSaleBill = true;
			}
		}
		if (!hasSaleBill && !hasUndoSaleBill && !hasOrderSaleBill) {
			rlBills.setVisibility(View.GONE);
		} else {
			if (!hasSaleBill) {
				llSaleBill.setVisibility(View.GONE);
				saleBillSplit.setVisibility(View.GONE);
			}
			if (!hasUndoSaleBill) {
				llUndoSaleBoll.setVisibility(View.GONE);
				undoSaleBillSplit.setVisibility(View.GONE);
			}
			if (!hasOrderSaleBill) {
				llOrderSaleBill.setVisibility(View.GONE);
			}
		}
	}

	@OnClick(R.id.navbar_back_btn)
	public void goBack() {
		finishthis();
	}

	/**
	 * When signed in, MainActivity is brought forward with CLEAR_TOP and SINGLE_TOP, which removes
	 * the activities above an existing MainActivity, this one included, instead of just finishing.
	 * When not signed in, this activity simply finishes. Both paths use the same slide animation.
	 */
	private void finishthis() {
		if(isSignin()){
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}else{
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);	
		}
	}
	
	@Override
	public void onBackPressed() {
		finishthis();
	}

	@OnClick({ R.id.tv_headerPicture,R.id.iv_headerPicture, R.id.tv_exhibitPicture1,
			R.id.iv_exhibitPicture1, R.id.tv_exhibitPicture2,
			R.id.iv_exhibitPicture2, R.id.tv_exhibitPicture3,
			R.id.iv_exhibitPicture3 })
	public void picPicture(View v) {
		if (!isSignin()) {
			showToast("请先签到");
			return;
		}

		if (v instanceof TextView) {
			takePhoto(v);
		} else {
			int tag = Integer.parseInt(v.getTag().toString());
			String picturePath = this.picturePaths[tag];
			if (picturePath == null) {
				takePhoto(v);
			} else {
				preViewImage(picturePath);
			}
		}
	}

	/**
	 * The id is set only by insertOrReplace in signin or comes with a restored record, so a new
	 * record that has not yet been saved does not count as signed in.
	 */
	private boolean isSignin() {
		return this.record != null && this.record.getId() != null;
	}

	private void preViewImage(String picturePath) {
		Intent intent = new Intent();
		intent.setClass(this, PicturePreviewActivity.class);
		intent.putExtra("picturePath", picturePath);
		startActivity(intent);

	}

	/**
	 * Asks for camera permission first (request 1010) and then storage (request 1011), and stops
	 * at the first one missing. The 1010 handler does nothing on grant, so the user must tap again
	 * to take the photo. A tag starting with tv is read after its last underscore, so one ending
	 * in _3 gives slot 3, while a plain tag such as 1 gives slot 1.
	 */
	private void takePhoto(View v) {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			//无照相权限的处理
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},1010);
		} else {


			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1011);
			} else {
				picTag = v.getTag().toString();
				Integer tag = null;

				if (StringUtils.isNotEmpty(picTag)) {
					if (picTag.startsWith("tv")) {

						tag = Integer
								.parseInt(picTag.substring(picTag.lastIndexOf("_") + 1));
					} else {
						tag = Integer.parseInt(picTag);
					}
				}
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)
						&& tag != null) {
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.80);
					String fileDir = getSavePath(getPackageName(), getFloder());
					File directory = new File(fileDir);
					// If mkdirs fails, mkdir is tried once more. The directory is not checked
					// again before the camera is started.
					if (!directory.exists() && !directory.mkdirs()) {
						directory.mkdir();
					}
					file = new File(fileDir, getPhotoFileName());

					// The path is reserved before the camera returns. onActivityResult puts back
					// the slot's saved photo, or clears it, if the shot is cancelled; otherwise a
					// tap would preview a missing file.
					picturePaths[tag] = file.getAbsolutePath();
					Uri uri = Uri.fromFile(file);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);

				} else {
					showToast("请确认已经插入SD卡");
				}
			}

		}
	}

	/**
	 * Request 1011 comes either from takePhoto, after sign-in, or from initView for a restored
	 * record, so record is set in both cases. Its handler also sends any held-back location
	 * request, whether or not storage was granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1010:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				}
				break;
			case 1011:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					updateView(record);
				}
				if (locationPending) {
					locationPending = false;
					ActivityCompat.requestPermissions(this,
							new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
							1012);
				}
				break;
			case 1012:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					initLocation();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The first decode reads only the size and returns no pixels. The second decode loads the full
	 * image, which the matrix then scales. For a portrait 1080x1920 with w=480 and h=800, the
	 * scales are 0.444 and 0.417, giving about 480x800. For a landscape 1920x1080, the scales are
	 * 800/1920 and 480/1080, giving about 800x480.
	 */
	private Bitmap getBitmapFromUrl(String url, double w, double h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		bitmap = BitmapFactory.decodeFile(url, opts);

		int mWidth = opts.outWidth;
		int mHeight = opts.outHeight;
		Matrix matrix = new Matrix();
		// 按竖/横方向缩放到 w x h
		if (mWidth <= mHeight) {
			matrix.setScale((float) (w / mWidth), (float) (h / mHeight));
		} else {
			matrix.setScale((float) (h / mWidth), (float) (w / mHeight));
		}

		opts.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(url, opts);

		Bitmap newBmp = Bitmap.createBitmap(bitmap, 0, 0, mWidth, mHeight,
				matrix, true);

		bitmap.recycle();

		return newBmp;
	}

	/**
	 * 压缩图片低于50k
	 *
	 * @param bitmap
	 */
	private void saveScalePhoto(Bitmap bitmap, File file) {

		// The byte stream only measures size, and the chosen quality is then used to compress
		// again straight into the file. Because quality is lowered after each compress, if quality
		// 100 gives 80 KB and 90 gives 45 KB, the file is written at quality 80. Integer division
		// lets anything under 52224 bytes pass the check.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// quality=100 不压缩
		int quality = 100;
		bitmap.compress(CompressFormat.JPEG, quality, baos);
		// 控制在50kb以内
		while (baos.toByteArray().length / 1024 > 50 && quality > 0) {
			// 重置baos即清空baos
			baos.reset();
			bitmap.compress(CompressFormat.JPEG, quality, baos);
			//每次递减10
			quality -= 10;
		}
		// If the file cannot be opened, the error is printed and nothing is written. Errors on
		// flush or close are only printed too.
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(CompressFormat.JPEG, quality, fos);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The tag is parsed the same way as in takePhoto, so this picks the slot whose path was
		// reserved before the camera opened.
		Integer tag = null;

		if (StringUtils.isNotEmpty(picTag)) {
			if (picTag.startsWith("tv")) {
				tag = Integer.parseInt(picTag.substring(picTag
						.lastIndexOf("_") + 1));
			} else {
				tag = Integer.parseInt(picTag);
			}
		}

		if (requestCode == PHOTO_REQUEST_TAKEPHOTO
				&& resultCode == Activity.RESULT_OK) {

			if (tag != null) {
				String filepath = this.picturePaths[tag];
				// The photo is scaled to 480 by 800, or 800 by 480 for landscape, before the
				// watermark is added.
				Bitmap bitmap = getBitmapFromUrl(filepath, 480, 800);

				addresss = StringUtils.isEmpty(addresss) ? " " : addresss;

				// 水印：时间与地址
				bitmap = myCreateBitmap(bitmap,
						Utils.parseDate(new Date(), "yyyy-MM-dd HH:mm:ss"),
						addresss);

				File file = new File(filepath);
				// The camera's file is overwritten in place with the scaled, watermarked and
				// compressed JPEG, so the reserved path stays valid.
				saveScalePhoto(bitmap, file);
				bitmap.recycle();
				System.gc();
				picturePaths[tag] = file.getAbsolutePath();

				imageViews[tag].setImageURI(Uri.fromFile(file));

				// Slot index maps to the record field: 0 is the header picture and 1 to 3 are the
				// exhibit pictures. The record is then updated in the database so a restored visit
				// sees the photo.
				switch (tag) {
					case 0:
						this.record.setHeaderPicture(picturePaths[tag]);
						break;
					case 1:
						this.record.setExhibitPicture1(picturePaths[tag]);
						break;
					case 2:
						this.record.setExhibitPicture2(picturePaths[tag]);
						break;
					case 3:
						this.record.setExhibitPicture3(picturePaths[tag]);
						break;
				}
				this.visitRecordDao.update(this.record);
			}

		} else {
			if (tag != null) {
				// 取消了，恢复为已保存的照片路径（没有则清除）
				String[] saved = { record.getHeaderPicture(), record.getExhibitPicture1(),
						record.getExhibitPicture2(), record.getExhibitPicture3() };
				// The saved array follows the slot order, so the record's stored path for the same
				// slot is put back.
				picturePaths[tag] = StringUtils.isEmpty(saved[tag]) ? null : saved[tag];
			}
		}
	}

	/**
	 * SD卡（或数据目录）下的保存路径
	 */
	public static String getSavePath(String packageName, String floder) {
		// Gives external storage root, then package name, then folder, with a trailing separator.
		// When external storage is not mounted it uses the data directory instead.
		String path;
		// 获取SD卡根目录是否存在
		if (checkSDCard()) {
			path = Environment.getExternalStorageDirectory().toString()
					+ File.separator + packageName + File.separator + floder
					+ File.separator;
		} else {
			path = Environment.getDataDirectory().toString() + File.separator
					+ packageName + File.separator + floder + File.separator;
		}

		return path;
	}

	/**
	 * 测试是否有sd卡
	 */
	public static boolean checkSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	// 照片命名
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		return dateFormat.format(date) + ".jpg";
	}

	// 获取文件夹名称
	private String getFloder() {
		Date date = new Date(System.currentTimeMillis());
		return dateFormat2.format(date);
	}

	/**
	 * The first sign-in builds a new record. If the customer has no coordinates, null or 0, it
	 * also sends the current location to the server and, on success, copies it into the local
	 * customer row. A later sign-in only refreshes the time. Either way the record is saved, the
	 * customer is marked as current in AppCache, and the signed-in view is shown.
	 */
	@OnClick(R.id.ll_signin)
	public void signin() {

		String currTime = Utils.parseDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		final Consumer c = (Consumer) consumerDao.queryById(consumerId);
		if (this.record == null) {
			this.record = new ConsumerVisitRecord();
			this.record.setConsumerId(consumerId);
			this.record.setIsSignin(new Byte("1"));
			this.record.setSigninTime(currTime);
			this.record.setIsSignout(new Byte("0"));

			// addrLat and addrLng are 0.0 until onReceiveLocation has had a successful fix, so a
			// sign-in before that sends zeros.
			if (c.getAddrLat() == null || c.getAddrLat() == 0
					|| c.getAddrLng() == null || c.getAddrLng() == 0) {
				Consumer consumer = new Consumer();
				consumer.setId(consumerId);
				consumer.setState(new Byte("0"));
				consumer.setAddrLat(addrLat);
				consumer.setAddrLng(addrLng);

				HttpUtils.post(HttpUtils.ACTION.UPDATECONSUMERLOCATION,
						new AbstractResult(this) {

							@Override
							public void onBefore(Request request) {
								super.onBefore(request);
								CustomerVisitActivity.this.showProgressDialog();
							}

							@Override
							public void onAfter() {
								CustomerVisitActivity.this.dismissProgressDialog();

							}

							@Override
							public void onResponse(ResultRsp result) {

								// Any failure in updateSqlite is swallowed, and the local customer
								// row then keeps its old location.
								if (result.isResult()) {
									try {
										CustomerVisitActivity.this.updateSqlite((JSONObject) result
												.getRetData());
									} catch (Exception e) {
									}
								}
							}
						}, consumer);
			}
		} else {
			this.record.setSigninTime(currTime);
		}

		//记住路线选择
		setRouteShared();

		// The returned row id is stored on the record, which makes isSignin true and points later
		// updates at the same row.
		Long id = this.visitRecordDao.insertOrReplace(this.record);
		this.record.setId(id);

		AppCache.getInstance().setCurSignedCustomerId(c.getId());
		AppCache.getInstance().setCurSignedCustomerName(c.getName());

		updateView(this.record);
	}

	/**
	 * Stores the date digits, a colon and the route id, so route 7 gives eight date digits
	 * followed by :7. Nothing is written when routeId is null or -1, as for a restored visit.
	 */
	private void setRouteShared() {
//		这里将当前日期与路线ID存入SharedPrefs
		if(routeId != null && routeId !=-1){

			String value = Utils.parseDate(new Date(), "yyyyMMdd");
			value += ":"+routeId;
			SharedPreferenceUtil.putString(this, "last_route_select", value);
		}



	}

	/**
	 * Runs only when the server returned data. It copies the current location and address into the
	 * local customer row and takes updateTime from the server's reply.
	 */
	private void updateSqlite(JSONObject jobj) throws Exception {
		if (jobj != null) {
			Consumer consumer = consumerDao.load(consumerId);
			consumer.setAddrLat(addrLat);
			consumer.setAddrLng(addrLng);
			consumer.setAddress(addresss);
			consumer.setUpdateTime(Utils.parseStr(jobj.getString("updateTime")));
			consumerDao.update(consumer);
		}

	}

	/**
	 * Requires a sign-in and a header photo. Photos are keyed with their slot number, such as 0_
	 * followed by the file name, so the reply can return paths under keys 0 to 3. Deleting by
	 * customer before inserting leaves one local record per customer. The upload runs
	 * asynchronously while the activity finishes at once, so its callbacks use the base context
	 * rather than the activity.
	 */
	@OnClick(R.id.ll_signout)
	public void signout() {
		if (!isSignin()) {
			showToast(R.string.msg_visit_needsignin);
			return;
		}
		if (StringUtils.isEmpty(this.record.getHeaderPicture())) {
			showToast(R.string.msg_visit_needheaderpic);
			return;
		}
		if (etRemark.getText() != null) {
			this.record.setRemark(etRemark.getText().toString());
		}
		if (etNextOrderDays.getText() != null) {
			this.record.setNextOrderDays(Utils.parseInt(etNextOrderDays
					.getText().toString()));
		}
		this.record.setIsSignout(new Byte("1"));
		this.record.setSignoutTime(Utils.parseDate(new Date(),
				"yyyy-MM-dd HH:mm:ss"));

		Map<String, File> fileMap = new HashMap<String, File>();
		File file0 = new File(this.record.getHeaderPicture());
		fileMap.put("0_" + file0.getName(), file0);
		if (StringUtils.isNotEmpty(this.record.getExhibitPicture1())) {
			File file1 = new File(this.record.getExhibitPicture1());
			fileMap.put("1_" + file1.getName(), file1);
		}
		if (StringUtils.isNotEmpty(this.record.getExhibitPicture2())) {
			File file2 = new File(this.record.getExhibitPicture2());
			fileMap.put("2_" + file2.getName(), file2);
		}
		if (StringUtils.isNotEmpty(this.record.getExhibitPicture3())) {
			File file3 = new File(this.record.getExhibitPicture3());
			fileMap.put("3_" + file3.getName(), file3);
		}

		this.record.setAddrLat(addrLat);
		this.record.setAddrLng(addrLng);
		this.record.setAddress(addresss);

		this.visitRecordDao.deleteByConsumerId(this.record.getConsumerId());
		this.visitRecordDao.insertOrReplace(this.record);

		AppCache.getInstance().setCurSignedCustomerId(null);
		AppCache.getInstance().setCurSignedCustomerName(null);

		final Context context = this.getBaseContext();

		HttpUtils.uploadFiles(Api.ACTION.UPLOADFILES, fileMap,
				new AbstractResult(context) {
					@Override
					public void onBefore(Request request) {
						// With no network, a message is shown but the upload is still attempted.
						if (!Utils.checkNetWork(context)) {
							CustomerVisitActivity.this.showToast(R.string.msg_request_iserr2);
						}
					}

					@Override
					public void onFailure(Call call, Exception e) {
					}

					@Override
					public void onResponse(ResultRsp result) {
						if (result.isResult()) {
							try {
								JSONObject obj = (JSONObject) result
										.getRetData();

								// A missing 0 key throws JSONException into the outer catch, so
								// the record is never posted. Missing keys 1 to 3 only leave those
								// local paths in place.
								record.setHeaderPicture(obj.getString("0"));

								try {
									record.setExhibitPicture1(obj
											.getString("1"));
								} catch (JSONException e) {
								}
								try {
									record.setExhibitPicture2(obj
											.getString("2"));
								} catch (JSONException e) {
								}
								try {
									record.setExhibitPicture3(obj
											.getString("3"));
								} catch (JSONException e) {
								}

								HttpUtils
										.post(HttpUtils.ACTION.ADDCONSUMERVISITRECORD,
												new AbstractResult(context) {
													@Override
													public void onBefore(
															Request request) {
													}

													@Override
													public void onFailure(
															Call call,
															Exception e) {
													}

													@Override
													public void onResponse(
															ResultRsp result) {
														if (result.isResult()) {
															String serverId = result
																	.getRetData()
																	.toString();

															// The server's id is saved on the local record by
															// deleting and re-inserting it, so the record stays
															// the only one for this customer.
															record.setServerId(serverId);

															visitRecordDao
																	.deleteByConsumerId(record
																			.getConsumerId());
															visitRecordDao
																	.insertOrReplace(record);
															CustomerVisitActivity.this.showToast(R.string.msg_success);
														}
													}
												}, record);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, null);

		// Finishes without waiting for the upload, so its results arrive only after the screen is
		// gone.
		finish();
	}

	/**
	 * Switches the screen to its signed-in state and shows the sign-in time. It loads each saved
	 * photo into its slot and into picturePaths, leaving empty fields untouched, and shows
	 * next-order days only when they are above 0.
	 */
	private void updateView(ConsumerVisitRecord record) {
		((TextView) findViewById(R.id.tv_signin))
				.setText(R.string.text_visit_hassignin);
		((TextView) findViewById(R.id.tv_signintime_msg))
				.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_signintime)).setText(record
				.getSigninTime());

		if (StringUtils.isNotEmpty(record.getHeaderPicture())) {
			this.ivHeaderPicture.setImageURI(Uri.fromFile(new File(record
					.getHeaderPicture())));
			this.picturePaths[0] = record.getHeaderPicture();
		}
		if (StringUtils.isNotEmpty(record.getExhibitPicture1())) {
			this.ivExhibitPicture1.setImageURI(Uri.fromFile(new File(record
					.getExhibitPicture1())));
			this.picturePaths[1] = record.getExhibitPicture1();
		}
		if (StringUtils.isNotEmpty(record.getExhibitPicture2())) {
			this.ivExhibitPicture2.setImageURI(Uri.fromFile(new File(record
					.getExhibitPicture2())));
			this.picturePaths[2] = record.getExhibitPicture2();
		}
		if (StringUtils.isNotEmpty(record.getExhibitPicture3())) {
			this.ivExhibitPicture3.setImageURI(Uri.fromFile(new File(record
					.getExhibitPicture3())));
			this.picturePaths[3] = record.getExhibitPicture3();
		}
		if (StringUtils.isNotEmpty(record.getRemark())) {
			this.etRemark.setText(record.getRemark());
		}
		if (record.getNextOrderDays() != null
				&& record.getNextOrderDays().intValue() > 0) {
			this.etNextOrderDays.setText(record.getNextOrderDays().toString());
		}
	}

	/**************************** 百度地图 ********************************/
	/**
	 * 百度地图定位
	 */
	private void initLocation() {
		// The bd09ll coordinate type and the address option decide what getLatitude, getLongitude
		// and getAddrStr return in onReceiveLocation.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
		option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
		option.setOpenGps(true); // 可选，默认false,设置是否使用gps
		option.setLocationNotify(true); // 可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
		option.setIsNeedLocationDescribe(true); // 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.
		// .getLocationDescribe里得到，结果类似于“在北京天安门附近”
		option.setIsNeedLocationPoiList(true); // 可选，默认false，设置是否需要POI结果，可以在BDLocation
		// .getPoiList里得到
		option.setIgnoreKillProcess(false);// 可选，默认true，定位SDK内部是一个service，并放到了独立进程。
		option.SetIgnoreCacheException(false);// 可选，默认false，设置是否收集CRASH信息，默认收集
		option.setEnableSimulateGps(false);// 可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
		mLocationClient.setLocOption(option);
		// 调用LocationClient的start()方法，便可发起定位请求
		mLocationClient.start();
	}

	/**
	 * Both stay 0.0 until a fix of type GPS, network or offline arrives.
	 */
	private double addrLat;
	private double addrLng;

	// 在图片上绘制两行文字
	private Bitmap myCreateBitmap(Bitmap src, String line1, String line2) {
		int w = src.getWidth();
		int h = src.getHeight();

		Bitmap bmpTemp = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		Canvas canvas = new Canvas(bmpTemp);
		Paint p = new Paint();
		Typeface font = Typeface.create("宋体", Typeface.BOLD);
		p.setColor(Color.BLUE);
		p.setTypeface(font);
		p.setTextSize(Utils.dip2px(this, 6));
		canvas.drawBitmap(src, 0, 0, p);
		canvas.drawText(line1, 0, Utils.dip2px(this, 10), p);
		canvas.drawText(line2, 0, Utils.dip2px(this, 10)
				+ Utils.dip2px(this, 6) + 6, p);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bmpTemp;

	}

	/************************** 百度地图 *******************************/

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Only GPS, network and offline fixes update the stored location. A failed fix keeps the
		// earlier values.
		if (location.getLocType() == BDLocation.TypeGpsLocation
				|| location.getLocType() == BDLocation.TypeNetWorkLocation
				|| location.getLocType() == BDLocation.TypeOffLineLocation) {
			Log.d("baiduMap", "location success");

			this.addrLat = location.getLatitude();
			this.addrLng = location.getLongitude();
			this.addresss = location.getAddrStr();
		} else {
			Log.e("baiduMap", "location Error, ErrCode:"
					+ location.getLocType());
		}

		// The client stops after any callback, success or error, so each start yields one attempt.
		mLocationClient.stop();
	}

	// 检查是否需要同步
	private boolean checkDateToLong() {

		// 12 hours is 43,200,000 ms. The method returns true only when all three sync times are
		// older than that, and a missing preference falls back to a fixed old default, so never
		// having synced counts as stale.
		Long TIME = (long) 12 * 60 * 60 * 1000;// 超过12小时未同步

		String lastTimeGoodsStr = SharedPreferenceUtil.getString(this,
				"last_sync_time_goods",
				"2016-01-01 00:00:00");
		String lastTimeConsumerStr = SharedPreferenceUtil.getString(this,
				"last_sync_time_consumer",
				"2016-01-01 00:00:00");
		String lastTimeWarehouseStr = SharedPreferenceUtil.getString(this,
				"last_sync_time_warehouse",
				"2016-01-01 00:00:00");

		Date lastTimeGoods = Utils.parseDateFormat(lastTimeGoodsStr,
				"yyyy-MM-dd HH:mm:ss");
		Date lastTimeConsume = Utils.parseDateFormat(lastTimeConsumerStr,
				"yyyy-MM-dd HH:mm:ss");
		Date lastTimeWarehouse = Utils.parseDateFormat(lastTimeWarehouseStr,
				"yyyy-MM-dd HH:mm:ss");
		Date now = new Date();
		if (now.getTime() - lastTimeGoods.getTime() > TIME
				&& now.getTime() - lastTimeConsume.getTime() > TIME
				&& now.getTime() - lastTimeWarehouse.getTime() > TIME) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds the dialog but does not show it. The positive button opens the target with the
	 * billType for tag 1, 2 or 3 and adds no consumer extras. The cancel button only closes the
	 * dialog.
	 */
	private void intidialog(final Context context, final Activity sourceActivity,
			final Class targetActivity, final String tag) {
		builder = new AlertDialog.Builder(sourceActivity);
		builder.setMessage(R.string.msg_sycn_long_time);
		builder.setNegativeButton(R.string.text_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}

				});
		builder.setPositiveButton(R.string.text_sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(sourceActivity,
								targetActivity);
						switch (tag) {
						case "1":
							intent.putExtra("billType",
									Constants.BillType.NORMAL.getValue());
							break;
						case "2":
							intent.putExtra("billType",
									Constants.BillType.REJECTED.getValue());
							break;
						case "3":
							intent.putExtra("billType",
									Constants.BillType.ORDER.getValue());
						}
						context.startActivity(intent);
						sourceActivity.overridePendingTransition(
								R.anim.push_left_in,
								R.anim.push_left_out);
					}

				});
		dialog = builder.create();
	}

	/**
	 * Tags 1, 2 and 3 map through indexes 0 to 2 to the normal, rejected and order bill types.
	 * When sync data is stale, the dialog is shown instead of the bill screen.
	 */
	@OnClick({ R.id.ll_undoSaleBill, R.id.ll_orderSaleBill, R.id.ll_saleBill })
	public void toBill(View v) {
		if (!isSignin()) {
			showToast("请先签到");
			return;
		}
		String tag = v.getTag().toString();

		int billTypeIndex = -1;
		if(checkDateToLong()){
			intidialog(CustomerVisitActivity.this,
					CustomerVisitActivity.this, SaleBillActivity.class, tag);
			dialog.show();
			// AlertDialog creates its buttons only when shown, so getButton must come after show()
			// or it returns null.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE)
					.setTextColor(
							ContextCompat.getColor(CustomerVisitActivity.this,R.color.titleback));
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
					.setTextColor(
							ContextCompat.getColor(CustomerVisitActivity.this,R.color.titleback));
		}else{
			Intent intent = new Intent(CustomerVisitActivity.this,
					SaleBillActivity.class);
			switch (tag) {
			case "1":
				billTypeIndex = 0;
				break;
			case "2":
				billTypeIndex = 1;
				break;
			case "3":
				billTypeIndex = 2;
				break;
			default:
				billTypeIndex = -1;
				break;
			}

			switch (billTypeIndex) {
			case 0:
				intent.putExtra("billType", Constants.BillType.NORMAL.getValue());
				break;
			case 1:
				intent.putExtra("billType", Constants.BillType.REJECTED.getValue());
				break;
			case 2:
				intent.putExtra("billType", Constants.BillType.ORDER.getValue());
				break;
			}
			// The bill screen gets the customer id and the name currently shown, not a fresh
			// database value.
			intent.putExtra("consumerId", consumerId);
			intent.putExtra("consumerName", tvConsumerName.getText().toString());
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	private void initConsumerRfm() {
		Map<String,String> params = new TreeMap<>();
		// String.valueOf turns a null consumerId into the text null, which is then sent as the
		// parameter.
		params.put("consumerId",String.valueOf(this.consumerId));

		HttpUtils.post(HttpUtils.ACTION.GETCONSUMERRFM, params, new AbstractResult(this){

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);

				CustomerVisitActivity.this.showProgressDialog();

			}

			@Override
			public void onResponse(ResultRsp result) {

				if (result != null) {

					if (result.isResult()) {
						try {
							JSONObject o = (JSONObject) result.getRetData();
							String lastVisit = JsonUtils.getString(o, "lastVisit", "");
							String rvalue = JsonUtils.getString(o, "rvalue", "");
							// Both rows become visible only when both values are non-empty. A
							// failed result hides them, and a null result leaves them unchanged.
							if (StringUtils.isNotEmpty(lastVisit)
									&& StringUtils.isNotEmpty(rvalue)) {
								CustomerVisitActivity.this.tvLastvisit.setText(lastVisit);
								CustomerVisitActivity.this.tvRvalue.setText(rvalue);
								CustomerVisitActivity.this.llLastVisit.setVisibility(View.VISIBLE);
								CustomerVisitActivity.this.llRvalue.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						CustomerVisitActivity.this.llLastVisit.setVisibility(View.GONE);
						CustomerVisitActivity.this.llRvalue.setVisibility(View.GONE);
					}
				}

			}
			@Override
			public void onAfter() {
				super.onAfter();
				// The progress dialog shown in onBefore is dismissed here once the request ends.
				CustomerVisitActivity.this.dismissProgressDialog();
			}
		});
	}

}
