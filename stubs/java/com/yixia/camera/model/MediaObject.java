// Stand-in for the VCamera SDK's com.yixia.camera.model.MediaObject: one recording, made of parts (one per press
// of the record button), with its output folder. Plain: it keeps the parts and their lengths; the device work
// is MediaRecorderBase's.
package com.yixia.camera.model;

import java.io.File;
import java.util.LinkedList;

public class MediaObject {

	private final String key;
	private final String outputDirectory;
	private final LinkedList<MediaPart> mediaList = new LinkedList<MediaPart>();

	public MediaObject(String key, String outputDirectory) {
		this.key = key;
		this.outputDirectory = outputDirectory;
		new File(outputDirectory).mkdirs();
	}

	/** The parts recorded so far. */
	public LinkedList<MediaPart> getMedaParts() {
		return mediaList;
	}

	/** The part being recorded or the last one recorded, or null. */
	public MediaPart getCurrentPart() {
		return mediaList.isEmpty() ? null : mediaList.getLast();
	}

	/** Total length of the parts, in ms (a part being recorded counts up to now). */
	public int getDuration() {
		int duration = 0;
		for (MediaPart part : mediaList) {
			duration += part.getDuration();
		}
		return duration;
	}

	public MediaPart buildMediaPart() {
		MediaPart part = new MediaPart();
		part.index = mediaList.size();
		part.mediaPath = outputDirectory + File.separator + key + "_" + part.index + ".ts";
		mediaList.add(part);
		return part;
	}

	public void removePart(MediaPart part, boolean deleteFile) {
		mediaList.remove(part);
		if (deleteFile) new File(part.mediaPath).delete();
	}

	public String getOutputDirectory() {
		return outputDirectory;
	}

	/** The finished video (written by MediaRecorderBase.startEncoding). */
	public String getOutputVideoPath() {
		return outputDirectory + File.separator + key + ".mp4";
	}

	public static class MediaPart {
		public int index;
		public String mediaPath;
		/** Marked for deletion (the first press of the delete button). */
		public boolean remove;
		public boolean recording;
		public long startTime, endTime;

		public int getDuration() {
			return (int) ((recording ? android.os.SystemClock.uptimeMillis() : endTime) - startTime);
		}
	}
}
