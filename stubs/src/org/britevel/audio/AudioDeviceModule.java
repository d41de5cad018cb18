/*
 * Stand-in for the audio device module type of the renamed WebRTC layer (org.britevel): the type a
 * PeerConnectionFactory is built with (JavaAudioDeviceModule implements it).
 */
package org.britevel.audio;

public interface AudioDeviceModule {
}
