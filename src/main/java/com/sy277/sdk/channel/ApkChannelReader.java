/*
 * Finds the APK's distribution channel id on a background thread and stores it in SDKModel. On the
 * first run it opens the APK at the app's sourceDir and locates the zip end record. It then takes
 * JSON text either from the zip comment or from a pair in the APK signing block, and uses its
 * "tgid" value as the channel. The helper methods move one FileChannel to absolute offsets and
 * share the static fields offsetDirectory and comment, which readChannel reads after readComment
 * returns. The result is cached in the "CHANNEL" preferences, so later runs skip the file.
 */
package com.sy277.sdk.channel;

import android.content.Context;
import android.text.TextUtils;

import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.utils.L;
import com.sy277.sdk.utils.SPUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkChannelReader {

    /**
     * Channel used when the APK holds no readable channel JSON or parsing fails; in that case it
     * is also the value that gets cached.
     */
    private static final String DEFAULT_TGID = "ea0000002";
    private static final String magic = "APK Sig Block 42";
    private static final byte[] END_RECORD_SIGNATURE = new byte[]{0x50, 0x4b, 0x05, 0x06};
    private static final byte[] CENTRAL_DIRECTORY_SIGNATURE = new byte[]{0x50, 0x4b, 0x01, 0x02};
    private static final byte[] ID = new byte[]{(byte) 0xff, 0x55, 0x11, (byte) 0x88};
    private static final byte[] V2 = new byte[]{0x1a, (byte) 0x87, 0x09, 0x71};
    private static final byte[] V3 = new byte[]{(byte) 0xc0, 0x68, 0x53, (byte) 0xf0};
    private static final byte[] EMPTY = new byte[]{0x77, 0x65, 0x72, 0x42};
    /**
     * Start of the central directory, set by readDirectoryOffset and used by the signing-block
     * readers.
     */
    private static long offsetDirectory = 0;
    /**
     * Channel JSON text found in the APK; the readers set it, and a later write replaces an
     * earlier one.
     */
    private static String comment = "";

    /**
     * Returns at once because the work runs on a new thread, so SDKModel.channel and oldChannel
     * are set some time after this call. A non-empty app_tgid overrides channel, while oldChannel
     * always gets the cached or APK value.
     */
    public static synchronized void read(final Context context, final String app_tgid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String str = "";
                SPUtils spUtils = new SPUtils(context, "CHANNEL");
                // A stored TGID means the APK was read before, so the stored value is reused
                // without opening the file.
                if (spUtils.contains("TGID")) {
                    String tmpTGID = spUtils.getString("TGID", DEFAULT_TGID);
                    if (TextUtils.isEmpty(app_tgid)) {
                        SDKModel.getInstance().channel = tmpTGID;
                    } else {
                        SDKModel.getInstance().channel = app_tgid;
                    }
                    SDKModel.getInstance().oldChannel = tmpTGID;
                    str = tmpTGID;
                } else {
                    String tmpTGID = DEFAULT_TGID;
                    File file = new File(context.getApplicationInfo().sourceDir);
                    try {
                        // Any failure leaves the default, and that default is still saved below,
                        // so later runs do not read the APK again.
                        tmpTGID = readChannel(file);
                    } catch (Exception ignored) {

                    }
                    spUtils.putString("TGID", tmpTGID);
                    if (TextUtils.isEmpty(app_tgid)) {
                        SDKModel.getInstance().channel = tmpTGID;
                    } else {
                        SDKModel.getInstance().channel = app_tgid;
                    }
                    SDKModel.getInstance().oldChannel = tmpTGID;
                    str = tmpTGID;
                }
                L.e("APK CHANNEL is : " + str);
            }
        }).start();
    }

    private static String readChannel(File file) {
        String ret = DEFAULT_TGID;
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r")) {
            long fileLength = file.length();
            FileChannel channel = randomAccessFile.getChannel();
            readComment(channel, fileLength);
            // Only the text gathered by readComment is parsed; if none was found, the default is
            // returned.
            if (comment != null && !comment.isEmpty()) {
                JSONObject jsonObject = new JSONObject(comment);
                ret = jsonObject.optString("tgid", DEFAULT_TGID);
            }
        } catch (JSONException | IOException ignore) {

        }
        return ret;
    }

    // Reads the zip comment via the end of central directory record, falling back to a scan.
    private static void readComment(FileChannel channel, long length) throws IOException {
        // The last two bytes are the end record's comment length field when the comment is empty;
        // otherwise they are the value held in the comment's own last two bytes.
        channel.position(length - 2);
        ByteBuffer buffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
        channel.read(buffer);
        short shortValue = buffer.getShort(0);
        // With an empty comment the end record sits 22 bytes from the end and its central
        // directory offset 6 bytes from the end, so only the signing block can supply the text.
        if (shortValue == 0) {
            if (checkEOD(channel, length - 22)) {
                readDirectoryOffset(channel, length - 6);
                return;
            }
        }
        channel.position((length - 4) - shortValue);
        ByteBuffer byteBuffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
        channel.read(byteBuffer);
        short s = byteBuffer.getShort(0);
        // This path expects the comment to end with its own length minus two. Example: a 50-byte
        // comment ending in 48 gives shortValue 48, s read at length-52 is 50, and the end record
        // is checked at length-72.
        if ((shortValue != s - 2) || (!checkEOD(channel, (length - 24) - shortValue))) {
            scanForComment(channel, length);
            return;
        }
        // The directory offset is read first, so a comment read next replaces any text taken from
        // the signing block.
        readDirectoryOffset(channel, (length - 8) - shortValue);
        // Reads shortValue bytes from the start of the comment, leaving out the trailing two-byte
        // length.
        ByteBuffer commentBuffer = ByteBuffer.allocate(shortValue);
        channel.position(length - s);
        channel.read(commentBuffer);
        comment = new String(commentBuffer.array());
    }

    // Checks for an APK signing block right before the central directory.
    private static void readSigningBlock(FileChannel channel) throws IOException {
        // Expects an 8-byte size and then the 16-byte magic just before the central directory. The
        // same size also opens the block at offsetDirectory-8-size, and both copies must match.
        channel.position(offsetDirectory - 16);
        ByteBuffer buffer = ByteBuffer.allocate(magic.length());
        channel.read(buffer);
        if (new String(buffer.array()).equals(magic)) {
            channel.position(offsetDirectory - 24);
            ByteBuffer size = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            channel.read(size);
            long value = size.getLong(0);
            channel.position((offsetDirectory - 8) - value);
            size.clear();
            channel.read(size);
            if (value == size.getLong(0)) {
                readSigningBlockPairs(channel, offsetDirectory - value);
            }
        }
    }

    // Walks the id-value pairs of the signing block and keeps the one matching ID.
    private static void readSigningBlockPairs(FileChannel channel, long l) throws IOException {
        long length;
        // Each pair is an 8-byte length, a 4-byte id and length-4 value bytes, so the next pair
        // starts length+8 further on. The loop stops before the trailing size and magic.
        while (l < offsetDirectory - 24) {
            channel.position(l);
            ByteBuffer sectionSize = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            channel.read(sectionSize);
            length = sectionSize.getLong(0);
            ByteBuffer sectionID = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
            channel.read(sectionID);
            if (Arrays.equals(sectionID.array(), ID)) {
                ByteBuffer value = ByteBuffer.allocate((int) (length - 4));
                channel.read(value);
                comment = new String(value.array());
            }
            l += length + 8;
        }
    }

    private static void readDirectoryOffset(FileChannel channel, long l) throws IOException {
        channel.position(l);
        ByteBuffer offsetBuffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        channel.read(offsetBuffer);
        // The 4-byte little-endian offset is accepted only if the central directory signature is
        // found there.
        long value = offsetBuffer.getInt(0);
        if (checkCOD(channel, value)) {
            offsetDirectory = value;
            readSigningBlock(channel);
        }
    }

    private static boolean checkEOD(FileChannel channel, long l) throws IOException {
        channel.position(l);
        ByteBuffer zip = ByteBuffer.allocate(END_RECORD_SIGNATURE.length);
        channel.read(zip);
        return Arrays.equals(zip.array(), END_RECORD_SIGNATURE);
    }

    private static boolean checkCOD(FileChannel channel, long l) throws IOException {
        channel.position(l);
        ByteBuffer zip = ByteBuffer.allocate(CENTRAL_DIRECTORY_SIGNATURE.length);
        channel.read(zip);
        return Arrays.equals(zip.array(), CENTRAL_DIRECTORY_SIGNATURE);
    }

    // Scans backwards for the end of central directory signature.
    private static void scanForComment(FileChannel channel, long l) throws IOException {
        // Moves backward one byte at a time from near the end until the end record signature
        // matches.
        long length = l - 21;
        while (!(checkEOD(channel, length))) {
            length = length - 1;
        }
        readDirectoryOffset(channel, length + 16);
        // Example: an end record at l-122 gives a 100-byte comment, and its length field at l-102
        // must read 100 before the comment is taken.
        int commentLength = (int) (l - (length + 22));
        ByteBuffer commentLenBuf = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
        channel.position(l - commentLength - 2);
        channel.read(commentLenBuf);
        if (commentLength == commentLenBuf.getShort(0)) {
            ByteBuffer commentBuf = ByteBuffer.allocate(commentLength);
            channel.position(l - commentLength);
            channel.read(commentBuf);
            comment = new String(commentBuf.array());
        }
    }
}
