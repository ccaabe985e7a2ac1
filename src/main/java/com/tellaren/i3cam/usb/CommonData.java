/*
 * A lazily created singleton that holds the sensor geometry, the window of interest, the sizing of
 * the receive buffer, and the per-pixel calibration and display arrays that other classes read and
 * write directly. setInit sets the geometry and allocates full-sensor calibration arrays.
 * SetWindowing allocates the window-sized arrays. ConvertWindowingData then copies the window's
 * pixels from the full-sensor arrays into them. SetRecv sizes the raw receive buffer from the
 * geometry and the CDS flags.
 */
package com.tellaren.i3cam.usb;

import android.graphics.Bitmap;

/*
 * This class is commonality data to share.
 */
public class CommonData {

	/**
	 * Window-sized offsets filled by ConvertWindowingData from m_piFileOffset; the gain and
	 * multi-offset arrays below follow the same pattern.
	 */
	private int[] m_iOffsetData;
	private float[] m_dGainData;
	private float[][] m_dMultiOs_OsData;
	/**
	 * Full-sensor arrays of m_iSensorSize entries in row-major order, allocated by setInit and
	 * read by ConvertWindowingData.
	 */
	public int[] m_piFileOffset = null;
	public float[] m_pdFileGain = null;
	public byte[] m_pbyFileDead = null;
	/**
	 * iMultiOsNum rows, each with one value per sensor pixel.
	 */
	private float[][] m_dMultiOs_FileOsData;

	private int m_iCameraMode;

	private int m_iSensorWidth;
	private int m_iSensorHeight;

	private int m_iSensorSize;

	private int m_iActiveHeight;

	private int m_iActiveSize;

	private int m_iWindowingColStart;
	private int m_iWindowingColEnd;
	private int m_iWindowingColSize;
	private int m_iWindowingRowStart;
	private int m_iWindowingRowEnd;
	private int m_iWindowingRowSize;
	private int m_iWindowingSize;

	private int m_iWindowingBottomCDSSize;
	private int m_iWindowingTopCDSSize;

	private int m_iTopCDSSize;
	private int m_iBottomCDSSize;
	private int m_iImageStartPos;
	private int m_iImageEndPos;
	/**
	 * Number of 16-bit samples per frame, computed by SetRecv.
	 */
	public int m_iRecvSize;

	/**
	 * Frame byte count, rounded up by SetRecv to a multiple of i3EZUSBDriver.PACKET_TIMES.
	 */
	public int m_iRecvByteSize;

	public int m_iImageWidth;
	public int m_iImageHeight;
	public int m_iImageSize;

	private Bitmap m_bitMain;

	private final int iInitOsNum = 1;
	private final int iMultiOsNum = 4;
	private final int iMinMaxPixelWidth = 4;
	private final int iMinMaxPixelHeight = 4;

	public float[] m_pdTemperatureMap = null;
	public float[] m_pdTemperatureMap2 = null;

	public int com_iWindowingSize = 0;
	public double[] m_pdMultiOs_FpaTemp = new double[iMultiOsNum];

	private final int iQVGAPlusMVSystem = 0;

	public int m_fiMVGAPlusSensorWidth = 240;
	public int m_fiQVGAPlusSensorWidth = 384;

	public int m_fiMVGAPlusActiveHeight = 180;
	public int m_fiQVGAPlusActiveHeight = 288;
	/**
	 * Eight rows more than the 288 active rows used for camera mode 0.
	 */
	private final int iQVGAPlusSensorHeight = 296;

	private final int iTopCDSHeight = 4;
	private final int iBottomCDSHeight = 4;

	/**
	 * Bytes per received sample; SetRecv multiplies the sample count by it.
	 */
	public int m_fiRecvByte = 2;

	public int m_FrameCnt = 0;

	private boolean m_isTopCDS = false;
	private boolean m_isBottomCDS = false;

	private int m_iColorMode = 0;
	private int m_iPrevColorMode = 0;
	private int m_iColorNum = 256;
	private int m_iCorrDataNum = 2;

	public int[] m_piDispData = null;
	public byte[] m_piDispGreyData = null;
	public int[] m_piRecvData = null;
	public int[] m_piRecvWinData = null;
	public byte[] m_pbyDeadData = null;
	public boolean[] m_pb2DeadData = null;
	public boolean[] m_pb3DeadData = null;
	public boolean[] m_pb4DeadData = null;

	/**
	 * The one and only instance for singleton.
	 */
	private static CommonData uniqueInstance = null;

	public int getOffsetData(int _pos) {
		return m_iOffsetData[_pos];
	}

	public float getGainData(int _pos) {
		return m_dGainData[_pos];
	}

	public void setMultiOsFileData(int _m, int _pos, float _data) {
		m_dMultiOs_FileOsData[_m][_pos] = _data;
	}

	public float getMultiOsData(int _m, int _pos) {
		return m_dMultiOs_OsData[_m][_pos];
	}

	/**
	 * private constructor for singleton.
	 */
	private CommonData() {
	}

	/**
	 * get only one instance from here.
	 * 
	 * @return unique instance of this class.
	 */
	public static CommonData getInstance() {
		// Created on the first call; later calls return the same object until destory clears the
		// reference.
		if (uniqueInstance == null) {
			uniqueInstance = new CommonData();
		}
		return uniqueInstance;
	}

	/**
	 * destroy this instance.
	 */
	public void destory() {
		// The next getInstance builds a fresh object with default values, while references already
		// held keep the old one.
		uniqueInstance = null;
	}

	/**
	 * Only mode 0 sets the geometry; for any other mode only the mode is stored. Mode 0 gives a
	 * sensor size of 384*296=113664, an active size of 384*288=110592 and CDS sizes of 4*384=1536
	 * each, and it clears both CDS flags.
	 */
	public void setSensor(int _cameraMode) {
		m_iCameraMode = _cameraMode;

		if (_cameraMode == 0) {
			m_iSensorWidth = m_fiQVGAPlusSensorWidth;
			m_iSensorHeight = iQVGAPlusSensorHeight;

			m_iSensorSize = m_iSensorWidth * m_iSensorHeight;

			m_iActiveHeight = m_fiQVGAPlusActiveHeight;
			m_iActiveSize = m_iSensorWidth * m_iActiveHeight;

			m_iTopCDSSize = iTopCDSHeight * m_iSensorWidth;
			m_iBottomCDSSize = iBottomCDSHeight * m_iSensorWidth;

			m_isTopCDS = false;
			m_isBottomCDS = false;
		} 
	}

	/*
	 * Set init.
	 */
	public void setInit(int _cameraMode) {
		m_iCameraMode = _cameraMode;
		setSensor(_cameraMode);

		// Every full-sensor array is replaced with a fresh zero-filled one sized from setSensor,
		// so any calibration loaded earlier is discarded and has to be loaded again.
		if (m_piFileOffset != null) {
			m_piFileOffset = null;
		}
		m_piFileOffset = new int[m_iSensorSize];

		if (m_pdFileGain != null) {
			m_pdFileGain = null;
		}
		m_pdFileGain = new float[m_iSensorSize];

		if (m_pbyFileDead != null) {
			m_pbyFileDead = null;
		}
		m_pbyFileDead = new byte[m_iSensorSize];

		if (m_dMultiOs_FileOsData != null) {
			m_dMultiOs_FileOsData = null;
		}
		m_dMultiOs_FileOsData = new float[iMultiOsNum][m_iSensorSize];

		if (m_fileOffset != null) {
			m_fileOffset = null;
		}
		// One entry per multi-offset set.
		m_fileOffset = new float[iMultiOsNum];

	}

	public float[] m_fileOffset = null;

	/**
	 * Resizes only m_piFileOffset and leaves the other file arrays at their old sizes.
	 */
	public void setInitSize(int iSize) {
		if (m_piFileOffset != null) {
			m_piFileOffset = null;
		}
		m_piFileOffset = new int[iSize];
	}

	/*
	 * Set windowing.
	 */
	public void SetWindowing(int _colStart, int _colEnd, int _rowStart,
			int _rowEnd) {
		// End bounds are exclusive, so the size is end minus start; columns 0..384 and rows 0..288
		// give 110592 pixels. All window arrays below are reallocated zero-filled, which clears
		// dead flags and display data, so ConvertWindowingData has to run again afterwards.
		m_iWindowingColStart = _colStart;
		m_iWindowingColEnd = _colEnd;
		m_iWindowingColSize = _colEnd - _colStart;

		m_iWindowingRowStart = _rowStart;
		m_iWindowingRowEnd = _rowEnd;
		m_iWindowingRowSize = _rowEnd - _rowStart;

		m_iWindowingSize = m_iWindowingColSize * m_iWindowingRowSize;
		com_iWindowingSize = m_iWindowingSize;

		if (m_dGainData != null) {
			m_dGainData = null;
		}
		m_dGainData = new float[m_iWindowingSize];

		if (m_iOffsetData != null) {
			m_iOffsetData = null;
		}
		m_iOffsetData = new int[m_iWindowingSize];

		if (m_dMultiOs_OsData != null) {
			m_dMultiOs_OsData = null;
		}
		m_dMultiOs_OsData = new float[iMultiOsNum][m_iWindowingSize];

		if (m_pbyDeadData != null) {
			m_pbyDeadData = null;
		}
		m_pbyDeadData = new byte[m_iWindowingSize];

		if (m_pb2DeadData != null) {
			m_pb2DeadData = null;
		}
		m_pb2DeadData = new boolean[m_iWindowingSize];

		if (m_pb3DeadData != null) {
			m_pb3DeadData = null;
		}
		m_pb3DeadData = new boolean[m_iWindowingSize];

		if (m_pb4DeadData != null) {
			m_pb4DeadData = null;
		}
		m_pb4DeadData = new boolean[m_iWindowingSize];

		if (m_piDispData != null) {
			m_piDispData = null;
		}
		m_piDispData = new int[m_iWindowingSize];

		if (m_piDispGreyData != null) {
			m_piDispGreyData = null;
		}
		m_piDispGreyData = new byte[m_iWindowingSize];

		if (m_piRecvWinData != null) {
			m_piRecvWinData = null;
		}
		m_piRecvWinData = new int[m_iWindowingSize];

		if (m_pdTemperatureMap != null) {
			m_pdTemperatureMap = null;
		}
		m_pdTemperatureMap = new float[m_iWindowingSize];

		if (m_pdTemperatureMap2 != null) {
			m_pdTemperatureMap2 = null;
		}
		m_pdTemperatureMap2 = new float[m_iWindowingSize];

	}

	/**
	 * Uses the active size and sensor width from setSensor and the window width from SetWindowing,
	 * so both must be called first. The start and end positions count CDS rows at the window
	 * width, not the sensor width.
	 */
	public void SetRecv() {
		m_iRecvSize = m_iActiveSize;

		if (m_isTopCDS) {
			m_iImageStartPos = m_iWindowingColSize * iTopCDSHeight;
		} else {
			m_iImageStartPos = 0;
		}

		if (m_isBottomCDS)
			m_iImageEndPos = m_iWindowingColSize * iBottomCDSHeight;
		else {
			m_iImageEndPos = 0;
		}

		if (m_iCameraMode == 0) {
			// Mode 0 adds two sensor rows of samples. With 110592 active pixels that makes 111360
			// samples, or 222720 bytes, which is 435*512 and needs no rounding for 512-byte
			// packets.
			m_iRecvSize = m_iRecvSize + (m_iSensorWidth * 2);
		} 

		m_iRecvByteSize = m_iRecvSize * m_fiRecvByte;

		// round up to a multiple of 512 bytes
		if (m_iRecvByteSize % i3EZUSBDriver.PACKET_TIMES != 0) {
			m_iRecvByteSize = (m_iRecvByteSize / i3EZUSBDriver.PACKET_TIMES + 1) * i3EZUSBDriver.PACKET_TIMES;
		}

		if (m_piRecvData != null) {
			m_piRecvData = null;
		}
		// One int per 16-bit sample, so half the padded byte count.
		m_piRecvData = new int[m_iRecvByteSize / 2];

	}

	/**
	 * @return the m_iSensorWidth
	 */
	public int getSensorWidth() {
		return m_iSensorWidth;
	}

	/**
	 * @return the m_iSensorHeight
	 */
	public int getSensorHeight() {
		return m_iSensorHeight;
	}

	/**
	 * @return the m_iSensorSize
	 */
	public int getSensorSize() {
		return m_iSensorSize;
	}

	/**
	 * @return the m_iActiveHeight
	 */
	public int getActiveHeight() {
		return m_iActiveHeight;
	}

	/**
	 * @return the m_iImageWidth
	 */
	public int getImageWidth() {
		return m_iImageWidth;
	}

	/**
	 * @return the m_iImageHeight
	 */
	public int getImageHeight() {
		return m_iImageHeight;
	}

	/**
	 * @param m_iSensorWidth
	 *            the m_iSensorWidth to set
	 */
	public void setSensorWidth(int m_iSensorWidth) {
		this.m_iSensorWidth = m_iSensorWidth;
	}

	/**
	 * @param m_iSensorHeight
	 *            the m_iSensorHeight to set
	 */
	public void setSensorHeight(int m_iSensorHeight) {
		this.m_iSensorHeight = m_iSensorHeight;
	}

	/**
	 * Does not update m_iSensorSize; call settingSensor afterwards.
	 */
	public void setSensor(int _width, int _height) {
		m_iSensorWidth = _width;
		m_iSensorHeight = _height;
	}

	public void settingSensor() {
		// Recomputes the size after the width or height setters, since nothing else derives it
		// from them.
		m_iSensorSize = m_iSensorWidth * m_iSensorHeight;
	}

	/**
	 * @param m_iWindowingColStart
	 *            the m_iWindowingColStart to set
	 */
	public void setWindowingColStart(int m_iWindowingColStart) {
		this.m_iWindowingColStart = m_iWindowingColStart;
	}

	/**
	 * @param m_iWindowingColEnd
	 *            the m_iWindowingColEnd to set
	 */
	public void setWindowingColEnd(int m_iWindowingColEnd) {
		this.m_iWindowingColEnd = m_iWindowingColEnd;
	}

	/**
	 * @param m_iWindowingRowStart
	 *            the m_iWindowingRowStart to set
	 */
	public void setWindowingRowStart(int m_iWindowingRowStart) {
		this.m_iWindowingRowStart = m_iWindowingRowStart;
	}

	/**
	 * @param m_iWindowingRowEnd
	 *            the m_iWindowingRowEnd to set
	 */
	public void setWindowingRowEnd(int m_iWindowingRowEnd) {
		this.m_iWindowingRowEnd = m_iWindowingRowEnd;
	}

	/**
	 * @return the m_iWindowingColStart
	 */
	public int getWindowingColStart() {
		return m_iWindowingColStart;
	}

	/**
	 * @return the m_iWindowingColEnd
	 */
	public int getWindowingColEnd() {
		return m_iWindowingColEnd;
	}

	/**
	 * @return the m_iWindowingRowStart
	 */
	public int getWindowingRowStart() {
		return m_iWindowingRowStart;
	}

	/**
	 * @return the m_iWindowingRowEnd
	 */
	public int getWindowingRowEnd() {
		return m_iWindowingRowEnd;
	}

	/**
	 * @return the m_iWindowingWidth(ColSize)
	 */
	public int getWindowingWidth() {
		return m_iWindowingColSize;
	}

	/**
	 * @return the m_iWindowingHeight(RowSize)
	 */
	public int getWindowingHeight() {
		return m_iWindowingRowSize;
	}

	/**
	 * @return the m_iWindowingSize
	 */
	public int getWindowingSize() {
		return m_iWindowingSize;
	}

	/**
	 * SetRecv reads this flag, and setSensor(mode 0) resets it, so it has to be set after
	 * setSensor.
	 */
	public void setIsTopCDS(boolean _isTopCDS) {
		m_isTopCDS = _isTopCDS;
	}

	public void setIsBottomCDS(boolean _isBottomCDS) {
		m_isBottomCDS = _isBottomCDS;
	}

	public boolean getIsTopCDS() {
		return m_isTopCDS;
	}

	public boolean getIsBottomCDS() {
		return m_isBottomCDS;
	}

	public int getTopCDSSize() {
		return m_iTopCDSSize;
	}

	public int getBottomCDSSize() {
		return m_iBottomCDSSize;
	}

	public int getRecvByteSize() {
		return m_iRecvByteSize;
	}

	public int getImageStartPos() {
		return m_iImageStartPos;
	}

	public int getImageEndPos() {
		return m_iImageEndPos;
	}

	public int getRecvSize() {
		return m_iRecvSize;
	}

	public void setPrevColorMode(int _prevColorMode) {
		m_iPrevColorMode = _prevColorMode;
	}

	public int getPrevColorMode() {
		return m_iPrevColorMode;
	}

	public int getColorMode() {
		return m_iColorMode;
	}

	public void setColorMode(int _CM) {
		m_iColorMode = _CM;
	}

	/**
	 * @return the m_iColorNum
	 */
	public int getColorNum() {
		return m_iColorNum;
	}

	/**
	 * @param m_iColorNum
	 *            the m_iColorNum to set
	 */
	public void setColorNum(int m_iColorNum) {
		this.m_iColorNum = m_iColorNum;
	}

	/**
	 * @return the m_iActiveSize
	 */
	public int getActiveSize() {
		return m_iActiveSize;
	}

	/**
	 * @param m_iActiveSize
	 *            the m_iActiveSize to set
	 */
	public void setActiveSize(int m_iActiveSize) {
		// Overrides the active size that SetRecv uses for the sample count.
		this.m_iActiveSize = m_iActiveSize;
	}

	public void setBitMain(Bitmap _bitMain) {
		m_bitMain = _bitMain;
	}

	public Bitmap getBitMain() {
		return m_bitMain;
	}

	/**
	 * Walks the sensor arrays backwards from the last pixel and fills the window arrays backwards
	 * from their last index, so the window comes out row-major. Window rows are shifted down by
	 * iTopCDSHeight, so window row 0 comes from sensor row 4; with a 384-wide sensor and window
	 * column 0, that is file index 1536, which lands at window index 0. If the shifted window
	 * extends past the sensor, fewer pixels match and the leading window entries keep their
	 * previous values.
	 */
	public void ConvertWindowingData() {

		// sensor buffer index, walked backwards from the last pixel
		int rr = m_iSensorSize - 1;
		for (int y = m_iSensorHeight - 1, WH = m_iWindowingSize - 1; y >= 0; y--) {

			for (int x = m_iSensorWidth - 1; x >= 0; x--, rr--) {

				if (x >= m_iWindowingColStart && x < m_iWindowingColEnd
						&& y >= m_iWindowingRowStart + iTopCDSHeight
						&& y < m_iWindowingRowEnd + iTopCDSHeight) {

					// Offset
					m_iOffsetData[WH] = m_piFileOffset[rr];

					// Gain
					m_dGainData[WH] = m_pdFileGain[rr];

					// Dead pixel
					if (m_pbyFileDead[rr] != 0) {
						// Copied only when nonzero, so a zero in the file never clears a dead flag
						// already set in the window array.
						m_pbyDeadData[WH] = m_pbyFileDead[rr];
					}

					// Each multi-offset set is copied for the same pixel.
					for (int m = 0; m < iMultiOsNum; m++) {

						m_dMultiOs_OsData[m][WH] = m_dMultiOs_FileOsData[m][rr];
					}

					WH--;
				}
			}
		}
	}

	public int getBottomCDSHeight() {
		return iBottomCDSHeight;
	}

	public int getInitOsNum() {
		return iInitOsNum;
	}

	public int getMinMaxPixelHeight() {
		return iMinMaxPixelHeight;
	}

	public int getMinMaxPixelWidth() {
		return iMinMaxPixelWidth;
	}

	public int getMultiOsNum() {
		return iMultiOsNum;
	}

	public int getTopCDSHeight() {
		return iTopCDSHeight;
	}

}
