package br.com.calretec.heartbeat.wrapper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Frida check of this process: a Frida agent or gadget library mapped into its memory.
 */
public class FridaWrapper {

	public boolean isFridaLoaded() throws IOException {
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.contains("frida") || line.contains("gadget")) {
					return true;
				}
			}
		}
		return false;
	}
}
