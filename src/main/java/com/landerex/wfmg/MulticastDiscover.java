package com.landerex.wfmg;

import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;

public class MulticastDiscover {
	
	private static final String TAG = "MULTICAST";
    private final static int MULTICAST_PORT = 5111;
    private final static String GROUP_IP = "239.255.255.250";
    
    private WifiManager wifiMgr;
	public WifiManager.MulticastLock multiLock;
	
    public InetAddress	group;
    MulticastSocket		multiSocket = null;
    
    StringBuffer SendBuffer;
    /**
     * The current search, kept so that the next find can stop its thread.
     */
    private MulticastProcess process = null;
	
    public MulticastDiscover(WifiManager wm)
    {
    	wifiMgr = wm;
    	SendBuffer = new StringBuffer();
    }
    
	public void find(String sendMsg) throws Exception{
		
		// Wi-Fi drops incoming multicast unless a multicast lock is held. This lock is released
		// after a matching reply arrives or when find is called again.
		if (process != null) {
			process.stop();
		}
		if (multiSocket != null) {
			multiSocket.close();
		}
		if (multiLock != null && multiLock.isHeld()) {
			multiLock.release();
		}
		multiLock = wifiMgr.createMulticastLock("obletia_group");
		multiLock.acquire();
		
		// The buffer is cleared first, so each call to find sends only its own sendMsg.
		SendBuffer.setLength(0);
		SendBuffer.append(sendMsg);
		// getByName parses a literal IPv4 address without a name lookup.
		group = InetAddress.getByName(GROUP_IP);
		
		multiSocket = new MulticastSocket(MULTICAST_PORT);
		// Without an answer the wait ends after 3 s: the probe is sent again, and a stop takes effect.
		multiSocket.setSoTimeout(3000);
		// In the Java API, passing true asks to disable loopback, so this host's own probe is not
		// meant to come back as a reply.
		multiSocket.setLoopbackMode(true);
		multiSocket.joinGroup(group);
		
		MulticastProcess mp = new MulticastProcess();
		process = mp;
		mp.start();
	}

	//循环发送组播并等待回包，回包内容与来源IP一致时通知ehList中的监听者
    class MulticastProcess implements Runnable {
    	
    	public boolean running = false;
		private Thread thread = null;
    	
		@Override
		public void run() {
			
			while (running) {
				
				// Read again on every round, and encoded with the platform default charset.
				byte[] sendData = SendBuffer.toString().getBytes();
				DatagramPacket packet = new DatagramPacket(sendData, sendData.length, group, MULTICAST_PORT);

				try {
					multiSocket.send(packet);
					Log.d(TAG, ">>>send packet ok");
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				byte[] receiveData = new byte[256];
				DatagramPacket packet1 = new DatagramPacket(receiveData, receiveData.length, group, MULTICAST_PORT);
				
				try {
					multiSocket.receive(packet1);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				String address = packet1.getAddress().toString();
				String pkIp = address.substring(1, address.length());
				Log.d(TAG, "packet ip address: " + pkIp);
				
				StringBuilder pkContent = new StringBuilder();
				for (int i = 0; i< receiveData.length; i++) {
					
					if (receiveData[i] == 0) {
						break;
					}
					pkContent.append((char) receiveData[i]);
				}
				
				String ip = pkContent.toString();
				Log.d(TAG, "packet content ip is: " + ip);
				if (!ip.equals(pkIp)) {
					Log.d(TAG, "not find server ip address, continue …");
					continue;
				}
				
				for (int i = 0; i < ehList.size(); i++) {
					ehList.get(i).onMulticastResultAvailable(pkIp);
				}
				
				// After a match the thread releases its own resources, so nothing stays held until
				// the next find.
				running = false;
				multiLock.release();
				multiSocket.close();
				break;
			}
		}
		
    	public void start(){
    		
			try {
				thread = new Thread(this);
				// Set before the thread starts so that the loop condition is already true on its
				// first check.
				running = true;
				thread.start();
			} catch (Throwable ex) {
				throw ex;
			}
    	}
    	
    	/**
    	 * Only clears the flag. The thread leaves its loop at its next check, once the current
    	 * send and receive have returned.
    	 */
    	public void stop(){
    		
    		try {
				running = false;
				thread = null;
			} catch (Throwable ex) {
				throw ex;
			}
    	}
	}
    
	public interface MulticastEventHandler
	{
		public void onMulticastResultAvailable(String ip);  //组播发现的设备IP
	}
	
	/**
	 * Shared by every MulticastDiscover and notified from the search thread, not from the caller's
	 * thread.
	 */
	public static ArrayList<MulticastEventHandler> ehList = new ArrayList<MulticastEventHandler>();
	
}
