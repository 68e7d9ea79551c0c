/*
 * Shows one equipment booking order for review and lets the viewer approve, reject or recall it.
 * onCreate binds the views, then asks EquipmentOrderControl for the order named by the "id" intent
 * extra. The control reports back through one BaseDataCallBack: the no-argument initData fills the
 * screen via setData, the String variant ends an approve, reject or recall action, and initFailed
 * toasts the error. The order's status code picks the status label and color, and which action bar
 * appears. The urls list is shared by the photo grid adapter and the full-screen photo viewer.
 */
package com.ixmevo.managecenter.activity.equipment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.jakewharton.rxbinding2.view.RxView;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.equipment.model.EquipmentOrderDetails;
import com.ixmevo.managecenter.activity.global.PhotoActivity;
import com.ixmevo.managecenter.control.EquipmentOrderControl;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.global.Net;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.utils.DialogUtils;
import com.ixmevo.managecenter.utils.Utils;
import com.ixmevo.managecenter.utils.glide.GlideCircleTransform;
import com.ixmevo.managecenter.utils.listview.ZHAdapter;
import com.ixmevo.managecenter.utils.listview.ZHAdapterCallback;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every view field is bound once in initView. Nothing is filled until the details callback runs
 * setData.
 */
public class DeviceAuditDetailsActivity extends BaseActivity {
    private GridView       gvCommentPhoto;
    private TextView       tvName;                   // 器材名称
    private TextView       tvStatus;                 // 状态
    private TextView       tvDesc;                   // 校区·中心
    private TextView       tvOrderTime;              // 预约时间
    private TextView       tvDate;                   // 开始时间
    private TextView       tvTime;                   // 开始时间_时分
    private TextView       tvEndDate;                // 结束时间
    private TextView       tvEndTime;                // 结束时间_时分
    private TextView       tvControlTime;            // 提前时间
    private LinearLayout   llRejected;               // 驳回事由布局
    private TextView       tvOption;                 // 驳回理由
    private ScrollView     scrollview;               // scrollview
    private TextView       tvDetails;                // 说明
    private Button         btnReject;                // 驳回
    private Button         btnPass;                  // 通过
    private TextView       tvCreateTime;             // 创建时间
    private ImageView      ivUserPhoto;              // 用户头像
    private TextView       tvUserName;               // 用户名
    private Button         btnRecall;                // 撤回
    private LinearLayout   llBottom;                 // 底部布局(用在'已审核'状态的底部)

    /**
     * Reads urls by position for each grid cell, so urls must only change before
     * notifyDataSetChanged is called.
     */
    private ZHAdapter             gvCommentPhotoAdapter;
    /**
     * Relative image paths without the host. Net.IMG_HOST is prepended when a cell loads and is
     * passed on to PhotoActivity.
     */
    private ArrayList<String>     urls;
    /**
     * The scrollview's own RelativeLayout params object. initView sets its bottomMargin to 0, and
     * setData raises it to 50 when the audit bar is shown.
     */
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * DialogUtils singleton, used only for the recall confirmation.
     */
    private DialogUtils           instance;
    /**
     * The reject-reason dialog. It is replaced each time the dialog is opened, and the success
     * callback dismisses it if it is still showing.
     */
    private AlertDialog           alertDialog;
    private EditText              etOption;                 // 驳回理由
    private LinearLayout          llAudit;                  // 通过驳回布局
    /**
     * Created in initData with the shared callback. Every request (details, verify, cancel) goes
     * through this one instance.
     */
    private EquipmentOrderControl equipmentOrderControl;    // 控制类
    private EquipmentOrderDetails equipmentOrderDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because the callback's setData writes into the views,
        // urls and adapter that initView creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_audit_details);
        instance = DialogUtils.getInstance();
        initView();
        initData();
        // Registered after initData, so equipmentOrderControl already exists when any button
        // handler calls it.
        clicks();
    }

    private void initData() {
        // One callback object serves every request made through this control, so each method must
        // suit all of them.
        equipmentOrderControl = new EquipmentOrderControl(new BaseDataCallBack() {
            @Override
            public void initData() {
                // No-argument result: hide the spinner and copy the control's stored order details
                // onto the screen.
                dissmissLoadding();
                setData();
            }

            @Override
            public void initData(String s) {
                // Calls the base handling first, then closes any open reason dialog before leaving
                // the screen.
                super.initData(s);
                dissmissLoadding();
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                // Only the exact text "撤回成功" selects the recall toast. Any other message,
                // including null, shows the approval toast.
                if ("撤回成功".equals(s)) {
                    showToast("撤回成功");
                } else {
                    showToast("审批成功");
                }
                Intent intent = getIntent();
                // Returns result code 1 with the launching intent, then closes this screen.
                setResult(1, intent);
                finish();
            }

            @Override
            public void initFailed(Object o) {
                dissmissLoadding();
                // The failure object's toString() is shown as is, and the screen stays open.
                showToast(o.toString());
            }
        });
        // The spinner is hidden by whichever callback method answers.
        showLoadding();
        HashMap<String,Object> map =new HashMap<>();
        // The order id travels as a string. A missing "id" extra defaults to 0 and becomes "0".
        map.put("order_id",getIntent().getIntExtra("id",0)+"");
        equipmentOrderControl.getOrderDetails(map);
    }

    private void setData() {
        // Taken from the control after it reports success. All views below read from this object.
        equipmentOrderDetails = equipmentOrderControl.getEquipmentOrderDetails();    // 订单详情实体

        // 基本信息
        tvName.setText(equipmentOrderDetails.getOrder().getDeviceitem().getName());// 器材名称
        tvUserName.setText(equipmentOrderDetails.getOrder().getUser().getNickname());// 用户名
        // The avatar path is relative and is joined to Net.IMG_HOST. The center-cropped bitmap is
        // wrapped in a circular RoundedBitmapDrawable before display.
        Glide.with(this).load(Net.IMG_HOST+equipmentOrderDetails.getOrder().getUser().getAvatar()).asBitmap().centerCrop().into(new BitmapImageViewTarget(ivUserPhoto) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                ivUserPhoto.setImageDrawable(circularBitmapDrawable);
            }
        }); // 用户头像
        tvCreateTime.setText("时间:"+Utils.convertTimeToString(equipmentOrderDetails.getOrder().getCreatetime(), "yyyy-MM-dd HH:mm"));//创建时间
        tvDesc.setText(equipmentOrderDetails.getOrder().getSchool().getName() + "·" + equipmentOrderDetails.getOrder().getCenterorgan().getName());// 校区
        // Shows the span between the start and end times as computed by Utils.getTimeDiff.
        tvOrderTime.setText(Utils.getTimeDiff(equipmentOrderDetails.getOrder().getStarttime(), equipmentOrderDetails.getOrder().getEndtime())); // 预约时间段
        tvOption.setText(equipmentOrderDetails.getOrder().getReason()); // 状态理由
        tvDetails.setText(equipmentOrderDetails.getOrder().getDetail()); // 订单描述
        // Date as month and day plus the weekday, for example "03月05日 " followed by
        // Utils.getWeek's text. The time of day goes to tvTime separately.
        tvDate.setText(Utils.convertTimeToString(equipmentOrderDetails.getOrder().getStarttime(), "MM月dd日")+" "+Utils.getWeek(equipmentOrderDetails.getOrder().getStarttime())); // 开始时间
        tvEndDate.setText(Utils.convertTimeToString(equipmentOrderDetails.getOrder().getEndtime(), "MM月dd日")+" "+Utils.getWeek(equipmentOrderDetails.getOrder().getEndtime())); // 结束时间
        tvTime.setText(Utils.convertTimeToString(equipmentOrderDetails.getOrder().getStarttime(), "HH:mm")); // 开始时间 时分
        tvEndTime.setText(Utils.convertTimeToString(equipmentOrderDetails.getOrder().getEndtime(), "HH:mm")); // 结束时间 时分

        //时间状态(0：准时，1：提前10分钟，2：提前20分钟，3：提前30分钟，4：提前1小时)
        switch (equipmentOrderDetails.getOrder().getPretimestatus()) {
            case "0":
                tvControlTime.setText("准时");
                break;
            case "1":
                tvControlTime.setText("提前10分钟");
                break;
            case "2":
                tvControlTime.setText("提前20分钟");
                break;
            case "3":
                tvControlTime.setText("提前30分钟");
                break;
            case "4":
                tvControlTime.setText("提前1小时");
                break;
        }
        // Each known status sets both the text and the color. Codes with no case, such as "5",
        // keep the layout defaults and show no extra bar.
        switch (equipmentOrderDetails.getOrder().getStatus()) { // 订单状态
            case "0":
                tvStatus.setTextColor(getResources().getColor(R.color.orange));
                tvStatus.setText("待审核");
                break;
            case "1":

                tvStatus.setTextColor(getResources().getColor(R.color.blue));

                tvStatus.setText("已审核");
                //结束时间大于当前时间才可以撤回
                if ((equipmentOrderDetails.getOrder().getEndtime())>=(System.currentTimeMillis()/1000)) {
                    llBottom.setVisibility(View.VISIBLE);
                    btnRecall.setVisibility(View.VISIBLE);
                }

                break;
            case "2":

                tvStatus.setTextColor(getResources().getColor(R.color.red));

                tvStatus.setText("已驳回");
                // The rejection reason block is only made visible for status "2". initView hides
                // it for every other status.
                llRejected.setVisibility(View.VISIBLE);
                tvOption.setText(this.equipmentOrderDetails.getOrder().getReason());
                break;
            case "3":

                tvStatus.setTextColor(getResources().getColor(R.color.grey5));

                tvStatus.setText("已过期");
                break;
            case "4":

                tvStatus.setTextColor(getResources().getColor(R.color.blue));

                tvStatus.setText("已完成");
                break;
            case "6":

                tvStatus.setTextColor(getResources().getColor(R.color.grey33));

                tvStatus.setText("已取消");
                break;
        }

        // Pass and reject appear only for a pending order when the server's auth_verify flag is
        // true. The margin is written to the shared params object kept from initView.
        if (equipmentOrderDetails.getOrder().getStatus().equals("0") && equipmentOrderDetails.getAuth_verify()) { // 待审核状态且有权限的
            llAudit.setVisibility(View.VISIBLE);
            layoutParams.bottomMargin = 50;
        }

        // With no images the method ends here, so the grid keeps its empty list.
        if (equipmentOrderDetails.getOrder().getImages()==null||equipmentOrderDetails.getOrder().getImages().isEmpty()) {
            return;
        }
        String imgUrl = equipmentOrderDetails.getOrder().getImages();
        // Images is a comma-separated list of relative paths, e.g. "a.jpg,b.jpg" gives two
        // entries. Net.IMG_HOST is prefixed only when each image loads. An empty string has
        // returned above, as it would split to one empty entry.
        String[] imgUrls = imgUrl.split(",");
        if (imgUrls.length > 0) {
            for (String url : imgUrls) {
                urls.add(url);
            }
        }
        // The adapter holds the same urls list, so only a refresh is needed to draw the new
        // entries.
        gvCommentPhotoAdapter.notifyDataSetChanged();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.tv_act_top_center);
        // The screen title comes from the caller's "title" extra.
        title.setText(this.getIntent().getStringExtra("title"));
        this.gvCommentPhoto = (GridView) findViewById(R.id.gv_comment_photo);
        this.tvName = (TextView) findViewById(R.id.tv_name);

        this.tvStatus = (TextView) findViewById(R.id.tv_status);

        this.tvDesc = (TextView) findViewById(R.id.tv_desc);
        this.tvOrderTime = (TextView) findViewById(R.id.tv_order_time);
        this.tvDate = (TextView) findViewById(R.id.tv_date);
        this.tvTime = (TextView) findViewById(R.id.tv_time);
        this.tvEndDate = (TextView) findViewById(R.id.tv_end_date);
        this.tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        this.tvControlTime = (TextView) findViewById(R.id.tv_control_time);
        this.llRejected = (LinearLayout) findViewById(R.id.ll_rejected);
        this.tvOption = (TextView) findViewById(R.id.tv_option);
        this.scrollview = (ScrollView) findViewById(R.id.scrollview);
        this.tvDetails = (TextView) findViewById(R.id.tv_details);
        this.btnReject = (Button) findViewById(R.id.btn_reject);
        this.btnPass = (Button) findViewById(R.id.btn_pass);
        llAudit = (LinearLayout) findViewById(R.id.ll_audit);
        tvCreateTime = (TextView) findViewById(R.id.tv_create_time);
        ivUserPhoto = (ImageView) findViewById(R.id.iv_user_photo);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);

        llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        btnRecall = (Button) findViewById(R.id.btn_recall);

        // Hidden up front; only the rejected status turns it back on.
        llRejected.setVisibility(View.GONE);
        this.urls = new ArrayList<>();
        // The list is empty now and is filled in setData. Each cell loads IMG_HOST plus its path,
        // then applies CenterCrop followed by GlideCircleTransform with the value 5.
        this.gvCommentPhotoAdapter = new ZHAdapter(this.urls, R.layout.item_appintment_photo, this, new ZHAdapterCallback() {
            @Override
            public void getItemView(int i, View view) {
                ImageView ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
                Glide.with(DeviceAuditDetailsActivity.this).load(Net.IMG_HOST + urls.get(i)).dontAnimate().transform(
                        new BitmapTransformation[]{new CenterCrop(DeviceAuditDetailsActivity.this), new GlideCircleTransform(DeviceAuditDetailsActivity.this, 5)})
                        .crossFade().into(ivPhoto);
            }
        });

        this.gvCommentPhoto.setAdapter(this.gvCommentPhotoAdapter);

        // The cast requires the scrollview's parent to be a RelativeLayout. The kept params are
        // later changed by setData.
        layoutParams = (RelativeLayout.LayoutParams) scrollview.getLayoutParams();
        layoutParams.bottomMargin = 0;
        scrollview.setLayoutParams(layoutParams);
        scrollview.setLayoutParams(layoutParams);
    }

    private void clicks() {
        this.gvCommentPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The viewer gets the relative paths, the tapped index and the host separately, so
                // it can build full URLs itself.
                Intent intent = new Intent(DeviceAuditDetailsActivity.this, PhotoActivity.class);

                intent.putStringArrayListExtra("photos", DeviceAuditDetailsActivity.this.urls);
                intent.putExtra("select", i);
                intent.putExtra("baseImageUrl", Net.IMG_HOST);
                startActivity(intent);
            }
        });
        // Reject asks for a reason first. The request is only sent from the dialog's confirm
        // button.
        RxView.clicks(btnReject).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                showOpinionDialog();
            }
        });

        RxView.clicks(btnPass).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Approve needs no reason: the empty string goes as "reason" with verifystatus
                // "2".
                orderVerify("", "2");
            }
        });

        RxView.clicks(btnRecall).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Recall first asks for confirmation. Only the right-hand "确认" button sends the
                // cancel request below.
                instance.showNormalDialog(DeviceAuditDetailsActivity.this, "确定要撤回审核？", "取消", "确认", false);
                instance.setOnclickRightListener(new DialogUtils.onClicksRight() {
                    @Override
                    public void onClicksRight(View view) {
                        HashMap<String, Object> map = new HashMap<>();
                        //order_id = 订单id
                        map.put("order_id", getIntent().getIntExtra("id", 0) + "");
                        // The result comes back through the shared callback. On success,
                        // initData(String) toasts, sets result 1 and finishes.
                        equipmentOrderControl.orderCancel(map);//撤回
                    }
                });
            }
        });
    }

    private void showOpinionDialog() {
        // A new dialog and view are built on each tap, and alertDialog is pointed at the newest
        // one.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.dialog_input, null);
        alertDialogBuilder.setView(dialogView);

        alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // Looked up after show(), from the inflated view that the dialog now displays.
        etOption = (EditText) dialogView.findViewById(R.id.et_option);

        final TextView btnOk = (TextView) dialogView.findViewById(R.id.bt_ok);
        TextView btnCancel = (TextView) dialogView.findViewById(R.id.bt_cancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel only closes the dialog. Nothing is sent, and the order screen stays as it
                // was.
                alertDialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A reason of only spaces counts as empty: the toast shows and the dialog stays
                // open. Otherwise the trimmed text is sent with verifystatus "1".
                if (etOption.getText().toString().trim().length() == 0) {
                    showToast("请输入驳回理由");
                } else {
                    orderVerify(etOption.getText().toString().trim(), "1");
                }
            }
        });
    }

    /**
     * 审核
     */
    private void orderVerify(String reason, String verifyStatus) {
        // All three values are strings, and the order id comes again from the "id" extra,
        // defaulting to "0".
        HashMap<String, String> map = new HashMap<>();
        //order_id = 订单id
        //reason = 理由
        //verifystatus = 1是拒绝 ；2是通过
        map.put("order_id", getIntent().getIntExtra("id", 0) + "");
        map.put("reason", reason);
        map.put("verifystatus", verifyStatus);
        // Shown before sending. The verify result hides it in initData(String) or initFailed.
        showLoadding();
        equipmentOrderControl.getOrderVerify(map);
    }
}
