/*
 * Lists five log severities, in order from Verbose up to Error.
 */
package constant;

public enum LogLevel {
	Verbose,
	Debug,
	Info,
	Warning,
	Error
}
