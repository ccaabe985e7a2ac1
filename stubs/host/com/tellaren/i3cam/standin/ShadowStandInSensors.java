package com.tellaren.i3cam.standin;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Robolectric shadow of SensorManager with the sensor every phone has: the accelerometer that
 * the orientation sensor (OrientationEventListener) reads, present from the app's start (the
 * stock shadow has no sensors until a test adds them, after the application has looked). Its
 * readings come from Start.turnPhone.
 */
@Implements(SensorManager.class)
public class ShadowStandInSensors extends ShadowSensorManager {

	@Implementation
	@Override
	protected Sensor getDefaultSensor(int type) {
		if (type == Sensor.TYPE_ACCELEROMETER && getSensorList(type).isEmpty()) {
			addSensor(ShadowSensor.newInstance(type));
		}
		return super.getDefaultSensor(type);
	}
}
