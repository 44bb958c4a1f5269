// Stand-in for the VCamera SDK's com.yixia.camera.MediaRecorderNative (the native-encoder recorder); see
// MediaRecorderBase for what the stand-in does.
package com.yixia.camera;

public class MediaRecorderNative extends MediaRecorderBase {
}
