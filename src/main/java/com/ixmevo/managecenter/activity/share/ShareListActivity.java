/*
 * Shows a paged, pull-to-refresh list of shares for the device named by the "device_id" extra. It
 * lets the user copy a share's URL, open ShareOperateActivity to create or edit a share, or
 * long-press a row to delete it. Listing and deleting both go through one EquipmentViewModel,
 * whose callback handles list pages in initData() and delete results in initData(String). The page
 * number and request parameters are fields shared by the first load, refresh, load-more and the
 * return from the edit screen.
 */
package com.ixmevo.managecenter.activity.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.share.model.Share;
import com.ixmevo.managecenter.control.EquipmentViewModel;
import com.ixmevo.managecenter.global.BaseActivity;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.utils.DialogUtils;
import com.ixmevo.managecenter.utils.Utils;
import com.ixmevo.managecenter.utils.listview.ListViewOnScrollview;
import com.ixmevo.managecenter.utils.listview.PullToRefreshLayout;
import com.ixmevo.managecenter.utils.listview.PullableScrollView;
import com.ixmevo.managecenter.utils.listview.ZHAdapter;
import com.ixmevo.managecenter.utils.listview.ZHAdapterCallback;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的分享
 */
public class ShareListActivity extends BaseActivity {

    /**
     * Top-right "新建" button, which opens the create screen from clicks().
     */
    private TextView tvActTopRight;
    private PullToRefreshLayout pullToRefreshLayout;
    private LinearLayout llEmpty;
    private PullableScrollView pullScrollview;
    private ListViewOnScrollview lvShare;

    private ZHAdapter shareAdapter;
    private EquipmentViewModel equipmentViewModel;
    private List<Share.ListBean> shares;
    private HashMap<String, Object> paramMap;
    /**
     * Next page to request. It starts at 1 and is reset to 1 for a refresh or a return from the
     * edit screen. It goes up only after a page loads, so once page 1 arrives it holds 2, which
     * load-more then sends.
     */
    private Integer pages = 1;
    private String device_id;
    private DialogUtils instance;
    /**
     * Index of the row whose delete request is pending, or -1 when none is pending. The delete
     * callback reads it to drop that row.
     */
    private Integer delPostion = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_list);
        device_id = getIntent().getStringExtra("device_id");
        instance = DialogUtils.getInstance();
        // initView() must run before initData(): it creates shares and the adapter that the
        // data callback fills and refreshes.
        initView();
        initData();
        clicks();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the launched screen returns result code 101. Create and edit both use
        // request code 101, so either one can trigger this. paramMap already exists because
        // initData() ran in onCreate.
        if (requestCode == 101 && resultCode == 101) {
            showLoadding();
            pages = 1;
            paramMap.put("page", String.valueOf(pages));
            equipmentViewModel.shareList(paramMap);
        }

    }

    private void initData() {
        equipmentViewModel = new EquipmentViewModel(new BaseDataCallBack() {
            @Override
            public void initData() {
                dissmissLoadding();
                // Page 1 replaces the list (first load, refresh, return from edit) and later pages
                // append to it. The list is changed in place because the adapter holds this same
                // list object.
                if (pages == 1)
                    shares.clear();
                shares.addAll(equipmentViewModel.getShareList());
                llEmpty.setVisibility(shares.size() == 0 ? View.VISIBLE : View.GONE);
                lvShare.setVisibility(shares.size() != 0 ? View.VISIBLE : View.GONE);
                // Both finish calls are made because the callback cannot tell whether a refresh or
                // a load-more started the request.
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                // Load-more stays enabled only when the page just received has at least 10 items.
                // For example, 10 rows keep it on, while 7 rows are taken as the last page and
                // turn it off.
                pullToRefreshLayout.CanLoadmore = equipmentViewModel.getShareList().size() >= 10;
                shareAdapter.notifyDataSetChanged();
                // Advanced only on success, so a failed load-more asks for the same page again.
                pages++;
            }

            @Override
            public void initData(String result) {
                super.initData(result);
                dissmissLoadding();
                showToast("删除成功");
                // remove(Object) drops the first element equal to the share at delPostion, rather
                // than removing by index.
                shares.remove(shares.get(delPostion));
                delPostion = -1;
                shareAdapter.notifyDataSetChanged();
            }

            @Override
            public void initFailed(Object error) {
                dissmissLoadding();
                // As on success, both pull states are closed, here marked as failed, and the list
                // is left unchanged.
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                showToast(error.toString());
            }
        });
        showLoadding();
        // device_id is set once here, and later requests only overwrite "page", so every request
        // carries the same device.
        paramMap = new HashMap<>();
        paramMap.put("device_id", device_id);
        paramMap.put("page", String.valueOf(pages));
        // The first request is sent only after the callback is wired up and the views exist.
        equipmentViewModel.shareList(paramMap);

    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_act_top_center)).setText("我的分享");
        tvActTopRight = (TextView) findViewById(R.id.tv_act_top_right);
        tvActTopRight.setText("新建");

        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        llEmpty = (LinearLayout) findViewById(R.id.ll_empty);
        pullScrollview = (PullableScrollView) findViewById(R.id.pull_scrollview);
        lvShare = (ListViewOnScrollview) findViewById(R.id.lv_share);

        // Load-more stays off until a loaded page shows at least 10 items.
        pullToRefreshLayout.CanLoadmore = false;
        shares = new ArrayList<>();

        // ZHAdapter inflates item_shares for each row and passes it to getItemView. getItemView
        // reads shares by position to fill the text fields and attach the row's buttons.
        shareAdapter = new ZHAdapter(shares, R.layout.item_shares, this,
                new ZHAdapterCallback() {
                    @Override
                    public void getItemView(int position, View view) {
                        TextView tvCreateTime = view.findViewById(R.id.tv_create_time);
                        TextView tvValidity = view.findViewById(R.id.tv_validity);
                        TextView tvCopy = view.findViewById(R.id.tv_copy);
                        ImageView tvEdit = view.findViewById(R.id.tv_edit);
                        TextView tvUserName = view.findViewById(R.id.tv_user_name);
                        TextView tvNumber = view.findViewById(R.id.tv_number);

                        // The click listeners below capture this listBean, so each button acts on
                        // the share bound to the row when it was last drawn.
                        Share.ListBean listBean = shares.get(position);
                        tvUserName.setText("使用人:" + listBean.getName());
                        tvNumber.setText("工号:" + listBean.getCoder());
                        tvValidity.setText("有效时间:" + listBean.getStarttime_text() + " —— " + listBean.getEndtime_text());
                        // Creation time is shown to the second, while the edit extras below are
                        // formatted only to the minute.
                        tvCreateTime.setText("创建时间:" + Utils.convertTimeToString(listBean.getCreatetime(), "yyyy-MM-dd HH:mm:ss"));
                        tvCopy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Copies the share URL as plain text to the system clipboard.
                                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("Label", listBean.getShare_url());
                                cm.setPrimaryClip(clip);
                                showToast("复制成功");
                            }
                        });
                        tvEdit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ShareListActivity.this, ShareOperateActivity.class);
                                // Sends the share's id and current fields as extras under request
                                // code 101, so a 101 result reloads the list from page 1.
                                intent.putExtra("id", String.valueOf(listBean.getId()));
                                intent.putExtra("name", listBean.getName());
                                intent.putExtra("coder", listBean.getCoder());
                                intent.putExtra("password", listBean.getPassword());
                                intent.putExtra("starttime", Utils.convertTimeToString(listBean.getStarttime(), "yyyy-MM-dd HH:mm"));
                                intent.putExtra("endtime", Utils.convertTimeToString(listBean.getEndtime(), "yyyy-MM-dd HH:mm"));
                                startActivityForResult(intent, 101);
                            }
                        });
                    }
                });
        lvShare.setAdapter(shareAdapter);
    }

    private void clicks() {
        // "新建" sends only device_id and no id, which is how this launch differs from the row edit
        // button.
        RxView.clicks(tvActTopRight).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                Intent intent = new Intent(ShareListActivity.this, ShareOperateActivity.class);
                intent.putExtra("device_id", device_id);
                startActivityForResult(intent, 101);
            }
        });

        lvShare.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Each long-press shows the confirm dialog and sets a new right-button listener on
                // the dialog helper, so the listener set last is the one tied to the row just
                // pressed.
                instance.showNormalDialog(ShareListActivity.this, "确认删除？", "取消", "确认", false);
                instance.setOnclickRightListener(new DialogUtils.onClicksRight() {
                    @Override
                    public void onClicksRight(View view) {
                        showLoadding();
                        // The position is stored before the request so the delete callback knows
                        // which row to remove.
                        delPostion = position;
                        Share.ListBean listBean = shares.get(position);
                        HashMap<String, Object> map = new HashMap<>();
                        // Only the share id is sent, without device_id.
                        map.put("id", String.valueOf(listBean.getId()));
                        equipmentViewModel.delShare(map);
                    }
                });
                // Returns false, so the long press is reported as not consumed.
                return false;
            }
        });
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Starting again from page 1 makes the callback clear the list before it adds the
                // fresh rows.
                pages = 1;
                paramMap.put("page", String.valueOf(pages));
                equipmentViewModel.shareList(paramMap);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Sends the current value of pages, which the last successful page load already
                // advanced.
                paramMap.put("page", String.valueOf(pages));
                equipmentViewModel.shareList(paramMap);
            }
        });
    }
}
