/*
 * Produces long entity IDs, reporting clock or Android ID failures as checked exceptions.
 */
package com.tellaren.i3cam.util.idgenerator;

public interface EntityIdGenerator {

    long generateLongId() throws InvalidSystemClockException, GetAndroidIDFailedException;
}
