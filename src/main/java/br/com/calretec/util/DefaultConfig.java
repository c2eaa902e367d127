package br.com.calretec.util;

/**
 * Default intervals, in seconds, of the periodic jobs.
 */
public class DefaultConfig {

	public final int beatInterval = 1800;
	public final int scanInterval = 21600;
	public final int updateInterval = 43200;
	public final int clientEventInterval = 3600;
}
