/*
 * Shows one equipment booking, fetched by the order id passed in the "id" intent extra, and offers
 * follow-up actions that depend on its status. onCreate runs initView, then initData, then clicks.
 * initView binds views and sets up a photo grid over the urls list. initData asks
 * EquipmentOrderControl for the details; the callback's success path calls setData, which fills
 * the views, picks the bottom buttons and loads the photo list. The buttons rebook, renew or
 * cancel through the same control, and the string callback returns result 100 and closes the
 * screen.
 */
package com.ixmevo.managecenter.activity.equipment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.jakewharton.rxbinding2.view.RxView;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.equipment.model.EquipmentOrderDetails;
import com.ixmevo.managecenter.activity.global.PhotoActivity;
import com.ixmevo.managecenter.activity.sidebar.MyReservationActivity;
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

public class AppointmentDetailsActivity extends BaseActivity {
    private TextView tvName;
    private TextView tvStatus;
    private TextView tvDesc;
    private TextView tvOrderTime;
    private TextView tvDate;
    private TextView tvTime;
    private TextView tvEndDate;
    private TextView tvEndTime;
    private LinearLayout llRejected;
    private TextView tvOption;
    private GridView gvCommentPhoto;
    private Button btnContract;
    private Button btnCancel;
    /**
     * Filled from the control in setData; the click handlers read the order from it.
     */
    private EquipmentOrderDetails equipmentOrderDetails;
    private TextView tvControlTime;
    private TextView tvDetails;
    private ScrollView scrollview;
    private LinearLayout llBottom;
    /**
     * Shared DialogUtils instance used for the cancel confirmation.
     */
    private DialogUtils instance;
    private EquipmentOrderControl equipmentOrderControl;
    private ZHAdapter gvCommentPhotoAdapter;
    /**
     * The ScrollView's layout params, with a bottom margin of 0 from initView; setData sets it to
     * 50 whenever the bottom bar is made visible.
     */
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Backing list of the photo grid adapter and the list handed to PhotoActivity; each entry is
     * appended to Net.IMG_HOST to form an image address.
     */
    private ArrayList<String> urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_details);
        this.instance = DialogUtils.getInstance();
        // initView must come first, because the request callbacks write into the views, the urls
        // list and the layout params it creates.
        initView();
        initData();
        clicks();
    }

    private void initData() {
        // The control reports on this callback: initData() after the details load,
        // initData(String) for its string result, and initFailed on error.
        this.equipmentOrderControl = new EquipmentOrderControl(new BaseDataCallBack() {
            @Override
            public void initData() {
                // Hides the loading indicator and then reads the loaded details into the views.
                AppointmentDetailsActivity.this.dissmissLoadding();
                AppointmentDetailsActivity.this.setData();
            }

            @Override
            public void initData(String s) {
                super.initData(s);
                AppointmentDetailsActivity.this.dissmissLoadding();
                // Returns result code 100 to the caller before closing the screen.
                AppointmentDetailsActivity.this.setResult(100, new Intent(AppointmentDetailsActivity.this, MyReservationActivity.class));
                AppointmentDetailsActivity.this.finish();
            }

            @Override
            public void initFailed(Object code) {
                AppointmentDetailsActivity.this.dissmissLoadding();
                // Whatever object the control reports as the failure is shown through its
                // toString.
                AppointmentDetailsActivity.this.showToast(code.toString());
            }
        });
        // Shown before the request; each callback path dismisses it.
        showLoadding();
        HashMap<String, Object> map = new HashMap<>();
        // The order id is sent as a string; a missing "id" extra sends "0".
        map.put("order_id", String.valueOf(getIntent().getIntExtra("id", 0)));
        this.equipmentOrderControl.getOrderDetails(map);
    }

    private void setData() {
        this.equipmentOrderDetails = this.equipmentOrderControl.getEquipmentOrderDetails();
        this.tvName.setText(this.equipmentOrderDetails.getOrder().getDeviceitem().getName());
        // School name and center organ name, joined by a middle dot.
        this.tvDesc.setText(this.equipmentOrderDetails.getOrder().getSchool().getName() + "·" + this.equipmentOrderDetails.getOrder().getCenterorgan().getName());
        this.tvOrderTime.setText(Utils.getTimeDiff(this.equipmentOrderDetails.getOrder().getStarttime(), this.equipmentOrderDetails.getOrder().getEndtime()));
        this.tvOption.setText(this.equipmentOrderDetails.getOrder().getReason());
        this.tvDetails.setText(this.equipmentOrderDetails.getOrder().getDetail());
        this.tvDate.setText(Utils.convertTimeToString(this.equipmentOrderDetails.getOrder().getStarttime(), "MM月dd日") + " " + Utils.getWeek(this.equipmentOrderDetails.getOrder().getStarttime()));
        this.tvEndDate.setText(Utils.convertTimeToString(this.equipmentOrderDetails.getOrder().getEndtime(), "MM月dd日") + " " + Utils.getWeek(this.equipmentOrderDetails.getOrder().getEndtime()));
        this.tvTime.setText(Utils.convertTimeToString(this.equipmentOrderDetails.getOrder().getStarttime(), "HH:mm"));
        this.tvEndTime.setText(Utils.convertTimeToString(this.equipmentOrderDetails.getOrder().getEndtime(), "HH:mm"));
        // An unlisted pretimestatus leaves tvControlTime unchanged.
        switch (this.equipmentOrderDetails.getOrder().getPretimestatus()) {
            case "0":
                this.tvControlTime.setText("准时");
                break;
            case "1":
                this.tvControlTime.setText("提前10分钟");
                break;
            case "2":
                this.tvControlTime.setText("提前20分钟");
                break;
            case "3":
                this.tvControlTime.setText("提前30分钟");
                break;
            case "4":
                this.tvControlTime.setText("提前1小时");
                break;
        }
        // Status "1" offers renewal through btnContract; the same status can also show cancel
        // below.
        if (this.equipmentOrderDetails.getOrder().getStatus().equals("1")) {
            this.llBottom.setVisibility(View.VISIBLE);
            this.btnContract.setVisibility(View.VISIBLE);
            this.btnContract.setText("续约");
            this.layoutParams.bottomMargin = 50;
        }
        // The end time is compared with the current time in seconds, so cancel is offered for
        // status "0" or "1" only while the end has not passed. For example, end 1000 with now 999
        // shows the button, and end 998 hides it.
        if ((this.equipmentOrderDetails.getOrder().getStatus().equals("0") || this.equipmentOrderDetails.getOrder().getStatus().equals("1")) && this.equipmentOrderDetails.getOrder().getEndtime() >= System.currentTimeMillis() / 1000) {
            this.llBottom.setVisibility(View.VISIBLE);
            this.btnCancel.setVisibility(View.VISIBLE);
            this.btnCancel.setText("取消预约");
            this.layoutParams.bottomMargin = 50;
        }
        // Statuses "2", "3" and "4" reuse btnContract to rebook; statuses "5" and "6" show no
        // bottom buttons.
        if (this.equipmentOrderDetails.getOrder().getStatus().equals("2") || this.equipmentOrderDetails.getOrder().getStatus().equals("3") || this.equipmentOrderDetails.getOrder().getStatus().equals("4")) {
            this.llBottom.setVisibility(View.VISIBLE);
            this.btnContract.setVisibility(View.VISIBLE);
            this.btnContract.setText("重新预约");
            this.layoutParams.bottomMargin = 50;
        }
        // "5" and any other status leave tvStatus as laid out.
        switch (this.equipmentOrderDetails.getOrder().getStatus()) {
            case "0":
                this.tvStatus.setTextColor(getResources().getColor(R.color.orange));
                this.tvStatus.setText("待审核");
                break;
            case "1":
                this.tvStatus.setTextColor(getResources().getColor(R.color.blue));
                this.tvStatus.setText("已审核");
                break;
            case "2":
                this.tvStatus.setTextColor(getResources().getColor(R.color.red));
                this.tvStatus.setText("已驳回");
                this.llRejected.setVisibility(View.VISIBLE);
                this.tvOption.setText(this.equipmentOrderDetails.getOrder().getReason());
                break;
            case "3":
                this.tvStatus.setTextColor(getResources().getColor(R.color.grey5));
                this.tvStatus.setText("已过期");
                break;
            case "4":
                this.tvStatus.setTextColor(getResources().getColor(R.color.blue));
                this.tvStatus.setText("已完成");
                break;
            case "6":
                this.tvStatus.setTextColor(getResources().getColor(R.color.grey33));
                this.tvStatus.setText("已取消");
                break;
        }
        // With no images (null or empty) the grid stays empty and the adapter is not notified.
        if (this.equipmentOrderDetails.getOrder().getImages() == null || this.equipmentOrderDetails.getOrder().getImages().isEmpty()) {
            return;
        }
        // The images field is a comma-separated list of paths; "a.jpg,b.jpg" adds two entries to
        // urls.
        String[] arr = this.equipmentOrderDetails.getOrder().getImages().split(",");
        if (arr.length > 0) {
            for (String url : arr) {
                this.urls.add(url);
            }
        }
        // The adapter reads urls directly, so it must be notified after the list grows for the
        // grid to redraw.
        this.gvCommentPhotoAdapter.notifyDataSetChanged();
    }

    private void clicks() {
        this.gvCommentPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Opens the photo viewer with the full list, the tapped index and the image host,
                // so the viewer can page through all photos.
                Intent intent = new Intent(AppointmentDetailsActivity.this, PhotoActivity.class);
                intent.putStringArrayListExtra("photos", AppointmentDetailsActivity.this.urls);
                intent.putExtra("select", i);
                intent.putExtra("baseImageUrl", Net.IMG_HOST);
                AppointmentDetailsActivity.this.startActivity(intent);
            }
        });
        RxView.clicks(this.btnContract).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object empty) throws Exception {
                // Statuses "2", "3" and "4" rebook (the device's day list); "1" renews.
                if (AppointmentDetailsActivity.this.equipmentOrderDetails.getOrder().getStatus().matches("[234]")) {
                    Intent intent = new Intent(AppointmentDetailsActivity.this, EquipmentBookingTimeActivity.class);
                    intent.putExtra("device_id", AppointmentDetailsActivity.this.equipmentOrderDetails.getOrder().getDevice_id());
                    intent.putExtra("name", AppointmentDetailsActivity.this.equipmentOrderDetails.getOrder().getDeviceitem().getName());
                    intent.putExtra("address", AppointmentDetailsActivity.this.equipmentOrderDetails.getOrder().getSchool().getName());
                    AppointmentDetailsActivity.this.startActivity(intent);
                }
                if (AppointmentDetailsActivity.this.equipmentOrderDetails.getOrder().getStatus().equals("1")) {
                    Intent intent = new Intent(AppointmentDetailsActivity.this, EquipmentBookingActivity.class);
                    // Current time in milliseconds; the order times are brought to the same unit
                    // below before any comparison.
                    long currentTime = System.currentTimeMillis();
                    // 10-digit timestamps are in seconds; convert them to milliseconds
                    if (AppointmentDetailsActivity.this.equipmentOrderDetails.getOrder().getStarttime().toString().length() == 10) {
                        AppointmentDetailsActivity.this.equipmentOrderDetails.getOrder().setStarttime(AppointmentDetailsActivity.this.equipmentOrderDetails.getOrder().getStarttime() * 1000);
                    }
                    if (AppointmentDetailsActivity.this.equipmentOrderDetails.getOrder().getEndtime().toString().length() == 10) {
                        AppointmentDetailsActivity.this.equipmentOrderDetails.getOrder().setEndtime(AppointmentDetailsActivity.this.equipmentOrderDetails.getOrder().getEndtime() * 1000);
                    }
                    intent.putExtra("device_id", AppointmentDetailsActivity.this.equipmentOrderDetails.getOrder().getDevice_id());
                    intent.putExtra("name", AppointmentDetailsActivity.this.equipmentOrderDetails.getOrder().getDeviceitem().getName());
                    // If the booking has already ended, the renewal starts 300000 ms (5 minutes)
                    // from now; otherwise it starts at the old end time.
                    intent.putExtra("startTime", currentTime > AppointmentDetailsActivity.this.equipmentOrderDetails.getOrder().getEndtime() ? 300000 + currentTime : AppointmentDetailsActivity.this.equipmentOrderDetails.getOrder().getEndtime());
                    // The renewal lasts one hour (3600000 ms). With the old end E still ahead, the
                    // new booking runs from E to E + 3600000; if it has ended, it runs to now +
                    // 3600000.
                    intent.putExtra("endTime", currentTime > AppointmentDetailsActivity.this.equipmentOrderDetails.getOrder().getEndtime() ? 3600000 + currentTime : AppointmentDetailsActivity.this.equipmentOrderDetails.getOrder().getEndtime() + 3600000);
                    // The day shown is the later of now and the original start, formatted
                    // "yyyy-MM-dd".
                    intent.putExtra("time", Utils.convertTimeToString(currentTime > AppointmentDetailsActivity.this.equipmentOrderDetails.getOrder().getStarttime() ? currentTime : AppointmentDetailsActivity.this.equipmentOrderDetails.getOrder().getStarttime(), "yyyy-MM-dd"));
                    intent.putExtra("address", AppointmentDetailsActivity.this.equipmentOrderDetails.getOrder().getSchool().getName());
                    AppointmentDetailsActivity.this.startActivity(intent);
                }
            }
        });
        RxView.clicks(this.btnCancel).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object empty) throws Exception {
                AppointmentDetailsActivity.this.instance.showNormalDialog(AppointmentDetailsActivity.this, "确定取消设备预约？", "取消", "确认", false);
                // Only the confirm (right) button sends the cancellation, using the same order id
                // as the details request.
                AppointmentDetailsActivity.this.instance.setOnclickRightListener(new DialogUtils.onClicksRight() {
                    @Override
                    public void onClicksRight(View view) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("order_id", String.valueOf(AppointmentDetailsActivity.this.getIntent().getIntExtra("id", 0)));
                        AppointmentDetailsActivity.this.equipmentOrderControl.orderCancel(map);
                    }
                });
            }
        });
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_act_top_center)).setText(getIntent().getStringExtra("title"));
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
        this.btnContract = (Button) findViewById(R.id.btn_contract);
        this.btnCancel = (Button) findViewById(R.id.btn_cancel);
        this.scrollview = (ScrollView) findViewById(R.id.scrollview);
        this.tvDetails = (TextView) findViewById(R.id.tv_details);
        this.llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        // Hidden until setData finds status "2".
        this.llRejected.setVisibility(View.GONE);
        this.urls = new ArrayList<>();
        // Each grid cell loads Net.IMG_HOST plus its path with Glide. It center-crops the image,
        // then applies GlideCircleTransform with 5, without fade animation on load.
        this.gvCommentPhotoAdapter = new ZHAdapter(this.urls, R.layout.item_appintment_photo, this, new ZHAdapterCallback() {
            @Override
            public void getItemView(int pos, View view) {
                ImageView ivPhoto = (ImageView) view.findViewById(R.id.iv_photo);
                Glide.with(AppointmentDetailsActivity.this).load(Net.IMG_HOST + AppointmentDetailsActivity.this.urls.get(pos)).dontAnimate().transform(new BitmapTransformation[]{new CenterCrop(AppointmentDetailsActivity.this), new GlideCircleTransform(AppointmentDetailsActivity.this, 5)}).crossFade().into(ivPhoto);
            }
        });
        this.gvCommentPhoto.setAdapter(this.gvCommentPhotoAdapter);
        this.layoutParams = (RelativeLayout.LayoutParams) this.scrollview.getLayoutParams();
        // The scroll area starts with no bottom margin, because the bottom bar stays hidden until
        // setData decides which buttons apply.
        this.layoutParams.bottomMargin = 0;
        this.scrollview.setLayoutParams(this.layoutParams);
        this.scrollview.setLayoutParams(this.layoutParams);
    }
}
