/*
 * Process-wide flag choosing hex or plain-text delivery of received bytes.
 */
package com.example.itonapp.uart;

public class BTgloal {
	public static boolean isDliplay = false;

}
