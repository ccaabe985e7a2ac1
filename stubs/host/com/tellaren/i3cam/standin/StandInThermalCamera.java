package com.tellaren.i3cam.standin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.tellaren.i3cam.usb.I3Camera;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A plain stand-in for the USB thermal camera, for runs without the hardware: vendor 1351, product
 * 128, interface 0 with the bulk endpoints 0x86 (in) and 0x02 (out), answering i3EZUSBDriver's
 * transfers. It looks at a scene, a grid of temperatures in °C from a text file, through a lens
 * (the sensor sees it upside down) onto a 384 x 296 sensor with its own per-pixel offset and gain
 * and a few dead pixels, all of which it reports as its calibration, so that I3Camera's conversion
 * gives the scene back.
 * <p>
 * Settings (system properties):
 * <ul>
 * <li>i3cam.camera.scene: the scene file, rows of °C values separated by blanks or commas, '#'
 * starts a comment; read again when it changes. Default: the thermal-scene.txt beside this file.
 * <li>i3cam.camera.model: the identity it reports, 150, 250 or 400 (the °C models) or kepco.
 * Default: 250.
 * </ul>
 */
public class StandInThermalCamera implements UsbStandIn {

	public static final String PROPERTY_SCENE = "i3cam.camera.scene";
	public static final String PROPERTY_MODEL = "i3cam.camera.model";
	private static final String DEFAULT_SCENE = "stubs/host/com/tellaren/i3cam/standin/thermal-scene.txt";

	/**
	 * The sensor: 4 rows above and below the 288 active ones; a frame is the active rows and 2
	 * more (zero), 16-bit little-endian values.
	 */
	private static final int WIDTH = 384;
	private static final int HEIGHT = 296;
	private static final int TOP_ROWS = 4;
	private static final int ACTIVE_ROWS = 288;
	private static final int FRAME_BYTES = WIDTH * (ACTIVE_ROWS + 2) * 2;
	private static final long FRAME_MS = 111;
	private static final int OFFSET_SETS = 4;
	private static final int[] DEAD_PIXELS = {(TOP_ROWS + 20) * WIDTH + 30, (TOP_ROWS + 150) * WIDTH + 200,
			(TOP_ROWS + 250) * WIDTH + 350};

	private final UsbDevice device;
	private final File sceneFile;
	private final byte[] identity;
	private final float[] offset = new float[WIDTH * HEIGHT];
	private final float[] gain = new float[WIDTH * HEIGHT];
	private final boolean[] dead = new boolean[WIDTH * HEIGHT];
	private byte[] frame;
	private long sceneModified;
	private long nextFrameAt;
	private byte[] reading;
	private int readPos;
	private byte[] writing;
	private int writePos;
	private int command = -1;

	public StandInThermalCamera() {
		sceneFile = new File(System.getProperty(PROPERTY_SCENE, DEFAULT_SCENE));
		String model = System.getProperty(PROPERTY_MODEL, "250");
		if ("150".equals(model)) {
			identity = new byte[] {2, 2, 1, 0};
		} else if ("400".equals(model)) {
			identity = new byte[] {2, 1, 1, 1};
		} else if ("kepco".equals(model)) {
			identity = new byte[] {14, 1, 1, 0};
		} else {
			identity = new byte[] {2, 1, 1, 0};
		}
		for (int p = 0; p < offset.length; p++) {
			offset[p] = 800 + (p * 7919) % 401;
			gain[p] = 0.9f + ((p * 104729) % 201) / 1000f;
		}
		for (int p : DEAD_PIXELS) {
			dead[p] = true;
		}

		UsbEndpoint in = new UsbEndpoint(0x86, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
		UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
		UsbInterface camera = new UsbInterface(0, 0, "thermal camera", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
		camera.setEndpoints(new UsbEndpoint[] {in, out});
		device = UsbStandIns.device("/dev/bus/usb/001/002", 1351, 128, UsbConstants.USB_CLASS_PER_INTERFACE,
				"thermal camera", camera);
	}

	@Override
	public UsbDevice getDevice() {
		return device;
	}

	/**
	 * 0x86 announces a read of value x 512 bytes: the answer to the command written last, or the
	 * next frame; 0x02 announces a command of value x 512 bytes; 0x33 stops.
	 */
	@Override
	public synchronized int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length) {
		if (requestType != 0x80 || index != 0xBEEF) {
			return -1;
		}
		switch (request) {
			case 0x86:
				byte[] answer = command == I3Camera.CMD_READ_IDENTITY ? identity
						: command == I3Camera.CMD_READ_FLASH ? flash() : nextFrame();
				command = -1;
				if (answer == null) {
					return -1;
				}
				reading = answer.length >= value * 512 ? answer : Arrays.copyOf(answer, value * 512);
				readPos = 0;
				return length;
			case 0x02:
				writing = new byte[value * 512];
				writePos = 0;
				return length;
			case 0x33:
				reading = null;
				command = -1;
				return length;
			default:
				return -1;
		}
	}

	@Override
	public synchronized int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length) {
		if (endpoint.getAddress() == 0x86 && reading != null && readPos + length <= reading.length) {
			System.arraycopy(reading, readPos, buffer, offset, length);
			readPos += length;
			return length;
		}
		if (endpoint.getAddress() == 0x02 && writing != null && writePos + length <= writing.length) {
			System.arraycopy(buffer, offset, writing, writePos, length);
			writePos += length;
			if (writePos == writing.length) {
				command = writing[0] & 0xff;
				writing = null;
			}
			return length;
		}
		return -1;
	}

	/**
	 * The calibration: the offset sets, the gain (floats), the dead marks (bytes), per pixel.
	 */
	private byte[] flash() {
		int size = WIDTH * HEIGHT;
		byte[] flash = new byte[size * (OFFSET_SETS * 4 + 4 + 1)];
		int pos = 0;
		for (int m = 0; m < OFFSET_SETS; m++) {
			for (int p = 0; p < size; p++, pos += 4) {
				putInt(flash, pos, Float.floatToIntBits(offset[p]));
			}
		}
		for (int p = 0; p < size; p++, pos += 4) {
			putInt(flash, pos, Float.floatToIntBits(gain[p]));
		}
		for (int p = 0; p < size; p++) {
			flash[pos++] = (byte) (dead[p] ? 1 : 0);
		}
		return flash;
	}

	private static void putInt(byte[] b, int pos, int v) {
		b[pos] = (byte) v;
		b[pos + 1] = (byte) (v >> 8);
		b[pos + 2] = (byte) (v >> 16);
		b[pos + 3] = (byte) (v >> 24);
	}

	/**
	 * Waits for the sensor's next frame time, then gives the scene as the sensor reads it.
	 */
	private byte[] nextFrame() {
		long wait = nextFrameAt - System.currentTimeMillis();
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		nextFrameAt = Math.max(nextFrameAt, System.currentTimeMillis()) + FRAME_MS;
		if (frame == null || sceneFile.lastModified() != sceneModified) {
			sceneModified = sceneFile.lastModified();
			frame = look(readScene());
		}
		return frame;
	}

	/**
	 * The scene through the lens, in the response I3Camera's conversion inverts: counts = (°C -
	 * CELSIUS_AT_ZERO_COUNTS) * COUNTS_PER_CELSIUS, raw = counts / gain + offset.
	 */
	private byte[] look(float[][] scene) {
		byte[] frame = new byte[FRAME_BYTES];
		int sceneHeight = scene.length, sceneWidth = scene[0].length;
		for (int row = 0; row < ACTIVE_ROWS; row++) {
			float[] sceneRow = scene[(ACTIVE_ROWS - 1 - row) * sceneHeight / ACTIVE_ROWS];
			for (int col = 0; col < WIDTH; col++) {
				int p = (row + TOP_ROWS) * WIDTH + col;
				double counts = (sceneRow[(WIDTH - 1 - col) * sceneWidth / WIDTH] - I3Camera.CELSIUS_AT_ZERO_COUNTS)
						* I3Camera.COUNTS_PER_CELSIUS;
				int raw = dead[p] ? 0 : (int) Math.max(0, Math.min(65535, Math.round(counts / gain[p] + offset[p])));
				frame[(row * WIDTH + col) * 2] = (byte) raw;
				frame[(row * WIDTH + col) * 2 + 1] = (byte) (raw >> 8);
			}
		}
		return frame;
	}

	private float[][] readScene() {
		List<float[]> rows = new ArrayList<float[]>();
		try {
			for (String line : Files.readAllLines(sceneFile.toPath(), StandardCharsets.UTF_8)) {
				line = line.replaceAll("#.*", "").trim();
				if (line.isEmpty()) {
					continue;
				}
				String[] values = line.split("[\\s,]+");
				float[] row = new float[values.length];
				for (int i = 0; i < values.length; i++) {
					row[i] = Float.parseFloat(values[i]);
				}
				rows.add(row);
			}
		} catch (IOException e) {
			throw new IllegalStateException("stand-in thermal camera: no scene at " + sceneFile.getAbsolutePath(), e);
		}
		return rows.toArray(new float[0][]);
	}
}
