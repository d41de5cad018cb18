/*
 * Stand-in for the uni-app runtime's UTSCallback (the host that loads the plug-in hands in the real one).
 * The plug-in's options type only holds values of this type.
 */
package io.dcloud.uts;

public interface UTSCallback {
}
