import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Turns the plain text sources under data/ into the game's resource files.
 *
 * Usage: java tools/DataGen.java SRC OUT   (Java 17, no compile step; the Maven build runs it)
 *
 * SRC/images.txt, SRC/anims.txt and SRC/music.txt become JAR files; every folder SRC/pak/NAME
 * becomes the pack /NAME.pak. data/README.md describes each source format. Packs use the LZR
 * format that unnamed.Decompressor reads: every entry except PNG images is compressed, then the
 * whole pack. Every compression is checked by unpacking it again.
 */
public class DataGen {
    static Path src;
    static Path out;
    static final Set<String> anims = new HashSet<>();
    static final Set<String> jar = new HashSet<>();
    static final Map<String, Map<String, byte[]>> packs = new TreeMap<>();
    // reference checks done once every pack is built: {pack, kind, name, where}
    static final List<String[]> refs = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        if (!"UTF-8".equalsIgnoreCase(System.getProperty("sun.jnu.encoding"))) {
            throw new IllegalStateException("file names must be UTF-8: run with LANG=C.UTF-8");
        }
        src = Path.of(args[0]);
        out = Path.of(args[1]);
        if (Files.exists(out)) {
            try (Stream<Path> s = Files.walk(out)) {
                s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        Files.createDirectories(out);
        for (Line l : lines(src.resolve("images.txt"))) {
            writeJar(l, imageName(l), image(l));
        }
        for (Line l : lines(src.resolve("anims.txt"))) {
            anim(l);
        }
        for (Line l : lines(src.resolve("music.txt"))) {
            writeJar(l, l.tok[0], midi(l));
        }
        List<Path> dirs;
        try (Stream<Path> s = Files.list(src.resolve("pak"))) {
            dirs = s.sorted().toList();
        }
        for (Path dir : dirs) {
            pack(dir);
        }
        checkRefs();
        for (Map.Entry<String, Map<String, byte[]>> p : packs.entrySet()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            d.writeInt(p.getValue().size());
            for (Map.Entry<String, byte[]> e : p.getValue().entrySet()) {
                byte[] body = e.getKey().endsWith(".png") ? e.getValue() : lzr(e.getValue());
                d.writeUTF(e.getKey());
                d.writeInt(body.length);
                d.write(body);
            }
            write("/" + p.getKey() + ".pak", lzr(b.toByteArray()));
        }
    }

    // ---- text sources ----

    record Line(String file, int no, String text, String[] tok) {
        String at() {
            return file + ":" + no;
        }
    }

    static RuntimeException fail(Line l, String msg) {
        return new IllegalArgumentException((l == null ? "" : l.at() + ": ") + msg);
    }

    /** Non-empty lines that are not comments (# first), split on runs of white space. */
    static List<Line> lines(Path p) throws IOException {
        List<Line> r = new ArrayList<>();
        List<String> all = Files.readAllLines(p, StandardCharsets.UTF_8);
        for (int i = 0; i < all.size(); i++) {
            String t = all.get(i).strip();
            if (!t.isEmpty() && !t.startsWith("#")) {
                r.add(new Line(src.relativize(p).toString(), i + 1, t, t.split("\\s+")));
            }
        }
        return r;
    }

    static int num(Line l, String s) {
        try {
            return s.equals("-") ? -1 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw fail(l, "not a number: " + s);
        }
    }

    static void write(String path, byte[] data) throws IOException {
        Path p = out.resolve(path.substring(1));
        Files.createDirectories(p.getParent());
        Files.write(p, data);
    }

    static void writeJar(Line l, String path, byte[] data) throws IOException {
        if (!path.startsWith("/") || !jar.add(path)) {
            throw fail(l, "bad or repeated path " + path);
        }
        write(path, data);
    }

    // ---- images: PATH WxH FILL [line=COLOR] [grid=CxR] [cells=COLOR,COLOR,...] ----

    static String imageName(Line l) {
        return l.tok[0];
    }

    static int color(Line l, String s) {
        if (s.equals("none")) {
            return 0;
        }
        if (!s.startsWith("#") || (s.length() != 7 && s.length() != 9)) {
            throw fail(l, "bad colour " + s);
        }
        long v = Long.parseLong(s.substring(1), 16);
        return (int) (s.length() == 7 ? v | 0xFF000000L : v);
    }

    static byte[] image(Line l) throws IOException {
        int[] wh = pair(l, l.tok[1]);
        int fill = color(l, l.tok[2]);
        Integer line = null;
        int[] grid = {1, 1};
        int[] cells = null;
        for (int i = 3; i < l.tok.length; i++) {
            String[] kv = l.tok[i].split("=", 2);
            switch (kv[0]) {
                case "line" -> line = color(l, kv[1]);
                case "grid" -> grid = pair(l, kv[1]);
                case "cells" -> cells = Arrays.stream(kv[1].split(",")).mapToInt(c -> color(l, c)).toArray();
                default -> throw fail(l, "unknown option " + l.tok[i]);
            }
        }
        if (wh[0] % grid[0] != 0 || wh[1] % grid[1] != 0) {
            throw fail(l, "size not divisible by the grid");
        }
        if (cells != null && cells.length != grid[0] * grid[1]) {
            throw fail(l, "cells must give one colour per grid cell");
        }
        int cw = wh[0] / grid[0];
        int ch = wh[1] / grid[1];
        BufferedImage img = new BufferedImage(wh[0], wh[1], BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        for (int k = 0; k < grid[0] * grid[1]; k++) {
            cell(g, k % grid[0] * cw, k / grid[0] * ch, cw, ch, cells == null ? fill : cells[k], line);
        }
        g.dispose();
        return png(img);
    }

    static int[] pair(Line l, String s) {
        String[] p = s.split("x");
        if (p.length != 2) {
            throw fail(l, "expected WxH: " + s);
        }
        return new int[]{num(l, p[0]), num(l, p[1])};
    }

    static void cell(Graphics2D g, int x, int y, int w, int h, int fill, Integer line) {
        g.setColor(new Color(fill, true));
        g.fillRect(x, y, w, h);
        if (line != null) {
            g.setColor(new Color(line, true));
            g.drawRect(x, y, w - 1, h - 1);
        }
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    // ---- animations: NAME IMAGE FW FH OX OY FRAMES FILL [line=COLOR] ----
    // Writes /NAME.ani (ByteReader's little-endian layout, see unnamed.Animation) and, once per
    // IMAGE, the PNG: track t is row t, frame f column f, each frame a shade lighter.

    static final Map<String, int[]> animImages = new HashMap<>();

    static void anim(Line l) throws IOException {
        if (l.tok.length < 8) {
            throw fail(l, "expected NAME IMAGE FW FH OX OY FRAMES FILL [line=COLOR]");
        }
        String name = l.tok[0];
        String img = l.tok[1];
        int fw = num(l, l.tok[2]);
        int fh = num(l, l.tok[3]);
        int[] frames = Arrays.stream(l.tok[6].split(",")).mapToInt(f -> num(l, f)).toArray();
        int fill = color(l, l.tok[7]);
        Integer line = l.tok.length > 8 && l.tok[8].startsWith("line=") ? color(l, l.tok[8].substring(5)) : null;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int v : new int[]{fw, fh, num(l, l.tok[4]), num(l, l.tok[5]), frames.length}) {
            le16(b, v);
        }
        for (int f : frames) {
            le16(b, f);
        }
        byte[] path = img.getBytes(StandardCharsets.UTF_8);
        le16(b, path.length);
        b.write(path);
        if (!anims.add(name)) {
            throw fail(l, "repeated animation " + name);
        }
        writeJar(l, "/" + name + ".ani", b.toByteArray());
        int cols = Arrays.stream(frames).max().orElse(1);
        int[] size = {cols * fw, frames.length * fh};
        int[] known = animImages.putIfAbsent(img, size);
        if (known != null) {
            if (!Arrays.equals(known, size)) {
                throw fail(l, img + " is shared with an animation of another layout");
            }
            return;
        }
        BufferedImage bi = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        for (int t = 0; t < frames.length; t++) {
            for (int f = 0; f < frames[t]; f++) {
                cell(g, f * fw, t * fh, fw, fh, lighter(fill, f), line);
            }
        }
        g.dispose();
        writeJar(l, "/" + img, png(bi));
    }

    static int lighter(int argb, int step) {
        int r = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            int c = argb >> shift & 0xFF;
            r |= Math.min(255, c + (255 - c) * step / 6) << shift;
        }
        return argb & 0xFF000000 | r;
    }

    static void le16(ByteArrayOutputStream b, int v) {
        b.write(v & 0xFF);
        b.write(v >> 8 & 0xFF);
    }

    // ---- music: PATH PROGRAM NOTE... -> Standard MIDI File, format 0, one quarter per note ----

    static byte[] midi(Line l) throws IOException {
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        t.write(new byte[]{0, (byte) 0xFF, 0x51, 3, 0x07, (byte) 0xA1, 0x20}); // 120 bpm
        t.write(new byte[]{0, (byte) 0xC0, (byte) num(l, l.tok[1])});
        for (int i = 2; i < l.tok.length; i++) {
            int n = num(l, l.tok[i]);
            t.write(new byte[]{0, (byte) 0x90, (byte) n, 80, 0x60, (byte) 0x80, (byte) n, 0});
        }
        t.write(new byte[]{0, (byte) 0xFF, 0x2F, 0});
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeBytes("MThd");
        d.writeInt(6);
        d.writeShort(0);
        d.writeShort(1);
        d.writeShort(96);
        d.writeBytes("MTrk");
        d.writeInt(t.size());
        d.write(t.toByteArray());
        return b.toByteArray();
    }

    // ---- packs ----

    static void pack(Path dir) throws IOException {
        String pak = dir.getFileName().toString();
        Map<String, byte[]> entries = new TreeMap<>();
        packs.put(pak, entries);
        List<Path> files;
        try (Stream<Path> s = Files.list(dir)) {
            files = s.sorted().toList();
        }
        for (Path f : files) {
            String file = f.getFileName().toString();
            if (file.equals("images.txt")) {
                for (Line l : lines(f)) {
                    put(entries, l, imageName(l), image(l));
                }
                continue;
            }
            String name = "/" + file.substring(0, file.length() - 4);
            Line where = new Line(src.relativize(f).toString(), 0, "", new String[0]);
            if (!file.endsWith(".txt")) {
                throw fail(where, "unknown source file");
            } else if (file.endsWith(".s.txt")) {
                put(entries, where, name, script(pak, f));
            } else if (file.endsWith(".map.txt")) {
                put(entries, where, name, map(pak, f));
            } else if (file.equals("arm.tbd.txt")) {
                put(entries, where, name, items(f));
            } else if (file.equals("spr.tbd.txt")) {
                put(entries, where, name, units(f));
            } else if (file.equals("skill.tbd.txt")) {
                put(entries, where, name, skills(f));
            } else {
                throw fail(where, "unknown source file");
            }
        }
    }

    static void put(Map<String, byte[]> entries, Line l, String name, byte[] data) {
        if (!name.startsWith("/") || entries.put(name, data) != null) {
            throw fail(l, "bad or repeated entry " + name);
        }
    }

    // ---- tables: a header line, then one row per record, fields separated by ';' ----

    static List<String[]> table(Path p, String header, List<Line> where) throws IOException {
        List<Line> ls = lines(p);
        String[] head = header.split(";");
        if (ls.isEmpty() || !Arrays.equals(trim(ls.get(0).text.split(";")), head)) {
            throw fail(ls.isEmpty() ? null : ls.get(0), "header must be: " + header);
        }
        List<String[]> rows = new ArrayList<>();
        for (Line l : ls.subList(1, ls.size())) {
            String[] r = trim(l.text.split(";", -1));
            if (r.length != head.length) {
                throw fail(l, "expected " + head.length + " fields, found " + r.length);
            }
            if (num(l, r[0]) != rows.size()) {
                throw fail(l, "ids must run 0, 1, 2 ... in order");
            }
            rows.add(r);
            where.add(l);
        }
        return rows;
    }

    static String[] trim(String[] a) {
        return Arrays.stream(a).map(String::trim).toArray(String[]::new);
    }

    static byte[] items(Path p) throws IOException {
        List<Line> where = new ArrayList<>();
        List<String[]> rows = table(p, "id;name;kind;level;price;hp;mp;atk;def;spd;turns;hero;forge;text", where);
        if (rows.size() < 80) {
            throw fail(where.get(0), "the code needs at least 80 items (79 is the forge stone)");
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            String[] r = rows.get(i);
            Line l = where.get(i);
            d.writeShort(i);
            d.writeUTF(r[1]);
            // RecordTable reads itemTypes (kind), then prices, then requiredLevels, hpBonuses..craftResults
            for (int c : new int[]{2, 4, 3, 5, 6, 7, 8, 9, 10, 11, 12}) {
                d.writeShort(num(l, r[c]));
            }
            d.writeUTF(r[13]);
            int forge = num(l, r[12]);
            if (forge != 99 && (i > 51 || forge < 0 || forge >= rows.size())) {
                throw fail(l, "forge must be an item id or 99");
            }
        }
        return b.toByteArray();
    }

    static byte[] units(Path p) throws IOException {
        List<Line> where = new ArrayList<>();
        List<String[]> rows = table(p, "id;name;sprite;hp;attack;def;hit;turn;w;h;seed;step;hx;hy;hw;hh;face;hp0;mp0;turn0;unused0;atk0;def0", where);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            String[] r = rows.get(i);
            Line l = where.get(i);
            for (int c = 1; c <= 2; c++) {
                if (!anims.contains(r[c])) {
                    throw fail(l, "no animation " + r[c] + " in anims.txt");
                }
            }
            d.writeUTF(r[1]);
            d.writeUTF(r[2]);
            for (int c = 3; c < r.length; c++) {
                d.writeShort(num(l, r[c]));
            }
            if (num(l, r[11]) <= 0) {
                throw fail(l, "step must be above 0");
            }
        }
        return b.toByteArray();
    }

    static byte[] skills(Path p) throws IOException {
        List<Line> where = new ArrayList<>();
        List<String[]> rows = table(p, "id;name;kind;mp;power;scope;track;growth;inc;status;turns;value;fxstart;effect;text;background", where);
        for (String fixed : new String[]{"hit", "guangxiao-baoqi"}) {
            if (!anims.contains(fixed)) {
                throw fail(null, "anims.txt lacks " + fixed + ", which the battle code loads");
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            String[] r = rows.get(i);
            Line l = where.get(i);
            d.writeShort(i);
            d.writeUTF(r[1]);
            for (int c = 2; c <= 12; c++) {
                d.writeShort(num(l, r[c]));
            }
            for (int c = 13; c <= 15; c++) {
                if (c != 14 && !r[c].equals("null") && !anims.contains(r[c])) {
                    throw fail(l, "no animation " + r[c] + " in anims.txt");
                }
                d.writeUTF(r[c]);
            }
        }
        return b.toByteArray();
    }

    // ---- scripts: one command per line, MNEMONIC ARGUMENTS (see data/README.md) ----

    // mnemonic, opcode, references to check: argument number + s script, e pack entry,
    // i image (pack entry or JAR), j JAR file, p pack file
    static final String[][] OPS = {
        {"place", "\u0000", ""}, {"say", "\u0001", ""}, {"action", "\u0002", ""},
        {"map", "\u0003", "1e2i"}, {"msg", "\u0004", ""}, {"goto", "\u0006", "1s"},
        {"set", "\b", ""}, {"if", "\t", ""}, {"end", "\u000b", ""}, {"actor", "\f", "7s"},
        {"camera", "\r", ""}, {"face", "\u000e", ""}, {"fill", "\u000f", ""},
        {"money", "\u0010", ""}, {"turn", "\u0011", ""}, {"hide", "\u0017", ""},
        {"loading", "\u0018", ""}, {"loaded", "\u0019", ""}, {"choice", "\u001b", "1s"},
        {"block", "\u001c", ""}, {"pack", "\u001d", "1p"}, {"skill", "\u001e", ""},
        {"item", "\u001f", ""}, {"shop", "\"", ""}, {"music", "$", "1j"}, {"levelup", "%", ""},
        {"heal", "&", ""}, {"wait", "'", ""}, {"remove", "(", ""}, {"walk", "+", ""},
        {"hurt", ",", ""}, {"stopmusic", "/", ""}, {"party", "4", ""}, {"encounters", "5", ""},
        {"random", "6", ""}, {"bossflag", ">", ""}, {"stats", "@", ""}, {"dust", "A", ""},
        {"quest", "B", ""}, {"wander", "D", ""}, {"wanderall", "E", ""}, {"picture", "M", "2i"},
        {"exp", "N", ""}, {"flag", "O", ""}, {"ifflag", "P", ""}, {"boss", "S", "10s"},
        {"buff", "T", ""}, {"fight", "U", "5s6s"}, {"forget", "V", ""}, {"scroll", "W", ""},
        {"sparkle", "X", ""}, {"ifflagmin", "Y", ""}, {"ifflagless", "Z", ""}, {"field", "[", ""},
        {"craft", "\\", ""}, {"take", "]", ""}, {"levelups", "^", ""}, {"resetunit", "_", ""},
        {"ifnull", "`", ""}, {"leaves", "a", ""}, {"play", "b", ""}, {"effect", "c", ""},
        {"talk", "h", ""}, {"walkall", "i", ""}, {"takes", "j", ""}, {"forge", "k", ""},
        {"mode", "l", ""},
    };

    static byte[] script(String pak, Path p) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        for (Line l : lines(p)) {
            String op = l.tok[0];
            String rest = l.text.substring(op.length()).strip();
            String cmd = null;
            if (op.equals("label")) {
                int n = num(l, rest);
                cmd = n == 0 ? "1" : "1" + n; // the target of "if ...,n"
            } else if (op.equals("endskip")) {
                cmd = "Q"; // the target of the ifflag... commands
            }
            for (String[] o : OPS) {
                if (o[0].equals(op)) {
                    cmd = o[1] + rest;
                    String[] a = (rest + ",").split(",", -1);
                    Matcher m = Pattern.compile("(\\d+)([seijp])").matcher(o[2]);
                    while (m.find()) {
                        int n = Integer.parseInt(m.group(1));
                        String v = n <= a.length ? a[n - 1].trim() : "";
                        if (op.equals("actor") && (a.length < 7 || !a[5].trim().equalsIgnoreCase("true"))) {
                            continue; // only a talkable actor runs its script
                        }
                        if (op.equals("actor") && v.isEmpty()) {
                            throw fail(l, "a talkable actor needs a script");
                        }
                        if (!v.isEmpty() && !v.equals("olds") && !v.equals("oldpak")) {
                            refs.add(new String[]{pak, m.group(2), v, l.at()});
                        }
                    }
                }
            }
            if (cmd == null) {
                throw fail(l, "unknown command " + op);
            }
            if (cmd.endsWith(":")) {
                throw fail(l, "a line ending in ':' is skipped by the game as a label");
            }
            d.writeUTF(cmd);
        }
        return b.toByteArray();
    }

    // ---- maps: image, tile, key lines, then grid and the rows (see data/README.md) ----

    static byte[] map(String pak, Path p) throws IOException {
        String image = null;
        int tw = 0;
        int th = 0;
        Map<Character, Line> keys = new HashMap<>();
        List<String> rows = new ArrayList<>();
        boolean grid = false;
        List<String> all = Files.readAllLines(p, StandardCharsets.UTF_8);
        String file = src.relativize(p).toString();
        for (int i = 0; i < all.size(); i++) {
            String t = all.get(i);
            Line l = new Line(file, i + 1, t.strip(), t.strip().split("\\s+"));
            if (grid) {
                if (!t.isBlank()) {
                    rows.add(t.strip());
                }
            } else if (l.text.isEmpty() || l.text.startsWith("#")) {
                continue;
            } else if (l.tok[0].equals("image")) {
                image = l.tok[1];
                refs.add(new String[]{pak, "i", image, l.at()});
            } else if (l.tok[0].equals("tile")) {
                tw = num(l, l.tok[1]);
                th = num(l, l.tok[2]);
            } else if (l.tok[0].equals("key") && l.tok.length >= 5 && l.tok[1].length() == 1) {
                keys.put(l.tok[1].charAt(0), l);
                if (l.tok.length > 5) {
                    refs.add(new String[]{pak, "s", "/" + l.tok[5], l.at()});
                }
            } else if (l.text.equals("grid")) {
                grid = true;
            } else {
                throw fail(l, "expected image, tile, key or grid");
            }
        }
        Line at = new Line(file, 0, "", new String[0]);
        if (image == null || tw <= 0 || th <= 0 || rows.isEmpty()) {
            throw fail(at, "a map needs image, tile and a grid");
        }
        int cols = rows.get(0).length();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeUTF(image);
        d.writeShort(cols);
        d.writeShort(rows.size());
        d.writeShort(tw);
        d.writeShort(th);
        List<Line> cells = new ArrayList<>();
        for (String r : rows) {
            if (r.length() != cols) {
                throw fail(at, "grid rows must all be " + cols + " wide");
            }
            for (char c : r.toCharArray()) {
                Line k = keys.get(c);
                if (k == null) {
                    throw fail(at, "no key for '" + c + "'");
                }
                cells.add(k);
            }
        }
        for (int layer = 2; layer <= 4; layer++) { // ground, overlay, blocked
            for (Line k : cells) {
                if (layer == 4) {
                    d.writeByte(num(k, k.tok[4]));
                } else {
                    d.writeShort(num(k, k.tok[layer]));
                }
            }
        }
        List<Integer> events = new ArrayList<>();
        for (int i = 0; i < cells.size(); i++) {
            if (cells.get(i).tok.length > 5) {
                events.add(i);
            }
        }
        d.writeShort(events.size());
        for (int i : events) {
            d.writeShort(i);
            d.writeUTF(cells.get(i).tok[5]);
        }
        return b.toByteArray();
    }

    static void checkRefs() {
        for (String[] r : refs) {
            Map<String, byte[]> pak = packs.get(r[0]);
            boolean ok = switch (r[1]) {
                // a script is looked up in the current pack, then in /co.pak; the scripts of
                // /co.pak itself run while a map pack is the current one
                case "s" -> pak.containsKey(r[2]) || packs.containsKey("co") && packs.get("co").containsKey(r[2])
                        || r[0].equals("co") && packs.values().stream().anyMatch(m -> m.containsKey(r[2]));
                case "e" -> pak.containsKey(r[2]);
                case "i" -> pak.containsKey(r[2]) || jar.contains(r[2]);
                case "j" -> jar.contains(r[2]);
                default -> r[2].startsWith("/") && r[2].endsWith(".pak")
                        && packs.containsKey(r[2].substring(1, r[2].length() - 4));
            };
            if (!ok) {
                throw new IllegalArgumentException(r[3] + ": " + r[2] + " does not exist");
            }
        }
    }

    // ---- LZR compression (the format of unnamed.Decompressor): greedy LZ77 on a hash chain ----

    static byte[] lzr(byte[] in) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.writeBytes(new byte[]{'L', 'Z', 'R', (byte) (in.length >>> 24), (byte) (in.length >>> 16),
            (byte) (in.length >>> 8), (byte) in.length});
        int[] head = new int[1 << 15];
        Arrays.fill(head, -1);
        int[] prev = new int[in.length];
        int lit = 0;
        int i = 0;
        while (i < in.length) {
            int best = 0;
            int dist = 0;
            if (i + 3 <= in.length) {
                int tries = 256;
                for (int j = head[hash(in, i)]; j >= 0 && i - j <= 65535 && tries-- > 0; j = prev[j]) {
                    int n = 0;
                    while (n < 130 && i + n < in.length && in[j + n] == in[i + n]) {
                        n++;
                    }
                    if (n > best) {
                        best = n;
                        dist = i - j;
                    }
                }
            }
            int step = best >= 3 ? best : 1;
            if (best >= 3) {
                literals(o, in, lit, i);
                o.write(0x80 | best - 3);
                o.write(dist >> 8);
                o.write(dist & 0xFF);
            }
            for (int k = i; k < i + step; k++) {
                if (k + 3 <= in.length) {
                    int h = hash(in, k);
                    prev[k] = head[h];
                    head[h] = k;
                }
            }
            i += step;
            if (best >= 3) {
                lit = i;
            }
        }
        literals(o, in, lit, in.length);
        byte[] r = o.toByteArray();
        if (!Arrays.equals(unlzr(r), in)) {
            throw new IllegalStateException("compression does not round-trip");
        }
        return r;
    }

    static int hash(byte[] b, int i) {
        return ((b[i] & 0xFF) << 10 ^ (b[i + 1] & 0xFF) << 5 ^ b[i + 2] & 0xFF) & 0x7FFF;
    }

    static void literals(ByteArrayOutputStream o, byte[] in, int from, int to) {
        while (from < to) {
            int n = Math.min(128, to - from);
            o.write(n - 1);
            o.write(in, from, n);
            from += n;
        }
    }

    /** The self-check: unpacks what lzr wrote, as Decompressor does. */
    static byte[] unlzr(byte[] in) {
        int size = (in[3] & 0xFF) << 24 | (in[4] & 0xFF) << 16 | (in[5] & 0xFF) << 8 | in[6] & 0xFF;
        byte[] r = new byte[size];
        int i = 7;
        int o = 0;
        while (o < size) {
            int c = in[i++] & 0xFF;
            if (c < 0x80) {
                System.arraycopy(in, i, r, o, c + 1);
                i += c + 1;
                o += c + 1;
            } else {
                int d = (in[i] & 0xFF) << 8 | in[i + 1] & 0xFF;
                i += 2;
                for (int n = (c & 0x7F) + 3; n > 0; n--, o++) {
                    r[o] = r[o - d];
                }
            }
        }
        return i == in.length ? r : null;
    }
}
