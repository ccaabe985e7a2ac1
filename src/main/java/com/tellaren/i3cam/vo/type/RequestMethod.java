/*
 * Names the four HTTP verbs DELETE, GET, POST and PUT as constants.
 */
package com.tellaren.i3cam.vo.type;

public enum RequestMethod
{
	DELETE, GET, POST, PUT
}
