/*
 * Finds a server on the local network over UDP. _initialize opens a socket on a free local port.
 * _sendwaitpacket broadcasts a fixed text message to the subnet's broadcast address on _port. Each
 * reply arrives through the "UDP" event and is reduced to its digits and dots, then handed to the
 * owner's <eventname>_Event sub. _initialize must run before sending, and _closesocket stops
 * listening.
 */
package com.welvivex.dlock;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class broadcastudp extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    /**
     * Creates the BA only once per instance. The sub table htSubs is static, so only the first
     * instance scans the class for subs. Every call then reruns class_globals, which builds a new
     * socket and resets the event fields.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.welvivex.dlock.broadcastudp");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        // Shell mode calls _class_globals by reflection; otherwise it is raised as an event
        // through the BA.
        if (BA.isShellModeRuntimeCheck(ba))
			this.getClass().getMethod("_class_globals", com.welvivex.dlock.broadcastudp.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4a.objects.SocketWrapper.UDPSocket _udpsocket = null;
public String _eventname = "";
public Object _eventtarget = null;
public int _port = 0;
public b4a.example.dateutils _dateutils = null;
public com.welvivex.dlock.main _main = null;
public com.welvivex.dlock.lockinit _lockinit = null;
public com.welvivex.dlock.gwlist _gwlist = null;
public com.welvivex.dlock.login _login = null;
public com.welvivex.dlock.comfuncs _comfuncs = null;
public com.welvivex.dlock.checkin _checkin = null;
public com.welvivex.dlock.about _about = null;
public com.welvivex.dlock.calendario _calendario = null;
public com.welvivex.dlock.crypdecryp _crypdecryp = null;
public com.welvivex.dlock.invalidatecards _invalidatecards = null;
public com.welvivex.dlock.issuecards _issuecards = null;
public com.welvivex.dlock.reboot _reboot = null;
public com.welvivex.dlock.starter _starter = null;
public com.welvivex.dlock.superpassservice _superpassservice = null;
public com.welvivex.dlock.traductor _traductor = null;
public com.welvivex.dlock.transferlocks _transferlocks = null;
public com.welvivex.dlock.updatectmpass _updatectmpass = null;
public com.welvivex.dlock.usuarios _usuarios = null;
public com.welvivex.dlock.httputils2service _httputils2service = null;
public com.welvivex.dlock.xuiviewsutils _xuiviewsutils = null;
public String  _class_globals() throws Exception{
_udpsocket = new anywheresoftware.b4a.objects.SocketWrapper.UDPSocket();
_eventname = "";
_eventtarget = new Object();
// UDP port the server listens on for discovery broadcasts
_port = (int) (20001);
return "";
}
public String  _closesocket() throws Exception{
_udpsocket.Close();
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba,Object _target,String _eventname) throws Exception{
innerInitialize(_ba);
// These assignments must follow innerInitialize, because class_globals resets _eventtarget and
// _eventname.
_eventtarget = _target;
this._eventname = _eventname;
// local port 0 lets the system pick a free port
_udpsocket.Initialize(ba,"UDP",(int) (0),(int) (512));
return "";
}
public String  _sendwaitpacket() throws Exception{
String _msg = "";
byte[] _bytes = null;
String _broadcastaddr = "";
anywheresoftware.b4a.objects.SocketWrapper.UDPSocket.UDPPacket _pkt = null;
anywheresoftware.b4a.keywords.Common.LogImpl("041222145","---SENDING PACKET---",0);
_msg = "IPSERVER.WAIT";
_bytes = _msg.getBytes("UTF8");
_broadcastaddr = _udpsocket.GetBroadcastAddress();
anywheresoftware.b4a.keywords.Common.LogImpl("041222149",_broadcastaddr,0);
_pkt = new anywheresoftware.b4a.objects.SocketWrapper.UDPSocket.UDPPacket();
// The same datagram reaches every host on the subnet, and only servers listening on _port (20001)
// can answer.
_pkt.Initialize(_bytes,_broadcastaddr,_port);
_udpsocket.Send(_pkt);
return "";
}
public String  _udp_packetarrived(anywheresoftware.b4a.objects.SocketWrapper.UDPSocket.UDPPacket _packet) throws Exception{
String _senderipraw = "";
// keep only digits and dots of the server's reply
_senderipraw = anywheresoftware.b4a.keywords.Common.Regex.Replace("[^0-9.]+",anywheresoftware.b4a.keywords.Common.BytesToString(_packet.getData(),_packet.getOffset(),_packet.getLength(),"UTF8"),"");
anywheresoftware.b4a.keywords.Common.LogImpl("041287683",">> Server IP received: "+_senderipraw,0);
// The call is queued rather than made directly, so the target sub runs after this event returns.
// With event name "Found" the target's Found_Event sub gets the address.
anywheresoftware.b4a.keywords.Common.CallSubDelayed2(ba,_eventtarget,_eventname+"_Event",(Object)(_senderipraw));
return "";
}
@Override
public Object callSub(String method, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
