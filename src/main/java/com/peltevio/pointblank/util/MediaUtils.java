package com.peltevio.pointblank.util;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import com.peltevio.pointblank.PointBlankApplication;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Video helpers. Every file made here lives in one cache folder, and deleteTempFiles empties it.
 */
public class MediaUtils {

    private static final String TEMP_VIDEO_DIR = "trimmed_videos";
    /**
     * Used when no track states its largest sample size.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 1024;

    /**
     * Copies the part of the video between start and end (in seconds) into a new MP4 file, without
     * re-encoding. The cut begins at the sync frame at or before start, so the result can start a
     * little early; timestamps are shifted so it plays from 0. The rotation of the source is kept.
     * Any failure of the extractor or muxer comes out as IOException, and the partial file is
     * deleted.
     */
    public static File trimVideo(String path, double start, double end) throws IOException {
        long startUs = (long) (start * 1000000);
        long endUs = (long) (end * 1000000);
        File outputFile = createTempVideoFile();

        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean done = false;
        try {
            extractor.setDataSource(path);
            muxer = new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            // Only audio and video tracks are copied; -1 marks a skipped track.
            int trackCount = extractor.getTrackCount();
            int[] muxerTracks = new int[trackCount];
            int bufferSize = 0;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    muxerTracks[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                } else {
                    muxerTracks[i] = -1;
                }
            }
            if (bufferSize <= 0) {
                bufferSize = DEFAULT_BUFFER_SIZE;
            }

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if (rotation != null) {
                    muxer.setOrientationHint(Integer.parseInt(rotation));
                }
            } finally {
                retriever.release();
            }

            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long firstSampleUs = extractor.getSampleTime();

            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            muxer.start();
            while (true) {
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                if (info.size < 0) {
                    break;
                }
                long sampleTimeUs = extractor.getSampleTime();
                if (sampleTimeUs > endUs) {
                    break;
                }
                int trackIndex = extractor.getSampleTrackIndex();
                if (trackIndex >= 0 && muxerTracks[trackIndex] >= 0) {
                    info.presentationTimeUs = Math.max(0, sampleTimeUs - firstSampleUs);
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0;
                    muxer.writeSampleData(muxerTracks[trackIndex], buffer, info);
                }
                extractor.advance();
            }
            muxer.stop();
            done = true;
        } catch (IllegalStateException | IllegalArgumentException e) {
            throw new IOException(e);
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (IllegalStateException e) {
                    // release after a failed start/stop; the file is dropped below anyway
                }
            }
            if (!done) {
                outputFile.delete();
            }
        }
        return outputFile;
    }

    /**
     * Deletes every file trimVideo has made.
     */
    public static void deleteTempFiles() {
        File[] files = getTempVideoDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static File createTempVideoFile() throws IOException {
        File dir = getTempVideoDir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Could not create " + dir);
        }
        return File.createTempFile("trim_", ".mp4", dir);
    }

    private static File getTempVideoDir() {
        return new File(PointBlankApplication.getInstance().getCacheDir(), TEMP_VIDEO_DIR);
    }
}
