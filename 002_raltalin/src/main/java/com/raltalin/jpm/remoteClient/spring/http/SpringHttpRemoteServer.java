/*
 * Builds the remote server client from a Spring XML file in the settings directory and returns the
 * bean defined there under a fixed name, cast to JpmServer.
 */
package com.raltalin.jpm.remoteClient.spring.http;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.JpmServer;
import com.raltalin.jpm.configuration.ConfigurationFilesBased;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.core.remoteClient.RemoteClientFactory;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class SpringHttpRemoteServer implements RemoteClientFactory {
	/**
	 * Each call creates a new application context and parses the XML again; a missing file or bean
	 * makes Spring throw, and that is not caught here.
	 */
	public JpmServer createJmpServer() {
		ApplicationContext ctx = null;

		ctx = new FileSystemXmlApplicationContext("file:///" + ((ConfigurationFilesBased) SwingCommon.getConfiguration()).getSettingsDirectory() + "RationalPlanServerConfig.xml");

		JpmServer httpClient = (JpmServer) ctx.getBean("RationalPlanClient-MainBean");
		ConfigurationSetting setting = ConfigurationSetting.SERVER_URL;
		return httpClient;
	}
}
