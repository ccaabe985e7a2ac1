package com.tellaren.i3cam.standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plugs stand-in USB devices in and out the way a user does, and answers the permission request
 * the way the user and the system do.
 */
public final class UsbStandIns {

	/**
	 * The action of the PendingIntent the app hands to UsbManager.requestPermission.
	 */
	public static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

	private static final Map<String, UsbStandIn> plugged = new ConcurrentHashMap<String, UsbStandIn>();

	private UsbStandIns() {
	}

	/**
	 * Lists the device in the UsbManager, without permission.
	 */
	public static void plug(Context context, UsbStandIn standIn) {
		UsbDevice device = standIn.getDevice();
		plugged.put(device.getDeviceName(), standIn);
		shadowOf(usbManager(context)).addOrUpdateUsbDevice(device, false);
	}

	/**
	 * Takes the device out of the UsbManager and sends the detach broadcast the system sends.
	 */
	public static void unplug(Context context, UsbStandIn standIn) {
		UsbDevice device = standIn.getDevice();
		plugged.remove(device.getDeviceName());
		shadowOf(usbManager(context)).removeUsbDevice(device);
		context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
	}

	/**
	 * The user's answer to the app's permission request: the system records it and sends the
	 * app's permission broadcast with the device and the answer.
	 */
	public static void answerPermission(Context context, UsbStandIn standIn, boolean granted) {
		UsbDevice device = standIn.getDevice();
		shadowOf(usbManager(context)).addOrUpdateUsbDevice(device, granted);
		context.sendBroadcast(new Intent(ACTION_USB_PERMISSION).putExtra(UsbManager.EXTRA_DEVICE, device)
				.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
	}

	/**
	 * The stand-in plugged in for this device, or null.
	 */
	public static UsbStandIn find(UsbDevice device) {
		return device == null ? null : plugged.get(device.getDeviceName());
	}

	/**
	 * A stand-in's device as the system describes it: one configuration with the interfaces.
	 */
	static UsbDevice device(String name, int vendorId, int productId, int deviceClass, String product,
			UsbInterface... interfaces) {
		UsbConfiguration configuration = new UsbConfiguration(1, product, 0x80, 250);
		configuration.setInterfaces(interfaces);
		return new UsbDevice.Builder(name, vendorId, productId, deviceClass, 0, 0, "stand-in", product, "1.0",
				new UsbConfiguration[] {configuration}, "0001", false, false, false, false, false)
				.build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "0001";
					}
				});
	}

	private static UsbManager usbManager(Context context) {
		return (UsbManager) context.getSystemService(Context.USB_SERVICE);
	}
}
