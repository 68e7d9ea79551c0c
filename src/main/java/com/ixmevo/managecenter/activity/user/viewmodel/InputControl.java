/*
 * Validation and session helpers for the user screens. It holds field checks that toast a message
 * on failure and regex checks for phone, login name, email and ID number. It also saves and clears
 * login data in preferences. setSP and deleteSP also bind and unbind the push account whose alias
 * is the stored user id, so the two form a pair around a session.
 */
package com.ixmevo.managecenter.activity.user.viewmodel;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmevo.managecenter.activity.user.model.Login;
import com.ixmevo.managecenter.pref.PrefUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * description: 处理输入框逻辑
 */
public class InputControl {
    //验证手机号和验证码
    public Boolean CheckoutTelephone(Activity activity, EditText etPhone, EditText etPassWord){
        // The phone is checked first, so a bad phone shows only the phone message even when the
        // code field is also empty.
        if(isMobileNO(etPhone.getText().toString().trim())==false) {
            Toast.makeText(activity,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
            return false;
        }
        // Any non-blank code passes; its length and content are not checked here.
        if (etPassWord.getText().toString().trim().toCharArray().length>0) {
            return true;
        }
        Toast.makeText(activity,"验证码不正确",Toast.LENGTH_SHORT).show();
        return false;
    }

    //验证登录号
    public Boolean CheckoutLoginNumber(EditText ed_number){
        if (TextUtils.isEmpty(ed_number.getText().toString().trim())){
            return false;
        }
        return true;
    }

    /**
     * 判断手机号是否满足11位
     * @param mobile
     * @return
     */
    public boolean isMobileNO(String mobile) {
        // Empty or null gives false. Otherwise the whole string must be a 1 followed by ten
        // digits, so 13800000000 passes while 1380000000 or 23800000000 fails.
        if (TextUtils.isEmpty(mobile)) return false;
        else return mobile.matches( "[1]\\d{10}");
    }

    /**
     * 判断登录号/用户名是否满足6位以上数字字母组合
     * @param mobile
     * @return
     */
    public boolean isLoginNumber(String mobile) {
        // Needs at least six ASCII letters or digits and nothing else: abc123 passes, while abc12
        // and abc_123 fail.
        if (TextUtils.isEmpty(mobile)) return false;
        else return mobile.matches( "[0-9a-zA-Z]{6,}$");
    }

    /**
     *登陆后储存数据（+信鸽推送账号绑定用户号）
     * @param activity
     * @param login
     */
    public void setSP(Activity activity, Login login){
        PrefUtils.putString(activity,"token",login.getUserinfo().getToken());
        PrefUtils.putInt(activity,"expiretime",login.getUserinfo().getExpiretime());
        PrefUtils.putString(activity,"avatar",login.getUserinfo().getAvatar());
        PrefUtils.putString(activity,"username",login.getUserinfo().getUsername());
        PrefUtils.putString(activity,"nickname",login.getUserinfo().getNickname());
        PrefUtils.putString(activity,"phone",login.getUserinfo().getMobile());
        PrefUtils.putInt(activity,"gender",login.getUserinfo().getGender());
        // id is stored before the bind below, which reads it back from preferences as the push
        // alias.
        PrefUtils.putInt(activity,"id",login.getUserinfo().getId());
        bindJpush(activity,String.valueOf(PrefUtils.getInt(activity,"id",0)));
    }

    /**
     * 绑定信鸽推送账号
     * @param activity
     * @param alias
     */
    private void bindJpush(Activity activity,String alias) {
        // Replaces any accounts bound on this device with this one alias; the callbacks leave the
        // outcome unused.
        XGPushManager.clearAndAppendAccount(activity, alias, XGPushManager.AccountType.UNKNOWN.getValue(),new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {

            }
            @Override
            public void onFail(Object data, int errCode, String msg) {

            }
        });
    }
    private void unBindJpush(Activity activity,String alias) {
        XGPushManager.delAccount(activity,alias,new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {

            }

            @Override
            public void onFail(Object data, int errCode, String msg) {

            }
        });
    }

    /**
     * 清除储存信息 （-信鸽推送账号）
     * @param activity
     */
    public void deleteSP(Activity activity){
        // Unbinding must come before "id" is removed, since afterwards the lookup would fall back
        // to 0 and name a different alias.
        unBindJpush(activity,String.valueOf(PrefUtils.getInt(activity,"id",0)));
        PrefUtils.remove(activity,"token");
        PrefUtils.remove(activity,"avatar");
        PrefUtils.remove(activity,"username");
        PrefUtils.remove(activity,"nickname");
        PrefUtils.remove(activity,"phone");
        PrefUtils.remove(activity,"gender");
        // componyinfo is cleared here although setSP does not write it.
        PrefUtils.remove(activity,"componyinfo");
        PrefUtils.remove(activity,"id");
        PrefUtils.remove(activity,"expiretime");
    }

    /**
     *过滤特殊字符
     * @param str
     * @return
     * @throws PatternSyntaxException
     */
    public  String stringFilter(String str) throws PatternSyntaxException {
        // Keeps ASCII letters, digits and CJK ideographs in U+4E00..U+9FA5 and drops everything
        // else, so "a b-1!中" becomes "ab1中".
        String regEx="[^a-zA-Z0-9\u4E00-\u9FA5]"; //要过滤掉的字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * 判断输入的字符是否是有效邮箱
     * @param email
     * @return
     * @throws PatternSyntaxException
     */
    public boolean inPutEmail(String email) throws PatternSyntaxException {
        String REGEX_EMAIL = "^[A-Za-z0-9\\u4e00-\\u9fa5._%+-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
        if (TextUtils.isEmpty(email)) return false;
        else return email.matches(REGEX_EMAIL);
    }

    /**
     * 身份验证
     * @param IDCard 身份证号码
     * @return
     */
    public boolean isIDCard(String IDCard) {
        // Accepts 15 digits, or 17 digits plus a final digit or X/x; only the format is checked,
        // not the check digit.
        String REGEX = "^\\d{15}$|^\\d{17}[0-9Xx]$";
        return Pattern.matches(REGEX, IDCard);
    }
}
