/*
 * Lets the user book one device for a single day and submit the request. onCreate reads the preset
 * start and end times from the launching Intent, then builds the views and the two controls, then
 * wires the clicks. The "time" extra supplies the date, and the hour and minute pickers fill the
 * start and end labels. Images go up one at a time through CommonControl, and each returned path
 * is added to photoList, which drives the photo grid. Submit joins those paths with the date,
 * times and lead-time choice into a map for EquipmentOrderControl.orderAdd, and this screen closes
 * once the order succeeds.
 */
package com.ixmevo.managecenter.activity.equipment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.jakewharton.rxbinding2.view.RxView;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.control.CommonControl;
import com.ixmevo.managecenter.control.EquipmentOrderControl;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.global.Net;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.utils.DialogUtils;
import com.ixmevo.managecenter.utils.Utils;
import com.ixmevo.managecenter.utils.glide.GlideCircleTransform;
import com.ixmevo.managecenter.utils.listview.ZHAdapter;
import com.ixmevo.managecenter.utils.listview.ZHAdapterCallback;
import com.ixmevo.managecenter.utils.popWindow.CommonPopupWindow;
import com.ixmevo.managecenter.utils.timePickerView.ScreenInfo;
import com.ixmevo.managecenter.utils.timePickerView.WheelMain;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 设备预约
 */

public class EquipmentBookingActivity extends BaseActivity {
    private LinearLayout llStartTime;
    private TextView tvEndTime;
    private GridView gvCommentPhoto;
    private TextView tvOrderTime;
    private Button btnSubmit;
    private EditText etDetails;
    private ZHAdapter gvCommentPhotoAdapter;
    private int READ_EXTERNAL_STORAGE = 1;
    private ArrayList<String> photoList;
    /**
     * Marker entry kept in photoList to draw the add-photo tile; it is filtered out of the
     * submitted images and kept last in the list.
     */
    private String DEFAULT_PICTURE = "defaultPicture";
    private LinearLayout llEndTime;
    private TextView tvStartTime;
    /**
     * Preset times from the "startTime" and "endTime" extras, or 0 when an extra is missing;
     * initView formats them as HH:mm into the start and end labels.
     */
    private Long intentStartTime;
    private Long intentEndTime;
    /**
     * Shared by the time-picker popup and the lead-time popup, so the isShowing checks keep a
     * second popup of either kind from opening over a visible one.
     */
    private CommonPopupWindow popupWindow;
    /**
     * Tells the picker's OK handler which label to write: 1 means the start label, and any other
     * value means the end label.
     */
    private Integer timeField = 1;
    private WheelMain wheelMain;
    private LinearLayout timepickerview;
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private TextView tvControlTime;
    private View timeView;
    /**
     * Lead-time code sent as "pretimestatus": 0 is on time, and 1, 2, 3 and 4 are 10, 20, 30 and
     * 60 minutes early. The default of 1 matches the 10-minute option.
     */
    private int PRE_TIME_STATUS = 1;
    /**
     * Passed to ImageSelector and checked again in onActivityResult to recognise the picker's
     * result.
     */
    private int REQUEST_CODE = 17;
    private CommonControl commonControl;
    private DialogUtils instance;
    private EquipmentOrderControl equipmentOrderControl;


    /**
     * The extras must be read before initView, because it formats them into the labels. initView
     * must run before initData and clicks, because their callbacks use photoList, the adapter and
     * the views it creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_booking);
        instance = DialogUtils.getInstance();
        intentStartTime = getIntent().getLongExtra("startTime", 0);
        intentEndTime = getIntent().getLongExtra("endTime", 0);
        initView();
        initData();
        clicks();
    }

    /**
     * Creates the upload control and the order control, each with the callbacks that update this
     * screen.
     */
    private void initData() {
        commonControl = new CommonControl(new BaseDataCallBack() {
            @Override
            public void initData(String url) {
                // On upload success, the marker is taken off the end, the returned path is
                // appended, and the marker goes back while fewer than nine entries remain.
                // Example: [a, marker] becomes [a, b, marker]. With eight paths plus the marker,
                // the list ends as nine paths and no add tile. The get(size - 1) calls rely on the
                // list not being empty.
                super.initData(url);
                if (photoList.get(photoList.size() - 1).equals(DEFAULT_PICTURE)) {
                    photoList.remove(photoList.size() - 1);
                }
                photoList.add(url);
                if (photoList.size() < 9 && !photoList.get(photoList.size() - 1).equals(DEFAULT_PICTURE)) {
                    photoList.add(DEFAULT_PICTURE);
                }
                gvCommentPhotoAdapter.notifyDataSetChanged();
            }

            @Override
            public void initData() {
            }

            // A failed upload leaves photoList and the grid unchanged.
            @Override
            public void initFailed(Object object) {

            }
        });
        equipmentOrderControl = new EquipmentOrderControl(new BaseDataCallBack()
        {
            @Override
            public void initData(String t)
            {
                // Order accepted: the loading dialog shown by submit is hidden and this screen
                // closes.
                super.initData(t);
                dissmissLoadding();
                finish();
            }

            @Override
            public void initFailed(Object object)
            {
                // Order rejected: the loading dialog is hidden and the failure object's text is
                // shown as a toast.
                dissmissLoadding();
                showToast(object.toString());
            }

            @Override
            public void initData()
            {
            }
        });
    }

    /**
     * Opens a bottom hour-and-minute picker. timeString is the label's current text, used as the
     * preset, and hintString is the title; the caller sets timeField first so the result goes to
     * the right label.
     */
    private void showTimeSelect(String timeString, String hintString) {
        if (popupWindow != null && popupWindow.isShowing()) return;
        popupWindow = new CommonPopupWindow.Builder(this)
                .setView(R.layout.popup_down_time_picker)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.anim.push_bottom_in)
                .setViewOnclickListener(new CommonPopupWindow.Builder.PopGetViewCallback() {
                    @Override
                    public void getItemView(View view, int layoutResID) {
                        // Runs while the popup builds its content view: it fills the title and
                        // sets up the wheels inside that view.
                        TextView hint = (TextView) view.findViewById(R.id.tv_hint);
                        hint.setText(hintString);
                        initTimePicker(view, timeString);
                    }
                })
                .setBackGroundLevel(0.5f)
                .setDismissBackGroundLevel(1)
                .setOutsideTouchable(true)
                .create();
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The popup is anchored on its own content view at the bottom edge, with zero offsets.
        popupWindow.showAtLocation(popupWindow.getContentView(), Gravity.BOTTOM, 0, 0);

    }


    /**
     * 初始化控件
     *
     * @param self
     * @param timeString
     */
    private void initTimePicker(View self, String timeString) {
        ScreenInfo screenInfo = new ScreenInfo(this);
        timepickerview = (LinearLayout) self.findViewById(R.id.timepickerview);
        TextView tvOk = (TextView) self.findViewById(R.id.tv_ok);
        TextView tvCancel = (TextView) self.findViewById(R.id.tv_cancel);
        // Builds the wheels inside the popup's container, and the OK handler later reads the
        // chosen time back from wheelMain.
        wheelMain = new WheelMain(timepickerview, true);
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // An empty label presets the wheels to the current hour and minute. Otherwise the label
        // must be "H:m" text, and "09:30" splits into 9 and 30. Text without a colon or digits
        // would throw here.
        if (timeString.equals("")) {
            wheelMain.initDateTimePicker(-1, -1, -1, hour, minute, 5);
        } else {
            wheelMain.initDateTimePicker(-1, -1, -1, Integer.parseInt(timeString.split(":")[0]), Integer.parseInt(timeString.split(":")[1]), 5);
        }
        tvOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The wheel text is parsed as HH:mm and formatted back, so the label always uses
                // that pattern.
                popupWindow.dismiss();
                String timeString = wheelMain.getTime();
                Long time = Utils.converStringToTime(timeString, "HH:mm");
                String s = Utils.convertTimeToString(time, "HH:mm");
                if (timeField == 1) {
                    tvStartTime.setText(s);
                } else {
                    tvEndTime.setText(s);
                }
                if (!(tvStartTime.getText().toString() == "") && !(tvEndTime.getText().toString() == "")) {
                    Long startTime = Utils.converStringToTime(tvStartTime.getText().toString(), "HH:mm");
                    Long endTime = Utils.converStringToTime(tvEndTime.getText().toString(), "HH:mm");
                    // A range that ends before it starts shows a zero-hours, zero-minutes
                    // duration. Otherwise Utils.getTimeDiff formats the gap between the two parsed
                    // times, for example 09:00 to 10:30.
                    if (endTime < startTime) {
                        tvOrderTime.setText("0小时0分");
                    } else {
                        tvOrderTime.setText(Utils.getTimeDiff(Utils.converStringToTime(tvStartTime.getText().toString(), "HH:mm"),
                                Utils.converStringToTime(tvEndTime.getText().toString(), "HH:mm")));
                    }
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 所有点击事件
     */
    private void clicks() {
        // Submit handler. Every entry except the marker is joined with commas, so [a, b, marker]
        // gives "a,b" and no photos gives an empty string.
        RxView.clicks(btnSubmit).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object object) throws Exception {
                String imageString = "";
                for (int i = 0; i < photoList.size(); i++) {
                    if (!photoList.get(i).equals(DEFAULT_PICTURE)) {
                        if (imageString.equals("")) {
                            imageString = photoList.get(i);
                        } else {
                            imageString = imageString + "," + photoList.get(i);
                        }
                    }

                }
                // The loading dialog stays up until one of the order callbacks hides it.
                showLoadding();
                HashMap<String, String> map = new HashMap<>();
                // The device id comes from an int extra, defaulting to 0, and the "data" key
                // carries the day string from the "time" extra.
                map.put("device_id", String.valueOf(getIntent().getIntExtra("device_id", 0)));
                map.put("data", getIntent().getStringExtra("time"));
                map.put("pretimestatus", String.valueOf(PRE_TIME_STATUS));
                // The day string, a space and the label's HH:mm are parsed together as "yyyy-MM-dd
                // HH:mm", then integer-divided by 1000 before being sent.
                map.put("starttime", String.valueOf(Utils.converStringToTime(getIntent().getStringExtra("time") + " " + tvStartTime.getText().toString(), "yyyy-MM-dd HH:mm")/1000));
                map.put("endtime", String.valueOf(Utils.converStringToTime(getIntent().getStringExtra("time") + " " + tvEndTime.getText().toString(), "yyyy-MM-dd HH:mm")/1000));
                map.put("detail", etDetails.getText().toString());
                map.put("images", imageString);
                equipmentOrderControl.orderAdd(map);
            }
        });
        // timeField is set before the picker opens so that its OK handler writes to the end label;
        // the start-time handler below does the same for the start label.
        RxView.clicks(llEndTime).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object object) throws Exception {
                timeField = 2;
                showTimeSelect(tvEndTime.getText().toString(), "结束时间");
            }
        });
        RxView.clicks(llStartTime).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object object) throws Exception {
                timeField = 1;
                showTimeSelect(tvStartTime.getText().toString(), "开始时间");
            }
        });
        RxView.clicks(tvControlTime).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object object) throws Exception {
                // Builds the lead-time popup, where each option stores its code in
                // PRE_TIME_STATUS, shows its text in tvControlTime, and closes the popup.
                if (popupWindow != null && popupWindow.isShowing()) return;
                popupWindow = new CommonPopupWindow.Builder(EquipmentBookingActivity.this)
                        .setView(R.layout.popup_down_time_select)
                        .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setAnimationStyle(R.anim.push_bottom_in)
                        .setViewOnclickListener(new CommonPopupWindow.Builder.PopGetViewCallback() {
                            @Override
                            public void getItemView(View view, int layoutResID) {
                                // The show call below anchors on timeView, so it depends on this
                                // callback having run by the time create() returns.
                                timeView = view;
                                TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
                                TextView tv60Advance = (TextView) view.findViewById(R.id.tv_60advance);
                                TextView tv30Advance = (TextView) view.findViewById(R.id.tv_30advance);
                                TextView tv20Advance = (TextView) view.findViewById(R.id.tv_20advance);
                                TextView tv10Advance = (TextView) view.findViewById(R.id.tv_10advance);
                                TextView tvOnTime = (TextView) view.findViewById(R.id.tv_on_time);

                                // The options map as follows: 60 minutes early is 4, 30 is 3, 20
                                // is 2, 10 is 1, and on time is 0.
                                tv60Advance.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PRE_TIME_STATUS = 4;
                                        tvControlTime.setText("提前1小时可用");
                                        popupWindow.dismiss();
                                    }
                                });
                                tv30Advance.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PRE_TIME_STATUS = 3;
                                        tvControlTime.setText("提前30分钟可用");
                                        popupWindow.dismiss();
                                    }
                                });
                                tv20Advance.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PRE_TIME_STATUS = 2;
                                        tvControlTime.setText("提前20分钟可用");
                                        popupWindow.dismiss();
                                    }
                                });
                                tv10Advance.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PRE_TIME_STATUS = 1;
                                        tvControlTime.setText("提前10分钟可用");
                                        popupWindow.dismiss();
                                    }
                                });
                                tvOnTime.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PRE_TIME_STATUS = 0;
                                        tvControlTime.setText("准时");
                                        popupWindow.dismiss();
                                    }
                                });
                                tvCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popupWindow.dismiss();
                                    }
                                });
                            }
                        })
                        .setBackGroundLevel(0.5f)
                        .setDismissBackGroundLevel(1)
                        .setOutsideTouchable(true)
                        .create();
                popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                popupWindow.showAtLocation(timeView, Gravity.BOTTOM, 0, 0);
            }
        });
        // Any tile opens the image selector, including a photo tile. The limit is the space left
        // out of nine: [a, b, marker] gives 9 - 2 = 7, and nine photos give 0. The selected paths
        // come back to onActivityResult under REQUEST_CODE.
        gvCommentPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageSelector.builder()
                        .useCamera(true)
                        .setSingle(false)
                        .canPreview(true)
                        .setMaxSelectCount(photoList.contains(DEFAULT_PICTURE) ? 9 - (photoList.size() - 1) : 9 - photoList.size())
                        .start(EquipmentBookingActivity.this, REQUEST_CODE);
            }
        });

    }

    /**
     * Looks up the views, fills the name and address from the extras, and sets up the photo grid
     * backed by photoList.
     */
    private void initView() {
        ((TextView) findViewById(R.id.tv_act_top_center)).setText("预约设备");
        TextView name = (TextView) findViewById(R.id.tv_name);
        TextView desc = (TextView) findViewById(R.id.tv_desc);
        tvControlTime = (TextView) findViewById(R.id.tv_control_time);
        name.setText(getIntent().getStringExtra("name"));
        desc.setText(getIntent().getStringExtra("address"));
        llEndTime = (LinearLayout) findViewById(R.id.ll_end_time);
        etDetails = (EditText) findViewById(R.id.et_details);
        llStartTime = (LinearLayout) findViewById(R.id.ll_start_time);
        gvCommentPhoto = (GridView) findViewById(R.id.gv_comment_photo);
        tvOrderTime = (TextView) findViewById(R.id.tv_order_time);
        TextView tvStartDate = (TextView) findViewById(R.id.tv_start_date);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        // The "time" extra is parsed as yyyy-MM-dd and divided by 1000 for Utils.getWeek. The
        // start and end date labels show the same day, so a booking stays within that date.
        Long date = Utils.converStringToTime(getIntent().getStringExtra("time"), "yyyy-MM-dd");
        tvStartDate.setText(getIntent().getStringExtra("time") + " " + Utils.getWeek(date / 1000));
        TextView tvEndData = (TextView) findViewById(R.id.tv_end_date);
        tvEndData.setText(getIntent().getStringExtra("time") + " " + Utils.getWeek(date / 1000));
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        tvStartTime.setText(Utils.convertTimeToString(intentStartTime, "HH:mm"));
        tvEndTime.setText(Utils.convertTimeToString(intentEndTime, "HH:mm"));
        // The list starts with only the marker, so the grid first shows just the add tile.
        photoList = new ArrayList<>();
        photoList.add(DEFAULT_PICTURE);
        gvCommentPhotoAdapter = new ZHAdapter(photoList, R.layout.item_booking_photo, this, new ZHAdapterCallback() {
            @Override
            public void getItemView(final int position, View item) {
                ImageView ivPhoto = (ImageView) item.findViewById(R.id.iv_photo);
                ImageView ivClose = (ImageView) item.findViewById(R.id.iv_close);
                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the entry at the position this tile was bound to, and the grid
                        // is refreshed right after so positions stay in step with the list.
                        photoList.remove(position);
                        // Removing one of nine images makes room for the add tile again.
                        if (!photoList.contains(DEFAULT_PICTURE)) {
                            photoList.add(DEFAULT_PICTURE);
                        }
                        gvCommentPhotoAdapter.notifyDataSetChanged();
                    }
                });
                // The marker tile shows the add icon with its close button hidden, so it cannot be
                // removed. Photo tiles load Net.IMG_HOST plus the stored path, center-cropped and
                // passed through GlideCircleTransform.
                if (photoList.get(position).equals(DEFAULT_PICTURE)) {
                    Glide.with(EquipmentBookingActivity.this).load(R.drawable.icon_add_pic).into(ivPhoto);
                    ivClose.setVisibility(View.INVISIBLE);
                } else {
                    ivClose.setVisibility(View.VISIBLE);
                    Glide.with(EquipmentBookingActivity.this).load(Net.IMG_HOST + photoList.get(position)).dontAnimate().transform(new CenterCrop(EquipmentBookingActivity.this), new GlideCircleTransform(EquipmentBookingActivity.this, 5)).crossFade().into(ivPhoto);
                }

            }
        });
        gvCommentPhoto.setAdapter(gvCommentPhotoAdapter);
    }

    /**
     * A null Intent, as when the selector returns nothing, ends here before any upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // The selector returns the chosen local paths under "select_result".
        ArrayList<String> listurl = data.getStringArrayListExtra("select_result");
        if (requestCode == REQUEST_CODE && data != null) {
            try {
                // Each path is turned into a File and uploaded separately, and each success
                // appends one entry through the upload callback, so the grid grows as uploads
                // finish.
                for (String url : listurl) {
                    File file = Utils.fileString2FileInputStream(url);
                    commonControl.uploadFile(file);
                }
            } catch (IOException e) {
                e.printStackTrace();
                showToast(e.toString());
            }
        }
    }
}
