/*
 * Runs a device authorization flow against the server at mam_host. It loads a list of policies
 * with their form fields, builds a form for the chosen policy, then validates and posts it,
 * including optional photos. Authorization then completes through a 6-character code, a 16-digit
 * password, or polling until the server approves without a password. Progress is kept in the
 * mamStatus SharedPreferences (status, accessToken, auditSid, authorizeID, Waitting, formInfo),
 * which the AsyncTasks write and later read between steps. Network calls run in each task's
 * doInBackground and UI changes in onPostExecute. The activity finishes with an Intent carrying
 * result and sometimes authorizeID, and onDestroy reports to a static finish callback.
 */
package org.sytavik.wbpalmstar.plugin.uexmam.mam;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.base.BUtility;
import org.sytavik.wbpalmstar.base.ResoureFinder;
import org.sytavik.wbpalmstar.engine.ESystemInfo;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexmam.MyLog;
import org.sytavik.wbpalmstar.plugin.uexmam.analytics.AnalyticsAgent;
import org.sytavik.wbpalmstar.plugin.uexmam.analytics.AnalyticsConstants;
import org.sytavik.wbpalmstar.plugin.uexmam.analytics.AnalyticsHttpClient;
import org.sytavik.wbpalmstar.plugin.uexmam.analytics.AnalyticsUtility;
import org.sytavik.wbpalmstar.plugin.uexmam.cache.BytesArrayFactory.BytesArray;
import org.sytavik.wbpalmstar.plugin.uexmam.cache.ImageLoadTask;
import org.sytavik.wbpalmstar.plugin.uexmam.cache.ImageLoadTask.ImageLoadTaskCallback;
import org.sytavik.wbpalmstar.plugin.uexmam.cache.ImageLoaderManager;
import org.sytavik.wbpalmstar.plugin.uexmam.mam.ActionSheetDialog.ActionSheetDialogItemClickListener;
import org.sytavik.wbpalmstar.plugin.uexmam.uexcamera.CustomCamera;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

/**
 * Implements OnClickListener so that each policy row inflated by initForm routes its taps to
 * onClick(View), which rebuilds the form for that policy.
 */
public class Policy2Activity extends Activity implements OnClickListener{
	private static final String TAG="Policy2Activity";
	/**
	 * Internal codes for the auditType intent extra. onCreate maps Passive, Active and Direct,
	 * ignoring case, to 2, 1 and 3. Any other string, or a missing extra, stays at 0.
	 */
	private static final int auditType_All = 0;
	private static final int auditType_Active = 1;
	private static final int auditType_Passive = 2;
	private static final int auditType_Direct = 3;
	/**
	 * Comes from the activeStatus extra and defaults to ACTIVE_NEEDPOST. Only the Active branch of
	 * showMMSView reads it, and only ACTIVE_INPUTCODE changes the view.
	 */
	private int activeStatus;
	private WWidgetData mCurWData;
	/**
	 * Values written under the status key of mamStatus by changeStatus and read back by getStatus.
	 * bind (2) marks that an access token has been stored. getStatus returns uncommitted_audit
	 * when nothing has been written yet.
	 */
	public static final int committed_audit	= 1;
	public static final int uncommitted_audit = 0;
	public static final int ACTIVE_OK = 0;
	public static final int ACTIVE_NEEDPOST = 1;
	public static final int ACTIVE_INPUTCODE = 2;
	public static final int bind = 2;

	/**
	 * Field type codes sent by the server in each field's inputType. changePolicy builds one
	 * widget per code, and activeSubmit validates each EditText by the code stored as the first
	 * part of its tag. Password fields are tagged with inputType_Text, so activeSubmit checks them
	 * as plain text.
	 */
	private final int inputType_Text = 0;
	private final int inputType_num = 1;
	private final int inputType_phone = 2;
	private final int inputType_email = 3;
	private final int inputType_optionsList = 4;
	private final int inputType_file = 5;
	private final int inputType_pwd = 6;

	/**
	 * Compared with InCourseOf to choose the text and the button action of the exit dialog in
	 * onKeyUp.
	 */
	private String authType;
	/**
	 * Holds an ActivityInfo screen orientation constant from the Orientation extra, not a yes/no
	 * flag, and is passed straight to setRequestedOrientation.
	 */
	private int isPortrait;
	private RelativeLayout policyRelativeLayout;
	private String mam_host;
	private String softToken;
	RelativeLayout formRelativeLayout;
	private TextView policyName_TextView;
	private String policyName;
	/**
	 * Input widgets of the policy form currently shown, in display order, each paired with its
	 * required flag. changePolicy rebuilds it, activeSubmit walks it to collect values, and the
	 * retry button of showDialog clears its EditTexts.
	 */
	private List<ViewInfo> formList = new ArrayList<ViewInfo>();
	private Map<String,String> saveFormList = new HashMap<String,String>();
	/**
	 * Maps the view ids given to photo image views (drawn from file_id) to those views.
	 * onActivityResult uses selectFileId to find the tapped one and stores the chosen image path
	 * in its TagValue.
	 */
	private Map<Integer,ImageView> fileMap = new HashMap<Integer,ImageView>();
	/**
	 * Check-mark views of every policy row, each tagged with its policy name. onClick shows only
	 * the one whose tag equals the selected policy.
	 */
	private List<ImageView> selectImgList = new ArrayList<ImageView>();
	/**
	 * Next view id for a photo field. It starts at 50, grows by one per photo field and is never
	 * reset, so ids stay distinct when the user switches policies.
	 */
	private int file_id = 50;
	/**
	 * Id of the photo view the user last tapped. It is set before the camera or gallery opens and
	 * read when the result returns.
	 */
	private int selectFileId = 0;
	private SlidingDrawer slide_layout;
	ImageLoaderManager loaderManager;
	Button activeButton;

	AlertDialog alertDialog = null;
	private RelativeLayout shelter;

	private ScrollView mam_scrollview;

	TextView sms_textView;

	protected boolean mIsMMSAuthDone = false;

	private RelativeLayout slideup_layout;

	/**
	 * Audit session id returned by the form post. It is also persisted with saveAuditSid so that
	 * autoAuth can read it back through getAuditSid.
	 */
	private String auditSid;

	private String auditType;

	private RelativeLayout passiveRelativeLayout;

	private TextView passiveTextView;

	private EditText passiveEditText;

	private Button passiveButton;

	/**
	 * Holds the most recent loading dialog. Each initProgressDialog call replaces this reference,
	 * and task callbacks dismiss whatever it refers to at that moment.
	 */
	private AlertDialog progressDialog;

	TextView lvRelative_textView;

	EditText lvRelative_edittext;

	Button lvRelative_Button;

	RelativeLayout lvRelativeLayout;

	private TextView passiveTextViewLabel;

	TextView title_textview;

	/**
	 * Auth session id reported on success. getSid fills it and passes it to the result Intent
	 * through the type 1 dialog.
	 */
	private String authorizeID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Defaults to SCREEN_ORIENTATION_USER when the caller gives no Orientation extra.
		isPortrait=intent.getIntExtra("Orientation", ActivityInfo.SCREEN_ORIENTATION_USER);
		// requestFeature has to run before setContentView, otherwise the framework throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(isPortrait);
		this.setContentView(EUExUtil.getResLayoutID("platform_mam_policy2_layout"));
		// The aspect-ratio background is used only when both image resource ids are non-zero.
		// Otherwise the older layered background is drawn.
		if (EResources.startup_bg_16_9!=0&&EResources.startup_bg_3_2!=0) {
			this.initBackgroundNew();
		}else{
			this.initBackgroundOld();
		}
		slideup_layout=(RelativeLayout)findViewById(EUExUtil.getResIdID("slideup_layout"));
		final ImageView slide_handle1=(ImageView)findViewById(EUExUtil.getResIdID("slide_handle1"));
		final ImageView slide_handle2=(ImageView)findViewById(EUExUtil.getResIdID("slide_handle2"));
		final ImageView slide_handle3=(ImageView)findViewById(EUExUtil.getResIdID("slide_handle3"));
		final ImageView slide_handle4=(ImageView)findViewById(EUExUtil.getResIdID("slide_handle4"));
		slide_layout=(SlidingDrawer)findViewById(EUExUtil.getResIdID("slide_layout"));
		// The drawer handle images follow the drawer state: one handle while it is closed, the
		// other three while it is open.
		slide_layout.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				slide_handle1.setVisibility(View.VISIBLE);
				slide_handle2.setVisibility(View.GONE);
				slide_handle3.setVisibility(View.GONE);
				slide_handle4.setVisibility(View.GONE);
			}
		});

		slide_layout.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				slide_handle1.setVisibility(View.GONE);
				slide_handle2.setVisibility(View.VISIBLE);
				slide_handle3.setVisibility(View.VISIBLE);
				slide_handle4.setVisibility(View.VISIBLE);
			}
		});

		policyRelativeLayout=(RelativeLayout)findViewById(EUExUtil.getResIdID("policyRelativeLayout"));
		mam_host = ResoureFinder.getInstance().getString(Policy2Activity.this, "mam_host");
		softToken=getIntent().getStringExtra("softToken");
		auditType=getIntent().getStringExtra("auditType");
		authType=getIntent().getStringExtra("authType");
		
		// A missing activeStatus extra is treated as ACTIVE_NEEDPOST, meaning a form still has to
		// be posted.
		activeStatus = getIntent().getIntExtra("activeStatus", ACTIVE_NEEDPOST);
		mCurWData = (WWidgetData)getIntent().getParcelableExtra("wData");

		passiveRelativeLayout=(RelativeLayout)this.findViewById(EUExUtil.getResIdID("passiveRelativeLayout"));
		passiveTextView=(TextView)this.findViewById(EUExUtil.getResIdID("passiveTextView"));
		passiveTextView.setText("如果您已经有管理员颁发的16位数字密码，你可在下方填写完成认证");
		passiveTextView.setTextColor(Color.parseColor("#000000"));

		passiveTextViewLabel=(TextView)this.findViewById(EUExUtil.getResIdID("passiveTextViewLabel"));
		passiveTextViewLabel.setText("认证密码:");
		passiveTextViewLabel.setTextColor(Color.parseColor("#000000"));

		passiveEditText=(EditText) this.findViewById(EUExUtil.getResIdID("passiveEditText"));
		passiveEditText.setHintTextColor(Color.parseColor("#004598"));
		passiveEditText.setHint("请输入认证密码");

		passiveButton=(Button) this.findViewById(EUExUtil.getResIdID("passiveButton"));
		passiveButton.setText("提交");
		passiveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String passive=passiveEditText.getText().toString();
				if(TextUtils.isEmpty(passive)){
					Toast.makeText(Policy2Activity.this, "认证密码不能为空!", Toast.LENGTH_LONG).show();
				}else{
					// The password must be exactly 16 characters and match isNumeric, which allows
					// only 0-9. So 1234567890123456 is submitted, while 12345678901234a6 or a
					// 15-digit value gets the toast.
					if(passive.length()==16&&isNumeric(passive)){
						passiveSubmit(passive);
					}else{
						Toast.makeText(Policy2Activity.this, "认证密码必须为16位数字!", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		policyName_TextView=(TextView)findViewById(EUExUtil.getResIdID("policyName_TextView"));
		sms_textView=(TextView)findViewById(EUExUtil.getResIdID("sms_textView"));
		sms_textView.setBackgroundResource(EUExUtil.getResDrawableID("platform_mam_sms_bg"));
		title_textview = (TextView)findViewById(EUExUtil.getResIdID("title_textview"));
		formRelativeLayout=(RelativeLayout)findViewById(EUExUtil.getResIdID("formRelativeLayout"));
		activeButton = (Button)findViewById(EUExUtil.getResIdID("activeButton"));
		activeButton.setText(EUExUtil.getString("plugin_mam_mms_active_commit"));
		activeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// getCurrentFocus returns null when no view has focus, so the call can throw.
					// The catch keeps that from skipping activeSubmit.
					InputMethodManager imm = (InputMethodManager)Policy2Activity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(Policy2Activity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}catch(Exception e){
					e.printStackTrace();
				}
				activeSubmit();
			}
		});

		lvRelativeLayout=(RelativeLayout) this.findViewById(EUExUtil.getResIdID("lvRelativeLayout"));
		lvRelative_textView=(TextView) this.findViewById(EUExUtil.getResIdID("lvRelative_textView"));
		lvRelative_textView.setText("请您在此输入管理员颁发的6位密码，完成认证确认");
		lvRelative_textView.setTextColor(Color.parseColor("#000000"));

		lvRelative_edittext=(EditText) this.findViewById(EUExUtil.getResIdID("lvRelative_edittext"));
		lvRelative_edittext.setHint("请输入授权验证码");
		lvRelative_edittext.setHintTextColor(Color.parseColor("#004598"));

		lvRelative_Button=(Button) this.findViewById(EUExUtil.getResIdID("lvRelative_Button"));
		lvRelative_Button.setText("提交");
		lvRelative_Button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text=lvRelative_edittext.getText().toString();
				// Only length is checked here, so letters pass. showLicenseVerificationView
				// switches the field to number input when the server marks the code as digits.
				if(!TextUtils.isEmpty(text)&&text.length()==6){
					lvSubmit(text);
				}else{
					Toast.makeText(Policy2Activity.this, "验证码必须是6位密码!", Toast.LENGTH_LONG).show();
				}
			}
		});
		loaderManager=ImageLoaderManager.initImageLoaderManager(Policy2Activity.this);
		
		// Maps the auditType string to a code. For example "direct" gives auditType_Direct because
		// the match ignores case, and null keeps auditType_All.
		int mAuditType = auditType_All;
		if("Passive".equalsIgnoreCase(auditType)) {
			mAuditType = auditType_Passive;
		}else if("Active".equalsIgnoreCase(auditType)){
			mAuditType = auditType_Active;
		}else if("Direct".equalsIgnoreCase(auditType)){
			mAuditType = auditType_Direct;
		}
		// Passive mode loads no policy form. All other modes fetch the policy list through
		// getRelative, which builds the rows and preselects the first.
		if(mAuditType != auditType_Passive){
			getRelative();
		}
		showMMSView(mAuditType);
	}

	/**
	 * Builds a layered cover in the shelter layout: a full-size background, a centred foreground
	 * image, and a mark image at the bottom right. The foreground uses the small variant when the
	 * screen is narrower than 480 pixels. Because shelter is clickable it consumes touches, so
	 * they do not reach views beneath it.
	 */
	private void initBackgroundOld(){
		this.shelter=(RelativeLayout) this.findViewById(EUExUtil.getResIdID("shelter"));
		shelter.setClickable(true);
		shelter.setBackgroundResource(EUExUtil.getResColorID("start_bg_color"));
		
		ImageView bg = new ImageView(this);
		bg.setBackgroundResource(EUExUtil.getResDrawableID("startup_bg"));
		RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
		bg.setLayoutParams(bgParams);
		shelter.addView(bg);
		
		ImageView fg = new ImageView(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if(dm.widthPixels < 480){
			fg.setBackgroundResource(EUExUtil.getResDrawableID("startup_fg_small"));
		} else{
			fg.setBackgroundResource(EUExUtil.getResDrawableID("startup_fg_normal"));
		}
		RelativeLayout.LayoutParams fgParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
		// bg has no id assigned, so getId returns View.NO_ID (-1). For a verb rule such as
		// CENTER_IN_PARENT, any non-zero value means true, so fg is centred.
		fgParams.addRule(RelativeLayout.CENTER_IN_PARENT,bg.getId());
		fg.setLayoutParams(fgParams);
		shelter.addView(fg);
		
		ImageView logo = new ImageView(this);
		logo.setBackgroundResource(EResources.mark_bg);
		RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
		logoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, bg.getId());
		logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, bg.getId());
		logo.setLayoutParams(logoParams);
		shelter.addView(logo);
	}
	
	/**
	 * Picks the background whose ratio is closer to the screen's height/width. 1080x1920 gives
	 * 1.778, exactly 16:9. 800x1280 gives 1.6, which is 0.178 from 16:9 but 0.1 from 3:2, so the
	 * 3:2 image is chosen.
	 */
	private void initBackgroundNew(){
		this.shelter=(RelativeLayout) this.findViewById(EUExUtil.getResIdID("shelter"));
		shelter.setClickable(true);
		int width=ESystemInfo.getIntence().mWidthPixels;
		int height=ESystemInfo.getIntence().mHeightPixels;
		float whscale=1.0f*height/(width*1.0f);
		ImageView bg = new ImageView(this);
		if(Math.abs(whscale-1.7777778f)<Math.abs(whscale-1.5f)){
			//布置16:9的图片
			bg.setBackgroundResource(EResources.startup_bg_16_9);
		}else{
			//布置3:2的图片
			bg.setBackgroundResource(EResources.startup_bg_3_2);
		}
		RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
		bg.setLayoutParams(bgParams);
		shelter.addView(bg);
	}
	
	/**
	 * Applies the same closest-ratio choice as initBackgroundNew, placing a single full-size image
	 * in the shelter layout.
	 */
	private void initBackgroundCustom(){
		this.shelter=(RelativeLayout) this.findViewById(EUExUtil.getResIdID("shelter"));
		shelter.setClickable(true);
		int width=ESystemInfo.getIntence().mWidthPixels;
		int height=ESystemInfo.getIntence().mHeightPixels;
		float whscale=1.0f*height/(width*1.0f);
		ImageView bg = new ImageView(this);
		if(Math.abs(whscale-1.7777778f)<Math.abs(whscale-1.5f)){
			//布置16:9的图片
			bg.setBackgroundResource(EResources.startup_bg_16_9);
		}else{
			//布置3:2的图片
			bg.setBackgroundResource(EResources.startup_bg_3_2);
		}
		RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
		bg.setLayoutParams(bgParams);
		shelter.addView(bg);
	}
	
	/**
	 * Submits the 16-digit password to the directAt endpoint; only its MD5 is put in the request.
	 * The reply carries the access token encrypted so that only a holder of the password can
	 * recover it.
	 */
	private void passiveSubmit(final String passive) {
		new AsyncTask<String, Object, String>() {
			@Override
			protected void onPreExecute() {
				initProgressDialog(null);
			}
			@Override
			protected String doInBackground(String... params) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The MD5 is computed on the background thread together with the POST, so the UI
				// thread only shows the progress dialog.
				String md5Pwd=AnalyticsUtility.getMD5Code(passive);
				nameValuePairs.add(new BasicNameValuePair("md5Pwd", md5Pwd));
				String jsonData = AnalyticsHttpClient.sendPostDataByNameValuePair(
						mam_host+"/term/"+softToken+"/directAt",nameValuePairs,Policy2Activity.this);
				if(!TextUtils.isEmpty(jsonData)){					
					return jsonData;
				}else{
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				progressDialog.dismiss();
				if(TextUtils.isEmpty(result)){
					showDialog("认证失败，是否重新认证？",2,null);
				}else{
					try {
						// On status ok, info holds p1 and p2. p1 is RC4-decrypted with the
						// password as key to give the access token. p2 must equal MD5 of the token
						// and the password, which proves the decryption used the right key.
						JSONObject jsonObject=new JSONObject(result);
						String status = jsonObject.getString("status");
						if("ok".equals(status)){
							JSONObject jsonObject1=new JSONObject(jsonObject.getString("info"));
							String p1 = jsonObject1.getString("p1");
							String p2 = jsonObject1.getString("p2");
							String accessToken=Rc4Encrypt.decry_RC4(p1, passive);
							String md5Code=AnalyticsUtility.getMD5Code(accessToken,passive);
							if(p2.equals(md5Code)){
								// Stores the token with status bind before getSid runs, because
								// getSid reads it back through getAccessToken.
								changeStatus(bind, accessToken);
								getSid();
							}else{
								// A checksum mismatch shows no error. It reloads the policy form
								// through getRelative instead.
								getRelative();
							}
						}else{
							showDialog("您的认证失败，请重新提交申请！",0,null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any parse failure, such as a missing p1 or info, ends in the same retry
						// dialog as an empty reply. Type 2 only closes the dialog.
						showDialog("认证失败，是否重新认证？",2,null);
					}
				}
			}

		}.execute();
	}

	/**
	 * Finishes binding once an access token is stored. It GETs authSid. If AuthStatus is auth, it
	 * proves it holds the token by POSTing MD5(accessToken, AuthSid) and reads the new AuthStatus.
	 * The background result is audit, success, or null for any failure. onPostExecute turns these
	 * into reloading the form, a success dialog that finishes the activity, or a retry dialog.
	 */
	private void getSid(){
		new AsyncTask<String, Object, String>() {
			@Override
			protected void onPreExecute() {}
			@Override
			protected String doInBackground(String... params) {
				String jsonData = AnalyticsHttpClient.getGetData(mam_host+"/term/"+softToken+"/authSid",Policy2Activity.this);
				Log.i(TAG, String.valueOf(jsonData));
				if(!TextUtils.isEmpty(jsonData)){
					try {
						JSONObject jsonObject = new JSONObject(jsonData);
						String status = jsonObject.getString("status");

						if("ok".equals(status)){
							JSONObject jsonObject1=new JSONObject(jsonObject.getString("info"));

							if("auth".equals(jsonObject1.getString("AuthStatus"))){
								List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
								String md5Code=AnalyticsUtility.getMD5Code(getAccessToken(),jsonObject1.getString("AuthSid"));
								nameValuePairs.add(new BasicNameValuePair("md5Code", md5Code));		
								String data = AnalyticsHttpClient.sendPostDataByNameValuePair(
										mam_host+"/term/"+softToken+"/authSid",nameValuePairs,Policy2Activity.this);

								// The AuthSid is saved before the POST result is known, so it
								// stays in preferences even when that POST returns nothing.
								saveAuthorizeID(jsonObject1.getString("AuthSid"));
								if(TextUtils.isEmpty(data)){
									return null;
								}else{
									JSONObject postJson=new JSONObject(data);
									// A non-ok POST status is reported as audit rather than as a
									// failure, so onPostExecute reloads the policy form.
									if("ok".equals(postJson.getString("status"))){
										String auditStatus=new JSONObject(postJson.getString("info")).getString("AuthStatus");
										if("audit".equals(auditStatus)){
											return "audit";
										}else{
											authorizeID=jsonObject1.getString("AuthSid");
											saveAuthorizeID(authorizeID);
											return "success";
										}
									}else{
										return "audit";
									}
								}
							}else{
								// Without a POST, audit means review is still pending, and any
								// other AuthStatus is treated as success.
								if("audit".equals(jsonObject1.getString("AuthStatus"))){
									return "audit";
								}else{
									authorizeID=jsonObject1.getString("AuthSid");
									saveAuthorizeID(authorizeID);
									return "success";
								}	
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reached when the GET status is not ok or the JSON cannot be parsed.
					// onPostExecute then offers a retry.
					return null;
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// Closes the waiting dialog from showAutoDialog, if one is open, before the
				// outcome is shown.
				if(alertDialog!=null){
					alertDialog.dismiss();
					alertDialog=null;
				}
				if(TextUtils.isEmpty(result)){
					showDialog("认证失败，是否重新认证？",2,null);
				}else{
					if("audit".equals(result)){
						getRelative();
					}else if("success".equals(result)){
						// Makes sure the result Intent gets an empty string rather than null for
						// authorizeID.
						if(TextUtils.isEmpty(authorizeID)){
							authorizeID="";
						}
						// Clearing the audit session also writes auditSidType 0, marking that no
						// audit is pending.
						saveAuditSid(null);
						// Type 1 finishes the activity with result 1 and this authorizeID once the
						// user confirms.
						showDialog(EUExUtil.getString("plugin_mam_mms_auth_success"), 1, authorizeID);
					}
				}
			}
		}.execute();
	}

	/**
	 * Fetches the policy list for the app id from the form endpoint. On status ok it passes the
	 * info array to initForm with the first policy preselected. An empty reply or a non-ok status
	 * shows a toast, and JSON errors are only logged.
	 */
	private void getRelative(){
		new AsyncTask<String, Object, String>() {
			@Override
			protected void onPreExecute() {
				initProgressDialog(null);
			}
			@Override
			protected String doInBackground(String... params) {
				return AnalyticsHttpClient.getGetData(mam_host+"/term/"+AnalyticsAgent.m_appId+"/form",Policy2Activity.this);
			}

			@Override
			protected void onPostExecute(String result) {
				// The dialog is checked before dismissing, because another task may already have
				// closed it.
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				if(TextUtils.isEmpty(result)){
					Toast.makeText(Policy2Activity.this, "获取信息失败!", Toast.LENGTH_LONG).show();
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						if("ok".equals(status)){
							initForm(jsonObject.getString("info"),true);
						}else{
							Toast.makeText(Policy2Activity.this, "获取信息失败!", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}

	@Override  
	protected void onSaveInstanceState(Bundle outState) {  
		// Marks the bundle with isSave before the default state, including view contents, is
		// stored by super.
		outState.putBoolean("isSave", true);
		for(ViewInfo viewInfo:formList){
			View view =viewInfo.getView();
			if(view instanceof EditText){
				String text = ((EditText) view).getText().toString();
			}
		}
		super.onSaveInstanceState(outState);  
	}  

	/**
	 * Adds one row per policy to policyRelativeLayout, each followed by a divider, with ids taken
	 * from mam_form_policy_textViewLabel_id. Each row is placed BELOW id-1, the divider before it.
	 * Starting at 300: row 0 gets 300 and its divider 301; row 1 gets 302, below 301, and its
	 * divider 303. A row's tag holds its policy JSON, so onClick can rebuild the form from it.
	 */
	private void initForm(String info,boolean isSelectDefault){
		LayoutInflater inflater= LayoutInflater.from(Policy2Activity.this);
		RelativeLayout.LayoutParams params;
		MyLog.i("Policy2Activity", "initForm==" + info);
		try {
			JSONArray jsonArray=new JSONArray(info);
			for(int i=0;i<jsonArray.length();i++){
				String policy =jsonArray.getJSONObject(i).getString("policy");
				final String policyIconLoc;
				
				// policyIconLoc is optional. Without it the row keeps the layout's own image and
				// nothing is loaded.
				if(jsonArray.getJSONObject(i).has("policyIconLoc")){
					policyIconLoc=jsonArray.getJSONObject(i).getString("policyIconLoc");
					MyLog.i("Policy2Activity", "policyIconLoc==" + policyIconLoc);
				}else{
					policyIconLoc=null;
				}
				
				params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
				params.leftMargin = dipToInt(60);

				// Only the first row has no BELOW rule, so it sits at the top of the list.
				if (i>0){
					params.addRule(RelativeLayout.BELOW,mam_form_policy_textViewLabel_id-1);
				}
				View v = inflater.inflate(EUExUtil.getResLayoutID("platform_mam_policy_item_layout"), null);
				v.setId(mam_form_policy_textViewLabel_id);

				final ImageView policy_imageView=(ImageView)v.findViewById(EUExUtil.getResIdID("policy_imageView"));
				// A cached icon is used at once. Otherwise a placeholder is shown and the image is
				// loaded in the background, replacing the placeholder only when a bitmap arrives.
				if(!TextUtils.isEmpty(policyIconLoc)){
					Bitmap cacheBitmap=loaderManager.getCacheBitmap(policyIconLoc);
					MyLog.i("Policy2Activity", "getCacheBitmap");
					if(cacheBitmap==null){
						MyLog.i("Policy2Activity", "getCacheBitmap==null,use default");
						if(!TextUtils.isEmpty(policyIconLoc)){
							policy_imageView.setBackgroundResource(EUExUtil.getResDrawableID("plugin_mam_mms_no_img"));
							loaderManager.asyncLoad(new ImageLoadTask(policyIconLoc) {
								@Override
								protected Bitmap doInBackground() {
									return loadBitmap(filePath);
								}
								@Override
								protected BytesArray transBitmapToBytesArray(Bitmap bitmap) {
									return null;
								}
							}.addCallback(new ImageLoadTaskCallback() {
								@Override
								public void onImageLoaded(ImageLoadTask task, Bitmap bitmap) {
									// A null bitmap, for example after three failed downloads,
									// leaves the placeholder in place.
									if(bitmap != null){
										policy_imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
									}
								}
							}));
						}
					}else{
						policy_imageView.setBackgroundDrawable(new BitmapDrawable(cacheBitmap));
					}
				}

				TextView policy_textView=(TextView)v.findViewById(EUExUtil.getResIdID("policy_textView"));
				final ImageView selectImageView=(ImageView)v.findViewById(EUExUtil.getResIdID("policy_select_imageView"));
				selectImageView.setTag(policy);
				// The first policy starts with its check mark visible, and every other check mark
				// is hidden.
				if(i == 0){
					selectImageView.setVisibility(View.VISIBLE);
				}else{
					selectImageView.setVisibility(View.GONE);
				}
				selectImgList.add(selectImageView);
				policy_textView.setText(policy);
				policyRelativeLayout.addView(v,params);

				v.setTag(jsonArray.getJSONObject(i).toString());
				v.setOnClickListener(this);
				// Calling onClick directly with the first row builds its form immediately, without
				// a tap.
				if(i == 0 && isSelectDefault){
					this.onClick(v);
				}

				RelativeLayout.LayoutParams layoutParams;
				mam_form_policy_textViewLabel_id++;
				ImageView line=new ImageView(Policy2Activity.this);
				line.setId(mam_form_policy_textViewLabel_id);
				// The divider after the last policy gets no background, but it still takes an id
				// so the id sequence stays regular.
				if(i!=(jsonArray.length()-1)){
					line.setBackgroundResource(EUExUtil.getResDrawableID("platform_mam_line"));
				}
				layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
				layoutParams.rightMargin =  0;
				layoutParams.leftMargin =  0;
				layoutParams.bottomMargin =  0;
				layoutParams.addRule(RelativeLayout.BELOW,mam_form_policy_textViewLabel_id-1);
				policyRelativeLayout.addView(line,layoutParams);
				// Two ids are used per policy, one for the row and one for its divider, which
				// keeps the BELOW id-1 rule pointing at the previous divider.
				mam_form_policy_textViewLabel_id++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tries the download up to three times and stops at the first bitmap that decodes. It returns
	 * null when every attempt gives no bytes or undecodable data. It blocks on the network, so it
	 * is called from the image tasks' doInBackground.
	 */
	public Bitmap loadBitmap(String filePath){
		Bitmap bitmap = null;
		for(int i=0;i<3;i++){
			byte[] datas=AnalyticsHttpClient.downloadImage(filePath);
			if(datas!=null&&datas.length>0){
				bitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length);
			}
			if(bitmap != null){
				break;
			}
		}
		return bitmap;
	}

	/**
	 * Asks the atWithoutPwd endpoint, using the stored auditSid, whether the submission has been
	 * approved. For type 1, the no-account policy, a waitting reply shows the waiting dialog once.
	 * For other types it calls autoAuth again, which keeps polling until the server answers ok,
	 * denied or failed.
	 */
	private void autoAuth(final int type){
		new AsyncTask<String, Object, String>() {
			@Override
			protected void onPreExecute() {
				// Type 1 shows a blank progress text, and other types show a
				// waiting-for-authorization text. A new dialog is created only when none is
				// showing.
				if(type == 1){
					if(progressDialog == null || !progressDialog.isShowing()){
						initProgressDialog(" ");
					}
				}else{
					if(progressDialog == null || !progressDialog.isShowing()){
						initProgressDialog("正在等待授权...");
					}
				}
			}
			@Override
			protected String doInBackground(String... params) {
				// The Waitting flag is set by a waitting reply and kept in preferences. Repeat
				// requests, or any request while the flag is still true from an earlier run, are
				// delayed 2 seconds; a first request goes out at once.
				if(getAutoAuthStatus()){
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				String jsonData = AnalyticsHttpClient.getGetData(
						mam_host+"/term/"+getAuditSid()+"/atWithoutPwd",Policy2Activity.this);

				if(!TextUtils.isEmpty(jsonData)){					
					return jsonData;
				}else{
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				if(TextUtils.isEmpty(result)){
					if(alertDialog!=null){
						alertDialog.dismiss();
						alertDialog=null;
					}
					showDialog("认证失败，是否重新认证？",2,null);
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String jsonStatus=jsonObject.getString("status");
						// Here the token arrives unencrypted, unlike the code and password paths.
						// It is stored with status bind and then confirmed through getSid.
						if("ok".equals(jsonStatus)){
							saveAutoAuthStatus(false);
							String accessToken = jsonObject.getString("accessToken");
							changeStatus(bind, accessToken);
							getSid();
						}else if("waitting".equals(jsonStatus)){
							saveAutoAuthStatus(true);
							if(type == 1){
								showAutoDialog();
							}else{
								autoAuth(type); 
							}
						}else if("denied".equals(jsonStatus) || "failed".equals(jsonStatus)){
							if(alertDialog!=null){
								alertDialog.dismiss();
								alertDialog=null;
							}
							saveAutoAuthStatus(false);
							String status="认证失败，失败原因：用户名或者密码错误！";
							if(jsonObject.has("info")){
								if(type == 1){
									status="认证失败，失败原因："+jsonObject.getString("info");
								}
							}
							showDialog(status,3,null);
						}
					} catch (Exception e) {
						if(alertDialog!=null){
							alertDialog.dismiss();
							alertDialog=null;
						}
						showDialog("认证失败，是否重新认证？",2,null);
					}
				}
			}
		}.execute();
	}

	/**
	 * Converts dp to pixels by the display density, truncating the result. At density 1.5, 60 dp
	 * gives 90 px and 15 dp gives 22 px, since 22.5 is truncated.
	 */
	private int dipToInt(int dp){	
		float scale = getResources().getDisplayMetrics().density;
		return (int)(scale*dp);
	}

	/**
	 * Id counters for views built at run time. Policy list ids start at 300 and grow for the life
	 * of the activity. Form field ids restart at 100 each time changePolicy runs.
	 */
	private int mam_form_policy_textViewLabel_id=300;
	private int mam_form_textViewLabel_id=100;

	/**
	 * Shows a non-cancelable loading dialog with msg, or a default loading text when msg is null
	 * or empty. A single space counts as non-empty, so passing " " gives an almost blank dialog.
	 * The key listener swallows BACK, so the dialog stays up until code dismisses it.
	 */
	private void initProgressDialog(String msg) {
		LayoutInflater inflater= LayoutInflater.from(Policy2Activity.this);
		View progressView = inflater.inflate(EUExUtil.getResLayoutID("platform_mam_progress_dialog_layout"), null);
		TextView textView=(TextView)progressView.findViewById(EUExUtil.getResIdID("mam_progress_dialog_text"));
		textView.setText(TextUtils.isEmpty(msg)?"正在加载中,请稍候...":msg);
		progressDialog = new AlertDialog.Builder(Policy2Activity.this).create();
		progressDialog.setView(progressView);
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		progressDialog.show();
	}

	/**
	 * A one-button dialog telling the user the submission awaits review. Its button finishes with
	 * result 0. It is stored in alertDialog so that getSid and autoAuth can close it later.
	 */
	private void showAutoDialog() {
	 	Builder builder = new AlertDialog.Builder(Policy2Activity.this);
	 	builder.setMessage("您的认证信息已提交，请耐心等待审核！")
			.setCancelable(false)
			.setPositiveButton("退出应用", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent data = new Intent();
					data.putExtra("result", 0);
					setResult(RESULT_OK, data);
					finish();
				}
			});
	 	alertDialog = builder.show();
	}
	
	/**
	 * type sets what the positive button does. 0 clears the code field and closes, 1 finishes with
	 * result 1 and res as authorizeID, 2 only closes, and 3 or any other value finishes with
	 * result 0. Types 1 and 3 set mIsMMSAuthDone first, and onDestroy passes it to the finish
	 * callback. Only type 3 gets a second, retry button, which closes the dialogs and clears every
	 * form EditText.
	 */
	private void showDialog(String msg, final int type,final String res) {
	 	Builder builder = new AlertDialog.Builder(Policy2Activity.this);
	 	builder.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton(type==3?"退出应用":"确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if(type==0){
						lvRelative_edittext.setText("");
						dialog.dismiss();
					}else if(type==1){
						Intent data = new Intent();
						data.putExtra("result", 1);
						data.putExtra("authorizeID", res);
						setResult(RESULT_OK, data);
						mIsMMSAuthDone = true;
						finish();
					}else if(type==2){
						dialog.dismiss();
					}else{
						Intent data = new Intent();
						data.putExtra("result", 0);
						setResult(RESULT_OK, data);
						mIsMMSAuthDone = true;
						finish();
					}
				}
			});
	 	if(type==3){
	 		builder.setNegativeButton(type==3?"重新认证":"取消", new DialogInterface.OnClickListener() {
	 			public void onClick(DialogInterface dialog, int id) {
	 				if(type==2){
	 					if("InCourseOf".equals(authType)){
	 						Policy2Activity.this.finish();
	 					}else{
	 						Intent data = new Intent();
	 						data.putExtra("result", 0);
	 						setResult(RESULT_OK, data);
	 						finish();
	 					}
	 				}else if(type==3){
	 					if(dialog!=null){
	 						dialog.dismiss();
	 					}
	 					if(progressDialog!=null){
	 						progressDialog.dismiss();
	 					}
	 					for(ViewInfo viewInfo:formList){
	 						View view=viewInfo.getView();
	 						if(view instanceof EditText){
	 							((EditText) view).setText("");
	 						}
	 					}
	 				}
	 			}
	 		});
	 	}
		builder.show();
	}

	/**
	 * Adjusts panel visibility for an audit type. In the All and Active modes it calls getSid when
	 * a bound token is already stored. Passive hides the form, the submit button and the policy
	 * list; Direct hides only the password panel.
	 */
	private void showView(int type){
		switch (type) {
		case auditType_All:
			if(getStatus() == uncommitted_audit){
			}else if(getStatus() == committed_audit){
			}else if(getStatus() == bind){
				getSid();
			}
			break;

		case auditType_Active:
			passiveRelativeLayout.setVisibility(View.GONE);
			if(getStatus() == uncommitted_audit){
			}else if(getStatus() == committed_audit){
			}else if(getStatus() == bind){
				getSid();
			}
			break;

		case auditType_Passive:
			formRelativeLayout.setVisibility(View.GONE);
			activeButton.setVisibility(View.GONE);
			policyRelativeLayout.setVisibility(View.GONE);
			slide_layout.close();
			break;

		case auditType_Direct:
			passiveRelativeLayout.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Hides the policy name and the drawer. In Active mode it also hides the password panel and,
	 * when activeStatus is ACTIVE_INPUTCODE, switches straight to code entry. The other modes only
	 * get the hiding.
	 */
	private void showMMSView(int type){
		MyLog.i("Policy2Activity", "showMMSView");
		policyName_TextView.setVisibility(View.INVISIBLE);
		slide_layout.setVisibility(View.INVISIBLE);
		switch (type) {
		case auditType_Active:
			passiveRelativeLayout.setVisibility(View.GONE);

			if(activeStatus == ACTIVE_OK){
				// do nothing	
			}else if(activeStatus == ACTIVE_NEEDPOST){
				// post a form	
			}else if(activeStatus == ACTIVE_INPUTCODE){
				// input a code
				showLicenseVerificationView(true, false, "请输入您得到的6位验证码");
			}
			
			break;
		}
	}

	/**
	 * Walks formList in order, building both the POST fields and a JSON copy. EditText tags have
	 * the form type;name;label, so array[0] picks the check, array[1] the field name and array[2]
	 * the label for messages. For example, tag 2;mobile;Phone is checked with isMobileNO and
	 * posted under mobile. Photo fields go to a separate map sent as files, and option buttons add
	 * their picked value. The first failing field stops the loop with a toast, and nothing is
	 * sent.
	 */
	private void activeSubmit(){
		JSONObject jsonObject=new JSONObject();
		boolean isCanSubmit=true;
		List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
		Map<String,String> fileMap=new HashMap<String,String>();
		try {
			for(ViewInfo viewInfo:formList){
				View view =viewInfo.getView();
				if(view instanceof EditText){
					String[] array = ((String) view.getTag()).split(";");
					String text = ((EditText) view).getText().toString();
					// An empty optional field skips the checks and is still added, with an empty
					// value.
					if(TextUtils.isEmpty(text)){
						if(viewInfo.isRequired()){
							// Strips both ASCII spaces and full-width spaces from the label before
							// building the message.
							Toast.makeText(Policy2Activity.this,(array[2].replaceAll(" +", "")).replaceAll("　+", "")+"不能为空!", Toast.LENGTH_LONG).show();
							isCanSubmit = false;
							break;
						}
					}else{
						// A tag whose first part is not an integer throws NumberFormatException.
						// The outer catch swallows it, so nothing is submitted.
						int inputType=Integer.parseInt(array[0]);
						switch (inputType) {
						case inputType_Text:

							break;
						case inputType_num:
							if(!isNumeric(text)){
								isCanSubmit = false;	
								Toast.makeText(Policy2Activity.this, array[2]+ "必须为数字!", Toast.LENGTH_LONG).show();
							}
							break;
						case inputType_phone:
							if(!isMobileNO(text)){
								isCanSubmit = false;	
								Toast.makeText(Policy2Activity.this, array[2]+ "不是有效的手机号码!", Toast.LENGTH_LONG).show();
							}
							break;
						case inputType_email:
							if(!checkEmail(text)){
								isCanSubmit = false;	
								Toast.makeText(Policy2Activity.this, array[2]+ "不是有效的邮箱地址!", Toast.LENGTH_LONG).show();
							}
							break;	
						case inputType_optionsList:
							
							break;
						case inputType_file:
							break;
						case inputType_pwd:
							break;
						}
					}
					// Stops at the first invalid field, so only one toast appears and later fields
					// are not checked.
					if(!isCanSubmit){
						break;
					}
					nameValuePairs.add(new BasicNameValuePair(array[1], text));
					jsonObject.put(array[1], text);
				}else if(view instanceof ImageView){
					TagValue tagValue=(TagValue) view.getTag();
					if(TextUtils.isEmpty(tagValue.value)){
						isCanSubmit = false;	
						Toast.makeText(Policy2Activity.this, tagValue.inputLabel+ "不是有效的图片地址!", Toast.LENGTH_LONG).show();
						break;
					}else{
						fileMap.put(tagValue.inputName, tagValue.value);
						jsonObject.put(tagValue.inputName, tagValue.value);
					}
				}else if(view instanceof Button){
					TagValue tagValue=(TagValue) view.getTag();
					if(TextUtils.isEmpty(tagValue.value)){
						isCanSubmit = false;	
						Toast.makeText(Policy2Activity.this, tagValue.inputLabel+ "不是为空!", Toast.LENGTH_LONG).show();
						break;
					}else{
						nameValuePairs.add(new BasicNameValuePair(tagValue.inputName, tagValue.value));
						jsonObject.put(tagValue.inputName, tagValue.value);
					}
				}
			}
			// policyName and the IMSI, sent as field1, go only into the POST. The saved JSON gets
			// authPolicy instead.
			if(isCanSubmit){
				nameValuePairs.add(new BasicNameValuePair("policyName", policyName)); 	
				String imsi = AnalyticsUtility.getMobileIMSI(Policy2Activity.this);
				nameValuePairs.add(new BasicNameValuePair("field1", imsi)); 
				jsonObject.put("authPolicy", policyName);
				// The JSON copy is stored as formInfo before the network call, so it is kept even
				// if the post fails.
				saveFormInfo(jsonObject);
				sendPost(nameValuePairs,fileMap,policyName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the form fields and files to the term endpoint. On status ok it persists the returned
	 * auditSid and moves status to committed_audit. Direct mode then polls with autoAuth: type 1
	 * for the no-account policy, 0 otherwise. All other modes switch to code entry, with a message
	 * built from the mobileNo and email in the reply.
	 */
	private void sendPost(final List<NameValuePair> nameValuePairs,final Map<String,String> fileMap, final String policyName){
		// activeSubmit always adds policyName and field1, so the list it passes is never empty
		// here.
		if(nameValuePairs==null||nameValuePairs.size()==0){

		}else{
			new AsyncTask<String, Object, String>() {
				@Override
				protected void onPreExecute() {
					// The no-account policy shows a blank progress text instead of the default
					// loading message.
					if("无账号认证".equals(policyName)){
						initProgressDialog(" ");
					}else{
						initProgressDialog(null);
					}
				}
				@Override
				protected String doInBackground(String... params) {
					String jsonData = AnalyticsHttpClient.sendPostWithFile(mam_host+"/term/"+softToken+"/",nameValuePairs,fileMap,Policy2Activity.this);

					if(!TextUtils.isEmpty(jsonData)){					
						return jsonData;
					}else{
						return null;
					}
				}

				@Override
				protected void onPostExecute(String result) {
					Log.i(TAG, result+"");
					progressDialog.dismiss();
					try{
						if(TextUtils.isEmpty(result)){
							Toast.makeText(Policy2Activity.this, "获取信息失败!", Toast.LENGTH_LONG).show();
						}else{
							JSONObject jsonObject = new JSONObject(result);
							String status = jsonObject.getString("status");
							if("ok".equals(status)){
								JSONObject jsonObject1=new JSONObject(jsonObject.getString("info"));										
								auditSid= jsonObject1.getString("auditSid");
								// Persisting the id lets autoAuth fetch it through getAuditSid,
								// even on a later run.
								saveAuditSid(auditSid);
								changeStatus(committed_audit, null);
								if("Direct".equals(auditType)){
									if("无账号认证".equals(policyName)){
										autoAuth(1);
									}else{
										autoAuth(0);
									}
								}else{
									// passwdType digit makes the code field numeric. A missing or
									// different value leaves it as text.
									boolean isDigit = false;
									if(jsonObject1.has("passwdType")){
										String passwdType = jsonObject1.getString("passwdType");
										if("digit".equals(passwdType)){
											isDigit = true;
										}
									}
									
									// With both mobileNo and email the message names both, and
									// with only one it names that one. With neither, a fallback
									// tells the user to ask an administrator for the code.
									String mobileNo=null;
									String sms=null;
									if(jsonObject1.has("mobileNo")){
										mobileNo=jsonObject1.getString("mobileNo");
										if(!TextUtils.isEmpty(mobileNo)){
											sms="6位验证码已经发送到您的手机"+mobileNo+"中。";
										}
									}
									if(jsonObject1.has("email")){
										String email = jsonObject1.getString("email");
										if(!TextUtils.isEmpty(email)){
											if(!TextUtils.isEmpty(mobileNo)){
												sms = "6位验证码已经发送到您的手机"+mobileNo+"和邮箱"+email+"中。";												
											}else{
												sms = " 6位验证码已经发送到您的 邮箱"+email+"中";
											}
										}

									}
									if(TextUtils.isEmpty(sms)){
										sms="您的6位验证码请联系管理员获取。";
									}
									showLicenseVerificationView(true, isDigit, sms);
								}
							}else{
								Toast.makeText(Policy2Activity.this, "获取信息失败!", Toast.LENGTH_LONG).show();
							}	
						}
					}catch (Exception e) {
						Toast.makeText(Policy2Activity.this, "获取信息失败!", Toast.LENGTH_LONG).show();
					}
				}

			}.execute();
		}
	}

	/**
	 * Checks the 6-character code on the device. It GETs the at endpoint with a soft token derived
	 * from the widget's app key, RC4-decrypts p1 with the code as key to get the access token, and
	 * accepts it only when p2 equals MD5(token, code). A checksum mismatch shows the code-error
	 * dialog, type 0, which clears the field. A non-ok status or an exception shows a dialog that
	 * only closes.
	 */
	private void lvSubmit(final String code){
		new AsyncTask<String, Object, String>() {
			@Override
			protected void onPreExecute() {
				initProgressDialog(null);
			}

			@Override
			protected String doInBackground(String... params) {
				String jsonData = AnalyticsHttpClient.getGetData(mam_host+"/term/"+AnalyticsUtility.getSoftToken(Policy2Activity.this,mCurWData.m_appkey,AnalyticsConstants.m_app)+"/at",Policy2Activity.this);
				if(!TextUtils.isEmpty(jsonData)){
					Log.i(TAG, "rc4AndMd5 response received");
					return jsonData;
				}else{
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				progressDialog.dismiss();
				String status="";
				if(TextUtils.isEmpty(result)){
					showDialog(EUExUtil.getString("plugin_mam_mms_auth_unknown_error"),2,null);
				}else{
					try {
						JSONObject jsonObject=new JSONObject(result);
						status = jsonObject.getString("status");
						if("ok".equals(status)){
							JSONObject jsonObject1=new JSONObject(jsonObject.getString("info"));
							String p1 = jsonObject1.getString("p1");
							String p2 = jsonObject1.getString("p2");
							String accessToken=Rc4Encrypt.decry_RC4(p1, code);
							String md5Code=AnalyticsUtility.getMD5Code(accessToken,code);
							if(p2.equals(md5Code)){
								// Stores the token with status bind before getSid runs, because
								// getSid reads it from preferences.
								changeStatus(bind, accessToken);
								getSid();
							}else{
								showDialog(EUExUtil.getString("plugin_mam_mms_auth_code_error"),0,null);
							}
						}else{
							showDialog(EUExUtil.getString("plugin_mam_mms_auth_not_audit_error"),2,null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						showDialog(EUExUtil.getString("plugin_mam_mms_auth_unknown_error"),2,null);
					}
				}
			}
		}.execute();
	}


	/**
	 * Rebuilds formRelativeLayout for one policy. It clears the layout and formList, restarts ids
	 * at 100, and inflates one row per field, stacked with BELOW id-1. The first row's rule points
	 * at 99, which normally matches no view, so it sits at the top. Each field's inputType picks
	 * the widget: a configured EditText, an option button whose picker loads from interfaceStr, or
	 * a photo view. defaultValue only appears as a hint and is not submitted.
	 */
	private void changePolicy(JSONArray jsonArray,String policy){
		try {
			// The no-account and SMS report policies label the submit button differently from the
			// others.
			if("无账号认证".equals(policy)||"SMS上报".equals(policy)){
				activeButton.setText("认证");
			}else{
				activeButton.setText(EUExUtil.getString("plugin_mam_mms_active_commit"));
			}
			policyName_TextView.setText(policy);
			policyName_TextView.setTextColor(Color.parseColor("#80BFE6"));
			formRelativeLayout.removeAllViews();
			formList.clear();
			mam_form_textViewLabel_id=100;
			LayoutInflater inflater= LayoutInflater.from(Policy2Activity.this);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				// Each row is 50 dp tall with 15 dp above it; at density 2 that is 100 px plus 30
				// px.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,dipToInt(50));
				if (i==jsonArray.length()-1){
				}
				layoutParams.addRule(RelativeLayout.BELOW,mam_form_textViewLabel_id-1);
				layoutParams.topMargin = dipToInt(15);
				String inputLabel=jsonObject.getString("inputLabel");
				
				final String inputIconLoc;
				if(jsonObject.has("inputIconLoc")){
					inputIconLoc=jsonObject.getString("inputIconLoc");
					Log.i("MMS", "inputIconLoc== "+inputIconLoc);
				}else{
					inputIconLoc=null;
				}

				View v = inflater.inflate(EUExUtil.getResLayoutID("platform_mam_policyinfo_item_layout"), null);				
				v.setId(mam_form_textViewLabel_id);
				formRelativeLayout.addView(v,layoutParams);
				final ImageView imageView=(ImageView)v.findViewById(EUExUtil.getResIdID("policyinfo_imageView"));
				// The cache is asked even when inputIconLoc is null. Only a non-empty location
				// starts a download.
				Bitmap cacheBitmap=loaderManager.getCacheBitmap(inputIconLoc);
				if(cacheBitmap==null){
					imageView.setBackgroundResource(EUExUtil.getResDrawableID("plugin_mam_mms_no_img"));
					if(!TextUtils.isEmpty(inputIconLoc)){
						loaderManager.asyncLoad(new ImageLoadTask(inputIconLoc) {
							@Override
							protected Bitmap doInBackground() {
								return loadBitmap(filePath);
							}
							
							@Override
							protected BytesArray transBitmapToBytesArray(Bitmap bitmap) {
								return null;
							}
						}.addCallback(new ImageLoadTaskCallback() {
							@Override
							public void onImageLoaded(ImageLoadTask task, Bitmap bitmap) {
								if(bitmap != null){
									imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
								}
							}
						}));
					}
				}else{
					imageView.setBackgroundDrawable(new BitmapDrawable(cacheBitmap));
				}
	 	
				TextView textView=(TextView)v.findViewById(EUExUtil.getResIdID("policyinfo_textView"));
				textView.setText(inputLabel+":");
				textView.setTextColor(Color.parseColor("#454F55"));
				textView.setGravity(Gravity.CENTER);

				String defaultValue = "";
				if(jsonObject.has("defaultValue")){
					defaultValue = jsonObject.getString("defaultValue");
				}
				// required defaults to true, so a field without the key must be filled in.
				Boolean required= true;
				if(jsonObject.has("required")){
					required = jsonObject.getBoolean("required");
				}

				// An unknown inputType still adds the row, but adds nothing to formList, so it is
				// neither checked nor submitted.
				switch (jsonObject.getInt("inputType")) {
				case inputType_Text://文本
				{
					EditText editText=(EditText)v.findViewById(EUExUtil.getResIdID("policyinfo_edittext"));
					editText.setTag(inputType_Text +";"+jsonObject.getString("inputName")+";"+ inputLabel);
					editText.setSingleLine();
					editText.setHint(defaultValue);
					formList.add(new ViewInfo(required, editText));
					break;
				}
				case inputType_num://数字
				{
					EditText editText=(EditText)v.findViewById(EUExUtil.getResIdID("policyinfo_edittext"));
					editText.setTag(inputType_num +";"+jsonObject.getString("inputName")+";"+ inputLabel);
					editText.setSingleLine();
					editText.setHint(defaultValue);
					editText.setInputType(InputType.TYPE_CLASS_NUMBER);
					formList.add(new ViewInfo(required, editText));
					break;
				}
				case inputType_phone://手机号
				{
					EditText editText=(EditText)v.findViewById(EUExUtil.getResIdID("policyinfo_edittext"));
					editText.setTag(inputType_phone+";"+jsonObject.getString("inputName")+";"+ inputLabel);
					editText.setSingleLine();
					editText.setHint(defaultValue);
					editText.setInputType(InputType.TYPE_CLASS_PHONE);
					formList.add(new ViewInfo(required, editText));
					break;
				}
				case inputType_email://邮箱
				{
					EditText editText=(EditText)v.findViewById(EUExUtil.getResIdID("policyinfo_edittext"));
					editText.setTag(inputType_email+ ";"+jsonObject.getString("inputName")+";"+ inputLabel);
					editText.setSingleLine();
					editText.setHint(defaultValue);
					editText.setInputType(InputType.TYPE_CLASS_TEXT);
					formList.add(new ViewInfo(required, editText));
					break;
				}
				case inputType_optionsList://选项列表
				{
					// Closes any picker left open from an earlier form before building the new
					// option button.
					if(mPopupWindow!=null){
						mPopupWindow.dismiss();
						mPopupWindow=null;
					}
					EditText editText=(EditText)v.findViewById(EUExUtil.getResIdID("policyinfo_edittext"));
					editText.setVisibility(View.GONE);
					RelativeLayout relativeLayout=(RelativeLayout)v.findViewById(EUExUtil.getResIdID("policyinfo_spinner"));
					relativeLayout.setVisibility(View.VISIBLE);
					final Button button=(Button) v.findViewById(EUExUtil.getResIdID("policyinfo_button"));
					TagValue tagValue=new TagValue();
					tagValue.inputName=jsonObject.getString("inputName");
					tagValue.inputLabel=inputLabel;
					button.setTag(tagValue);
					// interfaceStr is the URL that showPicker later passes to getDepartment to
					// load the options.
					final String optionsString=jsonObject.getString("interfaceStr");
					button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showPicker(button,optionsString);
						}
					});
					formList.add(new ViewInfo(required, button));
					break;
				}
				case inputType_file://文件
				{
					EditText editText=(EditText)v.findViewById(EUExUtil.getResIdID("policyinfo_edittext"));
					editText.setVisibility(View.GONE);
					RelativeLayout relativeLayout=(RelativeLayout)v.findViewById(EUExUtil.getResIdID("policyinfo_file"));
					relativeLayout.setVisibility(View.VISIBLE);
					ImageView avatarView=(ImageView)v.findViewById(EUExUtil.getResIdID("policyinfo_avator"));
					// The view takes a unique id from file_id, so the click handler can record the
					// tapped view in selectFileId before the action sheet opens.
					avatarView.setId(file_id);
					avatarView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							selectFileId = v.getId();
							actionSheet();
						}
					});
					fileMap.put(file_id, avatarView);
					TagValue tagValue=new TagValue();
					tagValue.inputName=jsonObject.getString("inputName");
					tagValue.inputLabel=inputLabel;
					avatarView.setTag(tagValue);
					formList.add(new ViewInfo(required, avatarView));
					file_id++;
					break;
				}
				case inputType_pwd://密码
				{
					EditText editText=(EditText)v.findViewById(EUExUtil.getResIdID("policyinfo_edittext"));
					editText.setTag(inputType_Text +";"+jsonObject.getString("inputName")+";"+ inputLabel);
					editText.setSingleLine();
					editText.setHint(defaultValue);
					editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
					formList.add(new ViewInfo(required, editText));
					break;
				}
				}
				mam_form_textViewLabel_id++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes status and, when the token is non-empty, accessToken. A null or empty token leaves
	 * any stored token as it is. commit writes synchronously, so later reads on the same thread
	 * see the new values.
	 */
	private void changeStatus(int status,String accessToken){
		SharedPreferences settings = getSharedPreferences("mamStatus", Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt("status", status);
		if(!TextUtils.isEmpty(accessToken)){
			editor.putString("accessToken",accessToken);	
		}
		editor.commit();
	}
	/**
	 * Stores the auth session id in mamStatus; a null value is written as given.
	 */
	private void saveAuthorizeID(String authorizeID){
		SharedPreferences settings = getSharedPreferences("mamStatus", Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString("authorizeID",authorizeID);
		editor.commit();
	}
	/**
	 * [0-9]* also matches the empty string, so callers check emptiness or length first.
	 */
	private boolean isNumeric(String str){
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
	/**
	 * Returns null until changeStatus has stored a token. getSid uses it to build the MD5 proof.
	 */
	private String getAccessToken(){
		SharedPreferences settings = getSharedPreferences("mamStatus", Context.MODE_PRIVATE);
		return settings.getString("accessToken", null);
	}

	/**
	 * Returns uncommitted_audit when no status has been written.
	 */
	private int getStatus(){
		SharedPreferences settings = getSharedPreferences("mamStatus", Context.MODE_PRIVATE);
		return settings.getInt("status", uncommitted_audit);
	}

	/**
	 * Reads the flag written by saveAutoAuthStatus; false when it has never been set.
	 */
	private boolean getAutoAuthStatus(){
		SharedPreferences settings = getSharedPreferences("mamStatus", Context.MODE_PRIVATE);
		return settings.getBoolean("Waitting", false);
	}
	/**
	 * Returns null when no audit session has been stored, which autoAuth then puts into the URL as
	 * is.
	 */
	private String getAuditSid(){
		SharedPreferences settings = getSharedPreferences("mamStatus", Context.MODE_PRIVATE);
		return settings.getString("auditSid", null);
	}

	/**
	 * Set by a waitting reply and cleared on ok, denied or failed. It controls the 2-second delay
	 * in autoAuth.
	 */
	private void saveAutoAuthStatus(boolean status){
		SharedPreferences settings = getSharedPreferences("mamStatus", Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean("Waitting", status);
		editor.commit();
	}

	/**
	 * A null object is ignored. Otherwise the whole JSON text replaces any earlier formInfo.
	 */
	private void saveFormInfo(JSONObject formInfo){
		if(formInfo==null){
			return;
		}
		SharedPreferences settings = getSharedPreferences("mamStatus", Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString("formInfo",formInfo.toString());
		editor.commit();
	}

	/**
	 * Accepts 11 digits: a 1 followed by a digit from the class, then nine more digits.
	 * 13812345678 passes, while 12812345678 and 1381234567 fail.
	 */
	private boolean isMobileNO(String mobiles){
		Pattern p = Pattern.compile("^[1][3,5,7,8]\\d{9}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	private  boolean checkEmail(String email) {
		String strPattern = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern pattern = Pattern.compile(strPattern);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * auditSidType records whether an id is stored: 1 for a non-empty id, 0 for null or empty.
	 */
	private void saveAuditSid(String auditSid){
		SharedPreferences settings = getSharedPreferences("mamStatus", Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		if(TextUtils.isEmpty(auditSid)){
			editor.putInt("auditSidType", 0);
		}else{
			editor.putInt("auditSidType", 1);	
		}
		editor.putString("auditSid",auditSid);
		editor.commit();
	}
	
	/**
	 * true swaps the form and submit button for the code entry panel, choosing numeric or text
	 * input and showing msg. false restores the form.
	 */
	private void showLicenseVerificationView(boolean isShow, boolean isDigit, String msg){
		if(isShow){
			formRelativeLayout.setVisibility(View.GONE);
			activeButton.setVisibility(View.GONE);
			lvRelativeLayout.setVisibility(View.VISIBLE);
			if(isDigit){
				lvRelative_edittext.setInputType(InputType.TYPE_CLASS_NUMBER);	
			}else{
				lvRelative_edittext.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			lvRelative_textView.setText(msg);	
		}else{
			formRelativeLayout.setVisibility(View.VISIBLE);
			activeButton.setVisibility(View.VISIBLE);
			lvRelativeLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opens the custom camera only when the system is not low on memory, at least 31,000,000 bytes
	 * are available, and the SD card works. The photo goes to a fixed file on the card, deleted
	 * first so the camera writes a fresh one. onActivityResult reads it back under request code
	 * 40000.
	 */
	private void doFile(){

		ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);  

		ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();  

		activityManager.getMemoryInfo(info);  

		if(info.lowMemory==false&&info.availMem>=31000000){

			if (BUtility.sdCardIsWork()) {	

				m_tempPath=new File(BUtility.getSdCardRootPath()+"mamdemo.jpg");
				if(m_tempPath.exists()){
					m_tempPath.delete();
				}
				// Called just before the camera starts, so it applies to the capture that follows.
				MEMControl.setProcessInLargeHeap(Policy2Activity.this);
				Intent intent = new Intent(Policy2Activity.this, CustomCamera.class);
				intent.setAction("android.intent.action.CAMERA_PLUGIN");
				intent.putExtra("photoPath", m_tempPath.getAbsolutePath());
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivityForResult(intent, 40000);

			} else {

				Toast.makeText(Policy2Activity.this, ResoureFinder.getInstance().getString(Policy2Activity.this, "error_sdcard_is_not_available"), Toast.LENGTH_SHORT).show();

			}
		}else{

			Toast.makeText(Policy2Activity.this, "内存不足,无法打开相机", Toast.LENGTH_LONG).show();

			// Only a hint to the collector after the low-memory toast; the camera is not opened.
			Runtime.getRuntime().gc();

		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Where the camera writes its photo. It is set in doFile and needed by the 40000 branch of
	 * onActivityResult.
	 */
	File m_tempPath = null;
	Uri photoUri = null;
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String bitmapPath = null;
		if (resultCode == RESULT_OK) {

			if (40000 == requestCode && m_tempPath != null) {
				int exifDegree = 0;
				try {
					Uri uri = null;
					// For the camera, bitmapPath only feeds the EXIF lookup. It comes from the
					// returned Uri, or from the thumbnail in the extras saved as demo.jpg, or else
					// stays empty. The image actually converted is always m_tempPath.
					if(data != null){
						uri = data.getData();
						if (uri!=null) {
							String scheme = uri.toString();
							if(URLUtil.isFileUrl(scheme)){
								bitmapPath = scheme.replace("file://", "");
							}else if(URLUtil.isContentUrl(scheme)){
								Cursor cursor = managedQuery(uri, null, null, null, null);  
								if (cursor.moveToFirst()) {  
									bitmapPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
								}
								cursor.close();
							}
							if(bitmapPath == null){
								bitmapPath = "";
							}
						}else{
							Bundle bundle = data.getExtras();
							Bitmap bm = null;
							if(bundle != null){
								bm = (Bitmap)bundle.get("data"); 
							}
							if(bm != null){
								File file;
								bitmapPath = BUtility.getSdCardRootPath() + "demo.jpg";
								file = new File(bitmapPath);
								if (!file.exists()) {
									file.createNewFile();
								}
								BufferedOutputStream bos = new BufferedOutputStream(
										new FileOutputStream(new File(bitmapPath)));
								// 需要保持原始图片，但是这里针对的是jpg格式的图片，png的图片的透明度被下面的代码给1设定了
								bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
								bos.flush();
								bos.close();
							}else{
								bitmapPath = "";
							}
						}
					}else{
						bitmapPath = "";
					}
					if(bitmapPath == null){
						Toast.makeText(Policy2Activity.this, "Storage error or no permission！", Toast.LENGTH_LONG).show();
						return;
					}
					String exifPath = bitmapPath;
					if(URLUtil.isFileUrl(exifPath)){
						exifPath = bitmapPath.replace("file://", "");
					}
					ExifInterface exif = new ExifInterface(exifPath);
					// ROTATE_90, ROTATE_180 and ROTATE_270 give 90, 180 and 270 degrees. Any other
					// orientation, or -1 when the tag is missing, leaves 0.
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
					if (orientation != -1) {
						switch (orientation) {
							case ExifInterface.ORIENTATION_ROTATE_90:
								exifDegree = 90;
								break;
							case ExifInterface.ORIENTATION_ROTATE_180:
								exifDegree = 180;
								break;
							case ExifInterface.ORIENTATION_ROTATE_270:
								exifDegree = 270;
								break;
						} 
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(Policy2Activity.this, 
							"Storage error or no permission！", 
							Toast.LENGTH_LONG)
							.show();
					return;
				}
				// isIntent 0 tells makePicture to delete the camera's temp file once it is
				// converted.
				String path=makePicture(m_tempPath, 0, exifDegree);
				// An empty path means decoding or writing failed, often from lack of memory. The
				// temp file is removed too, so a stale photo is not reused.
				if(TextUtils.isEmpty(path)){
					Toast.makeText(Policy2Activity.this, "照片尺寸过大，内存溢出，\n请降低尺寸拍摄！", Toast.LENGTH_LONG).show();
					if(m_tempPath!=null&& m_tempPath.exists()){
						m_tempPath.delete();
					}
					return;
				}
				TagValue tagValue=(TagValue) fileMap.get(selectFileId).getTag();
				tagValue.value=path;
				fileMap.get(selectFileId).setBackgroundDrawable(new BitmapDrawable(loadTinyBitmapByLocalPath(path)));
			} else if(30000 == requestCode){
				// The picked Uri is resolved to a file path through the MediaStore DATA column.
				// Any failure on the way ends in the catch and leaves the form unchanged.
				Uri uri = data.getData();
				ContentResolver resolver = getContentResolver();
				try {
					Cursor cursor = managedQuery(uri,new String[] { MediaStore.Images.Media.DATA },null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
					cursor.moveToFirst();
					String imagePath = cursor.getString(column_index);
					int orientation = -1;
					try {
						ExifInterface exif = new ExifInterface(new File(imagePath).getAbsolutePath());  
						orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, orientation);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					String imageLocalPath="";
					int rotate=0;
					switch (orientation) {  
					case ExifInterface.ORIENTATION_ROTATE_90:  
						rotate=90;
						break;  
					case ExifInterface.ORIENTATION_ROTATE_180:  
						rotate=180;
						break;  
					case ExifInterface.ORIENTATION_ROTATE_270:  
						rotate=270;
						break;  
					} 
					// isIntent 1 keeps the user's gallery file and writes only a scaled copy.
					imageLocalPath=makePicture(new File(imagePath),1, rotate);
					TagValue tagValue=(TagValue) fileMap.get(selectFileId).getTag();
					tagValue.value=imageLocalPath;
					fileMap.get(selectFileId).setBackgroundDrawable(new BitmapDrawable(loadTinyBitmapByLocalPath(imageLocalPath)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Rotates an in-memory bitmap when rotate is positive and writes it as JPEG at quality 60
	 * under the widget path. It returns that path, or null on any failure. The bitmap is recycled
	 * afterwards in every case, so callers must not use it again.
	 */
	private String makeBitmap(Bitmap bitmap,int rotate){  

		String imageLocalPath=null;
		if (bitmap != null) {

			String bitmapPath=AnalyticsAgent.m_rootWgt.m_widgetPath+getPhotoName();

			BitmapFactory.Options options = new BitmapFactory.Options();

			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			if (w > 3600 || h > 3600) { 
				options.inSampleSize = 4;
			} else if(w > 2500 || h > 2500){
				options.inSampleSize = 3;
			}else if(w > 1200 || h > 1200){
				options.inSampleSize = 2;
			}else{
				options.inSampleSize = 1;
			}
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inJustDecodeBounds = false;

			File fitmapPathFile=new File(bitmapPath);

			BufferedOutputStream bos = null;

			try {

				if(rotate>0&&bitmap!=null){
					bitmap=rotate(bitmap,rotate);
				}

				bos = new BufferedOutputStream( new FileOutputStream(fitmapPathFile));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);  
				bos.flush();
				bos.close();
				imageLocalPath=bitmapPath;
			} catch (FileNotFoundException e) {	
				imageLocalPath=null;
			}catch (OutOfMemoryError e) {	
				imageLocalPath=null;
			} catch (IOException e) {
				imageLocalPath=null;
			} catch (Exception e) {
				imageLocalPath=null;
			}finally {
				if(bitmap!=null){
					bitmap.recycle();
				}
			}

		}

		return imageLocalPath; 
	}
	
	  /**
	   * Decodes the file twice: first only the bounds, to pick a sample size from the larger side,
	   * then the pixels. A 4000x3000 photo is over 3600, so inSampleSize is 4, giving 1000x750. A
	   * 3000x2000 photo gets 3, which BitmapFactory rounds down to a power of two, so it decodes
	   * near 1500x1000. The result is rotated, saved as JPEG at quality 60 under a timestamped
	   * name, and its path returned, or null on failure, including OutOfMemoryError.
	   */
	  private String makePicture(File file,int isIntent,int rotate) { 
		  
	    String imageLocalPath=null;
	    String bitmapPath=AnalyticsAgent.m_rootWgt.m_widgetPath+getPhotoName();
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds=true;  
	    BitmapFactory.decodeFile(file.getAbsolutePath(), options); 
		int w = options.outWidth;
		int h = options.outHeight;
		if (w > 3600 || h > 3600) { 
			options.inSampleSize = 4;
		} else if(w > 2500 || h > 2500){
			options.inSampleSize = 3;
		}else if(w > 1200 || h > 1200){
			options.inSampleSize = 2;
		}else{
			options.inSampleSize = 1;
		}
	    options.inPurgeable = true;
	    options.inInputShareable = true;
	    options.inJustDecodeBounds = false; 

	    File fitmapPathFile=new File(bitmapPath);	    
	    // Creates the photo folder under the widget path so the FileOutputStream can open the new
	    // file.
	    fitmapPathFile.getParentFile().mkdirs();
	    BufferedOutputStream bos =null;

	    Bitmap bitmap=null;
	    try {

	       // If decoding returns null, compress throws NullPointerException. The catch below turns
	       // that into a null path.
	       bitmap=BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	       if(rotate>0&&bitmap!=null){
	    	   bitmap=rotate(bitmap,rotate);
	       }
	       
	       bos = new BufferedOutputStream( new FileOutputStream(fitmapPathFile));
	       bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);  
	       bos.flush();
	       bos.close();
	       imageLocalPath=bitmapPath;
	    } catch (FileNotFoundException e) {	
	       imageLocalPath=null;
	    }catch (OutOfMemoryError e) {	
	       imageLocalPath=null;
	    } catch (IOException e) {
	       imageLocalPath=null;
	    } catch (Exception e) {
	       imageLocalPath=null;
	    }finally {
	    	if(bitmap!=null){
	    		bitmap.recycle();
	    	}
	    	if(bos != null){
	    		try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    	// Runs in finally, so the camera temp file is deleted even when conversion fails.
	    	if(isIntent==0){
	    		file.delete();
	    	}
	    	System.gc();
	    }
	 
	    return imageLocalPath; 
	 } 
	
	/**
	 * Builds names such as photo/scan followed by yyyyMMddhhmmss and .jpg. hh is the 12-hour
	 * clock, so 14:05:09 appears as 020509.
	 */
	private String getPhotoName() {
		Date date = new Date(); 
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddhhmmss"); 
		return "photo/scan"+dateformat.format(date) + ".jpg";
	}
	
	/**
	 * Returns null for a null or empty path, a missing file or a directory. Otherwise it decodes
	 * the whole file at full size for the preview.
	 */
	public static Bitmap loadTinyBitmapByLocalPath(String bitmapPath) throws OutOfMemoryError {
	    Bitmap tempBitmap = null;
	    if (bitmapPath == null || bitmapPath.length() == 0) {
	        return tempBitmap;
	    }
	    File file = new File(bitmapPath);
	    if (file == null || !file.exists() || file.isDirectory()) {
	        return tempBitmap;
	    }
	    BitmapFactory.Options opt = new BitmapFactory.Options(); 
	    opt.inInputShareable = true;
	    opt.inPurgeable = true;
	    FileInputStream fis = null;
	    try {  
	    	fis = new FileInputStream(file);
	    	tempBitmap = BitmapFactory.decodeStream(fis, null, opt); 
	    } catch (FileNotFoundException e) {  
	        e.printStackTrace();  
	    } finally {
	    	if(fis != null){
	    		try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    }
	    return tempBitmap;
	}
	
	/**
	 * Set by onKeyDown for BACK or MENU and cleared on every key up. So the exit dialog appears
	 * only when a BACK press that started in this activity is released.
	 */
	boolean isAllKeyDownUp = false;
	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		// In the InCourseOf case confirming finishes with result 0. Otherwise it shows a
		// not-yet-authorized warning, and confirming finishes without setting a result.
		if (keyCode == KeyEvent.KEYCODE_BACK && isAllKeyDownUp) {
			Builder builder = new AlertDialog.Builder(this);
			if("InCourseOf".equals(authType)){
				builder.setTitle(EUExUtil.getResStringID("browser_exitdialog_msg"));
				builder.setNegativeButton(EUExUtil.getResStringID("cancel"), null);
				builder.setMessage(EUExUtil.getResStringID("browser_exitdialog_app_text"));
				builder.setPositiveButton(EUExUtil.getResStringID("confirm"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent data = new Intent();
								data.putExtra("result", 0);
								setResult(RESULT_OK, data);
								finish();
							}
						});
			}else{
				builder.setTitle(EUExUtil.getResStringID("browser_exitdialog_msg"));
				builder.setNegativeButton(EUExUtil.getResStringID("cancel"), null);
				builder.setMessage("您尚未完成授权认证，确定退出应用吗？");
				builder.setPositiveButton(EUExUtil.getResStringID("confirm"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Policy2Activity.this.finish();
							}
						});
			}
			builder.show();
		}
		isAllKeyDownUp = false;
		return false;
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_BACK:
			isAllKeyDownUp = true;
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Reports to the static callback only when the activity is really closing, not when it is
	 * being recreated for a configuration change. mIsMMSAuthDone tells the callback whether a
	 * final dialog ended the flow.
	 */
	@Override
	protected void onDestroy() {
		if(sFinishCallback!=null&&!isChangingConfigurations()){
			sFinishCallback.finishCallback(mIsMMSAuthDone);
		}
		super.onDestroy();
	}
	
	/**
	 * A mutable holder set as the tag of option buttons and photo views. inputName is the submit
	 * key, inputLabel the text used in messages, and value stays null until a picked option or a
	 * photo fills it.
	 */
	class TagValue{

		public String inputName;
		public String inputLabel;
		public String value;
		
	}
	
	/**
	 * Static, so it outlives any single instance. It is set before the activity starts, and
	 * onDestroy calls it.
	 */
	private static MMSFinishCallback sFinishCallback;
	public static void setFinishCallback(MMSFinishCallback callback){
		sFinishCallback = callback;
	}

	/**
	 * Handles taps on policy rows built by initForm, whose tag is the policy JSON. It clears
	 * formList and fileMap, then rebuilds the form from the policy's fields array. The SMS report
	 * policy gets no fields and shows the SMS note instead. Finally it moves the check mark to the
	 * chosen row and closes the drawer if it is open.
	 */
	@Override
	public void onClick(View v) {
		String tag = "";
		try{
			formList.clear();
			fileMap.clear();
			tag = String.valueOf(v.getTag());
			JSONObject jsonObject = new JSONObject(tag);
			policyName = jsonObject.getString("policy");
			if("SMS上报".equals(policyName)){
				sms_textView.setVisibility(View.VISIBLE);
				this.changePolicy(new JSONArray(),policyName);
			}else{
				sms_textView.setVisibility(View.GONE);
				this.changePolicy(jsonObject.getJSONArray("fields"),policyName);
			}
			for(ImageView imageView:selectImgList){
				if(imageView.getTag().equals(policyName)){
					imageView.setVisibility(View.VISIBLE);
				}else{
					imageView.setVisibility(View.GONE);
				}
			}
			if(slide_layout.isOpened()){
				slide_layout.animateClose();
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The single shared picker. The tag of its content view is the Button it belongs to, which
	 * lets showPicker decide whether to reuse it.
	 */
	PopupWindow mPopupWindow=null;
	/**
	 * The last wheel choice. It is reset to null when a new picker is built, so confirming without
	 * scrolling keeps the first value set by getDepartment.
	 */
	String selectString=null;
	/**
	 * Loads the option list from url and expects a depart array. The first entry becomes the
	 * button text and value at once, so the field has a value even if the user never confirms. An
	 * empty array makes departments[0] throw; the exception is caught and logged.
	 */
	private void getDepartment(final String url, final WheelView wheelView, final Button button){
		new AsyncTask<String, Object, String>() {
			@Override
			protected void onPreExecute() {
				initProgressDialog(null);
			}

			@Override
			protected String doInBackground(String... params) {
				return AnalyticsHttpClient.getGetData(url,Policy2Activity.this);
			}

			@Override
			protected void onPostExecute(String result) {
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				if(TextUtils.isEmpty(result)){
					Toast.makeText(Policy2Activity.this, "获取信息失败!", Toast.LENGTH_LONG).show();
				}else{
					try{
						JSONObject jsonObject=new JSONObject(result);
						JSONArray jsonArray=jsonObject.getJSONArray("depart");
						final String[] departments=new String[jsonArray.length()];
						for(int i=0;i<jsonArray.length();i++){
							departments[i]=jsonArray.getString(i);
						}
						wheelView.setVisibleItems(5);
						button.setText(departments[0]);
						TagValue tagValue= (TagValue) button.getTag();
						tagValue.value=departments[0];
						wheelView.setAdapter(new ArrayWheelAdapter<String>(departments));
						wheelView.setCurrentItem(0);
						wheelView.addChangingListener(new OnWheelChangedListener() {
							@Override
							public void onChanged(WheelView wheel, int oldValue, int newValue) {
								selectString=departments[newValue];
							}
						});
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}
	
	/**
	 * A picker that belongs to another button is discarded. A picker for this button toggles,
	 * hiding if shown and showing again otherwise, without reloading its options. In all other
	 * cases a new picker is built, shown at the bottom, and filled by getDepartment.
	 */
	private void showPicker(final Button button,String url) {
		if(mPopupWindow!=null&&mPopupWindow.getContentView().getTag()!=button){
			mPopupWindow.dismiss();
			mPopupWindow=null;
		}
		if(mPopupWindow!=null){
			if(mPopupWindow.isShowing()){
				mPopupWindow.dismiss();
			}else{	
				mPopupWindow.showAtLocation((View)findViewById(EUExUtil.getResIdID("policy2_relativeLayout")),Gravity.BOTTOM,0, 0);
			}
		}else{
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View pickerView = inflater.inflate(EUExUtil.getResLayoutID("platform_mam_picker_layout"), null);
			pickerView.setTag(button);
			selectString=null;
			final WheelView wheelView=(WheelView)pickerView.findViewById(EUExUtil.getResIdID("department_picker"));
			Button confirmButton=(Button)pickerView.findViewById(EUExUtil.getResIdID("confirm"));
			confirmButton.setText("确定");
			confirmButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TagValue tagValue= (TagValue) button.getTag();
					if(!TextUtils.isEmpty(selectString)){
						tagValue.value=selectString;
						button.setText(selectString);
					}
					mPopupWindow.dismiss();
				}
			});
			
			
			Button cancelButton=(Button)pickerView.findViewById(EUExUtil.getResIdID("cancel"));
			cancelButton.setText("取消");
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
				}
			});
			
			if(mPopupWindow==null){
				mPopupWindow = new PopupWindow(pickerView, LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			}
			mPopupWindow.showAtLocation((View)findViewById(EUExUtil.getResIdID("policy2_relativeLayout")),Gravity.BOTTOM,0, 0);
			getDepartment(url,wheelView,button);
		}
	}
	
	/**
	 * Position 0 opens the camera through doFile and position 1 the gallery through openPhoto;
	 * cancelling does nothing.
	 */
	private void actionSheet() {
		String[] stringItems={"拍照","相册"};
		ActionSheetDialog.show(Policy2Activity.this, stringItems, "", "取消", new ActionSheetDialogItemClickListener() {
			@Override
			public void onItemClicked(ActionSheetDialog actionSheetDialog, int positon) {
				if(positon == 0){
					doFile();
				} else if ( 1 == positon) {
					openPhoto();
				}
			}
			@Override
			public void onCanceled(ActionSheetDialog actionSheetDialog) {
				
			}
		});
	}
	
	/**
	 * Asks any app that handles ACTION_GET_CONTENT for an image. The answer returns to
	 * onActivityResult under request code 30000.
	 */
	private void openPhoto() {
		Intent getImage = new Intent();
		getImage.setType("image/*");
		getImage.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(getImage,30000);
	}

	/**
	 * Rotation without mirroring; see rotateAndMirror for the recycling rules.
	 */
	public static Bitmap rotate(Bitmap b, int degrees) {
	     return rotateAndMirror(b, degrees, false);
	}
	
	/**
	 * Rotates about the centre. With mirror it also flips horizontally and shifts right by the
	 * rotated width: the width for 0 or 180, the height for 90 or 270. Degrees are normalised
	 * first, so -90 becomes 270 and shifts by the height. Mirroring with a non-multiple of 90
	 * throws. When a new bitmap is created the source is recycled. On OutOfMemoryError, or with 0
	 * degrees and no mirror, the input is returned as is.
	 */
	public static Bitmap rotateAndMirror(Bitmap b, int degrees,
            boolean mirror) {
	     if ((degrees != 0 || mirror) && b != null) {
	         Matrix m = new Matrix();
	         // Rotate around the center instead of the top-left corner
	         m.setRotate(degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2);
	         if (mirror) {
	             m.postScale(-1, 1);
	             degrees = (degrees + 360) % 360;
	             if (degrees == 0 || degrees == 180) {
	                 m.postTranslate((float) b.getWidth(), 0);
	             } else if (degrees == 90 || degrees == 270) {
	                 m.postTranslate((float) b.getHeight(), 0);
	             } else {
	                 throw new IllegalArgumentException("Invalid degrees=" + degrees);
	             }
	         }
	         try {
	             Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
	                        b.getHeight(), m, true);
	                if (b != b2) {
	                    b.recycle();
	                    b = b2;
	                }
	            } catch (OutOfMemoryError ex) {
	                // We have no memory to rotate. Return the original bitmap.
	            }
	        }
	         return b;
	    }

}
