package com.ca.mdo;

/**
 * The agent before the SDK is initialized: each wrapped call does only the platform's work.
 */
public class DummyAgentImpl extends Agent {
}
