package com.tellaren.i3cam.standin;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric shadow of UsbDeviceConnection that hands the transfers to the UsbStandIn plugged in
 * for the connection's device (the UsbManager shadow opens connections with the device in the
 * real object's mDevice field). A device that is not, or no longer, plugged in fails every
 * transfer, claim and release, as an unplugged device does.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowStandInUsbConnection extends ShadowUsbDeviceConnection {

	@RealObject
	private UsbDeviceConnection realConnection;

	private UsbStandIn standIn() {
		UsbDevice device = ReflectionHelpers.getField(realConnection, "mDevice");
		return UsbStandIns.find(device);
	}

	@Implementation
	@Override
	protected boolean claimInterface(UsbInterface intf, boolean force) {
		return standIn() != null;
	}

	@Implementation
	@Override
	protected boolean releaseInterface(UsbInterface intf) {
		return standIn() != null;
	}

	@Implementation
	@Override
	protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length,
			int timeout) {
		UsbStandIn standIn = standIn();
		return standIn == null ? -1 : standIn.controlTransfer(requestType, request, value, index, buffer, length);
	}

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		return bulkTransfer(endpoint, buffer, 0, length, timeout);
	}

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
		UsbStandIn standIn = standIn();
		return standIn == null ? -1 : standIn.bulkTransfer(endpoint, buffer, offset, length);
	}
}
