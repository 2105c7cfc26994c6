/* Stand-in for the phone firmware (fun lights); not the real firmware. */
package com.motorola.funlight;

public class Region {
}
