/*
 * Records sound as a chain of PCM segments, plays them back in order, and encodes them into one
 * MP3. Each record() call adds a segment that begins where the previous one ended, so the last
 * segment's end is the total duration. Recording and playback each run on their own thread and
 * loop while a volatile flag is set. stop() clears both flags, waits for the threads and drops an
 * empty last segment. The listener supplies the minimum and maximum durations and receives volume,
 * progress and completion callbacks.
 */
package smc.ng.activity.tape;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * 录音器：分段录制 PCM，删除最后一段，试听，转换成 MP3
 */
public class Tape {

	/**
	 * 采样率
	 */
	private static final int SAMPLE_RATE = 44100;

	/**
	 * 每毫秒的数据量(16位单声道)
	 */
	private static final double BYTES_PER_MS = SAMPLE_RATE * 2 / 1000.0;

	/**
	 * MP3 码率(kbps)
	 */
	private static final int MP3_BITRATE = 64;

	private OnTapeListener listener;

	/**
	 * 录音文件夹
	 */
	private File folder;

	/**
	 * 已录制的分段
	 */
	private ArrayList<PCMFile> pcmFiles;

	/**
	 * Worker loops poll these flags; clearing one makes its thread finish the current chunk and
	 * exit.
	 */
	private volatile boolean record, audition;

	private Thread recordThread, auditionThread;

	public Tape(Context context, OnTapeListener listener) {
		this.listener = listener;
		folder = new File(context.getCacheDir(), "tape");
		folder.mkdirs();
		pcmFiles = new ArrayList<PCMFile>();
	}

	public ArrayList<PCMFile> getPCMFiles() {
		return pcmFiles;
	}

	/**
	 * 已录制的总时长(毫秒)
	 */
	public long getDuration() {
		// Segments are contiguous, so the last one's end is the total, e.g. segments 0–3000 and
		// 3000–5500 give 5500 ms.
		return pcmFiles.isEmpty() ? 0 : pcmFiles.get(pcmFiles.size() - 1).getEnd();
	}

	/**
	 * @param max
	 *            true：是否达到最大时长；false：是否达到最短时长
	 */
	public boolean isFull(boolean max) {
		// For example, with a minimum of 3000 ms and 2500 ms recorded, isFull(false) returns
		// false.
		return getDuration() >= (max ? listener.getMaxDuration() : listener.getMinDuration());
	}

	public boolean isRecord() {
		return record;
	}

	public boolean isAudition() {
		return audition;
	}

	/**
	 * 开始录制新的一段
	 */
	public void record() {
		// Does nothing while recording or once the maximum is reached; stop() first ends any
		// playback and removes an empty segment.
		if (record || isFull(true))
			return;
		stop();

		// The new segment starts at the current total duration and is listed before any data is
		// written.
		final PCMFile pcmFile = new PCMFile(new File(folder, System.currentTimeMillis() + ".pcm"), getDuration());
		pcmFiles.add(pcmFile);
		record = true;
		recordThread = new Thread(new Runnable() {

			@Override
			public void run() {
				int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
				AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, bufferSize);
				byte[] buffer = new byte[bufferSize];
				long max = listener.getMaxDuration();
				long written = 0;
				OutputStream out = null;
				try {
					out = new FileOutputStream(pcmFile.getFile());
					audioRecord.startRecording();
					while (record) {
						int length = audioRecord.read(buffer, 0, buffer.length);
						if (length <= 0)
							continue;
						// 不超过最大时长
						long room = (long) ((max - pcmFile.getBegin()) * BYTES_PER_MS) - written;
						// Room is the number of bytes still allowed before the maximum, e.g. max
						// 60000 ms and begin 10000 ms give 50000 × 88.2 = 4,410,000 bytes, minus
						// what is already written. It is rounded down to an even count so that
						// only whole 16-bit samples are written.
						room -= room % 2;
						if (length > room)
							length = (int) room;
						out.write(buffer, 0, length);
						written += length;
						// End comes from the bytes written at 88.2 bytes/ms (44100 × 2 / 1000),
						// e.g. 88,200 bytes gives 1000 ms.
						pcmFile.setEnd(pcmFile.getBegin() + (long) (written / BYTES_PER_MS));
						listener.recording(getVolumeRatio(buffer, length));
						// On reaching the limit, end is pinned to exactly max, the loop flag is
						// cleared and full() is called on the recording thread.
						if (pcmFile.getEnd() >= max || length >= room) {
							pcmFile.setEnd(max);
							record = false;
							listener.full();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The flag is cleared even after an exception, so isRecord() reports false
					// once the thread ends.
					record = false;
					try {
						audioRecord.stop();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
					audioRecord.release();
					close(out);
				}
			}
		});
		recordThread.start();
	}

	/**
	 * 停止录音或试听
	 */
	public void stop() {
		// Clears the flags before joining so the worker loops can exit; join skips the calling
		// thread, so a worker calling stop() does not wait on itself.
		record = false;
		audition = false;
		join(recordThread);
		recordThread = null;
		join(auditionThread);
		auditionThread = null;

		// 没有录到数据的一段不保留
		if (!pcmFiles.isEmpty()) {
			PCMFile last = pcmFiles.get(pcmFiles.size() - 1);
			// A segment with no data (end still equal to begin) is removed along with its file.
			if (last.getDuration() <= 0) {
				pcmFiles.remove(last);
				last.getFile().delete();
			}
		}
	}

	/**
	 * 删除最后一段
	 * 
	 * @return 是否已经全部删除
	 */
	public boolean deleteLast() {
		if (!pcmFiles.isEmpty()) {
			// Deletes the segment's file as well; the result is true when no segments are left,
			// including when there were none already.
			pcmFiles.remove(pcmFiles.size() - 1).getFile().delete();
		}
		return pcmFiles.isEmpty();
	}

	/**
	 * 试听全部分段
	 */
	public void audition() {
		if (record || audition || pcmFiles.isEmpty())
			return;
		audition = true;
		// Plays a copy of the list, so segments added or removed during playback do not change
		// what is played.
		final ArrayList<PCMFile> files = new ArrayList<PCMFile>(pcmFiles);
		auditionThread = new Thread(new Runnable() {

			@Override
			public void run() {
				int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
				AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
				byte[] buffer = new byte[bufferSize];
				long endTime = files.get(files.size() - 1).getEnd();
				long played = 0;
				try {
					audioTrack.play();
					for (int i = 0; audition && i < files.size(); i++) {
						InputStream in = new FileInputStream(files.get(i).getFile());
						try {
							int length;
							while (audition && (length = in.read(buffer)) > 0) {
								audioTrack.write(buffer, 0, length);
								played += length;
								// Progress is in milliseconds of audio played across all segments,
								// e.g. 441,000 bytes gives 5000 ms, reported against the total
								// endTime.
								listener.auditioning(getVolumeRatio(buffer, length), (long) (played / BYTES_PER_MS), endTime);
							}
						} finally {
							close(in);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						audioTrack.stop();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
					audioTrack.release();
					// auditionOver is reported however playback ends: by finishing, by stop() or
					// by an error.
					audition = false;
					listener.auditionOver();
				}
			}
		});
		auditionThread.start();
	}

	/**
	 * 把全部分段转换成一个 MP3 文件(异步)
	 */
	public void conversionMP3(final OnConversionListener listener) {
		// Encodes a snapshot of the current segments in order into one new MP3 file in the tape
		// folder.
		final ArrayList<PCMFile> files = new ArrayList<PCMFile>(pcmFiles);
		new Thread(new Runnable() {

			@Override
			public void run() {
				File mp3 = new File(folder, System.currentTimeMillis() + ".mp3");
				boolean succeed = false;
				LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
						MP3_BITRATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
				OutputStream out = null;
				try {
					out = new FileOutputStream(mp3);
					byte[] pcm = new byte[encoder.getPCMBufferSize()];
					byte[] encoded = new byte[encoder.getMP3BufferSize()];
					for (PCMFile file : files) {
						InputStream in = new FileInputStream(file.getFile());
						try {
							int length;
							while ((length = in.read(pcm)) > 0) {
								out.write(encoded, 0, encoder.encodeBuffer(pcm, 0, length, encoded));
							}
						} finally {
							close(in);
						}
					}
					// encodeFinish flushes what the encoder still holds; without it the end of the
					// audio would be missing.
					out.write(encoded, 0, encoder.encodeFinish(encoded));
					succeed = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					encoder.close();
					close(out);
				}
				// Called on the worker thread, with the path given even when succeed is false.
				listener.complete(succeed, mp3.getAbsolutePath());
			}
		}).start();
	}

	/**
	 * 清空录音文件夹
	 */
	public void clearFolder() {
		// Deletes every file in the folder, MP3 files included, and forgets all segments.
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		pcmFiles.clear();
	}

	/**
	 * 当前数据的音量与最大音量的比例
	 */
	private float getVolumeRatio(byte[] buffer, int length) {
		if (length < 2)
			return 0;
		double sum = 0;
		// Builds each little-endian 16-bit sample from a low byte and a high byte, then takes the
		// root mean square; a full-scale signal gives about 1.
		for (int i = 0; i + 1 < length; i += 2) {
			short sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
			sum += sample * sample;
		}
		return (float) (Math.sqrt(sum / (length / 2)) / Short.MAX_VALUE);
	}

	private void join(Thread thread) {
		// Waiting on the current thread would never return, so that case and null are skipped.
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 录音状态回调
	 */
	public interface OnTapeListener {
		/** 最短录音时长 */
		int getMinDuration();

		/** 最长录音时长 */
		int getMaxDuration();

		/** 录音达到最大时长 */
		void full();

		/** 录音时，返回音频当前音量 */
		void recording(float volumeRatio);

		/** 试听时，返回音频当前音量和当前试听时长 */
		void auditioning(float volumeRatio, long duration, long endTime);

		/** 试听完毕 */
		void auditionOver();
	}

	/**
	 * MP3 转换回调
	 */
	public interface OnConversionListener {
		void complete(boolean succeed, String filePath);
	}
}
