/*
 * Runs a device-authentication screen. On creation it reads orientation, soft token, audit type
 * and auth type from the launching intent and draws a splash-style backdrop. It then either
 * resumes password-free authorization polling or fetches a list of policy forms from the mam_host
 * server. A policy tap opens PolicyInfoActivity, and the 16-digit password panel posts a digest
 * and stores an access token; both paths can end in getSid, which obtains an authorization ID for
 * the caller. State is shared through the "mamStatus" SharedPreferences file and the single
 * progressDialog field, which each network task shows before its request and dismisses afterwards.
 */
package org.sytavik.wbpalmstar.plugin.uexmam.mam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.base.ResoureFinder;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexmam.analytics.AnalyticsAgent;
import org.sytavik.wbpalmstar.plugin.uexmam.analytics.AnalyticsHttpClient;
import org.sytavik.wbpalmstar.plugin.uexmam.analytics.AnalyticsUtility;

/**
 * Acts as the click listener for the policy rows that initForm builds; the password submit button
 * uses its own anonymous listener instead.
 */
public class PolicyActivity extends Activity implements OnClickListener {

	/**
	 * Values stored under "status" in mamStatus. getStatus returns uncommitted_audit (0) when
	 * nothing is stored, and showView calls getSid only for bind.
	 */
	public static final int uncommitted_audit = 0;
	public static final int committed_audit = 1;
	public static final int bind = 2;

	/**
	 * Internal codes that onCreate maps from the auditType extra. A null or unrecognised extra
	 * stays at 0, so it is handled as auditType_All.
	 */
	private static final int auditType_All = 0;
	private static final int auditType_Active = 1;
	private static final int auditType_Passive = 2;
	private static final int auditType_Direct = 3;

	private ScrollView mam_scrollview;
	private RelativeLayout policyRelativeLayout;
	private RelativeLayout passiveRelativeLayout;
	private RelativeLayout shelter;

	private TextView passiveTextViewLabel;
	private TextView passiveTextView;
	private EditText passiveEditText;
	private Button passiveButton;

	private String auditType;
	private String mam_host;
	private String authType;
	private String softToken;
	private int isPortrait;
	private String authorizeID;
	private AlertDialog progressDialog;
	/**
	 * View ID for the next policy row. It starts at 300 and grows by one per row, so each row can
	 * sit BELOW the row with ID one lower. It is not reset when initForm rebuilds the list, but
	 * id-1 still names the row added just before.
	 */
	private int mam_form_policy_textViewLabel_id = 300;

	/**
	 * Set by onKeyDown for Back or Menu and cleared on every onKeyUp, so the exit dialog opens
	 * only when the key press also went down in this activity.
	 */
	boolean isAllKeyDownUp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		isPortrait = intent.getIntExtra("Orientation",
				ActivityInfo.SCREEN_ORIENTATION_USER);
		// The window feature must be requested before setContentView adds content, or Android
		// throws an exception.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(isPortrait);
		setContentView(EUExUtil
				.getResLayoutID("platform_mam_policy_layout"));
		shelter = (RelativeLayout) findViewById(EUExUtil
				.getResIdID("shelter"));
		shelter.setClickable(true);
		shelter.setBackgroundResource(EUExUtil
				.getResColorID("start_bg_color"));
		ImageView shl_bg = new ImageView(this);
		shl_bg.setBackgroundResource(EUExUtil
				.getResDrawableID("startup_bg"));
		RelativeLayout.LayoutParams bg_lay = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		shl_bg.setLayoutParams(bg_lay);
		shelter.addView(shl_bg);

		ImageView shl_fg = new ImageView(this);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screens narrower than 480 pixels get the small foreground image; all others get the
		// normal one.
		if (dm.widthPixels < 480) {
			shl_fg.setBackgroundResource(EUExUtil
					.getResDrawableID("startup_fg_small"));
		} else {
			shl_fg.setBackgroundResource(EUExUtil
					.getResDrawableID("startup_fg_normal"));
		}
		RelativeLayout.LayoutParams fg_lay = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fg_lay.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		shl_fg.setLayoutParams(fg_lay);
		shelter.addView(shl_fg);

		// Places the mark image at the bottom-right corner of the shelter, on top of the two
		// images added before it.
		ImageView shl_mark = new ImageView(this);
		shl_mark.setBackgroundResource(EResources.mark_bg);
		RelativeLayout.LayoutParams mark_lay = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mark_lay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		mark_lay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		shl_mark.setLayoutParams(mark_lay);
		shelter.addView(shl_mark);

		mam_scrollview = (ScrollView) findViewById(EUExUtil
				.getResIdID("mam_scrollview"));

		policyRelativeLayout = (RelativeLayout) findViewById(EUExUtil
				.getResIdID("policyRelativeLayout"));

		// Base URL for every request in this class, read from a string resource through
		// ResoureFinder.
		mam_host = ResoureFinder.getInstance().getString(this, "mam_host");
		softToken = intent.getStringExtra("SoftToken");
		auditType = intent.getStringExtra("auditType");
		authType = intent.getStringExtra("authType");

		passiveRelativeLayout = (RelativeLayout) findViewById(EUExUtil
				.getResIdID("passiveRelativeLayout"));
		passiveTextView = (TextView) findViewById(EUExUtil
				.getResIdID("passiveTextView"));
		passiveTextView.setText("如果您已经有管理员颁发的16位数字密码，你可在下方填写完成认证");
		passiveTextView.setTextColor(Color.parseColor("#000000"));

		passiveTextViewLabel = (TextView) findViewById(EUExUtil
				.getResIdID("passiveTextViewLabel"));
		passiveTextViewLabel.setText("认证密码:");
		passiveTextViewLabel.setTextColor(Color.parseColor("#000000"));

		passiveEditText = (EditText) findViewById(EUExUtil
				.getResIdID("passiveEditText"));
		passiveEditText.setHintTextColor(Color.parseColor("#004598"));
		passiveEditText.setBackgroundDrawable(null);
		passiveEditText.setHint("请输入认证密码");

		passiveButton = (Button) findViewById(EUExUtil
				.getResIdID("passiveButton"));
		passiveButton.setText("提交");
		// Checks the password before any network call. An empty field shows one toast and stops.
		// Any length other than 16, or any non-digit, shows another: "12345" fails on length, and
		// sixteen characters containing a letter fail isNumeric.
		passiveButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String passive = passiveEditText.getText().toString();
						if (TextUtils.isEmpty(passive)) {
							Toast.makeText(PolicyActivity.this, "认证密码不能为空!",
									Toast.LENGTH_LONG).show();
							return;
						}
						if (passive.length() != 16 || !isNumeric(passive)) {
							Toast.makeText(PolicyActivity.this, "认证密码必须为16位数字!",
									Toast.LENGTH_LONG).show();
							return;
						}
						passiveSubmit(passive);
					}
				});

		// For example, "Passive" becomes 2 and hides the policy list, while "Direct" becomes 3 and
		// hides the password panel.
		int type = 0;
		if ("Passive".equals(auditType))
			type = auditType_Passive;
		else if ("Active".equals(auditType))
			type = auditType_Active;
		else if ("Direct".equals(auditType))
			type = auditType_Direct;
		showView(type);
		// A Waitting flag left true by an earlier run resumes polling instead of loading the
		// policy forms.
		if (getAutoAuthStatus())
			autoAuth();
		else
			getRelative();
	}

	/**
	 * Fetches the policy list with a GET to mam_host/term/<m_appId>/form. A reply with status "ok"
	 * hands its "info" string to initForm. An empty reply, any other status or a JSON error shows
	 * a failure toast. An already-showing progress dialog is reused rather than stacked.
	 */
	private void getRelative() {
		new AsyncTask<String, Object, String>() {
			protected void onPreExecute() {
				if (progressDialog == null || !progressDialog.isShowing())
					initProgressDialog(null);
			}

			protected String doInBackground(String... params) {
				return AnalyticsHttpClient.getGetData(mam_host
						+ "/term/" + AnalyticsAgent.m_appId + "/form",
						PolicyActivity.this);
			}

			protected void onPostExecute(String result) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (TextUtils.isEmpty(result)) {
					Toast.makeText(PolicyActivity.this, "获取信息失败!",
							Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						if ("ok".equals(status)) {
							String info = jsonObject.getString("info");
							initForm(info);
						} else
							Toast.makeText(PolicyActivity.this, "获取信息失败!",
									Toast.LENGTH_LONG).show();
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(PolicyActivity.this, "获取信息失败!",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}.execute();
	}

	/**
	 * Rebuilds the policy rows from scratch. info must be a JSON array of objects, each with a
	 * "policy" text. The first row has no position rule; each later row goes below the previous
	 * one with a 15 dp gap. Each row's tag holds its whole object as JSON for onClick. An
	 * exception partway through keeps the rows already added and shows a toast.
	 */
	private void initForm(String info) {
		policyRelativeLayout.removeAllViews();

		try {
			JSONArray jsonArray = new JSONArray(info);
			RelativeLayout.LayoutParams params = null;

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String policy = jsonObject.getString("policy");
				params = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				if (i > 0) {
					// If the first row took ID 300, the counter is now 301, so the second row is
					// placed BELOW 300.
					params.addRule(RelativeLayout.BELOW,
							mam_form_policy_textViewLabel_id - 1);
					params.topMargin = dipToInt(15);
				}
				TextView textView = new TextView(this);
				textView.setId(mam_form_policy_textViewLabel_id);
				textView.setText(policy);
				textView.setTextColor(Color.parseColor("#000000"));
				textView.setGravity(Gravity.CENTER);
				textView.setBackgroundResource(EUExUtil
						.getResDrawableID("platform_mam_textview_selector"));
				policyRelativeLayout.addView(textView, params);
				textView.setTag(jsonArray.getJSONObject(i).toString());
				textView.setOnClickListener(this);
				mam_form_policy_textViewLabel_id++;
			}
		} catch (Exception e) {
			Toast.makeText(this, "获取信息失败!", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Converts dp to pixels by multiplying by the screen density and truncating. For example, 15
	 * dp at density 1.5 gives 22 px.
	 */
	private int dipToInt(int value) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return (int) (value * dm.density);
	}

	/**
	 * Passes the tapped row's JSON and this screen's own extras on to PolicyInfoActivity.
	 * onActivityResult recognises the reply by request code 500.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, PolicyInfoActivity.class);
		intent.putExtra("json", String.valueOf(v.getTag()));
		intent.putExtra("Orientation", isPortrait);
		intent.putExtra("SoftToken", softToken);
		intent.putExtra("auditType", auditType);
		intent.putExtra("authType", authType);
		startActivityForResult(intent, 500);
	}

	/**
	 * Handles only RESULT_OK replies with request code 500 and non-null data. A "result" of -1
	 * leaves the screen as it is, and -2 reloads the policy list. Any other value, including 0
	 * when the extra is missing, is passed back to this activity's caller before the screen
	 * finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && 500 == requestCode) {
			if (data != null) {
				int result = data.getIntExtra("result", 0);
				if (result == -1)
					return;
				else if (result == -2)
					getRelative();
				else {
					setResult(RESULT_OK, data);
					this.finish();
				}
			}
		}
	}

	/**
	 * Always returns false. When authType is "InCourseOf", confirming exit only finishes the
	 * screen without setting a result. Otherwise confirming first sets result 0 with RESULT_OK.
	 */
	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && isAllKeyDownUp) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if ("InCourseOf".equals(authType)) {
				builder.setTitle(EResources.browser_exitdialog_msg);
				builder.setNegativeButton(EResources.cancel, null);
				builder.setMessage("确定退出身份认证吗？");
				builder.setPositiveButton(EResources.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								PolicyActivity.this.finish();
							}
						});
			} else {
				builder.setTitle(EResources.browser_exitdialog_msg);
				builder.setNegativeButton(EResources.cancel, null);
				builder.setMessage(EResources.browser_exitdialog_app_text);
				builder.setPositiveButton(EResources.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent data = new Intent();
								data.putExtra("result", 0);
								setResult(RESULT_OK, data);
								PolicyActivity.this.finish();
							}
						});
			}
			builder.show();
		}
		isAllKeyDownUp = false;
		return false;
	}

	/**
	 * Posts the getMD5Code digest of the password as md5Pwd to /term/<softToken>/directAt. On
	 * status "ok" it reads p1 and p2 from info and derives p3 from p1 and the password with
	 * Rc4Encrypt.decry_RC4. If getMD5Code(p3, password) equals p2, p3 is stored as the access
	 * token with status bind and getSid runs; otherwise the policy list reloads. Any other status
	 * shows a plain dialog (status 0). An empty reply or an exception offers a retry (status 2).
	 */
	private void passiveSubmit(final String passive) {
		new AsyncTask<String, Object, String>() {
			protected void onPreExecute() {
				initProgressDialog(null);
			}

			protected String doInBackground(String... params) {
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("md5Pwd",
						AnalyticsUtility.getMD5Code(passive)));
				String data = AnalyticsHttpClient.sendPostDataByNameValuePair(
						mam_host + "/term/" + softToken + "/directAt",
						nameValuePairs, PolicyActivity.this);
				if (TextUtils.isEmpty(data))
					return null;
				else
					return data;
			}

			protected void onPostExecute(String result) {
				progressDialog.dismiss();
				if (TextUtils.isEmpty(result))
					showDialog("认证失败，是否重新认证？", 2, null);
				else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						if ("ok".equals(status)) {
							JSONObject info = new JSONObject(jsonObject
									.getString("info"));
							String p1 = info.getString("p1");
							String p2 = info.getString("p2");
							String p3 = Rc4Encrypt.decry_RC4(p1, passive);
							if (p2.equals(AnalyticsUtility.getMD5Code(p3,
									passive))) {
								changeStatus(bind, p3);
								getSid();
							} else {
								getRelative();
							}
						} else
							showDialog("您的认证失败，请重新提交申请！", 0, null);
					} catch (Exception e) {
						showDialog("认证失败，是否重新认证？", 2, null);
					}
				}
			}
		}.execute();
	}

	/**
	 * Sends a GET to /term/<softToken>/authSid. If AuthStatus is "auth", it posts an md5Code
	 * digest of the stored access token and AuthSid to the same URL. The second reply's AuthStatus
	 * then gives "audit", or "success" with a new AuthSid. A first reply of "audit" returns
	 * "audit", and any other AuthStatus counts as success. An empty reply, a non-ok status or an
	 * exception returns null.
	 */
	private void getSid() {
		new AsyncTask<String, Object, String>() {
			protected void onPreExecute() {
				initProgressDialog(null);
			}

			protected String doInBackground(String... params) {
				String data = AnalyticsHttpClient.getGetData(mam_host
						+ "/term/" + softToken + "/authSid",
						PolicyActivity.this);
				if (!TextUtils.isEmpty(data)) {
					try {
						JSONObject jsonObject = new JSONObject(data);
						if ("ok".equals(jsonObject.getString("status"))) {
							JSONObject info = new JSONObject(jsonObject
									.getString("info"));
							if ("auth".equals(info.getString("AuthStatus"))) {
								List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
								nameValuePairs.add(new BasicNameValuePair(
										"md5Code", AnalyticsUtility
												.getMD5Code(
														getAccessToken(),
														info.getString("AuthSid"))));
								String postData = AnalyticsHttpClient
										.sendPostDataByNameValuePair(mam_host
												+ "/term/" + softToken
												+ "/authSid", nameValuePairs,
												PolicyActivity.this);
								// The first AuthSid is saved before the POST reply is checked, so
								// it is kept even when that reply is empty.
								saveAuthorizeID(info.getString("AuthSid"));
								if (!TextUtils.isEmpty(postData)) {
									jsonObject = new JSONObject(postData);
									if ("ok".equals(jsonObject
											.getString("status"))) {
										info = new JSONObject(jsonObject
												.getString("info"));
										if ("audit".equals(info
												.getString("AuthStatus"))) {
											return "audit";
										} else {
											authorizeID = info
													.getString("AuthSid");
											saveAuthorizeID(authorizeID);
											return "success";
										}
									} else
										return "audit";
								}
								return null;
							} else if ("audit".equals(info
									.getString("AuthStatus")))
								return "audit";
							else {
								authorizeID = info.getString("AuthSid");
								saveAuthorizeID(authorizeID);
								return "success";
							}
						}
					} catch (Exception e) {
					}
					return null;
				} else {
					return null;
				}
			}

			// null offers a retry, "audit" reloads the policy list, and "success" shows the
			// completion dialog. authorizeID is blank there if it was never set.
			protected void onPostExecute(String result) {
				progressDialog.dismiss();
				if (TextUtils.isEmpty(result))
					showDialog("认证失败，是否重新认证？", 2, null);
				else if ("audit".equals(result))
					getRelative();
				else if ("success".equals(result)) {
					if (TextUtils.isEmpty(authorizeID))
						authorizeID = "";
					showDialog("您已经完成了身份认证", 1, authorizeID);
				}
			}
		}.execute();
	}

	/**
	 * Shows a dialog that cannot be cancelled, so the user must press a button. On the positive
	 * button, status 1 returns result 1 with authorizeID and finishes; every other status only
	 * dismisses. Only status 2 adds a cancel button, which closes the screen.
	 */
	private void showDialog(String message, final int status,
			final String authorizeID) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (status == 0)
									dialog.dismiss();
								else if (status == 1) {
									Intent data = new Intent();
									data.putExtra("result", 1);
									data.putExtra("authorizeID", authorizeID);
									setResult(RESULT_OK, data);
									PolicyActivity.this.finish();
								} else
									dialog.dismiss();
							}
						});
		if (status == 2)
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// In the "InCourseOf" flow, cancel finishes without a result.
							// Otherwise it reports result 0 to the caller, the same as the exit
							// dialog in onKeyUp.
							if ("InCourseOf".equals(authType)) {
								PolicyActivity.this.finish();
							} else {
								Intent data = new Intent();
								data.putExtra("result", 0);
								setResult(RESULT_OK, data);
								PolicyActivity.this.finish();
							}
						}
					});
		builder.show();
	}

	/**
	 * Creates a new dialog on each call and overwrites the field, so only the latest one can be
	 * dismissed through it. An empty or null message uses the default loading text. The Back key
	 * is consumed, so only code can close the dialog.
	 */
	private void initProgressDialog(String message) {
		View view = LayoutInflater.from(this).inflate(
				EUExUtil.getResLayoutID("platform_mam_progress_dialog_layout"),
				null);
		TextView textView = (TextView) view.findViewById(EUExUtil
				.getResIdID("mam_progress_dialog_text"));
		textView.setText(TextUtils.isEmpty(message) ? "正在加载中,请稍候..." : message);
		progressDialog = new AlertDialog.Builder(this).create();
		progressDialog.setView(view);
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				return false;
			}
		});
		progressDialog.show();
	}

	private boolean isNumeric(String str) {
		// matches() requires the whole string to be digits. The pattern also accepts an empty
		// string, which is why the submit listener checks for emptiness first.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns null if changeStatus has never stored a token.
	 */
	private String getAccessToken() {
		SharedPreferences sharedPreferences = getSharedPreferences("mamStatus",
				Context.MODE_PRIVATE);
		return sharedPreferences.getString("accessToken", null);
	}

	/**
	 * An empty accessToken keeps the previously stored token and updates only the status. commit()
	 * writes synchronously, so getSid, which runs right after, sees the new values.
	 */
	private void changeStatus(int status, String accessToken) {
		SharedPreferences sharedPreferences = getSharedPreferences("mamStatus",
				Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt("status", status);
		if (!TextUtils.isEmpty(accessToken))
			editor.putString("accessToken", accessToken);
		editor.commit();
	}

	private void saveAuthorizeID(String authorizeID) {
		SharedPreferences sharedPreferences = getSharedPreferences("mamStatus",
				Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString("authorizeID", authorizeID);
		editor.commit();
	}

	/**
	 * Defaults to uncommitted_audit (0) on first run.
	 */
	private int getStatus() {
		SharedPreferences sharedPreferences = getSharedPreferences("mamStatus",
				Context.MODE_PRIVATE);
		return sharedPreferences.getInt("status", uncommitted_audit);
	}

	/**
	 * Adjusts the panels for the audit type. Active and Direct hide the password panel, and
	 * Passive hides the policy list. For All and Active, getSid runs straight away when the stored
	 * status is bind; other statuses do nothing more.
	 */
	private void showView(int type) {
		switch (type) {
		case auditType_All:
			if (getStatus() == uncommitted_audit) {

			} else if (getStatus() == committed_audit) {
			} else if (getStatus() == bind) {
				getSid();
			}
			break;
		case auditType_Active:
			passiveRelativeLayout.setVisibility(View.GONE);
			if (getStatus() == uncommitted_audit) {

			} else if (getStatus() == committed_audit) {
			} else if (getStatus() == bind) {
				getSid();
			}
			break;
		case auditType_Passive:
			policyRelativeLayout.setVisibility(View.GONE);
			break;
		case auditType_Direct:
			passiveRelativeLayout.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Polls for password-free authorization using the auditSid stored in mamStatus. "ok" clears
	 * the Waitting flag, stores the returned accessToken with status bind and calls getSid.
	 * "waitting" sets the flag and calls autoAuth again; the progress dialog stays open because
	 * onPreExecute sees it showing. "denied" or "failed" clear the flag and offer a retry. Empty
	 * replies and parse errors also offer a retry.
	 */
	private void autoAuth() {
		new AsyncTask<String, Object, String>() {
			protected void onPreExecute() {
				if (progressDialog == null || !progressDialog.isShowing())
					initProgressDialog("正在等待授权...");
			}

			protected String doInBackground(String... params) {
				// while authorization is pending, wait before polling again
				if (getAutoAuthStatus()) {
					try {
						// The flag is already true when onCreate resumes polling, so even the
						// first request of a new launch waits 10 seconds.
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				String data = AnalyticsHttpClient.getGetData(mam_host
						+ "/term/" + getAuditSid() + "/atWithoutPwd",
						PolicyActivity.this);
				if (TextUtils.isEmpty(data))
					return null;
				else
					return data;
			}

			protected void onPostExecute(String result) {
				if (TextUtils.isEmpty(result)) {
					progressDialog.dismiss();
					showDialog("认证失败，是否重新认证？", 2, null);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						if ("ok".equals(status)) {
							progressDialog.dismiss();
							saveAutoAuthStatus(false);
							String accessToken = jsonObject
									.getString("accessToken");
							changeStatus(bind, accessToken);
							getSid();
						} else if ("waitting".equals(status)) {
							saveAutoAuthStatus(true);
							autoAuth();
						} else if ("denied".equals(status)
								|| "failed".equals(status)) {
							progressDialog.dismiss();
							saveAutoAuthStatus(false);
							showDialog("认证失败，是否重新认证？", 2, null);
						}
					} catch (Exception e) {
						progressDialog.dismiss();
						showDialog("认证失败，是否重新认证？", 2, null);
					}
				}
			}
		}.execute();
	}

	/**
	 * Persists the polling flag under "Waitting" so polling resumes on the next launch of the
	 * screen.
	 */
	private void saveAutoAuthStatus(boolean status) {
		SharedPreferences sharedPreferences = getSharedPreferences("mamStatus",
				Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean("Waitting", status);
		editor.commit();
	}

	/**
	 * Returns false when the flag has never been written.
	 */
	private boolean getAutoAuthStatus() {
		SharedPreferences sharedPreferences = getSharedPreferences("mamStatus",
				Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("Waitting", false);
	}

	/**
	 * Returns the stored audit session ID used in the atWithoutPwd URL, or null if none is stored.
	 */
	private String getAuditSid() {
		SharedPreferences sharedPreferences = getSharedPreferences("mamStatus",
				Context.MODE_PRIVATE);
		return sharedPreferences.getString("auditSid", null);
	}

	/**
	 * Consumes Back and Menu by returning true, so Back does not finish the activity by default;
	 * onKeyUp shows the exit dialog instead. All other keys go to the default handling.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
			isAllKeyDownUp = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

}
