/*
 * Stand-in for the camera SDK entity DeviceInfoVO (com.echosoft, not served by any registry).
 * Only the native client returns it, and that library can't be had here.
 */
package com.echosoft.gcd10000.core.entity;

import java.io.Serializable;

public class DeviceInfoVO implements Serializable {
}
