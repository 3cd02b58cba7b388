/*
 * Shows a policy-driven sign-up form, posts the entries and any photos to the MAM server, then
 * takes the user through code entry or automatic approval. onCreate builds the form from the
 * "json" extra through changePolicy, and submit validates it and hands the values to sendPost. The
 * server's reply leads either to a six-digit code check (lvSubmit) or to polling (autoAuth), and
 * both end in getSid. Progress state and tokens are kept in the "mamStatus" SharedPreferences
 * shared by these steps, and the outcome goes back to the caller as an integer "result" extra.
 */
package org.sytavik.wbpalmstar.plugin.uexmam.mam;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.base.BUtility;
import org.sytavik.wbpalmstar.base.ResoureFinder;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexmam.analytics.AnalyticsAgent;
import org.sytavik.wbpalmstar.plugin.uexmam.analytics.AnalyticsHttpClient;
import org.sytavik.wbpalmstar.plugin.uexmam.analytics.AnalyticsUtility;

/**
 * Results sent to the caller through the "result" extra are -1 when the user backs out of the
 * form, -2 from getForm, 0 when a retry dialog is cancelled and 1 with an "authorizeID" once
 * authentication is complete.
 */
public class PolicyInfoActivity extends Activity {
	ImageView title_back_imageview;
	TextView sms_textView;
	TextView title_textview;
	RelativeLayout formRelativeLayout;
	RelativeLayout lvRelativeLayout;
	TextView lvRelative_textView;
	EditText lvRelative_edittext;
	Button lvRelative_Button;
	Button activeButton;
	private String mam_host;
	private String softToken;
	private String auditType;
	private String authType;
	private String authorizeID;
	private String auditSid;
	/**
	 * Input views in the order the fields appear in the JSON; submit reads them back in that
	 * order, so the first invalid field is the one reported.
	 */
	private List<View> formList = new ArrayList<View>();
	/**
	 * Id given to the next row's label. Labels start at 100, a divider takes the id right after
	 * each label, and the next label skips past it, so BELOW (id - 1) always points at the divider
	 * above.
	 */
	private int mam_form_textViewLabel_id = 100;
	/**
	 * These three values are both the "status" stored in preferences and the type passed to
	 * showDialog and showZhonghuaDialog.
	 */
	public static final int uncommitted_audit = 0;
	public static final int committed_audit = 1;
	public static final int bind = 2;
	private AlertDialog progressDialog;
	/**
	 * Codes from each field's "inputType". Every input view's tag starts with one of them, so
	 * submit knows which format check to run.
	 */
	private final int inputType_Text = 0;
	private final int inputType_num = 1;
	private final int inputType_phone = 2;
	private final int inputType_email = 3;
	private final int inputType_optionsList = 4;
	private final int inputType_file = 5;
	private final int inputType_pwd = 6;
	/**
	 * Ids for photo fields count up from 50 in field order. A recreated activity therefore gives
	 * the same field the same id, which lets a restored selectFileId still find its view in
	 * fileMap.
	 */
	private int file_id = 50;
	private int startType = 0;
	/**
	 * Photo-field id to image view. onActivityResult uses it to find the view for the photo just
	 * taken; submit's local map of the same name is separate.
	 */
	private Map<Integer, ImageView> fileMap = new HashMap<Integer, ImageView>();
	/**
	 * Id of the photo field whose camera capture is pending; saved across recreation together with
	 * m_tempPath.
	 */
	private int selectFileId = 0;
	boolean isZhonghua = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The orientation comes from the caller's "Orientation" extra, and the window is made
		// untitled before setContentView as Android requires.
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		int orientation = intent.getIntExtra("Orientation",
				ActivityInfo.SCREEN_ORIENTATION_USER);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(orientation);
		mam_host = ResoureFinder.getInstance().getString(this, "mam_host");
		softToken = getIntent().getStringExtra("SoftToken");
		auditType = getIntent().getStringExtra("auditType");
		authType = getIntent().getStringExtra("authType");
		startType = getIntent().getIntExtra("startType", 0);
		// Restores a pending camera capture if the process was recreated while the camera app was
		// open, so onActivityResult can still find the photo.
		if (savedInstanceState != null && savedInstanceState.containsKey("tempPath")) {
			m_tempPath = new File(savedInstanceState.getString("tempPath"));
			selectFileId = savedInstanceState.getInt("selectFileId");
		}

		setContentView(EUExUtil
				.getResLayoutID("platform_mam_policyinfo_layout"));
		title_back_imageview = (ImageView) findViewById(EUExUtil
				.getResIdID("title_back_imageview"));
		title_back_imageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the code-entry view is shown the form is hidden, so back returns to the
				// form rather than leaving the activity.
				if (formRelativeLayout.getVisibility() == View.GONE) {
					showLicenseVerificationView(false, false, "");
				} else {
					Intent intent = new Intent();
					intent.putExtra("result", -1);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		sms_textView = (TextView) findViewById(EUExUtil
				.getResIdID("sms_textView"));
		title_textview = (TextView) findViewById(EUExUtil
				.getResIdID("title_textview"));
		formRelativeLayout = (RelativeLayout) findViewById(EUExUtil
				.getResIdID("formRelativeLayout"));
		activeButton = (Button) findViewById(EUExUtil
				.getResIdID("activeButton"));
		
		activeButton.setText("登录");
		
		activeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// getCurrentFocus may be null when no view has focus; the catch swallows that
					// and still lets submit run.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
				}
				submit();
			}
		});
		lvRelativeLayout = (RelativeLayout) findViewById(EUExUtil
				.getResIdID("lvRelativeLayout"));
		lvRelative_textView = (TextView) findViewById(EUExUtil
				.getResIdID("lvRelative_textView"));
		lvRelative_textView.setText("您主动提交的认证请在此输入管理员颁发的6位密码，完成认证确认");
		lvRelative_textView.setTextColor(Color.parseColor("#000000"));

		lvRelative_edittext = (EditText) findViewById(EUExUtil
				.getResIdID("lvRelative_edittext"));
		lvRelative_edittext.setHint("请输入授权验证码");
		lvRelative_edittext.setHintTextColor(Color.parseColor("#004598"));

		lvRelative_Button = (Button) findViewById(EUExUtil
				.getResIdID("lvRelative_Button"));
		lvRelative_Button.setText("提交");
		lvRelative_Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String key = lvRelative_edittext.getText().toString();
				// Any length other than six is rejected before a request is made; for example
				// "12345" shows the toast and lvSubmit is not called.
				if (TextUtils.isEmpty(key) || key.length() != 6) {
					Toast.makeText(PolicyInfoActivity.this, "验证码必须是6位密码!",
							Toast.LENGTH_LONG).show();
					return;
				}
				lvSubmit(key);
			}
		});
		// The extra is expected to hold a "policy" name and, for every policy except one, a
		// "fields" array. A missing or malformed extra is only printed, which leaves an empty
		// form.
		String jsonStr = getIntent().getStringExtra("json");
		try {
			JSONObject json = new JSONObject(jsonStr);
			String policyName = json.getString("policy");
			title_textview.setText(policyName);
			// This one policy has no input fields; it only shows a fixed notice, and submit then
			// posts just the policy name.
			if ("SMS上报".equals(policyName)) {
				sms_textView.setVisibility(View.VISIBLE);
				sms_textView
						.setText("您选择了无账号绑定，示例应用仅可以使用移动SMS。办公人员请使用系统账号登录，绑定了系统账号，您仍然可以使用移动SMS。要继续无账号绑定吗？如果继续，请登录，否则请返回重新选择。");
			} else {
				JSONArray fieldList = json.getJSONArray("fields");
				changePolicy(fieldList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("rawtypes")
	private void changePolicy(JSONArray fieldArray) {
		try {
			// Clearing the views and formList and resetting the label id lets the form be rebuilt
			// from scratch.
			formRelativeLayout.removeAllViews();
			formList.clear();
			mam_form_textViewLabel_id = 100;
			for (int i = 0; i < fieldArray.length(); i++) {
				JSONObject fieldJson = fieldArray.getJSONObject(i);
				// Each row is 50dp high. The label sits at the left, fixed at 80dp wide, and the
				// input view fills the rest through RIGHT_OF.
				RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, dipToInt(50));

				// Only the first row (label id 100) has no divider above it to sit below.
				if (mam_form_textViewLabel_id != 100) {
					textViewParams.addRule(RelativeLayout.BELOW,
							mam_form_textViewLabel_id - 1);
				}
				TextView textViewLabel = new TextView(PolicyInfoActivity.this);
				textViewLabel.setId(mam_form_textViewLabel_id);
				String inputLabel = fieldJson.getString("inputLabel");
				textViewLabel.setText(inputLabel + ":");
				textViewLabel.setTextColor(Color.parseColor("#C5C5C5"));
				textViewLabel.setWidth(dipToInt(80));
				textViewLabel.setGravity(Gravity.CENTER);
				formRelativeLayout.addView(textViewLabel, textViewParams);

				RelativeLayout.LayoutParams view_layoutParams = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, dipToInt(50));

				view_layoutParams.rightMargin = dipToInt(5);

				view_layoutParams.addRule(RelativeLayout.RIGHT_OF,
						mam_form_textViewLabel_id);
				if (mam_form_textViewLabel_id != 100) {
					view_layoutParams.addRule(RelativeLayout.BELOW,
							mam_form_textViewLabel_id - 1);
				}
				String defaultValue = "";
				// 0-->文本框,1-->数字框,2-->电话号码框,3-->邮箱框,4-->下拉菜单,5-->选择图片,6-->密码,不校验格式
				if (fieldJson.has("defaultValue")) {
					defaultValue = fieldJson.getString("defaultValue");
				}
				int inputType = fieldJson.getInt("inputType");
				switch (inputType) {
				case inputType_Text:
					EditText eidtText_text = new EditText(
							PolicyInfoActivity.this);
					eidtText_text.setHintTextColor(Color.parseColor("#004598"));
					eidtText_text.setBackgroundDrawable(null);
					// Tag format "type;inputName;label"; submit splits it on ";" to get the format
					// check, the POST key and the name used in error toasts.
					eidtText_text.setTag(inputType_Text + ";"
							+ fieldJson.getString("inputName") + ";"
							+ inputLabel);
					eidtText_text.setSingleLine();
					eidtText_text.setHint(defaultValue);
					formRelativeLayout.addView(eidtText_text, view_layoutParams);
					formList.add(eidtText_text);
					break;
				case inputType_num:
					EditText eidtText_num = new EditText(PolicyInfoActivity.this);
					eidtText_num.setHintTextColor(Color.parseColor("#004598"));
					eidtText_num.setBackgroundDrawable(null);
					eidtText_num.setTag(inputType_num + ";"
							+ fieldJson.getString("inputName") + ";"
							+ inputLabel);
					eidtText_num.setSingleLine();
					eidtText_num.setHint(defaultValue);
					eidtText_num.setInputType(InputType.TYPE_CLASS_NUMBER);
					formRelativeLayout.addView(eidtText_num, view_layoutParams);
					formList.add(eidtText_num);
					break;
				case inputType_phone:
					EditText eidtText_phone = new EditText(
							PolicyInfoActivity.this);
					eidtText_phone.setHintTextColor(Color.parseColor("#004598"));
					eidtText_phone.setBackgroundDrawable(null);
					eidtText_phone.setTag(inputType_phone + ";"
							+ fieldJson.getString("inputName") + ";"
							+ inputLabel);
					eidtText_phone.setSingleLine();
					eidtText_phone.setHint(defaultValue);
					eidtText_phone.setInputType(InputType.TYPE_CLASS_PHONE);
					formRelativeLayout.addView(eidtText_phone,
							view_layoutParams);
					formList.add(eidtText_phone);
					break;
				case inputType_email:
					EditText eidtText_email = new EditText(
							PolicyInfoActivity.this);
					eidtText_email.setHintTextColor(Color.parseColor("#004598"));
					eidtText_email.setBackgroundDrawable(null);
					eidtText_email.setTag(inputType_email + ";"
							+ fieldJson.getString("inputName") + ";"
							+ inputLabel);
					eidtText_email.setSingleLine();
					eidtText_email.setHint(defaultValue);
					eidtText_email.setInputType(InputType.TYPE_CLASS_TEXT);
					formRelativeLayout.addView(eidtText_email, view_layoutParams);
					formList.add(eidtText_email);
					break;
				// The options arrive as a JSON-array-like string. Quotes are removed and the first
				// and last characters are cut off before splitting on commas, so "[\"A\",\"B\"]"
				// yields A and B. An empty string adds no spinner and no formList entry for the
				// field.
				case inputType_optionsList:
					String optionsList_str = fieldJson
							.getString("optionsList");
					if (!TextUtils.isEmpty(optionsList_str)) {
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								PolicyInfoActivity.this,
								android.R.layout.simple_spinner_item);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						optionsList_str = optionsList_str.replaceAll("\"", "");
						String[] optionsList = optionsList_str.substring(1,
								optionsList_str.length() - 1).split(",");
						Spinner spinner = new Spinner(PolicyInfoActivity.this);
						spinner.setAdapter(adapter);
						spinner.setTag(inputType_optionsList + ";"
								+ fieldJson.getString("inputName") + ";" + inputLabel);
						for (int k = 0; k < optionsList.length; k++) {
							if (optionsList[k].equals(defaultValue)) {
								spinner.setSelection(k);
							}
							adapter.add(optionsList[k]);
						}
						formRelativeLayout.addView(spinner, view_layoutParams);
						formList.add(spinner);
					}
					break;
				// Photo fields carry the tag "inputName;label" until a picture is taken;
				// onActivityResult then adds the saved path as a third part, which submit checks
				// for.
				case inputType_file:
					ImageView imageView = new ImageView(PolicyInfoActivity.this);
					imageView.setId(file_id);
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							selectFileId = v.getId();
							doFile();
						}
					});
					formRelativeLayout.addView(imageView, view_layoutParams);
					fileMap.put(file_id, imageView);
					imageView.setTag(fieldJson.getString("inputName") + ";"
							+ inputLabel);
					formList.add(imageView);
					file_id++;
					break;
				case inputType_pwd:
					EditText eidtText_pwd = new EditText(PolicyInfoActivity.this);
					eidtText_pwd.setHintTextColor(Color.parseColor("#004598"));
					eidtText_pwd.setBackgroundDrawable(null);
					// Password fields are tagged with the plain-text type, so submit checks only
					// that they are not empty.
					eidtText_pwd.setTag(inputType_Text + ";"
							+ fieldJson.getString("inputName") + ";"
							+ inputLabel);
					eidtText_pwd.setSingleLine();
					eidtText_pwd.setHint(defaultValue);
					eidtText_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					formRelativeLayout.addView(eidtText_pwd, view_layoutParams);
					formList.add(eidtText_pwd);
					break;
				default:
					break;
				}
				// A 1px divider follows every row but the last, and the next row's label and input
				// are placed BELOW it.
				if (i != fieldArray.length() - 1) {
					mam_form_textViewLabel_id++;
					ImageView view = new ImageView(PolicyInfoActivity.this);
					view.setId(mam_form_textViewLabel_id);
					view.setBackgroundColor(Color.parseColor("#C5C5C5"));
					RelativeLayout.LayoutParams layoutParams_view = new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, dipToInt(1));
					layoutParams_view.rightMargin = 0;
					layoutParams_view.leftMargin = 0;
					layoutParams_view.addRule(RelativeLayout.BELOW,
							mam_form_textViewLabel_id - 1);
					formRelativeLayout.addView(view, layoutParams_view);
				}
				mam_form_textViewLabel_id++;
			}
		} catch (Exception e) {
			Toast.makeText(this, "获取信息失败!", Toast.LENGTH_LONG).show();
		}
		if (fieldArray.length() > 0) {
			formRelativeLayout.setBackgroundResource(EUExUtil.getResDrawableID("platform_mam_login_bg_shape"));
		}
	}

	@SuppressWarnings("deprecation")
	private void submit() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		Map<String, String> fileMap = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		try {
			// The type of each view decides how it is read: EditText values are checked, image
			// views give a file entry, and the remaining views are spinners whose selected item is
			// sent.
			for (View view : formList) {
				boolean isValid = true;
				String tag = (String) view.getTag();
				String[] viewTag = tag.split(";");
				if (view instanceof EditText) {
					EditText editText = (EditText) view;
					String editTextStr = editText.getText().toString();
					if (TextUtils.isEmpty(editTextStr)) {
						// Both ASCII and full-width spaces are removed from the label before it is
						// used in the "cannot be empty" toast.
						String eidtText_name = viewTag[2].replaceAll(" +", "");
						eidtText_name = eidtText_name.replaceAll("　+", "");
						Toast.makeText(PolicyInfoActivity.this,
								eidtText_name + "不能为空!", Toast.LENGTH_LONG)
								.show();
						return;
					}
					// The empty check above runs first, so isNumeric never sees an empty string
					// here.
					int viewType = Integer.parseInt(viewTag[0]);
					switch (viewType) {
					case inputType_num:
						if (!isNumeric(editTextStr)) {
							Toast.makeText(PolicyInfoActivity.this,
									viewTag[2] + "必须为数字!", Toast.LENGTH_LONG)
									.show();
							isValid = false;
						}
						break;
					case inputType_phone:
						if (!isMobileNO(editTextStr)) {
							Toast.makeText(PolicyInfoActivity.this,
									viewTag[2] + "不是有效的手机号码!",
									Toast.LENGTH_LONG).show();
							isValid = false;
						}
						break;
					case inputType_email:
						if (!checkEmail(editTextStr)) {
							Toast.makeText(PolicyInfoActivity.this,
									viewTag[2] + "不是有效的邮箱地址!",
									Toast.LENGTH_LONG).show();
							isValid = false;
						}
						break;
					default:
						break;
					}
					if (!isValid) {
						return;
					}
					list.add(new BasicNameValuePair(viewTag[1], editTextStr));
					jsonObject.put(viewTag[1], editTextStr);
				} else if (view instanceof ImageView) {
					viewTag = tag.split(";");
					// Only two tag parts means no photo has been taken for this field yet; the
					// toast names the field by its label.
					if (viewTag.length <= 2) {
						Toast.makeText(PolicyInfoActivity.this,
								viewTag[1] + "不是有效的图片地址!", Toast.LENGTH_LONG)
								.show();
						return;
					}
					fileMap.put(viewTag[0], viewTag[2]);
				} else {
					list.add(new BasicNameValuePair(viewTag[1],
							(String) ((Spinner) view).getSelectedItem()));
					jsonObject.put(viewTag[1],
							(String) ((Spinner) view).getSelectedItem());
				}
			}
			// The policy name is always appended, so sendPost never gets an empty list from here.
			// The saved copy stores it under "authPolicy" instead of "policyName".
			list.add(new BasicNameValuePair("policyName", title_textview
					.getText().toString()));
			jsonObject.put("authPolicy", title_textview.getText().toString());
			// The form values are saved to preferences before the request is sent, so they are
			// kept even if the POST fails.
			saveFormInfo(jsonObject);
			sendPost(list, fileMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送表单内容
	 */

	private void sendPost(List<NameValuePair> list, final Map<String, String> fileMap) {
		if (list == null || list.size() == 0) {
			return;
		}
		final List<NameValuePair> nameValuePairs = list;
		new AsyncTask<String, Object, String>() {
			@Override
			protected void onPreExecute() {
				initProgressDialog(null);
			}

			@Override
			protected String doInBackground(String... params) {
				// Fields and photo files are posted to host + "/term/" + softToken + "/". An empty
				// reply becomes null, which makes the JSON parse in onPostExecute throw and show
				// the failure toast.
				String getRequestResult = AnalyticsHttpClient
						.sendPostWithFile(mam_host + "/term/"
								+ softToken + "/", nameValuePairs, fileMap,
								PolicyInfoActivity.this);
				if (TextUtils.isEmpty(getRequestResult)) {
					return null;
				}
				return getRequestResult;
			}

			@Override
			protected void onPostExecute(String result) {
				// progressDialog is the dialog opened in onPreExecute; a later initProgressDialog
				// would replace the field.
				progressDialog.dismiss();
				// Both branches store auditSid and continue the same way. This one also reads
				// "authStatus", where "Denied" clears the form without changing the saved status,
				// and its message for a missing phone and email differs.
				if (isZhonghua) {
					try {
						JSONObject json = new JSONObject(result);
						String status = json.getString("status");
						if ("ok".equals(status)) {
							// "info" holds a JSON document encoded as a string, so it is parsed a
							// second time.
							JSONObject infoJson = new JSONObject(json.getString("info"));
							auditSid = infoJson.getString("auditSid");
							saveAuditSid(auditSid);
							String authStatus = null;
							if (infoJson.has("authStatus")) {
								authStatus = infoJson.getString("authStatus");
							}
							if ("Denied".equals(authStatus)) {
								showZhonghuaDialog("您提交的用户信息验证失败", uncommitted_audit);
							}else {
								changeStatus(committed_audit, null);
								// With "Direct" the server approves without a code, so polling
								// starts; otherwise the user is asked for the six-digit code.
								if ("Direct".equals(auditType)) {
									autoAuth();
								} else {
									boolean isDigit = false;
									if (infoJson.has("passwdType")) {
										isDigit = "digit".equals(infoJson
												.getString("passwdType"));
									}
									String msg = null;
									String mobile = null;
									String email = null;
									if (infoJson.has("mobileNo")) {
										mobile = infoJson.getString("mobileNo");
										if (!TextUtils.isEmpty(mobile)) {
											msg = "6位验证码已经发送到您的手机" + mobile + "中。";
										}
									}
									if (infoJson.has("email")) {
										email = infoJson.getString("email");
										// If both a phone number and an email are present, the
										// message names both; with only an email it names just the
										// email.
										if (!TextUtils.isEmpty(email)) {
											if (!TextUtils.isEmpty(mobile)) {
												msg = "6位验证码已经发送到您的手机" + mobile + "和邮箱" + email + "中。";
											} else {
												msg = " 6位验证码已经发送到您的 邮箱" + email + "中";
											}
										}
									}
									if (TextUtils.isEmpty(msg)) {
										msg = "未获取到您的通讯信息，请联系管理员。";
									}
									showLicenseVerificationView(true, isDigit, msg);
								}
							}
						} else {
							Toast.makeText(PolicyInfoActivity.this, "获取信息失败!",
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Toast.makeText(PolicyInfoActivity.this, "获取信息失败!",
								Toast.LENGTH_LONG).show();
					}
				}else {
					try {
						JSONObject json = new JSONObject(result);
						String status = json.getString("status");
						if ("ok".equals(status)) {
							JSONObject infoJson = new JSONObject(json.getString("info"));
							auditSid = infoJson.getString("auditSid");
							saveAuditSid(auditSid);
							changeStatus(committed_audit, null);
							if ("Direct".equals(auditType)) {
								autoAuth();
							} else {
								boolean isDigit = false;
								if (infoJson.has("passwdType")) {
									isDigit = "digit".equals(infoJson
											.getString("passwdType"));
								}
								String msg = null;
								String mobile = null;
								String email = null;
								if (infoJson.has("mobileNo")) {
									mobile = infoJson.getString("mobileNo");
									if (!TextUtils.isEmpty(mobile)) {
										msg = "6位验证码已经发送到您的手机" + mobile + "中。";
									}
								}
								if (infoJson.has("email")) {
									email = infoJson.getString("email");
									if (!TextUtils.isEmpty(email)) {
										if (!TextUtils.isEmpty(mobile)) {
											msg = "6位验证码已经发送到您的手机" + mobile + "和邮箱" + email + "中。";
										} else {
											msg = " 6位验证码已经发送到您的 邮箱" + email + "中";
										}
									}
								}
								if (TextUtils.isEmpty(msg)) {
									msg = "您的6位验证码请联系管理员获取。";
								}
								showLicenseVerificationView(true, isDigit, msg);
							}
						} else {
							Toast.makeText(PolicyInfoActivity.this, "获取信息失败!",
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Toast.makeText(PolicyInfoActivity.this, "获取信息失败!",
								Toast.LENGTH_LONG).show();
					}
				}
			}

		}.execute("");
	}

	/* 验证token值 */
	private void lvSubmit(final String key) {
		new AsyncTask<String, Object, String>() {
			@Override
			protected void onPreExecute() {
				initProgressDialog(null);
			}

			@Override
			protected String doInBackground(String... params) {
				// The audit id saved by sendPost picks the record; the reply's p1 holds the token
				// encrypted with the user's code.
				String result = AnalyticsHttpClient.getGetData(mam_host
						+ "/term/" + getAuditSid() + "/at",
						PolicyInfoActivity.this);
				if (TextUtils.isEmpty(result)) {
					return null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				progressDialog.dismiss();
				if (TextUtils.isEmpty(result)) {
					showDialog("认证失败，是否重新认证？", bind, null);
				} else {
					try {
						JSONObject json = new JSONObject(result);
						String status = json.getString("status");
						if ("ok".equals(status)) {
							json = new JSONObject(json.getString("info"));
							String part_1 = json.getString("p1");
							String part_2 = json.getString("p2");
							@SuppressWarnings("static-access")
							String token = Rc4Encrypt.decry_RC4(part_1, key);
							String part_3 = AnalyticsUtility
									.getMD5Code(new String[] { token, key });
							if (part_2.equals(part_3)) {
								// The token is stored as accessToken together with the bind status
								// before getSid, which reads it back from preferences.
								changeStatus(bind, token);
								getSid();
							} else {
								if (isZhonghua) {
									showZhonghuaDialog("验证码校验失败", bind);
								} else {
									getForm();
								}
							}
						} else {
							if (isZhonghua) {
								showZhonghuaDialog("验证码校验失败", bind);
							} else {
								showDialog("您的认证失败，请重新提交申请！", uncommitted_audit,
										null);
							}
						}
					} catch (Exception e) {
						showDialog("认证失败，是否重新认证？", bind, null);
					}
				}
			}
		}.execute("");
	}

	/* 初始化progressdialog */
	private void initProgressDialog(String text) {
		// Each call builds and shows a new dialog and stores it in progressDialog, so callers that
		// run while a dialog is open must check it first, as autoAuth does.
		View view = LayoutInflater.from(PolicyInfoActivity.this).inflate(
				EUExUtil.getResLayoutID("platform_mam_progress_dialog_layout"),
				null);
		TextView mam_progress_dialog_text = (TextView) view
				.findViewById(EUExUtil.getResIdID("mam_progress_dialog_text"));
		mam_progress_dialog_text
				.setText(TextUtils.isEmpty(text) ? "正在加载中,请稍候..." : text);
		progressDialog = new AlertDialog.Builder(PolicyInfoActivity.this)
				.create();
		progressDialog.setView(view);
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true consumes only the search key; other keys reach the dialog, but
				// setCancelable(false) still keeps back from closing it.
				return keyCode == KeyEvent.KEYCODE_SEARCH;
			}
		});
		progressDialog.show();
	}

	private boolean isNumeric(String str) {
		// Digits only; "0123" passes and "12a" fails.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	private boolean isMobileNO(String mobiles) {
		// Eleven digits: 13 followed by any digit, 15 followed by any digit except 4, or 18
		// followed by 0 or 5 to 9, then eight more digits. So "15912345678" passes while
		// "15412345678" and "18112345678" fail.
		Pattern pattern = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		return pattern.matcher(mobiles).matches();
	}

	private void saveAuditSid(String auditSid) {
		SharedPreferences preferences = getSharedPreferences("mamStatus",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("auditSid", auditSid);
		editor.commit();
	}

	/**
	 * The access token is written only when it is non-empty, so a status change without a token
	 * keeps any token already stored.
	 */
	private void changeStatus(int status, String accessToken) {
		SharedPreferences preferences = getSharedPreferences("mamStatus",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("status", status);
		if (!TextUtils.isEmpty(accessToken)) {
			editor.putString("accessToken", accessToken);
		}
		editor.commit();
	}

	private String getAuditSid() {
		SharedPreferences preferences = getSharedPreferences("mamStatus",
				Context.MODE_PRIVATE);
		return preferences.getString("auditSid", null);
	}

	private boolean checkEmail(String email) {
		String rexp = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		return email.matches(rexp);
	}

	private void showLicenseVerificationView(boolean flag, boolean isDigit,
			String msg) {
		// true swaps the form and login button for the code-entry view; false switches back, which
		// is what the back icon does.
		if (flag) {
			formRelativeLayout.setVisibility(View.GONE);
			activeButton.setVisibility(View.GONE);
			lvRelativeLayout.setVisibility(View.VISIBLE);
			if (isDigit) {
				lvRelative_edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else {
				lvRelative_edittext.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			lvRelative_textView.setText(msg);
		} else {
			formRelativeLayout.setVisibility(View.VISIBLE);
			activeButton.setVisibility(View.VISIBLE);
			lvRelativeLayout.setVisibility(View.GONE);
		}
	}

	private void showZhonghuaDialog(String msg, final int status) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				PolicyInfoActivity.this);
		builder.setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, final int id) {
						dialog.dismiss();
						// After a denial every text field is cleared so the user can re-enter the
						// form; after a code failure only the code box is cleared.
						if (status == uncommitted_audit) {
							for (View formView : formList) {
								if (formView instanceof EditText) {
									((EditText) formView).setText("");
								}
							}
						}else if (bind == status) {
							lvRelative_edittext.setText("");
						}
					}
				});
		builder.show();
	}

	/* 显示对话框 */
	private void showDialog(String msg, final int type, final String authorizeId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				PolicyInfoActivity.this);
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						// uncommitted_audit only closes the dialog. committed_audit returns result
						// 1 with the authorize id. bind closes the activity, first relaunching
						// PolicyActivity with this intent's extras when startType is 1.
						if (type == uncommitted_audit) {
							dialog.dismiss();
						} else if (type == committed_audit) {
							Intent intent = new Intent();
							intent.putExtra("result", 1);
							intent.putExtra("authorizeID", authorizeId);
							setResult(RESULT_OK, intent);
							finish();
						} else if (type == bind) {
							dialog.dismiss();
							if (startType == 1) {
								Intent intent = getIntent();
								intent.setClass(PolicyInfoActivity.this, PolicyActivity.class);
								startActivity(intent);
								finish();
							}
							finish();
						}
					}
				});
		// Only the retry dialog offers cancel. Under the "InCourseOf" auth type it finishes
		// without setting a result; otherwise it returns result 0.
		if (type == bind) {
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int id) {
							if ("InCourseOf".equals(authType)) {
								finish();
							} else {
								Intent intent = new Intent();
								intent.putExtra("result", 0);
								setResult(RESULT_OK, intent);
								finish();
							}
						}
					});
		}
		builder.show();
	}

	/* 获取SID */
	private void getSid() {
		new AsyncTask<String, Object, String>() {
			@Override
			protected void onPreExecute() {
				initProgressDialog(null);
			}

			@Override
			protected String doInBackground(String... params) {
				// The whole exchange runs on the background thread, and only "audit", "success" or
				// null reach onPostExecute, with null meaning any failure or unparsable reply.
				String getRequestResult = AnalyticsHttpClient.getGetData(
						mam_host + "/term/" + softToken + "/authSid",
						PolicyInfoActivity.this);
				if (!TextUtils.isEmpty(getRequestResult)) {
					try {
						JSONObject json = new JSONObject(getRequestResult);
						String status = json.getString("status");
						if ("ok".equals(status)) {
							json = new JSONObject(json.getString("info"));
							// For "auth" the client proves it holds the token by posting the MD5
							// of the stored access token and AuthSid back to the same URL. The
							// follow-up reply then decides between "audit" and "success", and a
							// non-ok status counts as "audit".
							if ("auth".equals(json.getString("AuthStatus"))) {
								List<NameValuePair> list = new ArrayList<NameValuePair>();
								list.add(new BasicNameValuePair("md5Code",
										AnalyticsUtility.getMD5Code(new String[] {
												getAccessToken(),
												json.getString("AuthSid") })));
								String postRequestResult = AnalyticsHttpClient
										.sendPostDataByNameValuePair(mam_host
												+ "/term/" + softToken
												+ "/authSid", list,
												PolicyInfoActivity.this);
								// AuthSid is saved as soon as the proof is posted, before the
								// reply is checked, so it is kept even when the result is "audit".
								saveAuthorizeID(json.getString("AuthSid"));
								if (!TextUtils.isEmpty(postRequestResult)) {
									JSONObject json1 = new JSONObject(
											postRequestResult);
									String status1 = json1.getString("status");
									if ("ok".equals(status1)) {
										json1 = new JSONObject(
												json1.getString("info"));
										if ("audit".equals(json1
												.getString("AuthStatus"))) {
											return "audit";
										} else {
											authorizeID = json
													.getString("AuthSid");
											saveAuthorizeID(authorizeID);
											return "success";
										}
									} else {
										return "audit";
									}
								}
								return null;
							} else if ("audit".equals(json
									.getString("AuthStatus"))) {
								return "audit";
							} else {
								authorizeID = json.getString("AuthSid");
								saveAuthorizeID(authorizeID);
								return "success";
							}
						}
					} catch (Exception e) {
						return null;
					}
					return null;
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				progressDialog.dismiss();
				if (TextUtils.isEmpty(result)) {
					showDialog("认证失败，是否重新认证？", bind, null);
				} else if ("audit".equals(result)) {
					getForm();
				} else if ("success".equals(result)) {
					// The id is set to "" when empty, so the committed dialog always returns a
					// non-null "authorizeID".
					if (TextUtils.isEmpty(authorizeID)) {
						authorizeID = "";
					}
					showDialog("您已经完成了身份认证", committed_audit, authorizeID);
				}
			}
		}.execute("");
	}

	private void autoAuth() {
		new AsyncTask<String, Object, String>() {
			@Override
			protected void onPreExecute() {
				// autoAuth calls itself again while the server answers "waitting"; this check
				// keeps the existing dialog instead of opening another on each round.
				if (progressDialog == null || !progressDialog.isShowing()) {
					initProgressDialog("正在等待授权...");
				}
			}

			@Override
			protected String doInBackground(String... params) {
				// The persisted "Waitting" flag adds a 10-second wait before each repeat poll.
				// Because the flag survives in preferences, the first poll after a restart that
				// left it true also waits.
				if (getAutoAuthStatus()) {
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				String getRequestResult = AnalyticsHttpClient.getGetData(
						mam_host + "/term/" + getAuditSid() + "/atWithoutPwd",
						PolicyInfoActivity.this);
				if (!TextUtils.isEmpty(getRequestResult)) {
					return getRequestResult;
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				if (TextUtils.isEmpty(result)) {
					progressDialog.dismiss();
					showDialog("认证失败，是否重新认证？", bind, null);
				} else {
					try {
						JSONObject json = new JSONObject(result);
						String status = json.getString("status");
						if ("ok".equals(status)) {
							progressDialog.dismiss();
							saveAutoAuthStatus(false);
							// On "ok" the token comes directly in the reply, with no code to
							// decrypt, and the flow continues through getSid like the code path.
							String token = json.getString("accessToken");
							changeStatus(bind, token);
							getSid();
						} else if ("waitting".equals(status)) {
							saveAutoAuthStatus(true);
							autoAuth();
						} else if ("denied".equals(status)
								|| "failed".equals(status)) {
							progressDialog.dismiss();
							saveAutoAuthStatus(false);
							showDialog("认证失败，是否重新认证？", bind, null);
						}
					} catch (Exception e) {
						progressDialog.dismiss();
						showDialog("认证失败，是否重新认证？", bind, null);
					}
				}
			}
		}.execute("");
	}

	private int getStatus() {
		SharedPreferences preferences = getSharedPreferences("mamStatus",
				Context.MODE_PRIVATE);
		return preferences.getInt("status", uncommitted_audit);
	}

	private void saveAuthorizeID(String authorizeID) {
		SharedPreferences preferences = getSharedPreferences("mamStatus",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("authorizeID", authorizeID);
		editor.commit();
	}

	private String getAccessToken() {
		SharedPreferences preferences = getSharedPreferences("mamStatus",
				Context.MODE_PRIVATE);
		return preferences.getString("accessToken", null);
	}

	/**
	 * Truncates rather than rounds: 50dp at density 1.5 gives 75px, and 5dp at 1.5 gives 7px.
	 */
	private int dipToInt(int dip) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dip * scale);
	}

	private void saveAutoAuthStatus(boolean flag) {
		SharedPreferences preferences = getSharedPreferences("mamStatus",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("Waitting", flag);
		editor.commit();
	}

	private void saveFormInfo(JSONObject json) {
		if (json == null) {
			return;
		}
		SharedPreferences preferences = getSharedPreferences("mamStatus",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("formInfo", json.toString());
		editor.commit();
	}

	private boolean getAutoAuthStatus() {
		SharedPreferences preferences = getSharedPreferences("mamStatus",
				Context.MODE_PRIVATE);
		return preferences.getBoolean("Waitting", false);
	}

	/**
	 * Returns result -2 so the caller can fetch the form again; used when the server still reports
	 * an audit or the code check fails.
	 */
	private void getForm() {
		Intent intent = new Intent();
		intent.putExtra("result", -2);
		setResult(RESULT_OK, intent);
		finish();
	}

	@SuppressWarnings("deprecation")
	private void doFile() {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		am.getMemoryInfo(memoryInfo);
		// The camera is only opened when the system is not low on memory and at least 31,000,000
		// bytes are free; otherwise a toast is shown and a collection is requested.
		if (!memoryInfo.lowMemory && memoryInfo.availMem >= 31000000l) {
			if (BUtility.sdCardIsWork()) {
				// Every capture goes to the same file in the SD-card root, and makePicture deletes
				// it after copying, so only one capture can be pending at a time.
				m_tempPath = new File(BUtility.getSdCardRootPath() + "demo.jpg");
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(m_tempPath));
				startActivityForResult(intent, 20000);
			} else {
				Toast.makeText(
						PolicyInfoActivity.this,
						ResoureFinder.getInstance().getString(
								PolicyInfoActivity.this,
								"error_sdcard_is_not_available"),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(PolicyInfoActivity.this, "内存不足,无法打开相机",
					Toast.LENGTH_LONG).show();
			Runtime.getRuntime().gc();
		}
	}

	File m_tempPath = null;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only while a capture has been started; onCreate restores both values only when
		// "tempPath" is present.
		if (m_tempPath != null) {
			outState.putString("tempPath", m_tempPath.getPath());
			outState.putInt("selectFileId", selectFileId);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// requestCode is not checked; any OK result is treated as the photo for selectFileId, and
		// a cancelled capture leaves the field unchanged.
		if (resultCode == RESULT_OK) {
			String path = makePicture(m_tempPath);
			if (TextUtils.isEmpty(path)) {
				Toast.makeText(PolicyInfoActivity.this,
						"未知错误，请重新选择", Toast.LENGTH_LONG).show();
			} else {
				// The limit of 3 keeps only "inputName;label" from an earlier tag and replaces any
				// previous path, so taking a second photo overwrites the first.
				String[] tags = ((String) fileMap.get(selectFileId).getTag()).split(";", 3);
				String tag = tags[0] + ";" + tags[1] + ";" + path;
				fileMap.get(selectFileId).setTag(tag);
				fileMap.get(selectFileId).setBackgroundDrawable(
						new BitmapDrawable(
								loadTinyBitmapByLocalPath(path)));
			}
		}
	}

	private String makePicture(File f) {
		String photoPath = AnalyticsAgent.m_rootWgt.m_widgetPath
				+ getPhotoName();
		BitmapFactory.Options option = new BitmapFactory.Options();
		Bitmap bt;
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), option);
		int w = option.outWidth;
		int h = option.outHeight;
		// The sample size follows the larger side: 4000x3000 gets 4 (about 1000x750), 2000x1500
		// gets 2 (1000x750), and 1000x800 is kept at full size.
		if (w > 3600 || h > 3600) {
			option.inSampleSize = 4;
		} else if (w > 2500 || h > 2500) {
			option.inSampleSize = 3;
		} else if (w > 1200 || h > 1200) {
			option.inSampleSize = 2;
		} else {
			option.inSampleSize = 1;
		}
		option.inPurgeable = true;
		option.inInputShareable = true;
		option.inJustDecodeBounds = false;
		// If this decode returns null, compress throws inside the try, and the method returns null
		// so the caller shows its error toast.
		bt = BitmapFactory.decodeFile(f.getAbsolutePath(), option);
		File file = new File(photoPath);
		file.getParentFile().mkdirs();
		BufferedOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new BufferedOutputStream(
					new FileOutputStream(file));
			bt.compress(Bitmap.CompressFormat.JPEG, 97, fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();
		} catch (Exception e) {
			try {
				if (null != fileOutputStream) {
					fileOutputStream.close();
				}
			} catch (IOException e1) {
			}
			return null;
		} finally {
			if (null != bt) {
				bt.recycle();
			}
			// The finally block runs on both success and failure, so the camera's temporary file
			// is always deleted and a rerun must capture again.
			f.delete();
			System.gc();
		}
		return photoPath;
	}

	private String getPhotoName() {
		Date date = new Date();
		// "hh" is the 12-hour clock, so names differ only by date, hour, minute and second within
		// that clock.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
		return "photo/scan" + sdf.format(date) + ".jpg";
	}

	public static Bitmap loadTinyBitmapByLocalPath(String szPath)
			throws OutOfMemoryError {
		// Returns null for a null or empty path, a missing file or a directory; otherwise the file
		// is decoded at full size with no sampling, and a decode failure also gives null.
		if (null == szPath || 0 == szPath.length()) {
			return null;
		}
		Bitmap bitmap = null;
		File file = new File(szPath);
		if (null == file || !file.exists() || file.isDirectory()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inInputShareable = true;
		opts.inPurgeable = true;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fis, null, opts);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != fis) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
}
