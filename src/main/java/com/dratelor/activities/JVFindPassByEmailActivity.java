/*
 * Runs a three-step password reset by email. Step 1 takes an account name and looks up its bound
 * mail and phone in the background; if a mail address comes back, the screen moves to step 2 and a
 * reset mail is sent to it right away. Step 2 checks the code the user types, and step 3 sets the
 * new password, then opens the login screen with the account name filled in. currentStep indexes
 * layoutList to choose the visible step, and the back paths move it down by one. findUserNameStr
 * is set in step 1 and read by every later task, and all tasks share one progress dialog.
 */
package com.dratelor.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.test.JVACCOUNT;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelor.commons.MyLog;
import com.dratelor.commons.MySharedPreference;
import com.dratelor.utils.AccountUtil;
import com.dratelor.utils.ConfigUtil;
import com.newsmy.temp.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JVFindPassByEmailActivity extends BaseActivity {
    private final static String TAG = "JVFindPassByEmailActivity";
    /**
     * Each layout is added to layoutList in step order, so its list index is the same as the
     * matching currentStep value.
     */
    private LinearLayout step1Layout, step2Layout, step3Layout;
    private EditText findUserNameET, verCodeET, newPassET, confirmNewPassET;
    private Button nextBtn1, nextBtn2, resetPwdBtn;
    private TextView findUserEmailTV, userName, tipTV;

    private ArrayList<LinearLayout> layoutList = new ArrayList<LinearLayout>();
    //0---步骤1；1---步骤2；2---步骤3；
    private int currentStep = 0;
    //步骤1输入的用户名
    private String findUserNameStr;

    /**
     * Each task's onPreExecute dismisses this dialog if it is showing and then shows it again, and
     * onPostExecute dismisses it, so tasks that overlap still share one dialog.
     */
    private ProgressDialog proDialog;

    @Override
    public void onNotify(int what, int arg1, int arg2, Object obj) {

    }

    @Override
    public void onHandler(int what, int arg1, int arg2, Object obj) {

    }

    @Override
    protected void initSettings() {


    }

    @Override
    protected void initUi() {
        // The content view must be set first, or every findViewById call below returns null.
        setContentView(R.layout.findpass_by_email_layout);

        // 左上角返回按钮
        leftBtn = (Button) findViewById(R.id.btn_left);
        // 网络弱提示
        alarmnet = (RelativeLayout) findViewById(R.id.alarmnet);
        // 账号出错提示
        accountError = (TextView) findViewById(R.id.accounterror);
        // 右上角选择按钮
        rightBtn = (Button) findViewById(R.id.btn_right);
        rightBtn.setVisibility(View.GONE);

        // 标题
        currentMenu = (TextView) findViewById(R.id.currentmenu);

        leftBtn.setOnClickListener(mOnClickListener);

        // showLayoutAtIndex(0) at the end of this method replaces this title with the step 1
        // title.
        currentMenu.setText(R.string.cloudstore_service_des);

        step1Layout = (LinearLayout) findViewById(R.id.step1_layout);
        //输入用户名
        findUserNameET = (EditText) findViewById(R.id.find_user_name);
        // Any edit to the account name hides the tip from the previous lookup, so a stale "no
        // mail" or error message does not stay beside a new name.
        findUserNameET.addTextChangedListener(new EditChangedListener());
        //下一步按钮
        nextBtn1 = (Button) findViewById(R.id.next_btn1);
        nextBtn1.setOnClickListener(mOnClickListener);
        tipTV = (TextView) findViewById(R.id.find_tip);
        // INVISIBLE rather than GONE keeps the tip's space in the layout, so showing it later does
        // not move the other views.
        tipTV.setVisibility(View.INVISIBLE);
        proDialog = new ProgressDialog(this);
        // Cancelling the dialog only hides it, because AsyncTask work is not tied to the dialog;
        // the task keeps running and its onPostExecute still acts on the result.
        proDialog.setCancelable(true);
        proDialog.setMessage(getResources().getString(R.string.find_pass_waiting));

        step2Layout = (LinearLayout) findViewById(R.id.step2_layout);
        //邮箱账号
        findUserEmailTV = (TextView) findViewById(R.id.find_user_email);
        //验证码
        verCodeET = (EditText) findViewById(R.id.ver_code);
        //下一步按钮
        nextBtn2 = (Button) findViewById(R.id.next_btn2);
        nextBtn2.setOnClickListener(mOnClickListener);

        step3Layout = (LinearLayout) findViewById(R.id.step3_layout);
        //用户名
        userName = (TextView) findViewById(R.id.user_name);
        //新密码
        newPassET = (EditText) findViewById(R.id.new_pass);
        //确认密码
        confirmNewPassET = (EditText) findViewById(R.id.confirm_new_pass);
        //重置密码按钮
        resetPwdBtn = (Button) findViewById(R.id.reset_pwd_btn);
        resetPwdBtn.setOnClickListener(mOnClickListener);

        layoutList.add(step1Layout);
        layoutList.add(step2Layout);
        layoutList.add(step3Layout);

        // Starting at index 0 matches the initial currentStep of 0.
        showLayoutAtIndex(0);

    }

    /**
     * 监听
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 返回键
                case R.id.btn_left:
                    backMethod();
                    break;
                //步骤1的下一步
                case R.id.next_btn1:
                    // Because of trim, a name made only of spaces counts as empty and gets the
                    // empty-name toast instead of a lookup.
                    findUserNameStr = findUserNameET.getText().toString().trim();
                    if (findUserNameStr != null && !findUserNameStr.equals("")) {
                        CheckUserInfoTask checkUserInfoTask = new CheckUserInfoTask();
                        // The name is passed as the single task parameter, which doInBackground
                        // reads as arg0[0].
                        checkUserInfoTask.execute(findUserNameStr);
                    } else {
                        //请输入用户名
                        showTextToast(R.string.find_pass_user_name_empty);
                    }
                    break;
                //步骤2的下一步
                case R.id.next_btn2:
                    // The arguments are not read; the task takes the account from findUserNameStr
                    // and the code from verCodeET.
                    CheckVeryCodeTask checkVeryCodeTask = new CheckVeryCodeTask();
                    checkVeryCodeTask.execute("", "", null);
                    break;
                //重置密码
                case R.id.reset_pwd_btn:
                    // The checks run in order: empty new password, empty confirmation, mismatch,
                    // then format. Format is checked only on the new password, because by then
                    // both fields are equal.
                    if ("".equalsIgnoreCase(newPassET.getText().toString())) {
                        //请输入新密码
                        showTextToast(R.string.find_pass_new_empty);
                    } else if ("".equalsIgnoreCase(confirmNewPassET.getText().toString())) {
                        //请确认新密码
                        showTextToast(R.string.find_pass_confirm_empty);
                    } else if (newPassET.getText().toString().equals(confirmNewPassET.getText().toString()) == false) {
                        //两次输入的密码不一致
                        showTextToast(R.string.find_pass_not_same);
                        // After a mismatch both fields are cleared, so the user must type the pair
                        // again.
                        newPassET.setText("");
                        confirmNewPassET.setText("");
                    } else if (!AccountUtil.verifyPass(newPassET.getText().toString())) {
                        //密码格式不正确
                        showTextToast(R.string.find_pass_format_err);
                    } else {
                        SetNewpwdTask setNewpwdTask = new SetNewpwdTask();
                        // The arguments are ignored; the task reads the new password and account
                        // name directly.
                        setNewpwdTask.execute("", "", null);
                    }
                    break;

            }
        }
    };

    /**
     * Shows only the layout at index and sets that step's title. An index outside 0 to 2 hides all
     * three layouts and leaves the title as it was.
     */
    private void showLayoutAtIndex(int index) {
        for (int i = 0; i < layoutList.size(); i++) {
            if (i == index) {
                layoutList.get(i).setVisibility(View.VISIBLE);

                switch (index) {
                    case 0:
                        currentMenu.setText(R.string.find_pass_step1_title);
                        break;
                    case 1:
                        currentMenu.setText(R.string.find_pass_step2_title);
                        break;
                    case 2:
                        currentMenu.setText(R.string.find_pass_step3_title);
                        break;
                }
            } else {
                layoutList.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Moves back one step and keeps what was typed in the fields. At step 0 it closes the screen.
     */
    private void backMethod() {
        if (currentStep > 0) {
            currentStep--;
            showLayoutAtIndex(currentStep);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same step-back path, so it leaves the screen only from
        // step 1.
        backMethod();
    }

    @Override
    protected void saveSettings() {


    }

    @Override
    protected void freeMe() {


    }

    /**
     * Step 3 task that resets the password without a session, using the new password text and the
     * account name from step 1.
     */
    class SetNewpwdTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... arg0) {

            return JVACCOUNT.ResetUserPasswordNoSession(newPassET.getText().toString(), findUserNameStr);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer res) {
            if (proDialog != null && proDialog.isShowing()) {
                proDialog.dismiss();
            }
            // 0 means success. The "REMEMBER" preference is cleared, and the login screen opens
            // with the account name and an empty password. Any other value only shows the failure
            // toast, and step 3 stays visible.
            if (res == 0) {
                MySharedPreference.putBoolean("REMEMBER", false);
                showTextToast(R.string.find_pass_reset_succ);

                Intent intent = new Intent();
                intent.setClass(JVFindPassByEmailActivity.this, JVLoginActivity.class);
                intent.putExtra("UserName", findUserNameStr);
                intent.putExtra("UserPass", "");

                startActivity(intent);
            } else {
                showTextToast(R.string.find_pass_reset_failed);

            }
        }

        @Override
        protected void onPreExecute() {
            //开始执行前显示进度条
            if (proDialog != null && proDialog.isShowing()) {
                proDialog.dismiss();
            }
            proDialog.show();
        }

    }

    class CheckVeryCodeTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {

            // Checks the typed code against the account name from step 1, then logs the result.
            int ret = JVACCOUNT.RandCodeCheck(findUserNameStr, verCodeET.getText().toString());

            MyLog.v(TAG, "RandCodeCheck--res =" + ret);
            return ret;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer updateResult) {

            if (proDialog != null && proDialog.isShowing()) {
                proDialog.dismiss();
            }

            // A non-zero result keeps the user on step 2. Zero moves currentStep from 1 to 2 and
            // puts the account name in the step 3 label.
            if (updateResult != 0) {
                showTextToast(R.string.find_pass_code_wrong);
            } else {
                currentStep++;
                showLayoutAtIndex(currentStep);
                userName.setText(findUserNameStr);
            }
        }

        @Override
        protected void onPreExecute() {
            //开始执行前显示进度条
            if (proDialog != null && proDialog.isShowing()) {
                proDialog.dismiss();
            }
            proDialog.show();
        }

    }

    class SendEmailTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... arg0) {
            // Sends the mail to the account from step 1 at the address shown in findUserEmailTV.
            // CheckUserInfoTask fills that view before it starts this task.
            int ret = JVACCOUNT.SendResetMail(
                    findUserNameStr,
                    findUserEmailTV.getText().toString());

            MyLog.v(TAG, "SendResetMail--res =" + ret);
            return ret;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer result) {

            if (proDialog != null && proDialog.isShowing()) {
                proDialog.dismiss();
            }

            // The result only picks which toast is shown; the step does not change either way.
            if (result == 0) {
                showTextToast(R.string.find_pass_mail_sent);
            } else {
                showTextToast(R.string.find_pass_mail_failed);
            }
        }

        @Override
        protected void onPreExecute() {
            //开始执行前显示进度条
            if (proDialog != null && proDialog.isShowing()) {
                proDialog.dismiss();
            }
            proDialog.show();
        }

    }

    /**
     * Step 1 lookup task. Its fields carry the parsed response from doInBackground to
     * onPostExecute.
     */
    class CheckUserInfoTask extends AsyncTask<String, Integer, Integer> {

        String account = "";

        String strResonse = "";
        String strPhone = "";
        String strMail = "";

        @Override
        protected Integer doInBackground(String... arg0) {
            // Points the account client at a cluster server chosen from the account name before
            // the lookup; the returned value is only logged.
            int setRes = ConfigUtil.configClusterServer(findUserNameStr);
            MyLog.v(TAG, "configClusterServer-Res = " + setRes);

            account = arg0[0];

            // 256 is the fallback result. If the response does not parse as JSON, or has no
            // "result" key, ret stays 256, and onPostExecute reaches the final branch and shows
            // the connect-error toast.
            int ret = 256;
            strResonse = JVACCOUNT.GetMailPhoneNoSession(account);
            JSONObject resObject;
            try {
                resObject = new JSONObject(strResonse);
                ret = resObject.optInt("result", 256);
                // Phone and mail are read only on result 0. optString gives "" for a missing key,
                // and onPostExecute treats that as no mail.
                if (ret == 0) {
                    strPhone = resObject.optString("phone");
                    strMail = resObject.optString("mail");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return ret;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer result) {

            if (proDialog != null && proDialog.isShowing()) {
                proDialog.dismiss();
            }

            // On 0 with no mail, the tip is shown and the user stays on step 1. The server
            // language value 1 picks one tip text and any other value picks the other. With a mail
            // address, the address is shown, the screen advances to step 2 and the mail is sent at
            // once.
            if (result == 0) {
                Log.i("TAG", "获取到的手机号" + strPhone);
                if (strMail.equals("") || strMail == null) {
                    if (1 == ConfigUtil.getServerLanguage()) {
                        tipTV.setText(R.string.find_pass_no_mail);
                    }else {
                        tipTV.setText(R.string.find_pass_no_mail_tips);
                    }

                    tipTV.setVisibility(View.VISIBLE);
                } else {
                    findUserEmailTV.setText(strMail);
                    currentStep++;
                    showLayoutAtIndex(currentStep);

                    SendEmailTask sendEmailTask = new SendEmailTask();
                    sendEmailTask.execute("", "", null);
                }
            } else if (result == 6) {
                tipTV.setText(R.string.str_bound_phone_exist);
                tipTV.setVisibility(View.VISIBLE);
            } else if (result == -6) {
                tipTV.setText(R.string.str_connect_fail);
                tipTV.setVisibility(View.VISIBLE);
            } else {
                showTextToast(R.string.str_connect_error);
            }
        }

        @Override
        protected void onPreExecute() {
            //开始执行前显示进度条
            if (proDialog != null && proDialog.isShowing()) {
                proDialog.dismiss();
            }
            proDialog.show();
        }

    }

    /**
     * Watches the account name field only to hide the lookup tip.
     */
    class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Fires on every change, including deletions, so any edit hides the tip.
            tipTV.setVisibility(View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

}
