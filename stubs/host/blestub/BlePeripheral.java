/*
 * Stand-in for the Bluetooth LE devices the app controls (door access and card reader 246, locks
 * 236/234/232, power supplies 203/204, socket 205, house power 222) and for the radio between them
 * and the phone. Robolectric's BluetoothGatt is the phone's side: a device answers connectGatt on
 * its address, offers its service to discovery, reads the commands written to its write
 * characteristic (packet format in com.ixmevo.ShadowHandlerBleMsg), acts on them as a device of its
 * type would, and answers in 20-byte notifications through the app's BluetoothGattCallback, sent
 * only once the app has enabled them in the notify characteristic's client configuration
 * descriptor, as on a standard peripheral. Like the real stack, callbacks arrive later on the main
 * looper, and none after BluetoothGatt.close(). A device may be slow to answer a connection, and
 * may drop the link (out of range).
 * The user switching the phone's Bluetooth off and on is here too (adapterOff/adapterOn).
 */
package blestub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ixmevo.ShadowHandlerBleMsg;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class BlePeripheral {

    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID READ = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Variation of the socket's power samples around its load, W. */
    private static final int[] WOBBLE = {0, 25, -30, 10};

    private static final List<BlePeripheral> devices = new ArrayList<BlePeripheral>();

    public final int type;
    public final String address;
    private final byte[] id;
    private final Application app = RuntimeEnvironment.getApplication();
    private final Handler main = new Handler(Looper.getMainLooper());

    private int state;
    private int auth;
    private int load = 1000;
    private int energy = 3520;
    private final Map<Integer, int[]> slots = new TreeMap<Integer, int[]>();
    private boolean reading;
    private Long card;
    private boolean sampling;
    private int samples;
    private final List<int[]> commands = new ArrayList<int[]>();
    private int lose;
    private long answerAfter;
    private Link link;
    private byte[] buf;
    private int pos;

    private BlePeripheral(int type, String bluetoothmac, String zigbeemac) {
        this.type = type;
        String hex = bluetoothmac.replace(":", "").toUpperCase(Locale.US);
        StringBuilder a = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            a.append(i > 0 ? ":" : "").append(hex, i, i + 2);
        }
        address = a.toString();
        id = new byte[zigbeemac.length() / 2];
        for (int i = 0; i < id.length; i++) {
            id[i] = (byte) Integer.parseInt(zigbeemac.substring(2 * i, 2 * i + 2), 16);
        }
    }

    /** A device of this type in range, with its Bluetooth MAC (12 hex digits or colon form) and ZigBee MAC. */
    public static synchronized BlePeripheral of(int type, String bluetoothmac, String zigbeemac) {
        BlePeripheral p = new BlePeripheral(type, bluetoothmac, zigbeemac);
        for (int i = devices.size() - 1; i >= 0; i--) {
            if (devices.get(i).app != p.app) {
                devices.remove(i);
            }
        }
        devices.add(p);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(p.address)).setGattConnectionInterceptor(
                new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
                    @Override
                    public void onNewGattConnection(BluetoothGatt gatt) {
                        p.attach(gatt);
                    }
                });
        return p;
    }

    // ---- the device as a test sets it up and reads it

    public synchronized BlePeripheral state(int state) {
        this.state = state;
        return this;
    }

    public synchronized BlePeripheral load(int watts) {
        load = watts;
        return this;
    }

    /** A stored work state (socket): number, upper and lower power, W. */
    public synchronized BlePeripheral slot(int num, int top, int bottom) {
        slots.put(num, new int[]{top, bottom});
        return this;
    }

    /** The device answers a connection only after this many seconds. */
    public synchronized BlePeripheral slow(int seconds) {
        answerAfter = seconds * 1000L;
        return this;
    }

    /** The next n commands are lost on the air. */
    public synchronized BlePeripheral lose(int n) {
        lose = n;
        return this;
    }

    public synchronized int state() {
        return state;
    }

    public synchronized int auth() {
        return auth;
    }

    public synchronized Map<Integer, int[]> slots() {
        return new TreeMap<Integer, int[]>(slots);
    }

    /** Every command taken, as {type, cmd, p1, p2}. */
    public synchronized List<int[]> commands() {
        return new ArrayList<int[]>(commands);
    }

    public synchronized boolean connected() {
        return link != null && link.alive();
    }

    /** The user holds a card on the reader: it is reported while the reader reads, or as soon as it starts. */
    public synchronized void presentCard(long number) {
        card = number;
        if (reading) {
            reportCard();
        }
    }

    // ---- the phone's adapter, switched by the user

    public static void adapterOff() {
        Application app = RuntimeEnvironment.getApplication();
        broadcast(app, BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_ON);
        for (BlePeripheral p : current(app)) {
            p.drop();
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        broadcast(app, BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_TURNING_OFF);
    }

    public static void adapterOn() {
        Application app = RuntimeEnvironment.getApplication();
        broadcast(app, BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_OFF);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        broadcast(app, BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_TURNING_ON);
    }

    private static void broadcast(Application app, int state, int previous) {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state).putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous));
    }

    private static synchronized List<BlePeripheral> current(Application app) {
        List<BlePeripheral> list = new ArrayList<BlePeripheral>();
        for (BlePeripheral p : devices) {
            if (p.app == app) {
                list.add(p);
            }
        }
        return list;
    }

    // ---- the radio

    private void attach(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt sg = shadowOf(gatt);
        final Link l = new Link(gatt, sg.getGattCallback());
        sg.setGattCallback(l);
        // one service: Robolectric keeps offered services unordered, and BleUtil writes to the last one found
        BluetoothGattService own = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        own.addCharacteristic(l.notify);
        own.addCharacteristic(new BluetoothGattCharacteristic(READ,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        own.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        sg.addDiscoverableService(own);
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BluetoothAdapter.getDefaultAdapter().isEnabled() && !sg.isClosed()) {
                    synchronized (BlePeripheral.this) {
                        link = l;
                        buf = null;
                    }
                    sg.notifyConnection(address);
                }
            }
        }, answerAfter);
    }

    /** The device drops the link, as when it goes out of range. */
    public void drop() {
        Link l;
        synchronized (this) {
            l = link;
        }
        if (l != null && l.alive()) {
            shadowOf(l.gatt).notifyDisconnection(address);
        }
    }

    /** The phone's side of one connection; every callback reaches the app later, on the main looper. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback appCallback;
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        private volatile boolean notifying;

        Link(BluetoothGatt gatt, BluetoothGattCallback appCallback) {
            this.gatt = gatt;
            this.appCallback = appCallback;
            notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }

        boolean alive() {
            return shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
        }

        void deliver(final Runnable r) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (!shadowOf(gatt).isClosed()) {
                        r.run();
                    }
                }
            });
        }

        void send(byte[] message) {
            for (int at = 0; at < message.length; at += ShadowHandlerBleMsg.PACKET) {
                final byte[] packet = Arrays.copyOf(Arrays.copyOfRange(message, at, Math.min(message.length, at + ShadowHandlerBleMsg.PACKET)),
                        ShadowHandlerBleMsg.PACKET);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (alive() && notifying) {
                            notify.setValue(packet);
                            appCallback.onCharacteristicChanged(gatt, notify, packet);
                        }
                    }
                });
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (BlePeripheral.this) {
                    reading = false;
                    sampling = false;
                }
            }
            deliver(new Runnable() {
                @Override
                public void run() {
                    appCallback.onConnectionStateChange(g, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    appCallback.onServicesDiscovered(g, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
            if (WRITE.equals(c.getUuid())) {
                received(this, c.getValue().clone());
            }
            deliver(new Runnable() {
                @Override
                public void run() {
                    appCallback.onCharacteristicWrite(g, c, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor d, final int status) {
            if (CCCD.equals(d.getUuid()) && d.getCharacteristic() == notify) {
                notifying = Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, d.getValue());
            }
            deliver(new Runnable() {
                @Override
                public void run() {
                    appCallback.onDescriptorWrite(g, d, status);
                }
            });
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt g, final BluetoothGattCharacteristic c, final byte[] value, final int status) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    appCallback.onCharacteristicRead(g, c, value, status);
                }
            });
        }
    }

    // ---- the device

    /** Written chunks, joined by the length in the first byte; an empty write carries nothing. */
    private synchronized void received(Link l, byte[] chunk) {
        if (chunk.length == 0) {
            return;
        }
        if (buf == null) {
            buf = new byte[chunk[0] & 0xFF];
            pos = 0;
        }
        int n = Math.min(chunk.length, buf.length - pos);
        System.arraycopy(chunk, 0, buf, pos, n);
        pos += n;
        if (pos == buf.length) {
            byte[] message = buf;
            buf = null;
            handle(l, message);
        }
    }

    private void handle(Link l, byte[] message) {
        int[] c = ShadowHandlerBleMsg.command(message);
        // a command for another device or of another type is not for this one: no answer
        if (c == null || c[0] != type || !Arrays.equals(Arrays.copyOfRange(message, ShadowHandlerBleMsg.COMMAND_HEADER, message.length), id)) {
            return;
        }
        if (lose > 0) {
            lose--;
            return;
        }
        commands.add(c);
        int cmd = c[1], p1 = c[2], p2 = c[3];
        if (type == 246 || type == 236 || type == 234 || type == 232) {
            if (cmd == 1) {
                l.send(ShadowHandlerBleMsg.reply(type, 1, 1));
            } else if (cmd == 2) {
                reading = true;
                l.send(ShadowHandlerBleMsg.reply(type, 2, 1));
                if (card != null) {
                    reportCard();
                }
            } else if (cmd == 3) {
                reading = false;
                l.send(ShadowHandlerBleMsg.reply(type, 3, 1));
            }
        } else if (type == 222) {
            state = p1 != 0 ? 1 : 0;
            auth = state;
            l.send(ShadowHandlerBleMsg.reply(type, 2, state, auth));
        } else if (cmd == 1 || cmd == 4 || cmd == 5) {
            state = cmd == 1 ? (p1 != 0 ? 1 : 0) : 3;
            int power = state != 0 ? load : 0;
            l.send(ShadowHandlerBleMsg.reply(type, 2, state, 22000, power * 100 / 220, power, energy));
        } else if (cmd == 7) {
            sampling = true;
            samples = 0;
            sample(l);
        } else if (cmd == 10) {
            sampling = false;
            l.send(ShadowHandlerBleMsg.reply(type, 10, 1));
        } else if (cmd == 8) {
            int top = p2 >>> 16, bottom = p2 & 0xFFFF;
            boolean ok = p1 > 0 && p1 < 256 && top > 0 && bottom <= top;
            if (ok) {
                slots.put(p1, new int[]{top, bottom});
            }
            l.send(ShadowHandlerBleMsg.reply(type, 8, ok ? 1 : 0));
        } else if (cmd == 9) {
            l.send(ShadowHandlerBleMsg.reply(type, 9, slots.remove(p1) != null ? 1 : 0));
        }
    }

    /** While measuring, the socket reports its power every second. */
    private void sample(final Link l) {
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (BlePeripheral.this) {
                    if (!sampling || !l.alive()) {
                        return;
                    }
                    l.send(ShadowHandlerBleMsg.reply(type, 7, 1, load + WOBBLE[samples++ % WOBBLE.length]));
                    sample(l);
                }
            }
        }, 1000);
    }

    private void reportCard() {
        if (link != null && link.alive()) {
            link.send(ShadowHandlerBleMsg.reply(type, 4, 1, (int) (long) card));
            card = null;
        }
    }
}
