// Stand-in for the B4A runtime's SocketWrapper (UDP part): a DatagramSocket whose received packets are raised as
// <event>_PacketArrived(packet) on the main looper.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SocketWrapper {

    public static class UDPSocket {
        private DatagramSocket socket;

        public void Initialize(BA ba, String eventName, int port, int receiveBufferSize) throws Exception {
            socket = new DatagramSocket(port);
            socket.setBroadcast(true);
            DatagramSocket s = socket;
            String event = eventName.toLowerCase(BA.cul) + "_packetarrived";
            // This stub always starts a receiver thread, even when receiveBufferSize is 0, unlike
            // B4A, where a buffer size of 0 means the socket receives no packets; here each
            // datagram still arrives and is raised as an event, with a zero-length packet.
            Thread t = new Thread(() -> {
                while (!s.isClosed()) {
                    try {
                        DatagramPacket p = new DatagramPacket(new byte[receiveBufferSize], receiveBufferSize);
                        s.receive(p);
                        UDPPacket packet = new UDPPacket();
                        packet.setObject(p);
                        BA.handler.post(() -> ba.raiseEvent(UDPSocket.this, event, packet));
                    } catch (Exception e) {
                        if (!s.isClosed())
                            BA.LogInfo("UDP receive: " + e);
                    }
                }
            }, "udp-receiver");
            t.setDaemon(true);
            t.start();
        }

        /** System property dlock.udp.broadcast, else the Wi-Fi broadcast address, else 127.0.0.1. */
        public String GetBroadcastAddress() {
            String p = System.getProperty("dlock.udp.broadcast");
            if (p != null && p.length() > 0)
                return p;
            try {
                WifiManager wm = (WifiManager) BA.applicationContext.getSystemService(Context.WIFI_SERVICE);
                DhcpInfo d = wm.getDhcpInfo();
                if (d != null && d.ipAddress != 0) {
                    int b = (d.ipAddress & d.netmask) | ~d.netmask;
                    return (b & 255) + "." + (b >> 8 & 255) + "." + (b >> 16 & 255) + "." + (b >>> 24);
                }
            } catch (Exception e) {
                // no Wi-Fi service
            }
            return "127.0.0.1";
        }

        /** Sends on a worker thread (no network on the main thread). */
        public void Send(UDPPacket packet) {
            DatagramSocket s = socket;
            new Thread(() -> {
                try {
                    s.send(packet.getObject());
                } catch (Exception e) {
                    BA.LogInfo("UDP send: " + e);
                }
            }).start();
        }

        public void Close() {
            if (socket != null)
                socket.close();
        }

        public static class UDPPacket extends AbsObjectWrapper<DatagramPacket> {
            public void Initialize(byte[] data, String host, int port) throws Exception {
                setObject(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
            }

            public byte[] getData() {
                return getObject().getData();
            }

            public int getOffset() {
                return getObject().getOffset();
            }

            public int getLength() {
                return getObject().getLength();
            }
        }
    }
}
