package com.tellaren.i3cam.standin;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;

/**
 * A stand-in USB device for runs without hardware: UsbStandIns lists it in the UsbManager and
 * ShadowStandInUsbConnection hands it every transfer of a connection opened for its device.
 */
public interface UsbStandIn {

	UsbDevice getDevice();

	/**
	 * Answers a control transfer as the device would; returns the bytes moved or -1.
	 */
	int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length);

	/**
	 * Answers a bulk transfer on one of the device's endpoints: fills buffer[offset..] for an IN
	 * endpoint, takes it for an OUT endpoint; returns the bytes moved or -1.
	 */
	int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length);
}
