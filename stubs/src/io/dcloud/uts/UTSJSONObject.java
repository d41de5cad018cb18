/*
 * Stand-in for the uni-app runtime's UTSJSONObject (the host that loads the plug-in hands in the real one).
 * Only what the plug-in's options type needs: an open base class with a no-arg constructor.
 */
package io.dcloud.uts;

public class UTSJSONObject {
}
