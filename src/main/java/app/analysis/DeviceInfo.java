/*
 * Plain record of a discovered network device: whether it came from a hotspot and is connected,
 * plus its name, IP and SSID.
 */
package app.analysis;

import android.text.TextUtils;

public class DeviceInfo {
    public boolean isAp;//是否是AP热点产生的设备
    public boolean isConnected;//是否是已经连接上的
    public String name;
    public String ip;
    public String ssid;


    @Override
    public String toString() {
        return "DeviceInfo{" +
                "isAp=" + isAp +
                ", isConnected=" + isConnected +
                ", name='" + name + '\'' +
                ", ip='" + ip + '\'' +
                ", ssid='" + ssid + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the IP when this instance has one, else the SSID; the argument must be a
        // DeviceInfo, as it is cast directly.
        if (TextUtils.isEmpty(ip)) {
            return ssid.equals(((DeviceInfo) o).ssid);
        } else {
            return ip.equals(((DeviceInfo) o).ip);
        }
    }
}
