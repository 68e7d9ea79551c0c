/*
 * Issues the equipment order requests, from fetching day, calendar, center and status lists to
 * booking, cancelling, reviewing and reading details, each as a POST through NetworkManager with
 * an anonymous callback. Failures all go to dataCallBack.initFailed. Successes parse the response
 * with fastjson into a field, then notify with initData, using either the no-argument form or a
 * String overload. Two list requests share orderListsByStatus, so whichever succeeded last decides
 * what getOrderLists returns. List getters create an empty list when nothing has arrived yet,
 * while the single-object getters return null until their request succeeds.
 */
package com.ixmevo.managecenter.control;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixmevo.managecenter.activity.equipment.model.EquipmentOrder;
import com.ixmevo.managecenter.activity.equipment.model.EquipmentOrderByStatus;
import com.ixmevo.managecenter.activity.equipment.model.EquipmentOrderDetails;
import com.ixmevo.managecenter.activity.equipment.model.OrderCenter;
import com.ixmevo.managecenter.global.Net;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.net.NetworkManager;
import com.ixmevo.managecenter.net.NetworkManagerCallback;
import com.ixmevo.managecenter.net.NetworkTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * introduction: 设备订单
 */

public class EquipmentOrderControl {

    private BaseDataCallBack dataCallBack;
    private Net net;

    /**
     * Holds the whole day response; it is replaced on each successful getDeviceOrderListDay and is
     * null before the first.
     */
    private EquipmentOrder equipmentOrder;
    private List<EquipmentOrder.MonthDatasBean> monthDatasBeans;
    /**
     * Filled by both getOrderListsByStatus and getOrderListsVerify, so a later request of either
     * kind overwrites the rows of the earlier one.
     */
    private List<EquipmentOrderByStatus> orderListsByStatus;
    private EquipmentOrderDetails equipmentOrderDetails;
    private List<OrderCenter.ListBean> orderCenters;

    public EquipmentOrderControl(BaseDataCallBack dataCallBack) {
        net = new Net();
        this.dataCallBack = dataCallBack;
    }

    /**
     * 获取设备订单列表(日)
     */
    public void getDeviceOrderListDay(HashMap<String, String> param) {
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object object) {
                dataCallBack.initFailed(object);
            }

            @Override
            public void success(Object object) {
                equipmentOrder = JSONObject.parseObject(object.toString(), EquipmentOrder.class);
                dataCallBack.initData();
            }
        }, NetworkTypeEnum.POST, net.DEVICE_ORDER, param);
    }

    /**
     * 获取设备订单加载日期记录
     */
    public void getDeviceOrderCalendar(HashMap<String, String> param) {
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object object) {
                dataCallBack.initFailed(object);
            }

            @Override
            public void success(Object object) {
                JSONObject jsonObject = JSONObject.parseObject(object.toString());
                // Only the "month_datas" array of the response is kept, mapped element by element
                // onto EquipmentOrder.MonthDatasBean; the rest of the body is dropped.
                monthDatasBeans = JSONObject.parseArray(jsonObject.getJSONArray("month_datas").toString(), EquipmentOrder.MonthDatasBean.class);
                dataCallBack.initData();
            }
        }, NetworkTypeEnum.POST, net.DEVICE_LIST_CALENDAR, param);
    }

    /**
     * 获取订单中心列表
     */
    public void getDeviceOrderCenter(HashMap<String, String> param) {
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object object) {
                dataCallBack.initFailed(object);
            }

            @Override
            public void success(Object object) {
                // The list is taken out of the parsed OrderCenter and the wrapper is discarded.
                // Completion goes through the String overload with an empty string, rather than
                // the no-argument form the day and calendar requests use.
                orderCenters = JSONObject.parseObject(object.toString(), OrderCenter.class).getList();
                dataCallBack.initData("");
            }
        }, NetworkTypeEnum.POST, net.DEVICE_CENTER, param);
    }

    public EquipmentOrder getEquipmentOrder() {
        return equipmentOrder;
    }


    /**
     * 订单预约
     */
    public void orderAdd(HashMap<String, String> param) {
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object object) {
                dataCallBack.initFailed(object);
            }

            @Override
            public void success(Object object) {
                // The raw response text is passed on unparsed, leaving its reading to the
                // listener.
                dataCallBack.initData(object.toString());
            }
        }, NetworkTypeEnum.POST, net.DEVICE_ADD, param);
    }

    /**
     * 根据状态获取订单列表
     */
    public void getOrderListsByStatus(HashMap<String, Object> param) {
        // param maps String to Object here, unlike the day and calendar requests, so its values
        // need not be strings.
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object object) {
                dataCallBack.initFailed(object);
            }

            @Override
            public void success(Object object) {
                JSONObject jsonObject = JSONObject.parseObject(object.toString());
                if (orderListsByStatus == null) {
                    orderListsByStatus = new ArrayList<>();
                }
                // Clearing and refilling keeps the list object that getOrderLists handed out, so a
                // caller holding it sees the new rows.
                orderListsByStatus.clear();
                orderListsByStatus.addAll(JSON.parseArray(jsonObject.getJSONArray("datas").toString(), EquipmentOrderByStatus.class));
                dataCallBack.initData();
            }
        }, NetworkTypeEnum.POST, net.DEVICE_LISTS, param);
    }

    /**
     * 订单撤销
     */
    public void orderCancel(HashMap<String, Object> param) {
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object object) {
                dataCallBack.initFailed(object);
            }

            @Override
            public void success(Object object) {
                // The success text passed on is fixed and does not come from the response.
                dataCallBack.initData("撤回成功");
            }
        }, NetworkTypeEnum.POST, net.ORDER_CANCEL, param);
    }


    /**
     * 查询审核订单列表
     */
    public void getOrderListsVerify(HashMap<String, Object> param) {
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object object) {
                dataCallBack.initFailed(object);
            }

            @Override
            public void success(Object object) {
                JSONObject jsonObject = JSONObject.parseObject(object.toString());
                if (orderListsByStatus == null) {
                    orderListsByStatus = new ArrayList<>();
                }
                orderListsByStatus.clear();
                // Same parsing as getOrderListsByStatus: the "datas" array replaces the shared
                // list's contents in place.
                orderListsByStatus.addAll(JSON.parseArray(jsonObject.getJSONArray("datas").toString(), EquipmentOrderByStatus.class));
                dataCallBack.initData();
            }
        }, NetworkTypeEnum.POST, net.DEVICE_LISTS_VERIFY, param);
    }


    public List<EquipmentOrderByStatus> getOrderLists() {
        // Creates the list lazily so callers get an empty list instead of null before any status
        // or review query has succeeded.
        if (orderListsByStatus == null) {
            orderListsByStatus = new ArrayList<>();
        }
        return orderListsByStatus;
    }


    /**
     * 订单审核
     */
    public void getOrderVerify(HashMap<String, String> param) {
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object object) {
                dataCallBack.initFailed(object);
            }

            @Override
            public void success(Object object) {
                // No response data is read; the empty string only signals that the review call
                // finished.
                dataCallBack.initData("");
            }
        }, NetworkTypeEnum.POST, net.DEVICE_ORDER_VERIFY, param);
    }


    /**
     * 查询订单详情
     */
    public void getOrderDetails(HashMap<String, Object> param) {
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object object) {
                dataCallBack.initFailed(object);
            }

            @Override
            public void success(Object object) {
                // The whole response is mapped onto EquipmentOrderDetails and replaces the
                // previous details returned by getEquipmentOrderDetails.
                equipmentOrderDetails = JSONObject.parseObject(object.toString(), EquipmentOrderDetails.class);
                dataCallBack.initData();
            }
        }, NetworkTypeEnum.POST, net.DEVICE_ORDER_DETAIL, param);
    }

    public EquipmentOrderDetails getEquipmentOrderDetails() {
        return equipmentOrderDetails;
    }

    public List<OrderCenter.ListBean> getOrderCenters() {
        // Uses the same lazy creation as getOrderLists. However, getDeviceOrderCenter assigns a
        // new list on each success, so callers must call this getter again afterwards rather than
        // keep an old reference.
        if (orderCenters == null) {
            orderCenters = new ArrayList<>();
        }
        return orderCenters;
    }

    public List<EquipmentOrder.MonthDatasBean> getMonthDatasBeans() {
        // Returns an empty list before the calendar request succeeds. Afterwards each success
        // assigns a fresh list, so the getter must be called again to see it.
        if (monthDatasBeans == null) {
            monthDatasBeans = new ArrayList<>();
        }
        return monthDatasBeans;
    }
}
