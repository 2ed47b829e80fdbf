package com.veltavo.stubs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Stand-in for a video stream's media, served by ContentApiServer: an HLS playlist of MPEG-TS
 * segments made here, holding a small H.264 picture track (320x240, every frame a key frame with
 * a blank slice that a stand-in decoder can consume) and one ID3 text frame at the start of each
 * segment, the stream's timed metadata, with a WebVTT caption rendition ("Caption N" over segment
 * N). Its length is given in seconds.
 */
final class HlsStream {

    static final int SEGMENT_SECONDS = 2;
    static final int FRAMES_PER_SECOND = 5;

    private static final int PACKET_SIZE = 188;
    private static final int PAT_PID = 0;
    private static final int PMT_PID = 0x1000;
    private static final int VIDEO_PID = 0x100;
    private static final int ID3_PID = 0x101;
    private static final int STREAM_TYPE_H264 = 0x1B;
    private static final int STREAM_TYPE_ID3 = 0x15;
    private static final long CLOCK = 90000;
    private static final byte[] START_CODE = {0, 0, 0, 1};

    private HlsStream() {
    }

    /**
     * The multivariant playlist: one 320x240 H.264 rendition at media.m3u8 and its English
     * captions, on by default, at subtitles.m3u8, both with the same query.
     */
    static String master(String query) {
        String passOn = query == null ? "" : "?" + query;
        return "#EXTM3U\n"
                + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"English\",LANGUAGE=\"en\","
                + "DEFAULT=YES,AUTOSELECT=YES,URI=\"subtitles.m3u8" + passOn + "\"\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=200000,RESOLUTION=320x240,CODECS=\"avc1.42c01e\",SUBTITLES=\"subs\"\n"
                + "media.m3u8" + passOn + "\n";
    }

    /** The caption file of segment number segment: one cue over the whole segment. */
    static String captions(int seconds, int segment) {
        int start = segment * SEGMENT_SECONDS;
        int end = Math.min(seconds, start + SEGMENT_SECONDS);
        // The local time 0 is the picture track's first timestamp (CLOCK).
        return "WEBVTT\nX-TIMESTAMP-MAP=MPEGTS:" + CLOCK + ",LOCAL:00:00:00.000\n\n"
                + cueTime(start) + " --> " + cueTime(end) + "\nCaption " + segment + "\n";
    }

    private static String cueTime(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d.000", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * A media playlist of a stream of the given length: 2 s segments named by nameFormat with
     * their number (seg0.ts, seg1.ts, ... or sub0.vtt, ...).
     */
    static String media(int seconds, String nameFormat, String query) {
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-PLAYLIST-TYPE:VOD\n")
                .append("#EXT-X-TARGETDURATION:").append(SEGMENT_SECONDS).append('\n')
                .append("#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int segment = 0; segment * SEGMENT_SECONDS < seconds; segment++) {
            int length = Math.min(SEGMENT_SECONDS, seconds - segment * SEGMENT_SECONDS);
            playlist.append(String.format(Locale.US, "#EXTINF:%d.000,\n", length))
                    .append(String.format(Locale.US, nameFormat, segment))
                    .append(query == null ? "" : "?" + query).append('\n');
        }
        return playlist.append("#EXT-X-ENDLIST\n").toString();
    }

    /** Segment number segment of a stream of the given length, as an MPEG transport stream. */
    static byte[] segment(int seconds, int segment) {
        int length = Math.min(SEGMENT_SECONDS, seconds - segment * SEGMENT_SECONDS);
        Muxer muxer = new Muxer();
        muxer.section(PAT_PID, pat());
        muxer.section(PMT_PID, pmt());
        long startPts = CLOCK + segment * SEGMENT_SECONDS * CLOCK;
        byte[] text = ("segment " + segment).getBytes(StandardCharsets.UTF_8);
        muxer.pes(ID3_PID, 0xBD, startPts, id3(text), true);
        for (int frame = 0; frame < length * FRAMES_PER_SECOND; frame++) {
            muxer.pes(VIDEO_PID, 0xE0, startPts + frame * CLOCK / FRAMES_PER_SECOND, picture(frame == 0), false);
        }
        return muxer.out.toByteArray();
    }

    private static byte[] pat() {
        return section(0x00, 1, new byte[]{0, 1, (byte) (0xE0 | PMT_PID >> 8), (byte) PMT_PID});
    }

    private static byte[] pmt() {
        byte[] body = {
                (byte) (0xE0 | VIDEO_PID >> 8), (byte) VIDEO_PID, (byte) 0xF0, 0,
                STREAM_TYPE_H264, (byte) (0xE0 | VIDEO_PID >> 8), (byte) VIDEO_PID, (byte) 0xF0, 0,
                STREAM_TYPE_ID3, (byte) (0xE0 | ID3_PID >> 8), (byte) ID3_PID, (byte) 0xF0, 0};
        return section(0x02, 1, body);
    }

    /** A PSI section with its header (id 1, version 0, one section) and CRC. */
    private static byte[] section(int tableId, int id, byte[] body) {
        int sectionLength = 5 + body.length + 4;
        ByteArrayOutputStream section = new ByteArrayOutputStream();
        section.write(tableId);
        section.write(0xB0 | sectionLength >> 8);
        section.write(sectionLength);
        section.write(id >> 8);
        section.write(id);
        section.write(0xC1);
        section.write(0);
        section.write(0);
        section.write(body, 0, body.length);
        byte[] bytes = section.toByteArray();
        int crc = crc32(bytes);
        section.write(crc >>> 24);
        section.write(crc >>> 16);
        section.write(crc >>> 8);
        section.write(crc);
        return section.toByteArray();
    }

    /** CRC-32 as MPEG-2 sections use it: polynomial 0x04C11DB7, most significant bit first. */
    private static int crc32(byte[] bytes) {
        int crc = 0xFFFFFFFF;
        for (byte b : bytes) {
            crc ^= (b & 0xFF) << 24;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
            }
        }
        return crc;
    }

    /** One access unit: a delimiter, the parameter sets when asked, and a blank IDR slice. */
    private static byte[] picture(boolean withParameterSets) {
        ByteArrayOutputStream unit = new ByteArrayOutputStream();
        nal(unit, new byte[]{0x09, (byte) 0xF0});
        if (withParameterSets) {
            nal(unit, sps());
            nal(unit, pps());
        }
        nal(unit, new byte[]{0x65, (byte) 0x88, (byte) 0x84, 0x21, (byte) 0xA0, 0x55, 0x55, 0x55, 0x55});
        return unit.toByteArray();
    }

    private static void nal(ByteArrayOutputStream out, byte[] nal) {
        out.write(START_CODE, 0, START_CODE.length);
        out.write(nal, 0, nal.length);
    }

    /** Baseline profile, level 3.0, 20x15 macroblocks (320x240), progressive, no VUI. */
    private static byte[] sps() {
        Bits bits = new Bits();
        bits.ue(0);  // seq_parameter_set_id
        bits.ue(0);  // log2_max_frame_num_minus4
        bits.ue(2);  // pic_order_cnt_type
        bits.ue(1);  // max_num_ref_frames
        bits.bit(0); // gaps_in_frame_num_value_allowed_flag
        bits.ue(19); // pic_width_in_mbs_minus1
        bits.ue(14); // pic_height_in_map_units_minus1
        bits.bit(1); // frame_mbs_only_flag
        bits.bit(1); // direct_8x8_inference_flag
        bits.bit(0); // frame_cropping_flag
        bits.bit(0); // vui_parameters_present_flag
        return bits.rbsp(new byte[]{0x67, 0x42, (byte) 0xC0, 0x1E});
    }

    private static byte[] pps() {
        Bits bits = new Bits();
        bits.ue(0);  // pic_parameter_set_id
        bits.ue(0);  // seq_parameter_set_id
        bits.bit(0); // entropy_coding_mode_flag
        bits.bit(0); // bottom_field_pic_order_in_frame_present_flag
        bits.ue(0);  // num_slice_groups_minus1
        bits.ue(0);  // num_ref_idx_l0_default_active_minus1
        bits.ue(0);  // num_ref_idx_l1_default_active_minus1
        bits.bit(0); // weighted_pred_flag
        bits.bit(0);
        bits.bit(0); // weighted_bipred_idc
        bits.ue(0);  // pic_init_qp_minus26 (se 0)
        bits.ue(0);  // pic_init_qs_minus26 (se 0)
        bits.ue(0);  // chroma_qp_index_offset (se 0)
        bits.bit(1); // deblocking_filter_control_present_flag
        bits.bit(0); // constrained_intra_pred_flag
        bits.bit(0); // redundant_pic_cnt_present_flag
        return bits.rbsp(new byte[]{0x68});
    }

    /** An ID3v2.4 tag with one TIT2 (title) frame in UTF-8. */
    private static byte[] id3(byte[] text) {
        int frameSize = 1 + text.length;
        int tagSize = 10 + frameSize;
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        tag.write(new byte[]{'I', 'D', '3', 4, 0, 0}, 0, 6);
        syncSafe(tag, tagSize);
        tag.write(new byte[]{'T', 'I', 'T', '2'}, 0, 4);
        syncSafe(tag, frameSize);
        tag.write(0);
        tag.write(0);
        tag.write(3);
        tag.write(text, 0, text.length);
        return tag.toByteArray();
    }

    private static void syncSafe(ByteArrayOutputStream out, int value) {
        out.write(value >> 21 & 0x7F);
        out.write(value >> 14 & 0x7F);
        out.write(value >> 7 & 0x7F);
        out.write(value & 0x7F);
    }

    /** Writes exp-Golomb codes and bits, most significant first. */
    private static final class Bits {
        private final StringBuilder bits = new StringBuilder();

        void bit(int bit) {
            bits.append(bit);
        }

        void ue(int value) {
            String code = Integer.toBinaryString(value + 1);
            for (int i = 1; i < code.length(); i++) {
                bits.append('0');
            }
            bits.append(code);
        }

        /** The header bytes, then these bits with the stop bit, padded to whole bytes. */
        byte[] rbsp(byte[] header) {
            bits.append('1');
            while (bits.length() % 8 != 0) {
                bits.append('0');
            }
            byte[] out = new byte[header.length + bits.length() / 8];
            System.arraycopy(header, 0, out, 0, header.length);
            for (int i = 0; i < bits.length() / 8; i++) {
                out[header.length + i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
            }
            return out;
        }
    }

    /** Cuts sections and PES packets into 188-byte transport packets. */
    private static final class Muxer {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private final int[] continuity = new int[0x2000];

        void section(int pid, byte[] section) {
            byte[] payload = new byte[section.length + 1];
            System.arraycopy(section, 0, payload, 1, section.length);
            packets(pid, payload, true);
        }

        void pes(int pid, int streamId, long pts, byte[] data, boolean bounded) {
            int length = bounded ? 8 + data.length : 0;
            ByteArrayOutputStream pes = new ByteArrayOutputStream();
            pes.write(new byte[]{0, 0, 1, (byte) streamId, (byte) (length >> 8), (byte) length,
                    (byte) 0x84, (byte) 0x80, 5}, 0, 9);
            pes.write((int) (0x21 | (pts >> 29 & 0x0E)));
            pes.write((int) (pts >> 22));
            pes.write((int) (pts >> 14 & 0xFE | 1));
            pes.write((int) (pts >> 7));
            pes.write((int) (pts << 1 & 0xFE | 1));
            pes.write(data, 0, data.length);
            packets(pid, pes.toByteArray(), false);
        }

        /** Sections are padded with 0xFF after their end; PES packets with adaptation stuffing. */
        private void packets(int pid, byte[] payload, boolean psi) {
            int offset = 0;
            boolean first = true;
            while (offset < payload.length) {
                int room = PACKET_SIZE - 4;
                int chunk = Math.min(room, payload.length - offset);
                int stuffing = psi ? 0 : room - chunk;
                out.write(0x47);
                out.write((first ? 0x40 : 0) | pid >> 8);
                out.write(pid);
                out.write((stuffing > 0 ? 0x30 : 0x10) | continuity[pid]);
                continuity[pid] = (continuity[pid] + 1) & 0x0F;
                if (stuffing > 0) {
                    if (stuffing > 1) {
                        out.write(stuffing - 1);
                        out.write(0);
                        for (int i = 2; i < stuffing; i++) {
                            out.write(0xFF);
                        }
                    } else {
                        out.write(0);
                    }
                }
                out.write(payload, offset, chunk);
                for (int i = chunk + stuffing; i < room; i++) {
                    out.write(0xFF);
                }
                offset += chunk;
                first = false;
            }
        }
    }
}
