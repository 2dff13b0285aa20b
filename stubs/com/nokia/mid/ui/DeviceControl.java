// Stand-in for the Nokia UI API's DeviceControl (served by no registry):
// the backlight is a device, so setting it does nothing here.
package com.nokia.mid.ui;

public class DeviceControl
{
	/**
	 * Any num and level are accepted here; Nokia's setLights throws IllegalArgumentException for
	 * invalid ones.
	 */
	public static void setLights(int num, int level)
	{
	}
}
