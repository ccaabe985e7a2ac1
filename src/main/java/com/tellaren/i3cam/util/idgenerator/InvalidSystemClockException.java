/*
 * Checked exception carrying a message about an invalid system clock.
 */
package com.tellaren.i3cam.util.idgenerator;

public class InvalidSystemClockException extends Exception {
    public InvalidSystemClockException(String message){
        super(message);
    }
}
