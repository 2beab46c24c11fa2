/*
 * Stand-in for the camera SDK entity ChannalInfo (com.echosoft, not served by any registry):
 * one channel of a recorder, passed between screens.
 */
package com.echosoft.gcd10000.core.entity;

import java.io.Serializable;

public class ChannalInfo implements Serializable {
}
