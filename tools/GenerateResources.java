import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.imageio.ImageIO;

/**
 * Builds the game's binary resources from the plain text sources in res/ (run by the Maven build
 * in source-file mode: java tools/GenerateResources.java res target/classes).
 *
 * res/records.txt     the 228 records of /ResInfo.bin; each record's kind and slot also decide what
 *                     the generator puts at its pack and entry (a sprite from sprites.txt, a data
 *                     chunk from chunks/SLOT.txt, a silent MIDI, the string packs)
 * res/strings.txt     id TAB text, the same texts for every language
 * res/sprites.txt     one placeholder sprite per slot
 * res/chunks/N.txt    the table of data chunk N (N-raw.txt: the raw bytes a type-10 record puts in slot N)
 * res/mazes.txt       the tilt maze layouts a type-11 record loads
 * All packs follow MathUtil: u16 count, count + 1 u32 offsets from the start of the file, data;
 * every number little-endian.
 */
public class GenerateResources {

    static final int RECORDS = 228, GROUPS = 68, LANGUAGES = 8;
    // record kinds by loadRecord type; "none" (255) is a record loadRecord ignores
    static final List<String> KINDS = List.of("sprite", "text", "command", "", "", "", "", "chunk", "", "sound", "raw", "mazes");

    static Path res, out;
    static Map<Integer, TreeMap<Integer, byte[]>> packs = new TreeMap<>();
    static Map<Integer, String[]> sprites = new TreeMap<>();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        res = Path.of(args[0]);
        out = Path.of(args[1]);
        Files.createDirectories(out);
        for (String line : lines("sprites.txt")) {
            String[] f = line.split("\\s+");
            sprites.put(Integer.parseInt(f[0]), f);
        }
        byte[] table = new byte[RECORDS * 9];
        boolean[] groupUsed = new boolean[GROUPS];
        int r = 0;
        Map<Integer, List<String>> conditions = new TreeMap<>();
        for (String line : lines("records.txt")) {
            if (line.startsWith("group")) {
                // group G op mask: group G loads only while featureMasks[op] & mask != 0
                String[] f = line.split("\\s+");
                conditions.computeIfAbsent(Integer.parseInt(f[1]), k -> new ArrayList<>()).add(f[2] + " " + f[3]);
                continue;
            }
            // record kind slot group config pack entry
            String[] f = line.split("\\s+");
            if (Integer.parseInt(f[0]) != r) throw new IOException("records.txt: record " + r + " expected, found " + line);
            int type = f[1].equals("none") ? 255 : KINDS.indexOf(f[1]);
            int slot = Integer.parseInt(f[2]), group = Integer.parseInt(f[3]);
            long config = Long.decode(f[4]);
            int pack = Integer.parseInt(f[5]), entry = Integer.parseInt(f[6]);
            byte[] rec = {(byte) type, (byte) slot, (byte) group, (byte) (config >> 24), (byte) (config >> 16),
                    (byte) (config >> 8), (byte) config, (byte) pack, (byte) entry};
            System.arraycopy(rec, 0, table, r * 9, 9);
            groupUsed[group] |= type != 255;
            switch (type) {
                case 0: put(pack, entry, sprite(slot)); break;
                case 1: strings(pack, entry); break;
                case 2: packs.computeIfAbsent(pack, k -> new TreeMap<>()); break;
                case 7: put(pack, entry, chunk("" + slot)); break;
                case 9: put(pack, entry, silentMidi()); break;
                case 10: put(pack, entry, chunk(slot + "-raw")); break;
                case 11: put(pack, entry, mazes()); break;
            }
            r++;
        }
        if (r != RECORDS) throw new IOException("records.txt: " + r + " records, " + RECORDS + " wanted");
        Files.write(out.resolve("ResInfo.bin"), table);

        // Load groups: FE enables the group, FF moves to the next; a group that no record loads
        // stays disabled (FF alone), so its records are skipped. A group's conditions (opcode,
        // big-endian mask) come before its FE. The rest of the 471 bytes is FF too: loadResources
        // parses to the end, and an FF past the last group only moves on, where zeros would be
        // read as 5-byte conditions and could run past the end.
        byte[] cond = new byte[471];
        java.util.Arrays.fill(cond, (byte) 0xFF);
        int c = 0;
        for (int g = 0; g < GROUPS; g++) {
            for (String t : conditions.getOrDefault(g, List.of())) {
                long mask = Long.decode(t.split(" ")[1]);
                cond[c++] = (byte) Integer.parseInt(t.split(" ")[0]);
                for (int i = 24; i >= 0; i -= 8) cond[c++] = (byte) (mask >> i);
            }
            if (groupUsed[g]) cond[c++] = (byte) 0xFE;
            c++;
        }
        Files.write(out.resolve("ConditionExpr.bin"), cond);

        for (Map.Entry<Integer, TreeMap<Integer, byte[]>> p : packs.entrySet()) {
            TreeMap<Integer, byte[]> entries = p.getValue();
            int count = entries.isEmpty() ? 0 : entries.lastKey() + 1;
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            le(b, count, 2);
            int off = 2 + 4 * (count + 1);
            for (int e = 0; e <= count; e++) {
                le(b, off, 4);
                if (e < count && entries.containsKey(e)) off += entries.get(e).length;
            }
            for (int e = 0; e < count; e++) if (entries.containsKey(e)) b.write(entries.get(e));
            Files.write(out.resolve(String.valueOf(p.getKey())), b.toByteArray());
        }

        BufferedImage splash = new BufferedImage(320, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = splash.createGraphics();
        g.setColor(new Color(0x3070B0));
        g.fillRect(0, 0, 320, 480);
        g.dispose();
        ImageIO.write(splash, "png", out.resolve("splash.PNG").toFile());
    }

    // the non-empty, non-comment lines of a file in res/
    static List<String> lines(String name) throws IOException {
        List<String> l = new ArrayList<>();
        for (String s : Files.readAllLines(res.resolve(name), StandardCharsets.UTF_8)) {
            if (!s.isBlank() && !s.startsWith("#")) l.add(s.contains("\t") ? s : s.strip());
        }
        return l;
    }

    static void put(int pack, int entry, byte[] data) {
        packs.computeIfAbsent(pack, k -> new TreeMap<>()).put(entry, data);
    }

    static void le(ByteArrayOutputStream b, long v, int n) {
        for (int i = 0; i < n; i++) b.write((int) (v >> 8 * i));
    }

    // The shortest valid MIDI file: a header and one track holding only its end.
    static byte[] silentMidi() {
        return new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
                'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xFF, 0x2F, 0};
    }

    // Strings: pack P + 2 * language holds the data (UTF-8 strings, each followed by one
    // separator byte) and P + 2 * language + 1 the index (u16 count, then count - 1 u16 starts).
    static void strings(int pack, int entry) throws IOException {
        TreeMap<Integer, String> texts = new TreeMap<>();
        for (String line : lines("strings.txt")) {
            int tab = line.indexOf('\t');
            texts.put(Integer.parseInt(line.substring(0, tab)), line.substring(tab + 1));
        }
        int count = texts.lastKey() + 1;
        ByteArrayOutputStream data = new ByteArrayOutputStream(), index = new ByteArrayOutputStream();
        le(index, count, 2);
        for (int i = 0; i < count; i++) {
            if (i > 0) le(index, data.size(), 2);
            data.write(texts.getOrDefault(i, "").getBytes(StandardCharsets.UTF_8));
            data.write(0);
        }
        if (data.size() > 0xFFFF) throw new IOException("strings.txt: more than 64 KB of text");
        for (int l = 0; l < LANGUAGES; l++) {
            put(pack + 2 * l, entry, data.toByteArray());
            put(pack + 2 * l + 1, 0, index.toByteArray());
        }
    }

    // A data chunk from res/chunks/NAME.txt. Its first line is "# int[][]", "# byte[][]",
    // "# shapes" or "# records"; then one row per line, numbers separated by spaces. Tables become
    // decodeTree nodes (0x23 / 0x24 with a u8 or, bit 3, u16 count; rows 0x22 of s32 LE or 0x00
    // of bytes).
    static byte[] chunk(String name) throws IOException {
        List<String> all = Files.readAllLines(res.resolve("chunks/" + name + ".txt"));
        String kind = all.get(0).substring(1).trim().split("\\s+")[0];
        List<int[]> rows = new ArrayList<>();
        for (String line : lines("chunks/" + name + ".txt")) {
            String[] f = line.split("\\s+");
            int[] row = new int[f.length];
            for (int i = 0; i < f.length; i++) row[i] = Integer.parseInt(f[i]);
            rows.add(row);
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if (kind.equals("shapes") || kind.equals("records")) {
            // u16 LE count, count u16 LE cumulative end offsets, then each row: a shape (u8
            // points, x and y of each as s16 big-endian, u8 triangles, 3 u8 point indices each)
            // or records (every number s16 LE).
            ByteArrayOutputStream d = new ByteArrayOutputStream();
            le(b, rows.size(), 2);
            for (int[] row : rows) {
                if (kind.equals("records")) {
                    for (int v : row) le(d, v, 2);
                    le(b, d.size(), 2);
                    continue;
                }
                int n = row[0], t = row[1 + 2 * n];
                d.write(n);
                for (int i = 1; i <= 2 * n; i++) { d.write(row[i] >> 8); d.write(row[i]); }
                d.write(t);
                for (int i = 2 + 2 * n; i < 2 + 2 * n + 3 * t; i++) d.write(row[i]);
                le(b, d.size(), 2);
            }
            b.write(d.toByteArray());
            return b.toByteArray();
        }
        boolean bytes = kind.equals("byte[][]");
        count(b, bytes ? 0x24 : 0x23, rows.size());
        for (int[] row : rows) {
            count(b, bytes ? 0x00 : 0x22, row.length);
            for (int v : row) le(b, v, bytes ? 1 : 4);
        }
        return b.toByteArray();
    }

    // The tilt mazes (res/mazes.txt): u8 count, then each layout as u8 length, columns, rows, one
    // character per cell row by row, then the ball's and the goal's column and row.
    static byte[] mazes() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream(), m = new ByteArrayOutputStream();
        List<String> rows = new ArrayList<>();
        int count = 0;
        for (String line : lines("mazes.txt")) {
            if (!line.startsWith("ball")) {
                rows.add(line);
                continue;
            }
            String[] f = line.split("\\s+");
            m.write(2 + rows.size() * rows.get(0).length() + 4);
            m.write(rows.get(0).length());
            m.write(rows.size());
            for (String r : rows) m.write(r.getBytes(StandardCharsets.US_ASCII));
            for (int i : new int[] {1, 2, 4, 5}) m.write(Integer.parseInt(f[i]));
            rows.clear();
            count++;
        }
        b.write(count);
        b.write(m.toByteArray());
        return b.toByteArray();
    }

    static void count(ByteArrayOutputStream b, int header, int n) {
        if (n > 255) { b.write(header | 8); le(b, n, 2); }
        else { b.write(header); b.write(n); }
    }

    // A placeholder sprite (a line of sprites.txt) in Canvas2D's format, all numbers s16
    // big-endian: modules (w, h, mask flag, 1-bit mask), frames (parts of module, dx, dy, colour),
    // animations (frame, delay), palettes (r, g, b per colour), the layer count.
    // rect: one solid module; every frame is that rectangle around the anchor (c: centred, t: top
    // left, b: bottom left); animation a shows frame a, or frames a.. a+N-1 when the anchor is
    // followed by a length N (c5). font: glyph g is frame g, two masked modules drawn from a
    // standard font at dx 0, its outline in colour 1 under the glyph in colour 0, so glyphWidth
    // is its advance.
    static byte[] sprite(int slot) throws IOException {
        String[] f = sprites.get(slot);
        if (f == null) throw new IOException("sprites.txt: no line for sprite " + slot);
        int frames = Integer.parseInt(f[2]), anims = Integer.parseInt(f[3]);
        int w = Integer.parseInt(f[4]), h = Integer.parseInt(f[5]), rgb = Integer.parseInt(f[6], 16);
        int palettes = Integer.parseInt(f[7]), layers = Integer.parseInt(f[8]);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if (f[1].equals("font")) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, h * 3 / 4));
            FontMetrics fm = g.getFontMetrics();
            be(b, frames * 2);
            for (int i = 0; i < frames; i++) {
                char ch = glyphChar(i);
                int gw = Math.max(1, fm.charWidth(ch)), stride = (gw + 7) / 8;
                g.setColor(Color.BLACK);
                g.fillRect(0, 0, 64, 64);
                g.setColor(Color.WHITE);
                g.drawString(String.valueOf(ch), 0, fm.getAscent());
                // module 2i the glyph, 2i + 1 its outline: the glyph grown by a pixel each way
                for (int outline = 0; outline < 2; outline++) {
                    be(b, gw);
                    be(b, h);
                    be(b, 1);
                    for (int y = 0; y < h; y++) {
                        byte[] row = new byte[stride];
                        for (int x = 0; x < gw; x++) {
                            boolean on = false;
                            for (int d = 0; d < (outline == 0 ? 1 : 9); d++) {
                                int gx = x + (outline == 0 ? 0 : d % 3 - 1), gy = y + (outline == 0 ? 0 : d / 3 - 1);
                                on |= gx >= 0 && gy >= 0 && (img.getRGB(gx, gy) & 0xFF) > 96;
                            }
                            if (on) row[x >> 3] |= 0x80 >> (x & 7);
                        }
                        b.write(row);
                    }
                }
            }
            g.dispose();
            be(b, frames);
            for (int i = 0; i < frames; i++) {
                be(b, 2);
                be(b, 2 * i + 1); be(b, 0); be(b, 0); be(b, 1);
                be(b, 2 * i); be(b, 0); be(b, 0); be(b, 0);
            }
        } else {
            int dx = f[9].startsWith("c") ? -w / 2 : 0, dy = f[9].startsWith("c") ? -h / 2 : f[9].startsWith("b") ? -h : 0;
            be(b, 1);
            be(b, w); be(b, h); be(b, 0);
            be(b, frames);
            for (int i = 0; i < frames; i++) {
                be(b, 1);
                be(b, 0); be(b, dx); be(b, dy); be(b, 0);
            }
        }
        int length = f[9].length() > 1 ? Integer.parseInt(f[9].substring(1)) : 1;
        be(b, anims);
        for (int a = 0; a < anims; a++) {
            be(b, length);
            for (int i = 0; i < length; i++) { be(b, (a + i) % frames); be(b, 1); }
        }
        // A rect's palette is one shade of its colour; a font's is a text colour and its outline,
        // white round a dark colour and black round a light one.
        boolean font = f[1].equals("font");
        be(b, palettes);
        be(b, font ? 2 : 1);
        for (int p = 0; p < palettes; p++) {
            int c = font ? TEXT_COLOURS[p % TEXT_COLOURS.length] : shade(rgb, p);
            b.write(c >> 16); b.write(c >> 8); b.write(c);
            if (font) {
                int o = (c >> 16 & 0xFF) * 3 + (c >> 8 & 0xFF) * 6 + (c & 0xFF) < 1280 ? 0xFFFFFF : 0;
                b.write(o >> 16); b.write(o >> 8); b.write(o);
            }
        }
        be(b, layers);
        return b.toByteArray();
    }

    static final int[] TEXT_COLOURS = {0x000000, 0xFFFFFF, 0x202080, 0xC02020, 0x208020, 0xE0A000, 0x8020A0, 0x2090C0,
            0x606060, 0xFFFF80, 0x804000, 0x00C0C0, 0xFF80C0, 0x80FF80, 0x8080FF, 0xC0C0C0};

    // palette p turns the hue by p / 16 of a turn
    static int shade(int rgb, int p) {
        float[] hsb = Color.RGBtoHSB(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF, null);
        return Color.HSBtoRGB((hsb[0] + p / 16f) % 1, hsb[1], hsb[2]);
    }

    // The character of font glyph i: '!'..'z' are 0..89, '{' 97, U+00A1 98, U+00BF 99,
    // U+00C0..U+00FF 100..163 (GameState.glyphTable); 90..96 are unused.
    static char glyphChar(int i) {
        if (i < 90) return (char) ('!' + i);
        if (i == 97) return '{';
        if (i == 98) return '\u00A1';
        if (i == 99) return '\u00BF';
        if (i >= 100) return (char) (0xC0 + i - 100);
        return ' ';
    }

    static void be(ByteArrayOutputStream b, int v) {
        b.write(v >> 8);
        b.write(v);
    }
}
