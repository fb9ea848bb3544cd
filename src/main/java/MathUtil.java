import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * The game's utility class: random numbers, 12-bit fixed point (4096 = 1.0) and trigonometry,
 * the 320x480 design scale, a byte cursor, little-endian codecs on byte arrays and the numbered
 * resource packs.
 *
 * Pack "/N" (all numbers little-endian, like every read in this class):
 *   u16 count, then count + 1 u32 offsets from the start of the file, then the entries' bytes;
 *   entry e is the bytes from offset[e] up to offset[e + 1].
 * Entries are stored uncompressed, so decompress only points the byte cursor at them.
 * Angles are in units of 2097152 (1 << 21) per full turn; sin and cos return 4096 for 1.0.
 */
public final class MathUtil {

    private static Random rnd = new Random();

    // The pack opened last by openResource.
    private static byte[] pack;

    // The byte cursor read by readByte, readShort and readInt.
    private static byte[] buffer;
    private static int position;

    // Set once the record type 2 command has been sent; loadRecord only tests it against null.
    public static Object connection;

    // random whole number from min to max, both included
    public static int randomRange(int min, int max) {
        return min + rnd.nextInt(max - min + 1);
    }







    // a random y from 0 up to max - 1, in fixed point (the floating actors keep posY fixed)
    public static int randomBelow(int max) {
        return toFixed(randomRange(0, max - 1));
    }

    // the whole-pixel step of a fixed-point velocity
    public static int pixelStep(int value) {
        return fromFixed(value);
    }

    public static int toFixed(int value) {
        return value << 12;
    }


    public static int fromFixed(long value) {
        return (int) (value >> 12);
    }




    public static int fixedMul(int a, int b) {
        return (int) (((long) a * b) >> 12);
    }

    public static int divide(int a, int b) {
        return a / b;
    }

    public static int sin(int angle) {
        return (int) (Math.sin(angle * Math.PI / 1048576) * 4096);
    }

    public static int cos(int angle) {
        return (int) (Math.cos(angle * Math.PI / 1048576) * 4096);
    }



    // rotates x,y by angle about 0,0 into out[0], out[1]
    public static void rotate(int x, int y, int angle, int[] out) {
        int c = cos(angle);
        int s = sin(angle);
        out[0] = (x * c - y * s) >> 12;
        out[1] = (x * s + y * c) >> 12;
    }

    // moves value toward target by step without passing it
    public static int approach(int value, int step, int target) {
        if (value < target) {
            return Math.min(value + step, target);
        }
        return Math.max(value - step, target);
    }


    // moves the point position toward target by step on each axis
    public static void advance(int[] position, int step, int[] target) {
        position[0] = approach(position[0], step, target[0]);
        position[1] = approach(position[1], step, target[1]);
    }

    // value lies from a to b, both included, in either order
    public static boolean isBetween(int value, int a, int b) {
        return value >= Math.min(a, b) && value <= Math.max(a, b);
    }

    // two rectangles given by their corners share some area
    public static boolean rectsOverlap(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        return x1 < x4 && x3 < x2 && y1 < y4 && y3 < y2;
    }

    // a length in the 320-wide design to the screen's width, in fixed point: the direction
    // buttons placed with it (screens 15 and 21) are drawn and followed through fromFixed
    public static int scale(int value) {
        if (GloftBRC3.gameCanvas == null) {
            return toFixed(value);
        }
        return toFixed(value * GloftBRC3.gameCanvas.getWidth() / 320);
    }

    public static void setBuffer(byte[] data) {
        buffer = data;
        position = 0;
    }


    public static int readByte() {
        return buffer[position++] & 0xFF;
    }

    public static int readShort() {
        int value = readByte();
        return value | readByte() << 8;
    }

    public static int readInt() {
        int value = readShort();
        return value | readShort() << 16;
    }

    // a signed little-endian short
    public static int readShort(byte[] buf, int offset) {
        return buf[offset + 1] << 8 | buf[offset] & 0xFF;
    }

    public static int readInt(byte[] buf, int offset) {
        return (readShort(buf, offset) & 0xFFFF) | readShort(buf, offset + 2) << 16;
    }

    public static long readLong(byte[] buf, int offset) {
        return (readInt(buf, offset) & 0xFFFFFFFFL) | (long) readInt(buf, offset + 4) << 32;
    }

    public static void writeShort(byte[] buf, int offset, int value) {
        buf[offset] = (byte) value;
        buf[offset + 1] = (byte) (value >> 8);
    }

    public static void writeInt(byte[] buf, int offset, int value) {
        writeShort(buf, offset, value);
        writeShort(buf, offset + 2, value >> 16);
    }

    public static void writeLong(byte[] buf, int offset, long value) {
        writeInt(buf, offset, (int) value);
        writeInt(buf, offset + 4, (int) (value >> 32));
    }

    // reads the whole pack into memory; a failed read throws unchecked, as loadRecord declares none
    public static void openResource(String name) {
        try {
            InputStream in = name.getClass().getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] block = new byte[1024];
            int n;
            while ((n = in.read(block)) > 0) {
                out.write(block, 0, n);
            }
            in.close();
            pack = out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public static byte[] readResource(int entry) {
        int start = readInt(pack, 2 + (entry << 2));
        int end = readInt(pack, 2 + (entry + 1 << 2));
        byte[] data = new byte[end - start];
        System.arraycopy(pack, start, data, 0, data.length);
        return data;
    }

    public static void decompress(byte[] data) {
        setBuffer(data);
    }

    // after loading: the last pack is no longer needed
    public static void init() {
        pack = null;
    }

    public static void sendCommand(int command, int arg1, int arg2) {
        connection = pack;
    }
}
