/*
 * Runs the device authorization screen. Depending on the intent's auditType it shows the active
 * flow, the passive flow, or both. In the active flow the form is fetched from the server and the
 * user picks a policy and fills its fields. The submission is then confirmed with a 6-character
 * code, while the passive flow takes a 16-digit password. Network calls run on short-lived worker
 * threads and report back through a single main-thread Handler, whose message codes drive every
 * screen change. Progress is kept in the "mamStatus" SharedPreferences (status, auditSid,
 * accessToken, authorizeID), so a relaunch resumes at the saved step.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.base.ResoureFinder;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexmam.analytics.AnalyticsAgent;
import org.sytavik.wbpalmstar.plugin.uexmam.analytics.AnalyticsHttpClient;
import org.sytavik.wbpalmstar.plugin.uexmam.analytics.AnalyticsUtility;

//信息申请(含激活信息收集，主动授权，被动授权)
public class MAMFormActivity extends Activity implements OnClickListener {

    /**
     * The activity itself, kept so that worker threads and listeners can pass a Context to Toast
     * and to the AnalyticsHttpClient calls.
     */
    private Context mContext;
    //标题
    private TextView textViewTile;
    //主动授权button
    private Button activeButton;
    //主动授权PTextView
    private TextView activeTextView;
    //被动授权PTextView
    private TextView passiveTextView;
    //被动授权EditText
    private EditText passiveEditText;
    //被动授权Button
    private Button passiveButton;
    //主动信息收集View
    private RelativeLayout formRelativeLayout;
    /**
     * Input views created by changePolicy, in display order; it holds only EditText and Spinner
     * instances, and submit walks it to build the POST body.
     */
    private List<View> formList = new ArrayList<View>();
    /**
     * Holds one clickable label per policy returned by getForm; it is hidden once a policy is
     * picked.
     */
    private RelativeLayout policyRelativeLayout;
    //所选策略的名称
    private String policyName;
    //被动授权View
    private RelativeLayout passiveRelativeLayout;
    /**
     * Direct child of the ScrollView and parent of every form section; the sections are positioned
     * against each other through the fixed view ids below.
     */
    private RelativeLayout scrollViewRelativeLayout;
    private RelativeLayout contentView;
    //进度条
    private AlertDialog progressDialog;
    /**
     * Fixed view ids used only as anchors for RelativeLayout rules such as BELOW and RIGHT_OF, so
     * each must stay unique inside its parent layout.
     */
    private int tile_textview_id = 1;
    private int activeButton_id = 2;
    private int policyLayout_id = 3;
    private int policyTextViewLabel_id = 4;
    private int activeTextView_id = 5;
    private int formRelativeLayout_id = 6;
    private int passiveTextView_id = 7;
    private int passiveTextViewLabel_id = 8;
    private int passiveButton_id = 9;
    private int passiveRelativeLayout_id = 10;
    private int initLicenseVerification_TextView_id = 11;
    private int lvRelativeLayout_id = 12;
    /**
     * Id of the next field label that changePolicy creates; it is reset to 100 on every rebuild,
     * so rows get ids 100, 101, 102 and so on.
     */
    private int mam_form_textViewLabel_id = 100;
    /**
     * Id of the code EditText in the verification panel, used to place the submit button below it.
     */
    private int mam_form_lvEditText_id = 200;
    /**
     * Id of the next policy label; initForm raises it by one per policy so that each label can be
     * placed below the one with id-1.
     */
    private int mam_form_policy_textViewLabel_id = 300;
    /**
     * Audit id returned by a successful form submission; it is also persisted, and lvSubmit reads
     * the stored copy rather than this field.
     */
    private String auditSid;
    /**
     * Verification panel with a hint, a code field and a submit button, shown once a form has been
     * submitted.
     */
    private RelativeLayout lvRelativeLayout;
    /**
     * Field kinds as sent by the server in "inputType"; the same number is written first into each
     * input's tag and read back in submit.
     */
    private final int inputType_Text = 0, inputType_num = 1, inputType_phone = 2, inputType_email = 3, inputType_optionsList = 4;
    /**
     * Codes carried in Message.what from worker threads to the handler; GETFORM_FAIL_MSG is also
     * passed to showDialog as a dialog type, where its value 2 selects the branch that reopens the
     * view.
     */
    private final int JSON_FAIL_MSG = 1, GETFORM_FAIL_MSG = 2, GETFORM_SUCCESS_MSG = 3, SUBMITFORM_SUCCESS_MSG = 4, CHECKAT_SUCCESS_MSG = 5, CHECKAT_FAIL_MSG = 6, MAM_FINISH_MSG = 7, POLICY_CHANGE = 8, SUBMIT_FAIL_MSG = 9;
    /**
     * Values stored under "status" in the mamStatus preferences: 0 means nothing submitted, 1
     * means form submitted and awaiting code, 2 means access token obtained.
     */
    public final static int committed_audit = 1;
    public final static int uncommitted_audit = 0;
    public final static int bind = 2;
    public final static int notNet = 3;
    /**
     * View modes for showView; auditType_All (0) is used when the intent's auditType is neither
     * "Passive" nor "Active".
     */
    private static final int auditType_All = 0, auditType_Active = 1, auditType_Passive = 2;
    private String auditType;
    /**
     * Token from the intent extra "SoftToken", used as a path segment in the submit, direct-auth
     * and authSid URLs.
     */
    private String softToken;
    /**
     * Server base URL read from the string resource "mam_host"; every request URL starts with it
     * followed by "/term/".
     */
    private String mam_host = null;
    /**
     * When this equals "InCourseOf", a cancel button is added and the exit paths finish without
     * setting a result.
     */
    private String authType = null;
    /**
     * Created in onCreate on the main thread, so its handleMessage runs there and may touch views;
     * worker threads only post to it.
     */
    private Handler handler;
    /**
     * Holds the most recently started worker; each network method replaces it without waiting for
     * the previous one.
     */
    private Thread myThread;
    /**
     * Filled by initForm with each policy's fields array, keyed by policy name.
     */
    private Map<String, JSONArray> policyMap = new HashMap<String, JSONArray>();
    /**
     * Static, so a callback set through setFinishCallback stays set for every later instance until
     * replaced; it is invoked after a successful finish.
     */
    private static MAMFinishCallback mFinishCallback = null;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the launch extras, builds the whole view tree in code, and then calls showView,
        // which starts the first network step according to the saved status.
        super.onCreate(savedInstanceState);
        mContext = this;
        Intent intent = getIntent();
        softToken = intent.getStringExtra("SoftToken");
        auditType = intent.getStringExtra("auditType");
        authType = intent.getStringExtra("authType");
        // Falls back to SCREEN_ORIENTATION_USER when the caller passes no "Orientation" extra.
        int oritation = intent.getIntExtra("Orientation", ActivityInfo.SCREEN_ORIENTATION_USER);
        // Android requires this to be called before setContentView, which happens further down.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(oritation);
        ResoureFinder finder = ResoureFinder.getInstance();
        mam_host = finder.getString(this, "mam_host");
        // Every worker result ends here; each case maps a message code to the next UI step or
        // network call.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Whatever the message, the loading dialog of the step that produced it is closed
                // first.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                switch (msg.what) {
                    case JSON_FAIL_MSG:
                        // Passes GETFORM_FAIL_MSG (2) as the dialog type, so the dialog gets a
                        // cancel button that leaves the activity, and its confirm button runs
                        // showView again to retry.
                        showDialog("认证失败，是否重新认证？", GETFORM_FAIL_MSG, null);
                        break;
                    case GETFORM_FAIL_MSG:
                        Toast.makeText(mContext, "获取信息失败!", Toast.LENGTH_LONG).show();
                        break;
                    case GETFORM_SUCCESS_MSG:
                        initForm(formRelativeLayout, (String) msg.obj);
                        break;
                    case SUBMITFORM_SUCCESS_MSG:
                        // Form accepted: the audit id is saved, status moves to committed_audit,
                        // and the code entry panel replaces the form.
                        auditSid = (String) msg.obj;
                        saveAuditSid(auditSid);
                        changeStatus(MAMFormActivity.committed_audit, null);
                        showLicenseVerificationView(true);
                        break;
                    case CHECKAT_SUCCESS_MSG:
                        // A code or password was accepted and the access token is stored, so the
                        // server is asked for the final authorization state.
                        getSid();
                        break;
                    case CHECKAT_FAIL_MSG:
                        // A rejected code, or an authorization still in audit, sends the user back
                        // to a freshly fetched form.
                        getForm();
                        break;
                    case MAM_FINISH_MSG:
                        // An empty or missing AuthSid becomes "", so the result intent always
                        // carries a non-null authorizeID string.
                        String resString = "";
                        String authorizeID = (String) msg.obj;
                        if (!TextUtils.isEmpty(authorizeID)) {
                            resString = authorizeID;
                        }
                        showDialog("您已经完成了身份认证，感谢您使用本软件！", 1, resString);
                        break;
                    case POLICY_CHANGE:
                        changePolicy((JSONArray) msg.obj);
                        break;
                    case SUBMIT_FAIL_MSG:
                        // Type 0 only closes the dialog, leaving the current view as it is.
                        showDialog("您的认证失败，请重新提交申请！", 0, null);
                        break;
                }
            }
        };
        // The root view: a background image, the title bar (created hidden) and the scrolling
        // content below it.
        contentView = new RelativeLayout(this);
        contentView.setBackgroundResource(EUExUtil.getResDrawableID("startup_bg"));
        textViewTile = new TextView(this);
        textViewTile.setId(tile_textview_id);
        textViewTile.setText("授权申请");
        textViewTile.setTextColor(Color.parseColor("#FFFFFFFF"));
        textViewTile.setBackgroundResource(EUExUtil.getResDrawableID("platform_mam_title_bg_shape"));
        textViewTile.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textViewTile.setVisibility(View.GONE);
        RelativeLayout.LayoutParams frameParams1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, dipToInt(40));
        frameParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        frameParams1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        contentView.addView(textViewTile, frameParams1);
        //左上角取消按钮,只有在InCourseOf才会出现
        if ("InCourseOf".equals(authType)) {
            Button cancelButton = new Button(this);
            cancelButton.setText("取消");
            cancelButton.setTextSize(13);
            cancelButton.setTextColor(Color.parseColor("#FFFFFFFF"));
            cancelButton.setBackgroundResource(EUExUtil.getResDrawableID("platform_mam_title_button_selector"));
            cancelButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            RelativeLayout.LayoutParams frameParams3 = new RelativeLayout.LayoutParams(
                    dipToInt(50), dipToInt(35));
            frameParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            frameParams3.topMargin = dipToInt(3);
            frameParams3.leftMargin = dipToInt(5);
            contentView.addView(cancelButton, frameParams3);
        }
        // The sections are chained by BELOW rules: policy list, then form, active button,
        // verification panel, passive hint, passive panel and passive button.
        scrollViewRelativeLayout = new RelativeLayout(this);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setVerticalScrollBarEnabled(false);
        initActiveTextView(scrollViewRelativeLayout);
        initPolicyRelativeLayout(scrollViewRelativeLayout);
        initActiveRelativeLayout(scrollViewRelativeLayout);
        initActiveButton(scrollViewRelativeLayout);
        initLicenseVerification(scrollViewRelativeLayout);
        initPassiveTextView(scrollViewRelativeLayout);
        initPassiveRelativeLayout(scrollViewRelativeLayout);
        initPassiveButton(scrollViewRelativeLayout);
        // The scroll area fills the remaining space below the title bar's id, with 20dp above and
        // 10dp below.
        RelativeLayout.LayoutParams frameParams2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        frameParams2.topMargin = dipToInt(20);
        frameParams2.bottomMargin = dipToInt(10);
        frameParams2.addRule(RelativeLayout.BELOW, tile_textview_id);
        scrollView.addView(scrollViewRelativeLayout);
        contentView.addView(scrollView, frameParams2);
        this.setContentView(contentView);
        //根据auditType选择显示的View
        int viewType = 0;
        if ("Passive".equals(auditType)) {
            viewType = auditType_Passive;
        } else if ("Active".equals(auditType)) {
            viewType = auditType_Active;
        }
        showView(viewType);
    }

    //初始化ActiveTextView
    private void initActiveTextView(RelativeLayout contentRR) {
        // Starts hidden; only showLicenseVerificationView(false) makes it visible.
        activeTextView = new TextView(this);
        activeTextView.setId(activeTextView_id);
        activeTextView.setText("请填写认证信息并提交申请完成认证");
        activeTextView.setTextColor(Color.parseColor("#000000"));
        activeTextView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams rrp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rrp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        activeTextView.setVisibility(View.GONE);
        contentRR.addView(activeTextView, rrp);
    }

    private void initPolicyRelativeLayout(RelativeLayout contentRR) {
        // Fixed 270dp width, centered; initForm later stacks the policy labels inside it.
        policyRelativeLayout = new RelativeLayout(this);
        policyRelativeLayout.setId(policyLayout_id);
        RelativeLayout.LayoutParams rrp = new RelativeLayout.LayoutParams(dipToInt(270),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rrp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        contentRR.addView(policyRelativeLayout, rrp);
    }

    //初始化ActiveRelativeLayout
    private void initActiveRelativeLayout(RelativeLayout contentRR) {
        // Placed below the policy list and left empty until changePolicy fills it for the chosen
        // policy.
        formRelativeLayout = new RelativeLayout(this);
        formRelativeLayout.setId(formRelativeLayout_id);
        RelativeLayout.LayoutParams rrp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rrp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rrp.topMargin = dipToInt(20);
        rrp.addRule(RelativeLayout.BELOW, policyLayout_id);
        contentRR.addView(formRelativeLayout, rrp);
    }

    //初始化ActiveButton
    private void initActiveButton(RelativeLayout contentRR) {
        // Hidden until changePolicy shows it alongside the built form; a tap runs submit.
        activeButton = new Button(this);
        activeButton.setId(activeButton_id);
        activeButton.setText("申请");
        activeButton.setWidth(dipToInt(270));
        activeButton.setTextColor(Color.parseColor("#000000"));
        activeButton.setBackgroundResource(EUExUtil.getResDrawableID("platform_mam_button_selector"));
        activeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });
        activeButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams rrp = new RelativeLayout.LayoutParams(dipToInt(270), dipToInt(40));
        rrp.topMargin = dipToInt(3);
        rrp.addRule(RelativeLayout.BELOW, formRelativeLayout_id);
        contentRR.addView(activeButton, rrp);
    }

    private void initPassiveTextView(RelativeLayout contentRR) {
        // Hint for the passive flow, anchored below the verification panel's id.
        passiveTextView = new TextView(this);
        passiveTextView.setId(passiveTextView_id);
        passiveTextView.setText("如果您已经有管理员颁发的16位数字密码，你可在下方填写完成认证");
        passiveTextView.setTextColor(Color.parseColor("#000000"));
        passiveTextView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams rrp = new RelativeLayout.LayoutParams(dipToInt(270),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rrp.topMargin = dipToInt(5);
        rrp.addRule(RelativeLayout.BELOW, lvRelativeLayout_id);
        contentRR.addView(passiveTextView, rrp);
    }

    private void initPassiveRelativeLayout(RelativeLayout contentRR) {
        // Label and password field side by side, with the label fixed at 100dp and the field at
        // 170dp to its right.
        passiveRelativeLayout = new RelativeLayout(this);
        passiveRelativeLayout.setId(passiveRelativeLayout_id);
        RelativeLayout.LayoutParams rrp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                dipToInt(50));
        rrp.topMargin = dipToInt(5);
        TextView passiveTextViewLabel = new TextView(this);
        passiveTextViewLabel.setId(passiveTextViewLabel_id);
        passiveTextViewLabel.setText("认证密码:");
        passiveTextViewLabel.setTextColor(Color.parseColor("#000000"));
        passiveTextViewLabel.setWidth(dipToInt(100));
        passiveTextViewLabel.setGravity(Gravity.CENTER);
        passiveRelativeLayout.addView(passiveTextViewLabel, rrp);
        RelativeLayout.LayoutParams rrp2 = new RelativeLayout.LayoutParams(dipToInt(170), dipToInt(50));
        rrp2.topMargin = dipToInt(5);
        rrp2.rightMargin = dipToInt(10);
        rrp2.addRule(RelativeLayout.RIGHT_OF, passiveTextViewLabel_id);
        passiveEditText = new EditText(this);
        passiveEditText.setHintTextColor(Color.parseColor("#004598"));
        passiveEditText.setBackgroundDrawable(null);
        passiveEditText.setSingleLine();
        passiveEditText.setHint("请输入认证密码");
        passiveRelativeLayout.setBackgroundResource(EUExUtil.getResDrawableID("platform_mam_login_bg_shape"));
        passiveRelativeLayout.addView(passiveEditText, rrp2);
        RelativeLayout.LayoutParams frameParams2 = new RelativeLayout.LayoutParams(dipToInt(270),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        frameParams2.topMargin = dipToInt(5);
        frameParams2.addRule(RelativeLayout.BELOW, passiveTextView_id);
        contentRR.addView(passiveRelativeLayout, frameParams2);
    }

    private void initPassiveButton(RelativeLayout contentRR) {
        // Validates the 16-digit password locally before any network call is made.
        passiveButton = new Button(this);
        passiveButton.setId(passiveButton_id);
        passiveButton.setText("提交");
        passiveButton.setWidth(dipToInt(270));
        passiveButton.setTextColor(Color.parseColor("#000000"));
        passiveButton.setBackgroundResource(EUExUtil.getResDrawableID("platform_mam_button_selector"));
        passiveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty entry gets its own message; otherwise the length must be exactly 16 and
                // every character a digit, so "1234" or a 16-character string containing a letter
                // are both rejected.
                String passiveEditTextS = passiveEditText.getText().toString();
                if (TextUtils.isEmpty(passiveEditTextS)) {
                    Toast.makeText(mContext, "认证密码不能为空!", Toast.LENGTH_LONG).show();
                } else if (passiveEditTextS.length() != 16 || !isNumeric(passiveEditTextS)) {
                    Toast.makeText(mContext, "认证密码必须为16位数字!", Toast.LENGTH_LONG).show();
                } else {
                    passiveSubmit(passiveEditTextS);
                }
            }
        });
        RelativeLayout.LayoutParams frameParams2 = new RelativeLayout.LayoutParams(dipToInt(270), dipToInt(40));
        frameParams2.topMargin = dipToInt(3);
        frameParams2.addRule(RelativeLayout.BELOW, passiveRelativeLayout_id);
        contentRR.addView(passiveButton, frameParams2);
    }

    private void initLicenseVerification(RelativeLayout contentRR) {
        // Hidden at creation; showLicenseVerificationView(true) shows it when status is
        // committed_audit or right after a form is accepted.
        lvRelativeLayout = new RelativeLayout(this);
        lvRelativeLayout.setId(lvRelativeLayout_id);
        lvRelativeLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams rrp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rrp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rrp.addRule(RelativeLayout.BELOW, activeButton_id);
        contentRR.addView(lvRelativeLayout, rrp);
        TextView verificationTip = new TextView(this);
        verificationTip
                .setId(initLicenseVerification_TextView_id);
        verificationTip.setText("您主动提交的认证请在此输入管理员颁发的6位密码，完成认证确认");
        verificationTip.setTextColor(Color.parseColor("#000000"));
        verificationTip.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams rrp2 = new RelativeLayout.LayoutParams(dipToInt(270),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lvRelativeLayout.addView(verificationTip, rrp2);
        RelativeLayout.LayoutParams rrp3 = new RelativeLayout.LayoutParams(dipToInt(270),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rrp3.addRule(RelativeLayout.BELOW, initLicenseVerification_TextView_id);
        // Declared final so that the button's click listener can read it.
        final EditText lvEditText = new EditText(this);
        lvEditText.setWidth(dipToInt(270));
        lvEditText.setId(mam_form_lvEditText_id);
        lvEditText.setHint("请输入授权验证码");
        lvEditText.setHintTextColor(Color.parseColor("#004598"));
        lvRelativeLayout.addView(lvEditText, rrp3);
        Button verificationLogin = new Button(this);
        verificationLogin.setText("提交");
        verificationLogin.setTextColor(Color.parseColor("#000000"));
        verificationLogin.setWidth(dipToInt(270));
        verificationLogin.setBackgroundResource(EUExUtil.getResDrawableID("platform_mam_button_selector"));
        verificationLogin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the length is checked, so any 6 characters, such as "abc123", pass on to
                // lvSubmit.
                String verificationStr = lvEditText.getText().toString();
                if (TextUtils.isEmpty(verificationStr) || verificationStr.length() != 6) {
                    Toast.makeText(mContext, "验证码必须是6位密码!", Toast.LENGTH_LONG).show();
                } else {
                    lvSubmit(verificationStr);
                }
            }
        });
        RelativeLayout.LayoutParams rrp4 = new RelativeLayout.LayoutParams(dipToInt(270), dipToInt(40));
        rrp4.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rrp4.topMargin = dipToInt(10);
        rrp4.addRule(RelativeLayout.BELOW, mam_form_lvEditText_id);
        lvRelativeLayout.addView(verificationLogin, rrp4);
    }

    //根据保存的状态和auditType显示不同的View
    private void showView(int type) {
        // Chooses which sections stay visible and, for the active and combined modes, which
        // network step to start from the persisted status.
        switch (type) {
            case auditType_All:
                // Status 0 fetches the form, 1 shows the code panel, and 2 asks for the auth
                // state; any other stored value starts nothing.
                if (getStatus() == uncommitted_audit) {
                    getForm();
                } else if (getStatus() == committed_audit) {
                    showLicenseVerificationView(true);
                } else if (getStatus() == bind) {
                    getSid();
                }
                break;
            case auditType_Active:
                // Active mode hides the passive password section and then follows the same status
                // logic as the combined mode.
                passiveTextView.setVisibility(View.GONE);
                passiveRelativeLayout.setVisibility(View.GONE);
                passiveButton.setVisibility(View.GONE);
                if (getStatus() == uncommitted_audit) {
                    getForm();
                } else if (getStatus() == committed_audit) {
                    showLicenseVerificationView(true);
                } else if (getStatus() == bind) {
                    getSid();
                }
                break;
            case auditType_Passive:
                // Passive mode hides the form parts and starts no request; the saved status is not
                // consulted.
                activeTextView.setVisibility(View.GONE);
                policyRelativeLayout.setVisibility(View.GONE);
                formRelativeLayout.setVisibility(View.GONE);
                activeButton.setVisibility(View.GONE);
                break;
        }
    }

    //提交按钮时处理

    private void submit() {
        // Builds the POST body from formList in order and stops at the first empty or invalid
        // field, so nothing is sent until every field passes.
        List<NameValuePair> nvList = new ArrayList<NameValuePair>();
        boolean isVerification = true;
        for (View v : formList) {
            // The tag is "type;inputName;label", as written by changePolicy; for example
            // "2;mobile;Phone" gives the phone check, the key "mobile" and the label used in
            // messages.
            String tag[] = ((String) v.getTag()).split(";");
            String value = null;
            if (v instanceof EditText) {
                // Reset for each field so that one field's failure cannot carry over to the next.
                isVerification = true;
                value = ((EditText) v).getText().toString();
                if (!TextUtils.isEmpty(value)) {
                    switch (Integer.parseInt(tag[0])) {
                        case inputType_Text:
                            break;
                        case inputType_num:
                            if (!isNumeric(value)) {
                                isVerification = false;
                                Toast.makeText(mContext, tag[2] + "必须为数字!", Toast.LENGTH_LONG).show();
                            }
                            break;
                        case inputType_phone:
                            if (!isMobileNO(value)) {
                                isVerification = false;
                                Toast.makeText(mContext, tag[2] + "不是有效的手机号码!", Toast.LENGTH_LONG).show();
                            }
                            break;
                        case inputType_email:
                            if (!checkEmail(value)) {
                                isVerification = false;
                                Toast.makeText(mContext, tag[2] + "不是有效的邮箱地址!", Toast.LENGTH_LONG).show();
                            }
                            break;
                        case inputType_optionsList:
                            break;
                    }
                    // A failed check has already shown its toast; returning here keeps a partial
                    // body from being posted.
                    if (!isVerification) {
                        return;
                    }
                    nvList.add(new BasicNameValuePair(tag[1], value));
                } else {
                    // Any empty text field blocks the whole submission, whatever its type.
                    Toast.makeText(mContext, tag[2] + "不能为空!", Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                // Every non-EditText in formList is a Spinner created by changePolicy; its
                // selected option text is sent as the value.
                value = (String) ((Spinner) v).getSelectedItem();
                nvList.add(new BasicNameValuePair(tag[1], value));
            }
        }
        // policyName is set in onClick when a policy label is tapped, which happens before the
        // form and this button are shown.
        nvList.add(new BasicNameValuePair("policyName", policyName));
        sendPost(nvList);
    }

    //是否是数字，用于简单的验证
    private boolean isNumeric(String str) {
        // With matches() the whole string must be digits, so "12a" fails, while an empty string
        // matches because of the star.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    //是否是手机号，用于简单的验证
    private boolean isMobileNO(String mobiles) {
        // Accepts exactly 11 digits: 13 followed by any digit, 15 followed by any digit except 4,
        // or 18 followed by 0 or 5 to 9, then eight more digits.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    //是否是邮箱，用于简单的验证
    private boolean checkEmail(String email) {
        // Requires alphanumeric runs before the @, optionally joined by a single separator, then
        // dot-separated domain labels and a final part of at least two letters; for example
        // "a.b@x-y.com" matches.
        String check = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(email);
        return matcher.matches();
    }

    //返回的表单信息的汇总处理
    private void initForm(RelativeLayout rl, String jsonStr) {
        try {
            // The info string is a JSON array of {policy, fields}; each entry becomes one
            // clickable label inside policyRelativeLayout.
            JSONArray ja = new JSONArray(jsonStr);
            for (int i = 0; i < ja.length(); i++) {
                String policyName = ja.getJSONObject(i).getString("policy");
                policyMap.put(policyName, ja.getJSONObject(i).getJSONArray("fields"));
                RelativeLayout.LayoutParams rrp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        dipToInt(50));
                // The first label sits at the top; each later one goes below the previous id, so
                // the label with id 301 is placed below 300.
                if (i > 0) {
                    rrp.addRule(RelativeLayout.BELOW, mam_form_policy_textViewLabel_id - 1);
                    rrp.topMargin = dipToInt(15);
                }
                TextView textViewLabel = new TextView(this);
                textViewLabel.setId(mam_form_policy_textViewLabel_id);
                textViewLabel.setText(policyName);
                textViewLabel.setTextColor(Color.parseColor("#000000"));
                textViewLabel.setGravity(Gravity.CENTER);
                textViewLabel.setBackgroundResource(EUExUtil.getResDrawableID("platform_mam_textview_bg"));
                policyRelativeLayout.addView(textViewLabel, rrp);
                // The fields array rides on the label's tag, so onClick can pass it to
                // changePolicy without a lookup.
                textViewLabel.setTag(ja.getJSONObject(i).getJSONArray("fields"));
                textViewLabel.setOnClickListener(this);
                mam_form_policy_textViewLabel_id++;
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(GETFORM_FAIL_MSG);
        }
    }

    private void changePolicy(JSONArray jsonA) {
        // Swaps the policy list for the input form of the chosen policy, building one labelled row
        // per field.
        policyRelativeLayout.setVisibility(View.GONE);
        formRelativeLayout.setVisibility(View.VISIBLE);
        activeButton.setVisibility(View.VISIBLE);
        try {
            // Clearing both the views and formList keeps submit from reading inputs left over from
            // a previously chosen policy.
            formRelativeLayout.removeAllViews();
            formList.clear();
            // Restarting at 100 lets the first row be detected as the one with no row above it.
            mam_form_textViewLabel_id = 100;
            for (int i = 0; i < jsonA.length(); i++) {
                JSONObject jsonO = jsonA.getJSONObject(i);
                RelativeLayout.LayoutParams rrp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        dipToInt(50));
                rrp.topMargin = dipToInt(10);
                // Only the last row gets the 20dp bottom margin, which pads the end of the form's
                // background.
                if (i == jsonA.length() - 1) {
                    rrp.bottomMargin = dipToInt(20);
                }
                // Rows after the first are placed below the previous label; the row with id 102,
                // for example, goes below 101.
                if (mam_form_textViewLabel_id != 100) {
                    rrp.addRule(RelativeLayout.BELOW, mam_form_textViewLabel_id - 1);
                }
                TextView textViewLabel = new TextView(this);
                textViewLabel.setId(mam_form_textViewLabel_id);
                String labelStr = jsonO.getString("inputLabel");
                textViewLabel.setText(labelStr + ":");
                textViewLabel.setTextColor(Color.parseColor("#000000"));
                textViewLabel.setWidth(dipToInt(100));
                textViewLabel.setGravity(Gravity.CENTER);
                formRelativeLayout.addView(textViewLabel, rrp);
                RelativeLayout.LayoutParams rrp2 = new RelativeLayout.LayoutParams(dipToInt(170), dipToInt(50));
                rrp2.topMargin = dipToInt(10);
                if (i == jsonA.length() - 1) {
                    rrp2.bottomMargin = dipToInt(20);
                }
                rrp2.rightMargin = dipToInt(10);
                // Each input sits to the right of its own label and, after the first row, below
                // the previous label, so label and input share a line.
                rrp2.addRule(RelativeLayout.RIGHT_OF, mam_form_textViewLabel_id);
                if (mam_form_textViewLabel_id != 100) {
                    rrp2.addRule(RelativeLayout.BELOW, mam_form_textViewLabel_id - 1);
                }
                // Unknown inputType values add only the label, with no input, so nothing is
                // submitted for such a field.
                switch (jsonO.getInt("inputType")) {
                    case inputType_Text:
                        EditText editTextLabel1 = new EditText(this);
                        editTextLabel1.setHintTextColor(Color.parseColor("#004598"));
                        editTextLabel1.setBackgroundDrawable(null);
                        // This tag is what submit later splits on ';' to find the validation kind,
                        // the POST key and the label shown in error messages.
                        editTextLabel1.setTag(inputType_Text + ";" + jsonO.getString("inputName") + ";" + labelStr);
                        editTextLabel1.setSingleLine();
                        editTextLabel1.setHint(jsonO.optString("defaultValue"));
                        formRelativeLayout.addView(editTextLabel1, rrp2);
                        formList.add(editTextLabel1);
                        break;
                    case inputType_num:
                        EditText editTextLabel2 = new EditText(this);
                        editTextLabel2.setHintTextColor(Color.parseColor("#004598"));
                        editTextLabel2.setBackgroundDrawable(null);
                        editTextLabel2.setTag(inputType_num + ";" + jsonO.getString("inputName") + ";" + labelStr);
                        editTextLabel2.setSingleLine();
                        editTextLabel2.setHint(jsonO.optString("defaultValue"));
                        editTextLabel2.setInputType(InputType.TYPE_CLASS_NUMBER);
                        formRelativeLayout.addView(editTextLabel2, rrp2);
                        formList.add(editTextLabel2);
                        break;
                    case inputType_phone:
                        EditText editTextLabel3 = new EditText(this);
                        editTextLabel3.setHintTextColor(Color.parseColor("#004598"));
                        editTextLabel3.setBackgroundDrawable(null);
                        editTextLabel3.setTag(inputType_phone + ";" + jsonO.getString("inputName") + ";" + labelStr);
                        editTextLabel3.setSingleLine();
                        editTextLabel3.setHint(jsonO.optString("defaultValue"));
                        editTextLabel3.setInputType(InputType.TYPE_CLASS_PHONE);
                        formRelativeLayout.addView(editTextLabel3, rrp2);
                        formList.add(editTextLabel3);
                        break;
                    case inputType_email:
                        EditText editTextLabel4 = new EditText(this);
                        editTextLabel4.setHintTextColor(Color.parseColor("#004598"));
                        editTextLabel4.setBackgroundDrawable(null);
                        editTextLabel4.setTag(inputType_email + ";" + jsonO.getString("inputName") + ";" + labelStr);
                        editTextLabel4.setSingleLine();
                        editTextLabel4.setHint(jsonO.optString("defaultValue"));
                        editTextLabel4.setInputType(InputType.TYPE_CLASS_TEXT);
                        formRelativeLayout.addView(editTextLabel4, rrp2);
                        formList.add(editTextLabel4);
                        break;
                    case inputType_optionsList:
                        // optionsList arrives as a string; after quotes are removed and the first
                        // and last characters are cut, it is split on commas, so ["a","b"] becomes
                        // the options a and b.
                        String optionsListStr = jsonO.getString("optionsList");
                        if (!TextUtils.isEmpty(optionsListStr)) {
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                                    android.R.layout.simple_spinner_item);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            optionsListStr = optionsListStr.replaceAll("\"", "");
                            optionsListStr = optionsListStr.substring(1, optionsListStr.length() - 1);
                            String[] options = optionsListStr.split(",");
                            Spinner optionsList = new Spinner(this);
                            optionsList.setAdapter(adapter);
                            optionsList.setTag(inputType_optionsList + ";" + jsonO.getString("inputName") + ";" + labelStr);
                            for (int j = 0; j < options.length; j++) {
                                if (options[j].equals(jsonO.optString("defaultValue"))) {
                                    optionsList.setSelection(j);
                                }
                                adapter.add(options[j]);
                            }
                            formRelativeLayout.addView(optionsList, rrp2);
                            formList.add(optionsList);
                        }
                        break;
                }
                // A 2dp grey divider goes under every row except the last, anchored below the
                // current label.
                if (i != jsonA.length() - 1) {
                    ImageView imageLine = new ImageView(this);
                    imageLine.setBackgroundColor(Color.parseColor("#C5C5C5"));
                    RelativeLayout.LayoutParams rrp3 = new RelativeLayout.LayoutParams(dipToInt(270), dipToInt(2));
                    rrp3.topMargin = dipToInt(4);
                    rrp3.rightMargin = 0;
                    rrp3.leftMargin = 0;
                    rrp3.addRule(RelativeLayout.BELOW, mam_form_textViewLabel_id);
                    formRelativeLayout.addView(imageLine, rrp3);
                }
                // Advanced for every row, including those with unknown types, so that the next
                // row's BELOW rule refers to this row's label.
                mam_form_textViewLabel_id++;
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(GETFORM_FAIL_MSG);
        }

        formRelativeLayout.setBackgroundResource(EUExUtil.getResDrawableID("platform_mam_login_bg_shape"));
    }

    private void getForm() {
        // Fetches the form definition for this app's id on a worker thread; the result comes back
        // as GETFORM_SUCCESS_MSG carrying the info string, or as a failure code.
        initProgressDialog();
        myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    String getFormUrl = mam_host + "/term" + "/" + AnalyticsAgent.m_rootWgt.m_appId + "/form";
                    String rs = AnalyticsHttpClient.getGetData(getFormUrl, mContext);
                    // An empty reply is treated like an authentication failure and offers a retry,
                    // while a non-"ok" status or a parse error only shows the fetch-failed toast.
                    if (TextUtils.isEmpty(rs)) {
                        msg.what = JSON_FAIL_MSG;
                        handler.sendMessage(msg);
                    } else {
                        JSONObject resultJO = new JSONObject(rs);
                        if ("ok".equals(resultJO.getString("status"))) {
                            msg.what = GETFORM_SUCCESS_MSG;
                            msg.obj = resultJO.getString("info");
                            handler.sendMessage(msg);
                        } else {
                            msg.what = GETFORM_FAIL_MSG;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    msg.what = GETFORM_FAIL_MSG;
                    handler.sendMessage(msg);
                }
            }
        });
        myThread.start();
    }

    /**
     * true swaps the form for the code entry panel; false restores the form parts and hides the
     * panel.
     */
    private void showLicenseVerificationView(boolean flag) {
        if (flag) {
            activeTextView.setVisibility(View.GONE);
            policyRelativeLayout.setVisibility(View.GONE);
            formRelativeLayout.setVisibility(View.GONE);
            activeButton.setVisibility(View.GONE);
            lvRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            activeTextView.setVisibility(View.VISIBLE);
            policyRelativeLayout.setVisibility(View.VISIBLE);
            formRelativeLayout.setVisibility(View.VISIBLE);
            activeButton.setVisibility(View.VISIBLE);
            lvRelativeLayout.setVisibility(View.GONE);
        }
    }

    //提交表单申请信息
    private void sendPost(final List<NameValuePair> nameValuePairs) {
        // Never hit from submit, which always adds policyName, but it keeps an empty list from
        // being posted.
        if (nameValuePairs == null || nameValuePairs.size() == 0) {
            return;
        }
        initProgressDialog();
        myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Posts to the softToken path; a reply with status "ok" carries an info JSON
                // string whose auditSid is handed back to the handler.
                String postUrl = mam_host + "/term" + "/" + softToken + "/";
                String rs = AnalyticsHttpClient.sendPostDataByNameValuePair(postUrl, nameValuePairs, mContext);
                Message msg = new Message();
                if (TextUtils.isEmpty(rs)) {
                    msg.what = JSON_FAIL_MSG;
                    handler.sendMessage(msg);
                } else {
                    try {
                        JSONObject resultJO = new JSONObject(rs);
                        if ("ok".equals(resultJO.getString("status"))) {
                            // info is itself a JSON string, so it is parsed a second time to read
                            // auditSid.
                            JSONObject jo = new JSONObject(resultJO.getString("info"));
                            msg.what = SUBMITFORM_SUCCESS_MSG;
                            msg.obj = jo.getString("auditSid");
                            handler.sendMessage(msg);
                        } else {
                            msg.what = GETFORM_FAIL_MSG;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        msg.what = GETFORM_FAIL_MSG;
                        handler.sendMessage(msg);
                    }
                }
            }
        });
        myThread.start();
    }

    //激活认证
    private void lvSubmit(final String verificationCode) {
        // Checks the 6-character code against the server's answer for the saved auditSid; a match
        // stores the access token and moves on to getSid.
        initProgressDialog();
        myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Uses the auditSid read from preferences, so this works after a relaunch even
                // though the field is unset.
                String getAuthStatusUrl = mam_host + "/term" + "/" + getAuditSid() + "/at";
                String rs = AnalyticsHttpClient.getGetData(getAuthStatusUrl, mContext);
                Message msg = new Message();
                if (TextUtils.isEmpty(rs)) {
                    msg.what = JSON_FAIL_MSG;
                    handler.sendMessage(msg);
                } else {
                    try {
                        JSONObject resultJO = new JSONObject(rs);
                        if ("ok".equals(resultJO.getString("status"))) {
                            JSONObject jo = new JSONObject(resultJO.getString("info"));
                            // p1 is transformed with the code as key; the code is accepted only if
                            // getMD5Code over [p1, code] equals p2, and the transformed p1 is then
                            // kept as the access token.
                            String p1 = jo.getString("p1");
                            String p2 = jo.getString("p2");
                            p1 = Rc4Encrypt.decry_RC4(p1, verificationCode);
                            String tempStr = AnalyticsUtility.getMD5Code(new String[]{p1, verificationCode});
                            if (p2.equals(tempStr)) {
                                // The status is written here on the worker thread before the
                                // success message is sent, so getSid can already read the new
                                // token.
                                changeStatus(MAMFormActivity.bind, p1);
                                msg.what = CHECKAT_SUCCESS_MSG;
                                handler.sendMessage(msg);
                            } else {
                                msg.what = CHECKAT_FAIL_MSG;
                                handler.sendMessage(msg);
                            }
                        } else {
                            // A non-"ok" status means the submission failed, and the dialog asks
                            // the user to apply again; a parse error instead offers the retry
                            // dialog.
                            msg.what = SUBMIT_FAIL_MSG;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        msg.what = JSON_FAIL_MSG;
                        handler.sendMessage(msg);
                    }
                }
            }
        });
        myThread.start();
    }

    //被动授权
    private void passiveSubmit(final String pwd) {
        // Passive flow: the 16-digit password takes the role that the verification code plays in
        // lvSubmit.
        initProgressDialog();
        myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> nvPairs = new ArrayList<NameValuePair>();
                // Only the getMD5Code digest of the password is posted, under the key md5Pwd.
                nvPairs.add(new BasicNameValuePair("md5Pwd", AnalyticsUtility.getMD5Code(new String[]{pwd})));
                String postUrl = mam_host + "/term" + "/" + softToken + "/directAt";
                String rs = AnalyticsHttpClient.sendPostDataByNameValuePair(postUrl, nvPairs, mContext);
                Message msg = new Message();
                if (TextUtils.isEmpty(rs)) {
                    msg.what = JSON_FAIL_MSG;
                    handler.sendMessage(msg);
                } else {
                    try {
                        JSONObject resultJO = new JSONObject(rs);
                        if ("ok".equals(resultJO.getString("status"))) {
                            JSONObject jo = new JSONObject(resultJO.getString("info"));
                            String p1 = jo.getString("p1");
                            String p2 = jo.getString("p2");
                            // Same acceptance check as lvSubmit, with the password as key and as
                            // the second input to the digest.
                            p1 = Rc4Encrypt.decry_RC4(p1, pwd);
                            String tempStr = AnalyticsUtility.getMD5Code(new String[]{p1, pwd});
                            if (p2.equals(tempStr)) {
                                changeStatus(MAMFormActivity.bind, p1);
                                msg.what = CHECKAT_SUCCESS_MSG;
                                handler.sendMessage(msg);
                            } else {
                                msg.what = CHECKAT_FAIL_MSG;
                                handler.sendMessage(msg);
                            }
                        } else {
                            msg.what = SUBMIT_FAIL_MSG;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        msg.what = JSON_FAIL_MSG;
                        handler.sendMessage(msg);
                    }
                }
            }
        });
        myThread.start();
    }

    //获取Sid
    private void getSid() {
        // Asks the server for the authorization state; it runs after a code or password is
        // accepted and whenever the saved status is bind.
        initProgressDialog();
        myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 3000 ms before asking; an interrupt is only logged and the request
                    // still goes ahead.
                    Thread.sleep(3000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                String getAuthStatusUrl = mam_host + "/term" + "/" + softToken + "/authSid";
                String rs = AnalyticsHttpClient.getGetData(getAuthStatusUrl, mContext);
                Message msg = new Message();
                if (TextUtils.isEmpty(rs)) {
                    msg.what = JSON_FAIL_MSG;
                    handler.sendMessage(msg);
                } else {
                    try {
                        JSONObject resultJO = new JSONObject(rs);
                        if ("ok".equals(resultJO.getString("status"))) {
                            JSONObject jo = new JSONObject(resultJO.getString("info"));
                            // "auth" needs a confirming POST, "audit" means still pending and
                            // sends the user back to the form, and any other state finishes the
                            // flow.
                            if ("auth".equals(jo.getString("AuthStatus"))) {
                                List<NameValuePair> nvPairs = new ArrayList<NameValuePair>();
                                // The confirmation is a digest over the stored access token and
                                // the AuthSid; a null token is passed as is.
                                String md5Code = AnalyticsUtility.getMD5Code(new String[]{getAccessToken(), jo.getString("AuthSid")});
                                nvPairs.add(new BasicNameValuePair("md5Code", md5Code));
                                String postUrl = mam_host + "/term" + "/" + softToken + "/authSid";
                                String rs2 = AnalyticsHttpClient.sendPostDataByNameValuePair(postUrl, nvPairs,
                                        mContext);
                                // The AuthSid is stored before the confirmation reply is checked,
                                // so it is kept even if confirmation fails.
                                saveAuthorizeID(jo.getString("AuthSid"));
                                if (TextUtils.isEmpty(rs2)) {
                                    msg.what = JSON_FAIL_MSG;
                                    handler.sendMessage(msg);
                                } else {
                                    JSONObject jo2 = new JSONObject(rs2);
                                    if ("ok".equals(jo2.getString("status"))) {
                                        String auth = new JSONObject(jo2.getString("info")).getString("AuthStatus");
                                        // If the confirmation still reports "audit", the flow goes
                                        // back to the form; any other AuthStatus counts as
                                        // finished.
                                        if ("audit".equals(auth)) {
                                            msg.what = CHECKAT_FAIL_MSG;
                                            handler.sendMessage(msg);
                                        } else {
                                            //发送认证完成的消息
                                            msg.what = MAM_FINISH_MSG;
                                            // The AuthSid becomes the authorizeID returned to the
                                            // caller through the finish dialog.
                                            msg.obj = jo.getString("AuthSid");
                                            handler.sendMessage(msg);
                                            saveAuthorizeID(jo.getString("AuthSid"));
                                        }
                                    } else {
                                        msg.what = CHECKAT_FAIL_MSG;
                                        handler.sendMessage(msg);
                                    }
                                }
                            } else if ("audit".equals(jo.getString("AuthStatus"))) {
                                msg.what = CHECKAT_FAIL_MSG;
                                handler.sendMessage(msg);
                            } else {
                                //发送认证完成的消息
                                msg.what = MAM_FINISH_MSG;
                                msg.obj = jo.getString("AuthSid");
                                handler.sendMessage(msg);
                                saveAuthorizeID(jo.getString("AuthSid"));
                            }
                        } else {
                            // A non-"ok" status from the first authSid request is shown as the
                            // retry dialog.
                            msg.what = JSON_FAIL_MSG;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        msg.what = JSON_FAIL_MSG;
                        handler.sendMessage(msg);
                    }
                }
            }
        });
        myThread.start();
    }

    private void initProgressDialog() {
        // Each call inflates a new dialog and overwrites progressDialog; it can be cancelled with
        // back, and the handler dismisses it on the next message.
        View v = LayoutInflater.from(this).inflate(EUExUtil.getResLayoutID("platform_mam_progress_dialog_layout"),
                null);
        TextView textView = (TextView) v.findViewById(EUExUtil.getResIdID("mam_progress_dialog_text"));
        textView.setText("正在加载中,请稍后.....");
        progressDialog = new AlertDialog.Builder(MAMFormActivity.this).create();
        progressDialog.setView(v);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * @param status      0:初始化 1:已提交申请 2:已经绑定
     * @param accessToken 绑定时的access_token
     */
    private void changeStatus(int status, String accessToken) {

        // Saves the step reached; showView reads it on the next launch to decide where to resume.
        SharedPreferences sp = getSharedPreferences("mamStatus", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt("status", status);
        // An empty token leaves any earlier accessToken untouched; for example
        // changeStatus(committed_audit, null) only updates status.
        if (!TextUtils.isEmpty(accessToken)) {
            editor.putString("accessToken", accessToken);
        }
        editor.commit();
    }

    private void saveAuthorizeID(String authorizeID) {
        // Saved when getSid obtains an AuthSid.
        SharedPreferences sp = getSharedPreferences("mamStatus", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("authorizeID", authorizeID);
        editor.commit();
    }

    /**
     * Read back by getAuditSid when the verification code is checked.
     */
    private void saveAuditSid(String auditSid) {
        SharedPreferences sp = getSharedPreferences("mamStatus", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("auditSid", auditSid);
        editor.commit();
    }

    private String getAuditSid() {
        // Returns null if no form has been submitted yet.
        return getSharedPreferences("mamStatus", Context.MODE_PRIVATE).getString("auditSid", null);
    }

    private int getStatus() {
        // A fresh install has no stored status and reads as uncommitted_audit, so showView begins
        // by fetching the form.
        return getSharedPreferences("mamStatus", Context.MODE_PRIVATE).getInt("status", uncommitted_audit);
    }

    private String getAccessToken() {
        // Returns null until lvSubmit or passiveSubmit stores a token.
        return getSharedPreferences("mamStatus", Context.MODE_PRIVATE).getString("accessToken", null);
    }

    private int dipToInt(int dip) {
        // Converts dp to pixels with the screen density and truncates; at density 1.5,
        // dipToInt(270) gives 405 and dipToInt(35) gives 52.
        return (int) (dip * getResources().getDisplayMetrics().density);
    }

    /**
     * Set by onKeyDown for back and menu, so that onKeyUp reacts only to a back press whose
     * key-down this activity saw.
     */
    boolean isAllKeyDownUp = false;

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back shows an exit confirmation instead of closing; with InCourseOf, confirming just
        // finishes, otherwise it sets result 0 before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK && isAllKeyDownUp) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if ("InCourseOf".equals(authType)) {
                builder.setTitle(EResources.browser_exitdialog_msg);
                builder.setNegativeButton(EResources.cancel, null);
                builder.setMessage("确定退出身份认证吗？");
                builder.setPositiveButton(EResources.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            } else {
                builder.setTitle(EResources.browser_exitdialog_msg);
                builder.setNegativeButton(EResources.cancel, null);
                builder.setMessage(EResources.browser_exitdialog_app_text);
                builder.setPositiveButton(EResources.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("result", 0);//0失败，1成功
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
            builder.show();
        }
        // Cleared after every key-up, including menu, so the next back press must again start with
        // a key-down here.
        isAllKeyDownUp = false;
        return false;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and menu are consumed here so that the default back handling does not close the
        // activity before onKeyUp asks.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:
                isAllKeyDownUp = true;
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Static setter; the callback is run by showDialog's type 1 branch after finish is called.
     */
    public static void setFinishCallback(MAMFinishCallback finishCallback){
        mFinishCallback = finishCallback;
    }

    /**
     * type selects the confirm action: 0 only closes, 1 returns result 1 with authorizeID and runs
     * the finish callback, and any other value reruns showView.
     */
    private void showDialog(String msg, final int type, final String res) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                int viewType = 0;
                if (type == 0) {
                    dialog.cancel();
                } else if (type == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("result", 1);//0失败，1成功
                    intent.putExtra("authorizeID", res);//用户的认证ID
                    setResult(RESULT_OK, intent);
                    finish();
                    if(mFinishCallback != null){
                        mFinishCallback.finishCallback();
                    }
                } else {
                    if ("Passive".equals(auditType)) {
                        viewType = auditType_Passive;
                    } else if ("Active".equals(auditType)) {
                        viewType = auditType_Active;
                    }
                    showView(viewType);
                }
            }
        });
        // Only type 2 gets a cancel button, which leaves the activity either without a result
        // (InCourseOf) or with result 0.
        if (type == GETFORM_FAIL_MSG) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if ("InCourseOf".equals(authType)) {
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("result", 0);//0失败，1成功
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
        builder.show();
    }

    @Override
    public void onClick(View v) {
        // Registered only on the policy labels in initForm; the label's tag holds that policy's
        // fields array.
        Message msg = new Message();
        msg.what = POLICY_CHANGE;
        msg.obj = v.getTag();
        // The label text becomes the policyName that submit sends; it is set before the message is
        // posted.
        policyName = ((TextView) v).getText().toString();
        handler.sendMessage(msg);
    }

}
