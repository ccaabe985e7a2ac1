package com.mivolia.androidrecording.camera;

/**
 * The camera/video mode switch. MainActivity keeps a field of this type and never sets or uses it.
 */
public class Switcher {
}
