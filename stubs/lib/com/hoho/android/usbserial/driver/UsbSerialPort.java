/*
 * Replacement for the usb-serial library's UsbSerialPort (the library is not served): one CDC-ACM
 * serial port. It claims its interfaces on an open UsbDeviceConnection, sets the line with the CDC
 * SET_LINE_CODING request and moves data with bulk transfers.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

public class UsbSerialPort {

	/** CDC line coding parity values. */
	public static final int PARITY_NONE = 0;

	private static final int SET_LINE_CODING = 0x20;
	private static final int TIMEOUT_MS = 1000;

	private final UsbInterface mControl;
	private final UsbInterface mData;
	private final UsbEndpoint mIn;
	private final UsbEndpoint mOut;
	private UsbDeviceConnection mConnection;

	UsbSerialPort(UsbInterface control, UsbInterface data, UsbEndpoint in, UsbEndpoint out) {
		mControl = control;
		mData = data;
		mIn = in;
		mOut = out;
	}

	public void open(UsbDeviceConnection connection) throws IOException {
		if (connection == null)
			throw new IOException("No connection to the device");
		if ((mControl != null && !connection.claimInterface(mControl, true)) || !connection.claimInterface(mData, true))
			throw new IOException("Could not claim the serial interfaces");
		mConnection = connection;
	}

	/** stopBits: 1 or 2; parity: a CDC parity value (PARITY_NONE). */
	public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
		byte[] lineCoding = {
				(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
				(byte) (stopBits == 2 ? 2 : 0), (byte) parity, (byte) dataBits };
		int index = mControl != null ? mControl.getId() : mData.getId();
		if (connection().controlTransfer(UsbConstants.USB_TYPE_CLASS | 0x01, SET_LINE_CODING, 0, index,
				lineCoding, lineCoding.length, TIMEOUT_MS) < 0)
			throw new IOException("SET_LINE_CODING failed");
	}

	/** Writes the first length bytes of src; returns the count written. */
	public int write(byte[] src, int length) throws IOException {
		int written = connection().bulkTransfer(mOut, src, length, TIMEOUT_MS);
		if (written < 0)
			throw new IOException("Write failed");
		return written;
	}

	/** Reads up to length bytes into dest; returns the count read, 0 when nothing came in time. */
	public int read(byte[] dest, int length) throws IOException {
		return Math.max(connection().bulkTransfer(mIn, dest, length, TIMEOUT_MS), 0);
	}

	/** Closing the connection also gives up the claimed interfaces. */
	public void close() throws IOException {
		connection().close();
		mConnection = null;
	}

	private UsbDeviceConnection connection() throws IOException {
		if (mConnection == null)
			throw new IOException("Port not open");
		return mConnection;
	}
}
