/*
 * Turns a configured URL into one ending in /version.xml; "host/mobile20/app" becomes
 * "host/app/version.xml", and null or empty input yields an empty string.
 */
package br.gov.norneto.util;

/**
 * Classe para construir a URL do arquivo version.xml.
 */
public abstract class VersionUrlBuilder {
	
	public static String buildVersionUrl (String urlInformada) {
		String urlVersion = "";

		if (urlInformada != null && !urlInformada.isEmpty()) {
			urlVersion = urlInformada.replace("mobile20/", "").replace("version.xml", "");
			urlVersion = (urlVersion.endsWith("/" )) ? urlVersion + "version.xml" : urlVersion + "/version.xml";
		}

		return urlVersion;
	}

}
