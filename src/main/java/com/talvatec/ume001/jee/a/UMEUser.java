package com.talvatec.ume001.jee.a;

import com.talvatec.ume001.jee.a.utils.ModuleReader;
import com.talvatec.ume001.jee.b.ws.LoginSSOIPWS;
import com.talvatec.ume001.jee.b.ws.LoginSSOIPWSService;
import com.talvatec.ume001.jee.b.ws.User;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.jboss.logging.Logger;

public class UMEUser {
	
	public static Logger log = Logger.getLogger(UMEUser.class.getName());
	
	/**
	 * Returns null when the WSDL setting is missing or empty, when the ENCSESSIONUID cookie is
	 * absent, or when the configured WSDL location is not a valid URL. Settings are reloaded from
	 * disk on every call.
	 */
	public static User getCurrentUser(HttpServletRequest request) {
		
		ModuleReader.loadSettings();
		
		User user = null;
				
		String wsdlLocation = ModuleReader.getProperty("wsdlLocation");
								
		if (wsdlLocation == null || wsdlLocation.equalsIgnoreCase("")) {
			
			//No se encontraron algunos registros en el archivo properties
			user = null;
			log.error("No se encontraron algunos registros en el archivo properties");
		} else {
			
			String cookie = getCookieValue(request, "ENCSESSIONUID");
			
			// The sentinel must match the default in getCookieValue exactly. A real cookie with
			// this value would be treated as missing.
			if(cookie.equals("Cookie not found!!!")){
				user = null;
				log.error("ENCSESSIONUID NOT FOUND!");
			} else {
				// Only MalformedURLException is caught. Failures building the service or calling
				// getUser propagate to the caller.
				try {
					//Generar la URL del WS
					URL urlWsdl = new URL(wsdlLocation);
				
					//Crear la referencia al servicio
					LoginSSOIPWSService service = new LoginSSOIPWSService(urlWsdl);
				
					//Obtener el Objeto del Servicio
					LoginSSOIPWS port = service.getLoginSSOIPWSPort();
				
					//Realizar un llamado al nuevo WS
					user = port.getUser(cookie);
					
				} catch (MalformedURLException e) {
					//Error al generar la URL
					log.error("Error al generar la URL del WS " + e.getMessage());
				}				
			}
		}
		return user;
	}
	
	/**
	 * Método que obtiene la cookie encriptada que sirve de autenticación
	 * @param request Parametro de tipo HttpServletRequest
	 * @param cookieName Parametro de tipo String
	 * @return Regresa un cadena con la cookie
	 */
	private static String getCookieValue(HttpServletRequest request, String cookieName) {
				
		// Sentinel returned when there are no cookies, no cookie matches, or reading cookies
		// throws. Callers compare against this exact text.
		String cookieValue = "Cookie not found!!!";
		
		try{
			Cookie[] cookies = request.getCookies();
			
			if (cookies != null) {
				
				// The first cookie with a matching name wins, and later duplicates are ignored.
				for (Cookie cookie : cookies) {
					if (cookie.getName().equals(cookieName)) {
						cookieValue = cookie.getValue();
						log.info("cookie recuperada...");	
						break;
					}
				}
			} else {
				log.error("Cookies == null");
			}
		}catch (Exception e) {
			//Error al obtener la cookie
		}
		
		return cookieValue;
	}

}
