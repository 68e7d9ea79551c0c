/*
 * Serves as a message hub: a menu of four rows, each opening a separate notice screen when tapped.
 * initView binds the rows and must run before clicks, because RxView.clicks needs the views in
 * order to subscribe to their click events.
 */
package com.ixmevo.managecenter.activity.massage;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.global.BaseActivity;

import io.reactivex.functions.Consumer;

public class MassageActivity extends BaseActivity {

    private LinearLayout llEquipmentAlarm;
    private LinearLayout llEquipmentUsageLog;
    private LinearLayout llSystemAnnouncement;
    //    预约消息
    private LinearLayout llEquipmentReservationAudit;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_massage);

        initView();

        clicks();
    }

    /**
     * Each row gets a subscription that starts its target activity with an intent carrying no
     * extras. Every click emits one event, so each tap launches one new activity.
     */
    private void clicks() {


//        设备告警通知
        RxView.clicks(llEquipmentAlarm).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {

                // The alarm screen builds its own three tabs, so the intent needs no data.
                startActivity(new Intent(MassageActivity.this, EquipmentAlarmNoticeActivity.class));
            }
        });

//        设备使用日志
        RxView.clicks(llEquipmentUsageLog).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                startActivity(new Intent(MassageActivity.this, EquipmentUsageLogActivity.class));
            }
        });

//        系统公告通知
        RxView.clicks(llSystemAnnouncement).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // The system notice screen fetches the notice itself once it opens.
                Intent intent = new Intent(MassageActivity.this, SystemNoticeActivity.class);
                startActivity(intent);
            }
        });

        //预约通知
        RxView.clicks(llEquipmentReservationAudit).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Opens the reservation-review tabs.
                startActivity(new Intent(MassageActivity.this, EquipmentReservationAuditActivity.class));
            }
        });


    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.tv_act_top_center);
        title.setText("消息");

//        设备告警通知
        llEquipmentAlarm = (LinearLayout) findViewById(R.id.ll_equipment_alarm);
//        设备使用日志
        llEquipmentUsageLog = (LinearLayout) findViewById(R.id.ll_equipment_usage_log);

//      系统公告通知
        llSystemAnnouncement = (LinearLayout) findViewById(R.id.ll_system_announcement);
//        预约通知
        llEquipmentReservationAudit = (LinearLayout) findViewById(R.id.ll_equipment_reservation_audit);
    }
}
