/*
 * Finds one USB device by fixed vendor and product IDs, asks for permission to use it, and moves
 * blocks of bytes to and from it in bulk chunks of at most 16384 bytes. Calls go FindDevice, then
 * the asynchronous permission broadcast, then OpenDevice, then Read, ReadPaced or Write, and last
 * CloseDevice. The permission broadcast is handled by m_UsbReceiver, which sets m_bPermission and
 * posts MESSAGE_PERMISSION_GRANTED to the Handler. Each transfer first sends a vendor control
 * request carrying the size in 512-byte units, then runs bulk transfers on an endpoint chosen by
 * OpenDevice. Failures reach the caller as -1 or a short count, and exceptions also reach the
 * Handler as MESSAGE_ERROR.
 */
package com.tellaren.i3cam.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;

public class i3EZUSBDriver {
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

	/**
	 * Values for the what field of messages posted to the Handler from SetHandler: the receiver
	 * sends 1, 2, 3 and 6, and the transfer methods send 4 with the exception text as obj.
	 */
	public static final int MESSAGE_PERMISSION_GRANTED = 1;
	public static final int MESSAGE_PERMISSION_DENIED = 2;
	
	public static final int MESSAGE_DEVICE_DEATTACHED = 3;
	public static final int MESSAGE_DEVICE_ATTACHED = 6;
	
	public static final int MESSAGE_ERROR = 4;
	public static final int MESSAGE_READ_TIME = 5;
	
	private Handler m_Handler;
	private Context mContext=null;

	/**
	 * Static, so every instance shares one manager, and each constructor reassigns it from its own
	 * context.
	 */
	private static UsbManager m_USBManager;
	PendingIntent m_PermissionIntent;
	PendingIntent m_DetachIntent;
	private UsbDevice m_USBDevice;
	/**
	 * Millisecond timeouts passed to the control and bulk transfers of reads and writes;
	 * CloseDevice uses its own fixed 500.
	 */
	private int m_iReadTimeOut=50;
	private int m_iWriteTimeOut=50;

	private UsbInterface m_USBInterface=null;
	private UsbEndpoint m_USBRecvEndPoint=null;
	private UsbEndpoint m_USBSendEndPoint=null;
	private UsbDeviceConnection m_USBConnection=null;
	
	/**
	 * m_bOpen becomes true only after OpenDevice claims the interface, and m_bPermission only when
	 * the receiver gets a grant; OpenDevice refuses to run without the latter.
	 */
	boolean m_bOpen=false;
	boolean m_bPermission=false;
	public int m_iMaxPacketSize = 0;
	
	/**
	 * MAX_BYTES_PER_PACKET caps each bulk transfer, and PACKET_TIMES is the unit every size is
	 * rounded up to and the unit of the count sent in the control request.
	 */
	public static final int MAX_BYTES_PER_PACKET = 16384;
	public static final int PACKET_TIMES = 512;
	/**
	 * Static, so one buffer serves every instance and each constructor rewrites it; every control
	 * transfer passes it with length 8.
	 */
	private static byte [] m_VenBuf = new byte[8];
	CommonData commData = CommonData.getInstance();
	
	public i3EZUSBDriver(Context context) {
		mContext = context;
		// vendor request buffer sent with every control transfer
		m_VenBuf[0] = (byte) 0xb0;
		m_VenBuf[1] = 0x47;
		m_VenBuf[2] = 0x05;
		m_VenBuf[3] = (byte) 0x80;
		m_VenBuf[4] = 0x00;
		m_VenBuf[5] = 0x01;
		m_VenBuf[6] = 0x00;
		m_USBManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
	}

	public void SetHandler(Handler handler) {
		m_Handler=handler;
	}

	public void SetReadTimeOut(int iTimeOut) {
		m_iReadTimeOut=iTimeOut;
	}
	
	public void SetWriteTimeOut(int iTimeOut) {
		m_iWriteTimeOut=iTimeOut;
	}

	/**
	 * Keeps the first attached device whose IDs match and registers the receiver before requesting
	 * permission, so the reply broadcast is caught. True means found, not granted, because the
	 * grant arrives later through the receiver. Each successful call registers the receiver again.
	 */
	boolean FindDevice() {
		UsbDevice device;
		HashMap<String, UsbDevice> deviceList = m_USBManager.getDeviceList();				
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();			
		
		// Cleared first so a scan with no match returns false even after an earlier match.
		m_USBDevice=null;
		
		while(deviceIterator.hasNext()){
			device = deviceIterator.next();	
			
			if (device.getVendorId()==1351) {
				if (device.getProductId()==128) {
					m_USBDevice=device;
					
					// REGISTER USB EVENT
					RegisterEvent();
	
					// PERMISSION REQUEST
					m_USBManager.requestPermission(m_USBDevice, m_PermissionIntent);
					break;
				}
			}
		}
		return (m_USBDevice!=null);
	}
	
	/**
	 * One receiver is registered for the permission, detach and attach actions, and both
	 * PendingIntents use request code 0.
	 */
	private void RegisterEvent() {
		// requestPermission sends its reply through this intent, so the reply arrives as
		// ACTION_USB_PERMISSION in m_UsbReceiver.
		m_PermissionIntent=PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
		IntentFilter filter=new IntentFilter(ACTION_USB_PERMISSION);
		mContext.registerReceiver(m_UsbReceiver, filter);
		
		m_DetachIntent=PendingIntent.getBroadcast(mContext, 0, new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED), 0);
		filter=new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		mContext.registerReceiver(m_UsbReceiver, filter);
	}
	
	/**
	 * m_PermissionIntent is set only by RegisterEvent, so it tells that the receiver is registered.
	 * One call removes every registration of the receiver.
	 */
	public void unRegistReceiver() {
		if(m_UsbReceiver != null && m_PermissionIntent != null) {
			mContext.unregisterReceiver(m_UsbReceiver);
			m_PermissionIntent = null;
		}
	}

	/**
	 * Turns permission, detach and attach broadcasts into Handler messages; without SetHandler,
	 * the permission and detach results are dropped.
	 */
	private final BroadcastReceiver m_UsbReceiver=new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {			
			String action=intent.getAction();
			
			if (ACTION_USB_PERMISSION.equals(action)) {				
				synchronized (this) {
					// PERMISSION GRANTED
					if (m_bPermission)
						return;
						
					// Reached only while permission is not yet held: once m_bPermission is true,
					// later permission broadcasts return early, so a later denial does not clear
					// it. A grant without the device extra changes nothing and posts no message.
					UsbDevice usbDevice=intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						if (usbDevice!=null) {
							m_bPermission=true;
							
							if (m_Handler!=null) {
								m_Handler.obtainMessage(MESSAGE_PERMISSION_GRANTED).sendToTarget();
							}
						}
					}
					// PERMISSION DENIED
					else {
						m_bPermission=false;
						
						if (m_Handler!=null) {
							m_Handler.obtainMessage(MESSAGE_PERMISSION_DENIED).sendToTarget();
						}
					}
				}
			}
			// DETACHED DEVICE
			else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) 
			{
				if (m_Handler!=null) {
					m_Handler.obtainMessage(MESSAGE_DEVICE_DEATTACHED).sendToTarget();
				}
			}else if(UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)){
				m_Handler.sendEmptyMessage(MESSAGE_DEVICE_ATTACHED);
			}
		}
	};
	
	/**
	 * Needs a granted permission and the device from FindDevice. Takes interface 0, picks the
	 * receive and send endpoints by their fixed addresses, opens a connection and claims the
	 * interface with force set, which lets Android detach a kernel driver that holds it. Returns
	 * false at the first missing piece.
	 */
	boolean OpenDevice() {
		UsbEndpoint ep;
		int i;
		
		m_bOpen=false;
		
		if (!m_bPermission)
			return m_bOpen;
		
		if ((m_USBInterface=m_USBDevice.getInterface(0))==null)
			return m_bOpen;
		
		m_USBRecvEndPoint=null;
		m_USBSendEndPoint=null;
		
		for (i=0; i<m_USBInterface.getEndpointCount(); i++) {
			ep=m_USBInterface.getEndpoint(i);
			if (ep.getAddress()==134) {
				m_USBRecvEndPoint=ep;
			}
			else if (ep.getAddress()==2) {
				m_USBSendEndPoint=ep;
			}
		}

		// Both endpoints are required because Read uses the receive one and Write uses the send
		// one.
		if (m_USBRecvEndPoint==null || m_USBSendEndPoint==null)
			return m_bOpen;
		
		m_USBConnection=m_USBManager.openDevice(m_USBDevice);
		if (m_USBConnection==null) {
			return m_bOpen;
		}

		if (m_USBConnection.claimInterface(m_USBInterface, true)) {
			m_bOpen=true;
		}
		return m_bOpen;
	}

	/**
	 * Sends request 0x33, releases the interface and closes the connection, only while open. The
	 * flag is cleared in every case.
	 */
	void CloseDevice() {
		// The connection and interface are valid only while open, so a second call skips the
		// transfers and only clears the flag.
		if (m_bOpen) {
			m_USBConnection.controlTransfer(	0x80,
											0x33,
											0x1,
											0xbeef,
											m_VenBuf,
											8,
											500);
			m_USBConnection.releaseInterface(m_USBInterface);
			m_USBConnection.close();
		}
		m_bOpen=false;
	}

	/**
	 * Rounds iSize up to a multiple of 512, announces the count of 512-byte units in a vendor
	 * control request, then reads the rounded size in chunks into cBuf. For example, 40000 becomes
	 * 40448 with a count of 79, read as 16384, 16384 and 7680. Returns -1 when the request fails
	 * or any chunk is short, and otherwise the total read.
	 */
	int Read(byte[] cBuf, int iSize) {
		// iSize 0 stays 0, so the loop runs zero times, but the control request is still sent and
		// the result is 0.
		iSize = iSize - iSize%PACKET_TIMES + ((iSize%PACKET_TIMES)==0? 0: PACKET_TIMES);
		// Chunk count rounded up, so a partial last chunk still counts as one.
		int iTime = iSize/MAX_BYTES_PER_PACKET + (iSize%MAX_BYTES_PER_PACKET==0? 0: 1);
		int iQuotent = iSize/PACKET_TIMES;
		
		int iReadSize = 0;
		int iTotalReadSize = 0;
		
		try {
			iReadSize = m_USBConnection.controlTransfer( 	0x80,
													0x86,
													iQuotent,
													0xbeef,
													m_VenBuf,
													8,
													m_iReadTimeOut);
		} catch (Exception e) {
			e.printStackTrace();
			m_Handler.obtainMessage(MESSAGE_ERROR, 0, 0, e.getLocalizedMessage()).sendToTarget();
			return -1;
		}
			
		if (iReadSize<0) {
				return -1;
		}

		ByteBuffer byte_buf = ByteBuffer.wrap(cBuf);
		byte[] tmpBuf = new byte[MAX_BYTES_PER_PACKET];

		int i;
			
		for (i=0; i<iTime; i++) {
			try {
				// After each full chunk iSize drops by 16384, so the last chunk takes only the
				// remainder.
				int iChunkSize = ( iSize < MAX_BYTES_PER_PACKET) ? iSize : MAX_BYTES_PER_PACKET;
				iReadSize = m_USBConnection.bulkTransfer( 	m_USBRecvEndPoint,
												tmpBuf,
												iChunkSize,
												m_iReadTimeOut);

				if (iReadSize != iChunkSize) {
					return -1;
				}

				// cBuf must hold the rounded size, and CreateBuffer gives such an array. A shorter
				// one makes put throw, which the catch turns into MESSAGE_ERROR and returns the
				// bytes copied so far.
				byte_buf.put(tmpBuf, 0, iChunkSize);
				iTotalReadSize += iReadSize;		
				iSize -= MAX_BYTES_PER_PACKET;
			} catch (Exception e) {
				e.printStackTrace();
				m_Handler.obtainMessage(MESSAGE_ERROR, 0, 0, e.getLocalizedMessage()).sendToTarget();
				break;
			}
		}
		
		return iTotalReadSize;
	}

	/**
	 * Same rounding and control request as Read, but it waits 500 ms after every bulk transfer,
	 * even a failed one. A short chunk ends the loop with the bytes copied so far instead of -1,
	 * so three chunks take at least 1.5 s.
	 */
	int ReadPaced(byte[] cBuf, int iSize) {
		iSize = iSize - iSize%PACKET_TIMES + ((iSize%PACKET_TIMES)==0? 0: PACKET_TIMES);
		int iTime = iSize/MAX_BYTES_PER_PACKET + (iSize%MAX_BYTES_PER_PACKET==0? 0: 1);
		int iQuotent = iSize/PACKET_TIMES;
		
		int iReadSize = 0;
		int iTotalReadSize = 0;
		
		try {
			iReadSize = m_USBConnection.controlTransfer( 	0x80,
													0x86,
													iQuotent,
													0xbeef,
													m_VenBuf,
													8,
													m_iReadTimeOut);
		} catch (Exception e) {
			e.printStackTrace();
			m_Handler.obtainMessage(MESSAGE_ERROR, 0, 0, e.getLocalizedMessage()).sendToTarget();
			return -1;
		}
			
		if (iReadSize<0) {
				return -1;
		}

		ByteBuffer byte_buf = ByteBuffer.wrap(cBuf);
		byte[] tmpBuf = new byte[MAX_BYTES_PER_PACKET];

		int i;
			
		for (i=0; i<iTime; i++) {
			try {
				int iChunkSize = ( iSize < MAX_BYTES_PER_PACKET) ? iSize : MAX_BYTES_PER_PACKET;
				iReadSize = m_USBConnection.bulkTransfer( 	m_USBRecvEndPoint,
												tmpBuf,
												iChunkSize,
												m_iReadTimeOut);
				Thread.sleep(500);

				if (iReadSize != iChunkSize) {
					break;
				}

				byte_buf.put(tmpBuf, 0, iChunkSize);
				iTotalReadSize += iReadSize;		
				iSize -= MAX_BYTES_PER_PACKET;
			} catch (Exception e) {
				e.printStackTrace();
				m_Handler.obtainMessage(MESSAGE_ERROR, 0, 0, e.getLocalizedMessage()).sendToTarget();
				break;
			}
		}
		
		return iTotalReadSize;
	}
	
	/**
	 * Mirrors Read in the other direction: it rounds to 512, sends vendor request 0x2 with the
	 * unit count, then copies chunks from cBuf into a scratch buffer and bulk-writes them to the
	 * send endpoint.
	 */
	int Write(byte[] cBuf, int iSize) {
		iSize=iSize-iSize%PACKET_TIMES+(iSize%PACKET_TIMES==0?0:PACKET_TIMES);
		int iTime=iSize/MAX_BYTES_PER_PACKET+(iSize%MAX_BYTES_PER_PACKET==0?0:1);
		int iQuotent=iSize/PACKET_TIMES;
		
		int iWroteSize=0;
		int iTotalWroteSize=0;
		
		int iVendorDefine = 0x2;
		
		//Write Start
		try {
			iWroteSize=m_USBConnection.controlTransfer(
									0x80,
									iVendorDefine, 
									iQuotent,
									0xbeef,
									m_VenBuf,
									8,
									m_iWriteTimeOut);
		} catch (Exception e) {
			e.printStackTrace();
			m_Handler.obtainMessage(MESSAGE_ERROR, 0, 0, e.getLocalizedMessage()).sendToTarget();
			return -1;			
		}

		if (iWroteSize<0) {
			return -1;
		}
		
		ByteBuffer byte_buf = ByteBuffer.wrap(cBuf);
		int i;
		byte[] tmpBuf = new byte[MAX_BYTES_PER_PACKET];
		for (i=0; i<iTime; i++) 
		{
			try {
				int iChunkSize = ( iSize < MAX_BYTES_PER_PACKET) ? iSize : MAX_BYTES_PER_PACKET;
				// Takes bytes past iSize: writing 1000 bytes sends 1024, taken from cBuf positions
				// 0 to 1023. A shorter cBuf makes get throw, which ends the loop and returns the
				// count already sent.
				byte_buf.get(tmpBuf, 0, iChunkSize);
				iWroteSize=m_USBConnection.bulkTransfer(	m_USBSendEndPoint,
					tmpBuf,
					iChunkSize,
					m_iWriteTimeOut);
				// A short or failed chunk ends the write with -1, as in Read; later chunks are
				// not sent.
				if (iWroteSize != iChunkSize) {
					return -1;
				}
				iTotalWroteSize+=iWroteSize;
				iSize-=MAX_BYTES_PER_PACKET;
			} catch (Exception e) {
				e.printStackTrace();
				m_Handler.obtainMessage(MESSAGE_ERROR, 0, 0, e.getLocalizedMessage()).sendToTarget();
				break;
			}
		}
		
		return iTotalWroteSize;
	}

	/**
	 * Returns a zeroed array of iSize rounded up to 512, such as 1024 for 1000, which is the
	 * length Read and Write touch for the same iSize.
	 */
	byte[] CreateBuffer(int iSize) {
		iSize=iSize-iSize%PACKET_TIMES+(iSize%PACKET_TIMES==0?0:PACKET_TIMES);
		return new byte[iSize];
	}
}
