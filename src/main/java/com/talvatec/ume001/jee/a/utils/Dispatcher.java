/*
 * Picks the URL a caller should be sent to. Each getRedirectURL reloads the settings, splits the
 * "dispatcher" property on ";" into host names, and resolves a host to its canonical name. When
 * that name is in the list the URL is rebuilt on it; otherwise the URL comes back unchanged. A
 * missing property also leaves the URL unchanged, and a lookup or URL error gives null.
 */
package com.talvatec.ume001.jee.a.utils;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.jboss.logging.Logger;

public class Dispatcher {

	public static Logger log = Logger.getLogger(Dispatcher.class.getName());

	public static String getRedirectURL(HttpServletRequest request) {
		ModuleReader.loadSettings();
		String dispatcher = ModuleReader.getProperty("dispatcher");
		String result = "";
		if (dispatcher != null) {
			try {
				// The client's address decides here, not the requested host; when no name is found
				// for it, the canonical name is the address text, which must then appear in the
				// list itself.
				InetAddress address = InetAddress.getByName(request.getRemoteAddr());
				String host = address.getCanonicalHostName();
				List<String> dispatcherHosts = new ArrayList<String>(Arrays.asList(dispatcher.split(";")));
				if(dispatcherHosts.contains(host)){					
					URL originalURL = new URL(request.getRequestURL().toString());
					URL newURL = new URL(originalURL.getProtocol(), host, originalURL.getFile());
					result = newURL.toString();
				} else{
					result = request.getRequestURL().toString();
				}
			} catch (UnknownHostException e) {
				log.error("UME getDispatcher Error UnknownHostException: " + e.getMessage());
				result = null;
			} catch (MalformedURLException e) {
				log.error("UME getDispatcher Error MalformedURLException: " + e.getMessage());
				result = null;
			}

		} else {
			result = request.getRequestURL().toString();
		}
		return result;
	}

	/**
	 * Same rules as the request variant, applied to the url's own host. Returns null when that
	 * host can't be resolved or the url is malformed.
	 */
	public static String getRedirectURL(String url) {
		ModuleReader.loadSettings();
		String dispatcher = ModuleReader.getProperty("dispatcher");
		String result = "";
		if (dispatcher != null) {
			try {
				InetAddress address = InetAddress.getByName(new URL(url).getHost());
				String host = address.getCanonicalHostName();
				List<String> dispatcherHosts = new ArrayList<String>(Arrays.asList(dispatcher.split(";")));
				if(dispatcherHosts.contains(host)){					
					URL originalURL = new URL(url);
					URL newURL = new URL(originalURL.getProtocol(), host, originalURL.getFile());
					result = newURL.toString();
				} else{
					result = url;
				}
			} catch (UnknownHostException e) {
				log.error("UME getDispatcher Error UnknownHostException: " + e.getMessage());
				result = null;
			} catch (MalformedURLException e) {
				log.error("UME getDispatcher Error MalformedURLException: " + e.getMessage());
				result = null;
			}

		} else {
			result = url;
		}
		return result;
	}
}
