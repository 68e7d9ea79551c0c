/*
 * Shows the signed-in user's profile screen. initView fills phone, gender, nickname and username
 * from PrefUtils and draws the stored avatar; initData asks UserModel for fresh center data;
 * clicks wires the rows to phone change, password change and the image picker. A picked image
 * travels from onActivityResult to CommonControl.uploadFile and then to the CommonControl
 * callback, which keeps the returned path in avatar and passes it to UserModel.profile.
 * UserModel's string callback then saves that path under "avatar" and redraws the picture, so the
 * avatar field is state shared between the two callbacks and must be set before profile is called.
 */
package com.ixmevo.managecenter.activity.sidebar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.jakewharton.rxbinding2.view.RxView;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.user.ChangePasswordActivity;
import com.ixmevo.managecenter.activity.user.VerifyPhoneNumberActivity;
import com.ixmevo.managecenter.activity.user.model.User;
import com.ixmevo.managecenter.activity.user.viewmodel.UserModel;
import com.ixmevo.managecenter.control.CommonControl;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.global.Net;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.pref.PrefUtils;
import com.ixmevo.managecenter.utils.Utils;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Every avatar load here uses the same Glide chain: it loads IMG_HOST plus a relative path as a
 * bitmap and center-crops it. In setResource the bitmap is wrapped in a circular
 * RoundedBitmapDrawable instead of being set directly, so the picture always shows as a circle.
 */
public class PersonalCenterActivity extends BaseActivity {

    private LinearLayout llChangePassword, llPhone, llUserName, llPicture;

    private ImageView ivPicture;

    private TextView tvPhone, tvSex, tvRealName, tvUserName;

    private User user;

    private UserModel userModel;

    private CommonControl commonControl;

    /**
     * Server path of the last uploaded image; the CommonControl callback sets it, and UserModel's
     * string callback reads it when it stores and redraws the avatar.
     */
    private String avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        //初始化view
        initView();
        // 初始化数据
        initData();
        // 实现点击事件
        clicks();
    }

    private void initData() {
        // The no-argument callback reads userModel.getUser() and redraws the avatar from that
        // user's path. The string callback saves the path held in avatar to prefs and redraws from
        // it. A failure shows the message and hides the loader.
        userModel = new UserModel(new BaseDataCallBack() {
            @Override
            public void initData() {
                dissmissLoadding();
                //个人中心接口
                user = userModel.getUser();
                Glide.with(PersonalCenterActivity.this).load(Net.IMG_HOST + user.getAvatar()).asBitmap().centerCrop()
                        .into(new BitmapImageViewTarget(ivPicture) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                ivPicture.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }


            @Override
            public void initData(String s) {
                super.initData(s);
                dissmissLoadding();
                showToast("修改成功");
                //修改用户信息
                PrefUtils.putString(PersonalCenterActivity.this, "avatar", avatar);
                Glide.with(PersonalCenterActivity.this).load(Net.IMG_HOST + avatar).asBitmap().centerCrop()
                        .into(new BitmapImageViewTarget(ivPicture) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                ivPicture.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }

            @Override
            public void initFailed(Object o) {
                showToast(o.toString());
                dissmissLoadding();
            }
        });
        //个人中心接口
        userModel.getUserCenter();

        // Created after userModel because its string callback forwards the upload result to
        // userModel.profile.
        commonControl = new CommonControl(new BaseDataCallBack() {
            @Override
            public void initData() {
                dissmissLoadding();
            }

            @Override
            public void initData(String s) {
                // The uploaded path is kept in avatar before profile is called, because
                // UserModel's string callback reads that field. The request string is "?avatar="
                // plus the path, so a path a/b.jpg is sent as ?avatar=a/b.jpg.
                dissmissLoadding();
                super.initData(s);
                //上传文件
                avatar = s;
                //修改头像
                userModel.profile("?avatar=" + s);
            }

            @Override
            public void initFailed(Object o) {
                showToast(o.toString());
                dissmissLoadding();
            }
        });
    }


    private void initView() {
        TextView tvTopTitle = (TextView) findViewById(R.id.tv_act_top_center);
        tvTopTitle.setText("个人资料");

        llChangePassword = (LinearLayout) findViewById(R.id.ll_change_password);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        // Masks the middle four of eleven consecutive digits, so 12345678901 becomes 123****8901.
        // A value with no run of eleven digits, including the empty default, is shown unchanged.
        tvPhone.setText(PrefUtils.getString(this, "phone", "").replaceAll
                ("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        llPhone = (LinearLayout) findViewById(R.id.ll_phone);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        // A missing gender key defaults to 0 and so shows the same label as a stored 0; any other
        // stored number gets the other label.
        tvSex.setText(PrefUtils.getInt(this, "gender", 0) == 0 ? "女" : "男");
        tvRealName = (TextView) findViewById(R.id.tv_real_name);
        tvRealName.setText(PrefUtils.getString(this, "nickname", ""));
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvUserName.setText(PrefUtils.getString(this, "username", ""));
        llUserName = (LinearLayout) findViewById(R.id.ll_user_name);
        ivPicture = (ImageView) findViewById(R.id.iv_picture);
        llPicture = (LinearLayout) findViewById(R.id.ll_picture);
        //头像
        Glide.with(this).load(Net.IMG_HOST + PrefUtils.getString(this, "avatar", "")).asBitmap().centerCrop()
                .into(new BitmapImageViewTarget(ivPicture) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        ivPicture.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    private void clicks() {
        //更换手机
        RxView.clicks(llPhone).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // No result is awaited from this screen; the masked phone text is refreshed in
                // onResume when the user comes back.
                Intent intent = new Intent(PersonalCenterActivity.this, VerifyPhoneNumberActivity.class);
                intent.putExtra("codeType", "resetpwd");
                intent.putExtra("type", "changemobile");
                startActivity(intent);
            }
        });
        //修改密码
        RxView.clicks(llChangePassword).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                startActivity(new Intent(PersonalCenterActivity.this, ChangePasswordActivity.class));
            }
        });
        //修改头像
        RxView.clicks(llPicture).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                //开启图片选择器
                ImageSelector.builder()
                        .useCamera(true) // 设置是否使用拍照
                        .setSingle(true)  //设置是否单选
                        .canPreview(true) //是否可以预览图片
                        .setMaxSelectCount(1) // 图片的最大选择数量
                        .start(PersonalCenterActivity.this, 10); // 打开相册
            }
        });
    }


    //当个人资料手机被更改时  返回更新个人页面
    @Override
    protected void onResume() {
        super.onResume();
        // Only the phone is refreshed on resume; the other fields keep the values read once in
        // initView.
        tvPhone.setText(PrefUtils.getString(this, "phone", "").replaceAll
                ("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early when no intent comes back, so getStringArrayListExtra is never called on
        // null.
        if (null == data) {
            return;
        }
        ArrayList<String> images = data.getStringArrayListExtra("select_result");
        if (requestCode == 10 && data != null) {
            try {
                for (String image : images) {
                    // Each selected path is turned into a File and uploaded separately, and each
                    // successful upload goes through the CommonControl callback, which sends its
                    // own profile change. An IOException during conversion skips the remaining
                    // files and is shown as a toast.
                    File file = Utils.fileString2FileInputStream(image);
                    commonControl.uploadFile(file);
                }
            } catch (IOException e) {
                e.printStackTrace();
                showToast(e.toString());
            }
        }
    }
}
