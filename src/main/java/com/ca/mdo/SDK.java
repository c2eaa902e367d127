package com.ca.mdo;

import android.app.Application;
import android.content.Context;

/**
 * Entry point of the monitoring SDK. Until initializePhase1 runs, the agent is a DummyAgentImpl,
 * which does each wrapped call's platform work and records nothing.
 */
public class SDK {

	/**
	 * Set by MDOSSLPinning once its trust manager is in place.
	 */
	public static boolean isSslMode = false;

	private static Agent agent = new DummyAgentImpl();

	/**
	 * Starts the recording agent for this application.
	 */
	public static void initializePhase1(Application app) {
		Util.context = app;
		AppMode.get(app);
		agent = new AgentImpl();
	}

	public static Agent getAgent(Context context) {
		return agent;
	}

	public static Agent getAgent() {
		return agent;
	}
}
