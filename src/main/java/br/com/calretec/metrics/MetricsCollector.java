package br.com.calretec.metrics;

import java.util.HashMap;

/**
 * Receives request figures (sizes, elapsed time); handed in by the caller of ResponseFetcher.
 */
public interface MetricsCollector {

	void record(HashMap<String, Object> metrics);
}
