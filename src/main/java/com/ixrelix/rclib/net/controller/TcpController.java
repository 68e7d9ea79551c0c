/*
 * Sends heartbeat, subscribe and unsubscribe requests as protobuf messages through NettyClient,
 * and keeps a static set of subscribed MAC strings. Each request is built, wrapped by
 * ProtoUtil.getProtoPackage together with its message type's full descriptor name, and passed to
 * NettyClient.sendMsg. Subscribe and unsubscribe then add to or remove from the shared set, so
 * getAllMacList reflects the calls made so far.
 */
package com.ixrelix.rclib.net.controller;

import Publish.PBPublish;

import com.ixrelix.rclib.net.BaseController;
import com.ixrelix.rclib.net.NettyClient;
import com.ixrelix.rclib.utils.LogUtils;
import com.ixrelix.rclib.utils.ProtoUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TcpController extends BaseController {

    private static final String TAG = "TcpController";
    /**
     * A set, so subscribing the same MAC twice keeps one entry.
     */
    private static Set<String> allMacList = new HashSet<>();

    /**
     * 获取所有订阅的mac列表
     */
    public static List<String> getAllMacList() {
        // Returns a fresh list, so callers cannot change the set; its order follows HashSet
        // iteration and is not stable.
        List<String> list = new ArrayList<>();
        list.addAll(allMacList);
        return list;
    }

    /**
     * 发送心跳
     */
    public static boolean sendHeart() {
        boolean result = false;
        try {
            PBPublish.HeartBeatPS heartBeatPS = PBPublish.HeartBeatPS.newBuilder().build();
            // The full type name is packed with the bytes to tag which message the payload holds.
            byte[] protoByte = ProtoUtil.getProtoPackage(PBPublish.HeartBeatPS.getDescriptor().getFullName(), heartBeatPS.toByteArray());
            result = NettyClient.sendMsg(protoByte);
            LogUtils.e(TAG, "发送心跳：" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 订阅单个设备
     */
    public static boolean subscribeDevice(String mac) {
        List<String> list = new ArrayList<>();
        list.add(mac);
        return subscribeDevice(list);
    }

    /**
     * 批量订阅设备
     */
    public static boolean subscribeDevice(List<String> list) {
        // An empty list sends nothing and returns false; a null list throws here, outside the try.
        if (list.size() < 1) {
            return false;
        }
        boolean result = false;
        try {
            PBPublish.SubscribeDevicePS.Builder sd = PBPublish.SubscribeDevicePS.newBuilder();
            sd.addAllMac(list);
            PBPublish.SubscribeDevicePS subscribeDevicePS = sd.build();
            byte[] protoByte = ProtoUtil.getProtoPackage(PBPublish.SubscribeDevicePS.getDescriptor().getFullName(), subscribeDevicePS.toByteArray());
            result = NettyClient.sendMsg(protoByte);
            // Runs once sendMsg returns, even when it returns false; it is skipped only if an
            // exception is thrown first.
            allMacList.addAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 取消订阅单个设备
     */
    public static boolean unsubscribeDevice(String mac) {
        List<String> list = new ArrayList<>();
        list.add(mac);
        return unsubscribeDevice(list);
    }

    /**
     * 批量取消设备订阅
     */
    public static boolean unsubscribeDevice(List<String> list) {
        // Same empty-list rule as subscribeDevice.
        if (list.size() < 1) {
            return false;
        }
        boolean result = false;
        try {
            PBPublish.UnsubscribeDevicePS.Builder sd = PBPublish.UnsubscribeDevicePS.newBuilder();
            sd.addAllMac(list);
            PBPublish.UnsubscribeDevicePS unsubscribeDevicePS = sd.build();
            byte[] protoByte = ProtoUtil.getProtoPackage(PBPublish.UnsubscribeDevicePS.getDescriptor().getFullName(), unsubscribeDevicePS.toByteArray());
            result = NettyClient.sendMsg(protoByte);
            // MACs not in the set are ignored by removeAll.
            allMacList.removeAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
