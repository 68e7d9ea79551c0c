/*
 * Normalizes a MAC string. Hex digits are kept, the separators colon, dash, dot and space are
 * skipped, and any other character rejects the whole input.
 */
package com.ixmevo.managecenter.utils;

import java.util.Locale;

/**
 * 把服务器给的蓝牙 MAC（12 位十六进制，大小写和分隔符不限）转成 BluetoothAdapter 要的 "AA:BB:CC:DD:EE:FF"
 */
public class ChangeMAC {

    public ChangeMAC() {
    }

    /**
     * @return 冒号分隔的大写 MAC；为空或不是 12 位十六进制时返回 ""
     */
    public String changeToBinary(String mac) {
        if (mac == null) {
            return "";
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < mac.length(); i++) {
            char c = mac.charAt(i);
            if (Character.digit(c, 16) >= 0) {
                hex.append(c);
            } else if (c != ':' && c != '-' && c != '.' && c != ' ') {
                return "";
            }
        }
        // Counts only the kept digits: "aa-bb-cc-dd-ee-ff" gives 12 and passes, while
        // "aabbccddeeff00" gives 14 and returns "".
        if (hex.length() != 12) {
            return "";
        }
        // Locale.US keeps the device locale from changing how the letters are upper-cased.
        String upper = hex.toString().toUpperCase(Locale.US);
        StringBuilder result = new StringBuilder();
        // Takes the digits two at a time, at i = 0, 2 … 10, and puts a colon before every pair but
        // the first, giving "AA:BB:CC:DD:EE:FF".
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                result.append(':');
            }
            result.append(upper, i, i + 2);
        }
        return result.toString();
    }
}
