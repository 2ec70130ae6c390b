package com.solvevia.bigdata.logprs.uitl;

import org.apache.hadoop.conf.Configuration;

public class ConfigurationUtil {

	// Hadoop's defaults plus any core-site.xml on the classpath
	public static Configuration createConfiguration() {
		return new Configuration();
	}
}
