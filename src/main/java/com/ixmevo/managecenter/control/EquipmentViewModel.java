/*
 * Loads a tree of organisation nodes and their devices from the server, caches the raw response in
 * a private app file, and turns one level of that tree at a time into flat MenuData rows for a
 * drill-down menu. It also wraps many single POST requests for device details, custom statuses,
 * control, favourites, shares, health checks, QR lookups, card binding and teaching status. Each
 * request goes through the NetworkManager singleton with an anonymous NetworkManagerCallback:
 * failures are handed to BaseDataCallBack.initFailed, and successes that return data store the
 * parsed result in a field before notifying the callback, so a screen should read a getter only
 * after that notification. getItemList walks the deviceList field, so getDeviceList must have
 * completed first; getDeviceByBluetoothmac reads the cache file instead.
 */
package com.ixmevo.managecenter.control;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixmevo.managecenter.activity.equipment.model.CustomStatus;
import com.ixmevo.managecenter.activity.equipment.model.Device;
import com.ixmevo.managecenter.activity.equipment.model.DeviceCheck;
import com.ixmevo.managecenter.activity.equipment.model.DeviceOperate;
import com.ixmevo.managecenter.activity.equipment.model.EquipmentDetails;
import com.ixmevo.managecenter.activity.equipment.model.EquipmentSelect;
import com.ixmevo.managecenter.activity.equipment.model.MenuData;
import com.ixmevo.managecenter.activity.share.model.Share;
import com.ixmevo.managecenter.global.MyApplication;
import com.ixmevo.managecenter.global.Net;
import com.ixmevo.managecenter.net.BaseDataCallBack;
import com.ixmevo.managecenter.net.NetworkManager;
import com.ixmevo.managecenter.net.NetworkManagerCallback;
import com.ixmevo.managecenter.net.NetworkTypeEnum;
import com.ixmevo.managecenter.pref.PrefUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EquipmentViewModel {
    /**
     * Supplies the endpoint field passed to each request; it is read when the request method is
     * called, not when the instance is built.
     */
    private Net net=new Net();

    /**
     * Later requests read their endpoint from the new instance; requests already sent are
     * unaffected.
     */
    public void setNet(){
        net=new Net();
    }


    /**
     * Receives every result notification; it is set only in the constructor and every request
     * method calls it without a null check.
     */
    private BaseDataCallBack dataCallBack;


    public EquipmentViewModel(BaseDataCallBack dataCallBack) {
        this.dataCallBack = dataCallBack;
    }

    /**
     * Top-level menu rows. getDeviceList refills this same list object, and getMenuDataList
     * returns it, so a view holding the reference sees each reload.
     */
    private List<MenuData> devices;

    /**
     * The full parsed node tree from the latest load; getItemList navigates it by ids.
     */
    private List<Device> deviceList;
    /**
     * A non-zero type fetches the tree from the server and refreshes the cache; type 0 rebuilds it
     * from the cache file. In both cases only the top level is turned into rows (reDevice does not
     * recurse), then initData fires.
     */
    public void getDeviceList(Integer type,Activity act){
        if (type != 0) {
            NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
                @Override
                public void failed(Object data) {
                    dataCallBack.initFailed(data);

                }

                @Override
                public void success(Object data) {
                    JSONObject tempData = JSONObject.parseObject(data.toString());

                    // The auth_ordercheck flag from the response is kept in preferences under the
                    // given activity before the tree is parsed.
                    PrefUtils.putBoolean(act,"auth_ordercheck",tempData.getBoolean("auth_ordercheck"));

                    // The raw response text is cached before parsing, so the type-0 branch and
                    // getDeviceByBluetoothmac later parse exactly this JSON.
                    saveObject(data.toString(), "comruichermanagecenterdevive.txt");

                    JSONArray array = tempData.getJSONArray("datas");
                    deviceList = JSONArray.parseArray(array.toString(), Device.class);
                    if (devices == null) {
                        devices = new ArrayList<>();
                    }
                    // Clearing and refilling rather than assigning a new list keeps the identity
                    // that getMenuDataList handed out.
                    devices.clear();
                    devices.addAll(reDevice(deviceList, new ArrayList<>()));

                    dataCallBack.initData();

                }
            }, NetworkTypeEnum.POST, net.DEVICE_INDEX, new HashMap<>());
        } else {
            // This branch relies on the file written by an earlier successful network load.
            JSONObject obj = JSONObject.parseObject(readObject("comruichermanagecenterdevive.txt").toString());
            deviceList = JSONArray.parseArray(obj.getJSONArray("datas").toString(), Device.class);

            if (devices == null) {
                devices = new ArrayList<>();
            }
            devices.clear();
            devices.addAll(reDevice(deviceList, new ArrayList<>()));

            // When reading from the cache, initData fires 300 ms later on this Timer's own thread
            // rather than on the caller's thread. A new Timer is created on every cached load and
            // ends its thread after that one run.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // 延时300ms后执行的代码
                    dataCallBack.initData();
                    timer.cancel();
                }
            }, 300);
        }
    }


    /**
     * Writes one Java-serialized object to a private app file through the application context;
     * MODE_PRIVATE replaces any existing file of that name. Returns true once the stream is
     * flushed and false if any step throws.
     */
    public static boolean saveObject(Serializable ser, String file) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = MyApplication.getInstance().openFileOutput(file, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Close errors are swallowed, including those from a stream that was never opened
            // because an earlier step failed.
            try {
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the cache file on each call rather than using deviceList, so it works in an instance
     * that never loaded the tree. Pass null for the key not being searched: a null bluetoothmac
     * searches by code, a null code searches by Bluetooth MAC.
     */
    public Device.DevicesBean getDeviceByBluetoothmac(String code,String bluetoothmac){
        String cached = readObject("comruichermanagecenterdevive.txt").toString();
        JSONObject cachedJson = JSONObject.parseObject(cached);
        JSONArray datas = cachedJson.getJSONArray("datas");
        List<Device> deviceList = JSONArray.parseArray(datas.toString(), Device.class);

        return getTree(deviceList,code,bluetoothmac);
    }
    /**
     * Depth-first search: at each node its own device list is checked before its child nodes, and
     * the first match is returned. If both keys are non-null, or both are null, neither branch can
     * match and the result is null. Example: code "A1" with bluetoothmac null returns the first
     * device whose code equals "A1" in that order.
     */
    private Device.DevicesBean getTree(List<Device> deviceList,String code,String bluetoothmac){
        for (Device item:deviceList){
            if (item.getDevices()!=null && item.getDevices().size()>0){
                for (int i=0;i<item.getDevices().size();i++){
                    if(bluetoothmac==null && item.getDevices().get(i).getCode()!=null && item.getDevices().get(i).getCode().equals(code)){
                        return item.getDevices().get(i);
                    }else if (code==null && item.getDevices().get(i).getBluetoothmac()!=null && item.getDevices().get(i).getBluetoothmac().equals(bluetoothmac)){
                        return item.getDevices().get(i);
                    }
                }
            }
            if (item.getChild()!=null && item.getChild().size()>0){
                Device.DevicesBean devicesBean=getTree(item.getChild(),code,bluetoothmac);
                if (devicesBean!=null){
                    return devicesBean;
                }
            }
        }
        return null;
    }

    /**
     * Returns the deserialized object, or null when the file does not exist (silently) or when any
     * other error occurs (stack trace printed).
     */
    public static Serializable readObject(String file) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = MyApplication.getInstance().openFileInput(file);
            ois = new ObjectInputStream(fis);
            return (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Builds a leaf row for one device. Only the school and centre names and the device type's
     * name, thumbnail and type are copied into fresh beans. The empty string and the two false
     * flags are fixed constructor arguments. The item's school, centerorgan and device must be
     * non-null.
     */
    private MenuData getMenuDataItem(Device.DevicesBean item,int level,List<Integer> pids){
        MenuData.SchoolBean school=new MenuData.SchoolBean();
        MenuData.CenterorganBean centerorgan=new MenuData.CenterorganBean();
        MenuData.DeviceBean device=new MenuData.DeviceBean();

        centerorgan.setName(item.getCenterorgan().getName());
        school.setName(item.getSchool().getName());
        device.setName(item.getDevice().getName());
        device.setThumbimage(item.getDevice().getThumbimage());
        device.setType(item.getDevice().getType());


        // The level comes from the caller, which passes the parent node's level plus one so device
        // rows sit one step below their node.
        return new MenuData(item.getNormaltime(),item.getAuths(),item.getTeachtime(),item.getUsestatus_text(),"",false,false
                , item.getName(), level, item.getId(), item.getOrgan_id(), item.getCode(),item.getZigbeemac(),item.getBluetoothmac(),school, centerorgan,device
                , pids);
    }

    /**
     * Converts one level of nodes into rows without descending. hasNext is set when a node has
     * child nodes or devices, so the menu can show that it opens further. Example: a node with no
     * children and two devices gets hasNext true; one with neither gets false. Null or empty input
     * yields an empty list.
     */
    public List<MenuData> reDevice(List<Device> data, List<Integer> pids) {
        ArrayList<MenuData> menuDataList = new ArrayList<>();
        if (data != null && data.size() != 0) {

            for (int i = 0; i < data.size(); i++) {
                MenuData menuData = new MenuData();
                menuData.setId(data.get(i).getId());
                menuData.setLevel(data.get(i).getLevel());
                menuData.setPid(data.get(i).getPid());
                menuData.setName(data.get(i).getName());
                menuData.setPids(data.get(i).getPids());

                boolean hasNext=false;
                if (data.get(i).getChild() != null && data.get(i).getChild().size() > 0) {
                    hasNext=true;
                }
                if (data.get(i).getDevices() != null && data.get(i).getDevices().size() > 0) {
                    hasNext=true;
                }

                menuData.setHasNext(hasNext);


                menuDataList.add(menuData);
            }

        }
        return menuDataList;
    }

    /**
     * Returns the rows shown under node id: its child nodes first, then its devices. pids is the
     * path of ancestor ids from the root. Example: pids [3, 7] and id 12 finds node 3 at the top,
     * moves to its children, finds 7, moves to its children, then looks for 12 there. Null or
     * empty pids means id is a top-level node.
     */
    public ArrayList<MenuData> getItemList(Integer id, List<Integer> pids) {
        int pidIndex = -1;
        ArrayList<MenuData> menuDataList = new ArrayList<>();
        if (pids != null && pids.size() != 0) {
            List<Device> deviceDataList = deviceList;
            // walk down the tree along the parent ids; ids not found at the current level are skipped
            for (Integer pid : pids) {
                for (int i = 0; i < deviceDataList.size(); i++) {
                    if (pid == deviceDataList.get(i).getId()) {
                        pidIndex = i;
                        break;
                    }
                }
                if (pidIndex != -1) {
                    deviceDataList = deviceDataList.get(pidIndex).getChild();
                    // Resetting the index keeps a match at one level from being mistaken for a
                    // match at the next level.
                    pidIndex = -1;
                }
            }
            // Every node at this level with the given id adds rows. If none matches, the list
            // stays empty.
            for (Device device : deviceDataList) {
                if (id == device.getId()) {
                    menuDataList.addAll(reDevice(device.getChild(), device.getPids()));

                    if (device.getDevices() != null && device.getDevices().size() > 0) {
                        for (Device.DevicesBean item : device.getDevices()) {
                            menuDataList.add(getMenuDataItem(item, device.getLevel() + 1, device.getPids()));
                        }
                    }
                }
            }

        } else {
            // Same row building as above, applied directly to the top level.
            for (Device device : deviceList) {
                if (id == device.getId()) {
                    menuDataList.addAll(reDevice(device.getChild(), device.getPids()));

                    if (device.getDevices() != null && device.getDevices().size() > 0) {
                        for (Device.DevicesBean item : device.getDevices()) {
                            menuDataList.add(getMenuDataItem(item, device.getLevel() + 1, device.getPids()));
                        }
                    }
                }
            }

        }
        return menuDataList;
    }



    /**
     * Lazily created so callers never receive null before the first load.
     */
    public List<MenuData> getMenuDataList() {
        if (devices == null) {
            devices = new ArrayList<>();
        }
        return devices;
    }


    /**
     * Set by getDeviceDetail; null until its first success.
     */
    private EquipmentDetails equipmentDetails;

    public EquipmentDetails getEquipmentDetails() {
        return equipmentDetails;
    }

    /**
     * Parses the whole response into EquipmentDetails, then signals initData.
     */
    public void getDeviceDetail(HashMap<String, Object> hashMap) {

        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object data) {
                dataCallBack.initFailed(data);

            }

            @Override
            public void success(Object data) {

                equipmentDetails = JSON.parseObject(data.toString(), EquipmentDetails.class);
                dataCallBack.initData();
            }
        }, NetworkTypeEnum.POST, net.DEVICE_DETAIL, hashMap);
    }


    /**
     * Stores the parsed status list in customStatusList for getCustomStatusList, then signals
     * initData.
     */
    public void getDeviceCustomStatus(HashMap<String, String> hashMap) {

        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object data) {
                dataCallBack.initFailed(data);

            }

            @Override
            public void success(Object data) {

                CustomStatus status = JSON.parseObject(data.toString(), CustomStatus.class);

                customStatusList = status.getList();
                dataCallBack.initData();
            }
        }, NetworkTypeEnum.POST, net.custom_status_list, hashMap);
    }

    /**
     * Success carries no data. It is reported through the string overload with an empty string,
     * the same overload deviceControl and delShare use.
     */
    public void customStatusDel(HashMap<String, Object> hashMap) {

        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object data) {
                dataCallBack.initFailed(data);

            }

            @Override
            public void success(Object data) {
                dataCallBack.initData("");
            }
        }, NetworkTypeEnum.POST, net.custom_status_del, hashMap);
    }

    /**
     * Success is reported through the no-argument initData; the response body is not read.
     */
    public void deviceCustomStatusAdd(HashMap<String, Object> hashMap) {

        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object data) {
                dataCallBack.initFailed(data);

            }

            @Override
            public void success(Object data) {

                dataCallBack.initData();

            }
        }, NetworkTypeEnum.POST, net.custom_status_add, hashMap);
    }

    public void deviceCustomStatusEdit(HashMap<String, Object> hashMap) {

        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object data) {
                dataCallBack.initFailed(data);

            }

            @Override
            public void success(Object data) {
                dataCallBack.initData();
            }
        }, NetworkTypeEnum.POST, net.custom_status_edit, hashMap);
    }


    /**
     * The num field is read as text, parsed again as JSON and turned back into a string, so the
     * screen receives it as a string. Example: a num of 5 arrives as "5".
     */
    public void getCustomStatusNum(HashMap<String, String> hashMap) {

        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object data) {
                dataCallBack.initFailed(data);

            }

            @Override
            public void success(Object data) {
                JSONObject jsonObject = JSONObject.parseObject(data.toString());
                String num = jsonObject.getString("num");
                Object nObj = JSONObject.parse(num);
                dataCallBack.initData(nObj.toString());
            }
        }, NetworkTypeEnum.POST, net.custom_status_num, hashMap);
    }


    /**
     * Stores the parsed DeviceOperate for getDeviceOperate before signalling initData("").
     */
    public void deviceControl(HashMap<String, Object> hashMap) {

        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object data) {
                dataCallBack.initFailed(data);

            }

            @Override
            public void success(Object data) {
                deviceOperate = JSON.parseObject(data.toString(), DeviceOperate.class);
                dataCallBack.initData("");
            }
        }, NetworkTypeEnum.POST, net.DEVICE_CONTROL, hashMap);
    }

    /**
     * Null until the first successful deviceControl call.
     */
    private DeviceOperate deviceOperate;

    public DeviceOperate getDeviceOperate() {
        return deviceOperate;
    }


    /**
     * Refills collects in place, so a list obtained earlier from getCollects reflects the new
     * favourites.
     */
    public void getCollectList(HashMap<String, Object> hashMap) {

        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object data) {
                dataCallBack.initFailed(data);

            }

            @Override
            public void success(Object data) {

                EquipmentSelect select = JSON.parseObject(data.toString(), EquipmentSelect.class);

                if (collects == null) {
                    collects = new ArrayList<>();
                } else {
                    collects.clear();
                }
                collects.addAll(select.getCollects());
                dataCallBack.initData();
            }
        }, NetworkTypeEnum.POST, net.DEVICE_COLLECT_LIST, hashMap);
    }

    /**
     * Replaces the stored Share object. getShareList dereferences it, so it needs one successful
     * call first.
     */
    public void shareList(HashMap<String, Object> hashMap) {

        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object data) {
                dataCallBack.initFailed(data);

            }

            @Override
            public void success(Object data) {
                share = JSON.parseObject(data.toString(), Share.class);
                dataCallBack.initData();
            }
        }, NetworkTypeEnum.POST, net.DEVICE_SHARE_LIST, hashMap);
    }


    /**
     * Success is reported without reading the response.
     */
    public void addShare(HashMap<String, Object> hashMap) {

        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object data) {
                dataCallBack.initFailed(data);

            }

            @Override
            public void success(Object data) {
                dataCallBack.initData();
            }
        }, NetworkTypeEnum.POST, net.DEVICE_SHARE_ADD, hashMap);
    }

    /**
     * Success is reported through initData("") without reading the response.
     */
    public void delShare(HashMap<String, Object> hashMap) {

        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object data) {
                dataCallBack.initFailed(data);

            }

            @Override
            public void success(Object data) {
                dataCallBack.initData("");
            }
        }, NetworkTypeEnum.POST, net.DEVICE_SHARE_DEL, hashMap);
    }


    /**
     * Success is reported without reading the response.
     */
    public void editShare(HashMap<String, Object> hashMap) {

        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object data) {
                dataCallBack.initFailed(data);

            }

            @Override
            public void success(Object data) {
                dataCallBack.initData();
            }
        }, NetworkTypeEnum.POST, net.DEVICE_SHARE_EDIT, hashMap);
    }

    private List<EquipmentSelect.CollectsBean> collects;
    private Share share;

    public List<Share.ListBean> getShareList() {
        return share.getList();
    }

    /**
     * Lazily created so callers never receive null; getCollectList then refills this same list.
     */
    public List<EquipmentSelect.CollectsBean> getCollects() {
        if (collects == null) {
            collects = new ArrayList<>();
        }


        return collects;
    }

    /**
     * The endpoint is passed in as type, so this one method can serve any endpoint that takes
     * these parameters. Success is signalled through select(), not initData.
     */
    public void deviceCollect(HashMap<String, Object> hashMap, String type) {

        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object data) {
                dataCallBack.initFailed(data);

            }

            @Override
            public void success(Object data) {
                dataCallBack.select();
            }
        }, NetworkTypeEnum.POST, type, hashMap);
    }

    /**
     * Null until the first successful deviceCheck; rebuilt in place afterwards.
     */
    private List<DeviceCheck> deviceChecks;

    /**
     * Builds a list of groups: the warning groups as the server returned them, followed by one
     * group built locally that holds the offline devices under a fixed path label. Example: two
     * warning groups plus the offline group gives three entries, with offline always last.
     */
    public void deviceCheck() {
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object data) {
                dataCallBack.initFailed(data);

            }

            @Override
            public void success(Object data) {
                if (deviceChecks == null) {
                    deviceChecks = new ArrayList<>();
                } else {
                    deviceChecks.clear();
                }

                JSONObject tempData = JSONObject.parseObject(data.toString());
                JSONArray warningArray = tempData.getJSONArray("warning_devices");
                List<DeviceCheck> warningGroups = JSONArray.parseArray(warningArray.toString(), DeviceCheck.class);
                deviceChecks.addAll(warningGroups);

                JSONArray offlineArray = tempData.getJSONArray("offline_devices");
                // The offline entries arrive as a flat device array, so they are wrapped in a
                // DeviceCheck to match the shape of the warning groups.
                DeviceCheck offlineGroup = new DeviceCheck();
                offlineGroup.setPath("离线设备");
                List<DeviceCheck.DevicesBean> offlineDevices = JSONArray.parseArray(offlineArray.toString(), DeviceCheck.DevicesBean.class);
                offlineGroup.setDevices(offlineDevices);
                deviceChecks.add(offlineGroup);


                dataCallBack.initData();
            }
        }, NetworkTypeEnum.POST, net.DEVICE_CHECK, new HashMap<>());
    }

    private Device.DevicesBean deviceQrcode;

    /**
     * A null response is reported as a failure with a fixed message. Otherwise the nested device
     * object is stored for getQrDevice and the raw response text is passed on.
     */
    public void deviceQrcode(HashMap<String, Object> hashMap) {

        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object data) {
                dataCallBack.initFailed(data);

            }

            @Override
            public void success(Object data) {
                if (data == null) {
                    dataCallBack.initFailed("内容与规定不符");
                } else {
                    JSONObject tempData = JSONObject.parseObject(data.toString());
                    JSONObject device = tempData.getJSONObject("device");
                    deviceQrcode = JSONObject.parseObject(device.toString(), Device.DevicesBean.class);
                    dataCallBack.initData(data.toString());
                }
            }
        }, NetworkTypeEnum.POST, net.DEVICE_QRCODE, hashMap);
    }


    /**
     * The custom_status field is read as text and parsed twice to reach its name, which goes to
     * customStatus rather than initData.
     */
    public void customStatusGet(HashMap<String, String> hashMap) {

        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object data) {
                dataCallBack.initFailed(data);

            }

            @Override
            public void success(Object data) {
                JSONObject jsonObject = JSONObject.parseObject(data.toString());
                String custom_status = jsonObject.getString("custom_status");

                Object nObj = JSONObject.parse(custom_status);
                JSONObject customStatusJson = JSONObject.parseObject(nObj.toString());
                String name = customStatusJson.getString("name");
                dataCallBack.customStatus(name);
            }
        }, NetworkTypeEnum.POST, net.custom_status_get, hashMap);
    }

    /**
     * Only the accessToken field is extracted and passed as a string to initData.
     */
    public void getYsyToken(HashMap<String, String> hashMap) {

        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object data) {
                dataCallBack.initFailed(data);

            }

            @Override
            public void success(Object data) {
                JSONObject jsonObject = JSONObject.parseObject(data.toString());
                String accessToken = jsonObject.getString("accessToken");
                dataCallBack.initData(accessToken);
            }
        }, NetworkTypeEnum.POST, net.DEVICE_YSY_TOKEN, hashMap);
    }

    public List<CustomStatus.ListBean> getCustomStatusList() {
        return customStatusList;
    }

    private List<CustomStatus.ListBean> customStatusList;

    /**
     * Success is reported without reading the response.
     */
    public void deviceWriteCard(HashMap<String, String> hashMap) {

        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object data) {
                dataCallBack.initFailed(data);

            }

            @Override
            public void success(Object data) {

                dataCallBack.initData();

            }
        }, NetworkTypeEnum.POST, net.DEVICE_WRITE_CARD, hashMap);
    }

    /**
     * 物理卡与人员的绑定校验
     */
    public void getCardStatus() {

        // Sends no parameters and passes the card field, as text, to showData.
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object data) {
                dataCallBack.initFailed(data);
            }

            @Override
            public void success(Object data) {
                JSONObject jsonObject = JSONObject.parseObject(data.toString());
                dataCallBack.showData(jsonObject.getString("card"));
            }
        }, NetworkTypeEnum.POST, net.DEVICE_WRITE_GET_CARD, new HashMap<>());
    }

    /**
     * 物理卡与人员的绑定解除
     */
    public void unBindCard(){
        // Sends no parameters; success is signalled through select(), as in deviceCollect.
        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object data) {
                dataCallBack.initFailed(data);
            }

            @Override
            public void success(Object data) {
                dataCallBack.select();
            }
        }, NetworkTypeEnum.POST, net.DEVICE_WRITE_UN_BIND_CARD, new HashMap<>());
    }

    /**
     * Success is signalled through callback(), the only method here that uses it.
     */
    public void modifyTeachstatus(HashMap<String, String> hashMap ) {

        NetworkManager.getInstance().requetData(new NetworkManagerCallback() {
            @Override
            public void failed(Object data) {
                dataCallBack.initFailed(data);
            }
            @Override
            public void success(Object data) {
                dataCallBack.callback();
            }
        }, NetworkTypeEnum.POST, net.DEVICE_MODIFY_TEACHSTATUS, hashMap);
    }

    /**
     * Null until deviceQrcode has parsed a non-null response.
     */
    public Device.DevicesBean getQrDevice() {
        return deviceQrcode;
    }


    public List<DeviceCheck> getDeviceChecks() {
        return deviceChecks;
    }
}
