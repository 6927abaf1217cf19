package com.talvatec.ume001.jee.a.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Set;

import org.jboss.logging.Logger;

public class ModuleReader {
	
	private static final String PROPERTIES_FILENAME = "application_settings.properties";
	
	private static volatile Properties settings = null;
	
	public static Logger log = Logger.getLogger(ModuleReader.class.getName());
	
	/**
	 * Replaces the settings on every call, once the file is read, so a failed load leaves an empty
	 * Properties and getProperty then returns null for every key.
	 */
	public static void loadSettings() {
		
		Properties loaded = new Properties();
		
		try {
			
			//Obtener la Ruta
			String jarModulePath = ModuleReader.class.getProtectionDomain().getCodeSource().getLocation().getPath();
			
			// Keeps the path from its first "/" and drops the last two characters before the final
			// "/". A second cut then moves up one directory, so the file is read from beside the
			// module's location.
			jarModulePath = jarModulePath.substring(jarModulePath.indexOf("/"), jarModulePath.lastIndexOf("/") - 1);
			
			jarModulePath = jarModulePath.substring(0, jarModulePath.lastIndexOf("/"));
				
			// Only encoded spaces are decoded. Other percent escapes stay as they are.
			jarModulePath = jarModulePath.replaceAll("%20", " ");
			 
			//Adicionar el nombre de archivo de las propiedades a la ruta
			String propertiesPath = jarModulePath + "/" + PROPERTIES_FILENAME;
			
			//Cargar las propiedades en memoria
			try (FileInputStream in = new FileInputStream(propertiesPath)) {
				loaded.load(in);
			}
			
		} catch(IOException e) {
			//Error al momento de recuperar las propiedades del archivo
			log.error("Error al recuperar propiedades: " + e.getMessage());
		}
		settings = loaded;
	}
	
	public static String getProperty(String key) {
		if (settings == null) {
			return null;
		}
		return settings.getProperty(key);
	}
	
	public Set<Object> getKeys() {
		if(settings == null)
		return null;
		else
		return settings.keySet();
	}
}
