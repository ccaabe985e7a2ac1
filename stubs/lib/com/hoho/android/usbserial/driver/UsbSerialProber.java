/*
 * Replacement for the usb-serial library's UsbSerialProber (the library is not served), with the
 * members this app calls. It finds the attached USB serial devices of the CDC-ACM kind: each interface
 * of the CDC data class with a bulk IN and a bulk OUT endpoint is a port, driven through the
 * communications interface before it (if any) for the line settings.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber {

	private static final UsbSerialProber DEFAULT_PROBER = new UsbSerialProber();

	public static UsbSerialProber getDefaultProber() {
		return DEFAULT_PROBER;
	}

	public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
		List<UsbSerialDriver> drivers = new ArrayList<UsbSerialDriver>();
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			List<UsbSerialPort> ports = new ArrayList<UsbSerialPort>();
			UsbInterface control = null;
			for (int i = 0; i < device.getInterfaceCount(); i++) {
				UsbInterface iface = device.getInterface(i);
				if (iface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
					control = iface;
				} else if (iface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
					UsbEndpoint in = null;
					UsbEndpoint out = null;
					for (int e = 0; e < iface.getEndpointCount(); e++) {
						UsbEndpoint ep = iface.getEndpoint(e);
						if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
							continue;
						if (ep.getDirection() == UsbConstants.USB_DIR_IN)
							in = ep;
						else
							out = ep;
					}
					if (in != null && out != null)
						ports.add(new UsbSerialPort(control, iface, in, out));
				}
			}
			if (!ports.isEmpty())
				drivers.add(new UsbSerialDriver(device, ports));
		}
		return drivers;
	}
}
