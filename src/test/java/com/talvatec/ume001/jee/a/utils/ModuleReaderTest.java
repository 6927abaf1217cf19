/*
 * Checks that ModuleReader loads the properties file written beside the module's classes and
 * serves its values and keys.
 */
package com.talvatec.ume001.jee.a.utils;

import static com.talvatec.ume001.jee.a.WebTestSupport.writeSettings;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Set;

import org.junit.jupiter.api.Test;

class ModuleReaderTest {

	@Test
	void settingsAreReadFromBesideTheModule() throws Exception {
		writeSettings("wsdlLocation=http://localhost:8089/ume-ws/LoginSSOIPWS?wsdl\ndispatcher=a.example;b.example\n");
		ModuleReader.loadSettings();
		assertEquals("http://localhost:8089/ume-ws/LoginSSOIPWS?wsdl", ModuleReader.getProperty("wsdlLocation"));
		assertEquals("a.example;b.example", ModuleReader.getProperty("dispatcher"));
		assertNull(ModuleReader.getProperty("missing"));
		assertEquals(Set.of("wsdlLocation", "dispatcher"), new ModuleReader().getKeys());

		// While another thread reloads the settings 2000 times, every read here must still see the
		// value, so a reload must not show readers an empty or half-filled set.
		Thread loader = new Thread(() -> { for (int i = 0; i < 2000; i++) ModuleReader.loadSettings(); });
		loader.start();
		while (loader.isAlive()) {
			assertEquals("a.example;b.example", ModuleReader.getProperty("dispatcher"));
		}
	}
}
