package com.tellaren.i3cam.usb;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Mode 0 (384 x 288 active rows plus 2 more, 16 bits each) is read as one 222720-byte frame. */
@RunWith(RobolectricTestRunner.class)
public class FrameGeometryTest {

	@Test
	public void modeZeroFrameIs222720Bytes() {
		CommonData data = CommonData.getInstance();
		data.setInit(0);
		data.SetRecv();

		byte[] frame = new i3EZUSBDriver(RuntimeEnvironment.getApplication()).CreateBuffer(data.m_iRecvByteSize);

		assertEquals(222720, frame.length);
		assertEquals(222720 / 2, data.m_piRecvData.length);
	}
}
