package com.welvirix.storedInfo;

import com.welvirix.error.Welvirix_ConfigurationErrorException;
import com.welvirix.utils.Welvirix_Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

// reads the game's configuration: client id, consumer key and consumer secret
public class Welvirix_PropertiesManager {

	/**
	 * Sets the configuration values from the given ones (in the order client id, consumer key, consumer
	 * secret) or, when none is given, from the properties file that the game ships in its assets.
	 * An absent value is set to "".
	 */
	public static void getConfigurationValues(String... values) throws Welvirix_ConfigurationErrorException {
		String[] tags = {Welvirix_Constants.clientIdTag, Welvirix_Constants.consumerKeyTag, Welvirix_Constants.consumerSecretTag};
		Properties properties = new Properties();
		if (values.length == 0) {
			try {
				InputStream in = Welvirix_Constants.getServiceContext().getAssets().open(Welvirix_Constants.propertiesPath);
				properties.load(in);
				in.close();
			} catch (IOException e) {
				throw new Welvirix_ConfigurationErrorException("Cannot read " + Welvirix_Constants.propertiesPath + ": " + e.getMessage());
			}
		} else {
			for (int i = 0; i < tags.length && i < values.length; i++) {
				if (values[i] != null) {
					properties.setProperty(tags[i], values[i]);
				}
			}
		}
		Welvirix_Constants.setClientId(properties.getProperty(tags[0], ""));
		Welvirix_Constants.setConsumerKey(properties.getProperty(tags[1], ""));
		Welvirix_Constants.setConsumerSecret(properties.getProperty(tags[2], ""));
	}
}
