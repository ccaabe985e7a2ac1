package com.tellaren.i3cam.standin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;

/**
 * Stand-in for the USB serial temperature/humidity sensor the camera screen queries: a CDC-ACM device
 * (communications interface 0, data interface 1 with bulk endpoints 0x81 IN and 0x01 OUT), plugged in
 * with UsbStandIns like the thermal camera stand-in. It accepts SET_LINE_CODING and answers each
 * "ATCD" line written to it with one reply read back from the IN endpoint:
 * "ATCD" (bytes 0-3), the temperature as sign and "dd.d" (bytes 4-8), ',' (byte 9), the relative
 * humidity as "dd.d%" (bytes 10-14), CR LF; e.g. "ATCD+23.5,45.2%\r\n" for 23.5 and 45.2.
 * The values are the ones it is given (temperature -99.9..99.9, humidity 0..99.9).
 */
public class SerialSensorStandIn implements UsbStandIn {

	private static final int SET_LINE_CODING = 0x20;
	private static final Charset ASCII = Charset.forName("US-ASCII");

	private final UsbDevice device;
	private final float temperature;
	private final float humidity;
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();
	private byte[] replies = new byte[0];

	public SerialSensorStandIn(float temperature, float humidity) {
		this.temperature = temperature;
		this.humidity = humidity;

		UsbInterface control = new UsbInterface(0, 0, "CDC control", UsbConstants.USB_CLASS_COMM, 2, 1);
		control.setEndpoints(new UsbEndpoint[] { new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 16) });
		UsbInterface data = new UsbInterface(1, 0, "CDC data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
		data.setEndpoints(new UsbEndpoint[] { new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0) });
		device = UsbStandIns.device("/dev/bus/usb/001/009", 0x1209, 0x0009, UsbConstants.USB_CLASS_COMM, "Serial sensor",
				control, data);
	}

	@Override
	public UsbDevice getDevice() {
		return device;
	}

	@Override
	public synchronized int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length) {
		return requestType == (UsbConstants.USB_TYPE_CLASS | 0x01) && request == SET_LINE_CODING && length == 7 ? length : -1;
	}

	@Override
	public synchronized int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length) {
		if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
			for (int i = offset; i < offset + length; i++) {
				if (buffer[i] != '\r' && buffer[i] != '\n') {
					line.write(buffer[i]);
				} else if (line.size() > 0) {
					if (new String(line.toByteArray(), ASCII).equals("ATCD")) {
						byte[] reply = String.format(Locale.US, "ATCD%+05.1f,%04.1f%%\r\n", temperature, humidity).getBytes(ASCII);
						byte[] queued = Arrays.copyOf(replies, replies.length + reply.length);
						System.arraycopy(reply, 0, queued, replies.length, reply.length);
						replies = queued;
					}
					line.reset();
				}
			}
			return length;
		}
		if (replies.length == 0)
			return -1;
		int n = Math.min(length, replies.length);
		System.arraycopy(replies, 0, buffer, offset, n);
		replies = Arrays.copyOfRange(replies, n, replies.length);
		return n;
	}
}
