/*
 * Lists four deployment stages, from Alpha through Beta and PreRelease to Release.
 */
package constant;

public enum DeployPhase {
	Alpha,
	Beta,
	PreRelease,
	Release
}
