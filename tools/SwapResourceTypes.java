// SwapResourceTypes: exchanges resource type ids 0x01 and 0x03 of package 0x7f in aapt's output.
//
// Why: the committed R.java pins anim at type 0x01 (0x7f01xxxx) and attr at 0x03 (0x7f03xxxx),
// but Debian's aapt v1 aborts with "First type is not attr!" when anim is pinned at type 0x01.
// So the build hands aapt public.xml pins with types 01 and 03 exchanged, and this tool swaps
// them back afterwards, in place:
//   - resources.ap_: resources.arsc (type spec/type chunk ids, the package's type-name pool order,
//     every reference/attribute Res_value, bag parents and bag keys) and every binary XML
//     (resource map ids and attribute typed values). Other entries are copied unchanged.
//   - every *.java under the R source dir: hex literals 0x7f01xxxx <-> 0x7f03xxxx.
// The operation is its own inverse: running it twice restores the original output.
//
// Usage: java tools/SwapResourceTypes.java <resources.ap_> <dir of generated R sources>
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.*;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.*;

public class SwapResourceTypes {
    static final int PKG = 0x7f, T1 = 0x01, T2 = 0x03;

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java SwapResourceTypes.java <resources.ap_> <dir of generated R sources>");
            System.exit(2);
        }
        rewriteApk(Paths.get(args[0]));
        rewriteSources(Paths.get(args[1]));
    }

    static int swapType(int t) { return t == T1 ? T2 : t == T2 ? T1 : t; }

    static int swapId(int id) {
        if ((id >>> 24) != PKG) return id;
        return (id & 0xff00ffff) | (swapType((id >>> 16) & 0xff) << 16);
    }

    static int u16(ByteBuffer b, int pos) { return b.getShort(pos) & 0xffff; }

    static void swapIntAt(ByteBuffer b, int pos) { b.putInt(pos, swapId(b.getInt(pos))); }

    /** Res_value at pos: size u16, res0 u8, dataType u8, data u32. */
    static void swapValue(ByteBuffer b, int pos) {
        int type = b.get(pos + 3) & 0xff;
        // TYPE_REFERENCE, TYPE_ATTRIBUTE, TYPE_DYNAMIC_REFERENCE, TYPE_DYNAMIC_ATTRIBUTE
        if (type == 0x01 || type == 0x02 || type == 0x07 || type == 0x08) swapIntAt(b, pos + 4);
    }

    static void fail(String msg) { throw new IllegalStateException(msg); }

    // ---- resources.arsc ----

    static void rewriteArsc(ByteBuffer b) {
        if (u16(b, 0) != 0x0002) fail("resources.arsc: not a RES_TABLE_TYPE");
        int end = b.getInt(4);
        for (int p = u16(b, 2); p < end; p += b.getInt(p + 4)) {
            if (u16(b, p) == 0x0200 && b.getInt(p + 8) == PKG) rewritePackage(b, p);
        }
    }

    static void rewritePackage(ByteBuffer b, int pkg) {
        // ResTable_package: header(8) id(4) name(256) typeStrings(4) lastPublicType(4) keyStrings(4) ...
        int end = pkg + b.getInt(pkg + 4);
        int pool = pkg + b.getInt(pkg + 268);
        if (u16(b, pool) != 0x0001) fail("package type strings: not a string pool");
        if (b.getInt(pool + 8) < Math.max(T1, T2)) fail("package has fewer than " + Math.max(T1, T2) + " types");
        // Name of type i is string i-1: exchange the two offsets (no re-encoding needed).
        int offs = pool + u16(b, pool + 2), a = offs + 4 * (T1 - 1), c = offs + 4 * (T2 - 1);
        int tmp = b.getInt(a);
        b.putInt(a, b.getInt(c));
        b.putInt(c, tmp);
        b.putInt(pool + 16, b.getInt(pool + 16) & ~1); // clear SORTED_FLAG, order changed
        for (int p = pkg + u16(b, pkg + 2); p < end; p += b.getInt(p + 4)) {
            int t = u16(b, p);
            if (t == 0x0202 || t == 0x0201) b.put(p + 8, (byte) swapType(b.get(p + 8) & 0xff));
            if (t == 0x0201) rewriteTypeChunk(b, p);
        }
    }

    static void rewriteTypeChunk(ByteBuffer b, int p) {
        // ResTable_type: header(8) id(1) flags(1) reserved(2) entryCount(4) entriesStart(4) config...
        if ((b.get(p + 9) & 0x01) != 0) fail("sparse type chunks are not supported");
        int count = b.getInt(p + 12), entries = p + b.getInt(p + 16), offs = p + u16(b, p + 2);
        for (int i = 0; i < count; i++) {
            int off = b.getInt(offs + 4 * i);
            if (off == -1) continue; // NO_ENTRY
            int e = entries + off, size = u16(b, e), flags = u16(b, e + 2);
            if ((flags & 0x0008) != 0) fail("compact entries are not supported");
            if ((flags & 0x0001) == 0) { swapValue(b, e + size); continue; }
            // ResTable_map_entry: size flags key parent(4) count(4), then ResTable_map{name(4), Res_value(8)}
            swapIntAt(b, e + 8);
            int n = b.getInt(e + 12);
            for (int j = 0, m = e + size; j < n; j++, m += 12) {
                swapIntAt(b, m);
                swapValue(b, m + 4);
            }
        }
    }

    // ---- binary XML ----

    static void rewriteXml(ByteBuffer b) {
        int end = b.getInt(4);
        for (int p = u16(b, 2); p < end; p += b.getInt(p + 4)) {
            int t = u16(b, p), chunkEnd = p + b.getInt(p + 4);
            if (t == 0x0180) { // RES_XML_RESOURCE_MAP_TYPE: u32 ids
                for (int q = p + u16(b, p + 2); q < chunkEnd; q += 4) swapIntAt(b, q);
            } else if (t == 0x0102) { // RES_XML_START_ELEMENT_TYPE
                // ResXMLTree_attrExt: ns(4) name(4) attributeStart(2) attributeSize(2) attributeCount(2) ...
                int ext = p + u16(b, p + 2), start = u16(b, ext + 8), size = u16(b, ext + 10), n = u16(b, ext + 12);
                // ResXMLTree_attribute: ns(4) name(4) rawValue(4) typedValue(8)
                for (int i = 0; i < n; i++) swapValue(b, ext + start + i * size + 12);
            }
        }
    }

    // ---- zip ----

    static void rewriteApk(Path apk) throws IOException {
        Path tmp = Files.createTempFile(apk.toAbsolutePath().getParent(), ".swap", ".tmp");
        try {
            try (ZipFile in = new ZipFile(apk.toFile());
                 OutputStream os = Files.newOutputStream(tmp);
                 ZipOutputStream out = new ZipOutputStream(os)) {
                for (Enumeration<? extends ZipEntry> en = in.entries(); en.hasMoreElements(); ) {
                    ZipEntry e = en.nextElement();
                    byte[] data = in.getInputStream(e).readAllBytes();
                    ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                    String name = e.getName();
                    if (name.equals("resources.arsc")) rewriteArsc(b);
                    else if (name.endsWith(".xml") && data.length >= 8 && u16(b, 0) == 0x0003 && u16(b, 2) == 8) rewriteXml(b);
                    ZipEntry o = new ZipEntry(name);
                    o.setMethod(e.getMethod());
                    o.setTime(e.getTime());
                    if (e.getMethod() == ZipEntry.STORED) {
                        CRC32 crc = new CRC32();
                        crc.update(data);
                        o.setSize(data.length);
                        o.setCompressedSize(data.length);
                        o.setCrc(crc.getValue());
                    }
                    out.putNextEntry(o);
                    out.write(data);
                    out.closeEntry();
                }
            }
            Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            Files.deleteIfExists(tmp);
        }
    }

    // ---- generated R sources ----

    static final Pattern HEX = Pattern.compile("(?i)\\b(0x7f0)([13])([0-9a-f]{4})\\b");

    static void rewriteSources(Path dir) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(dir)) {
            files = s.filter(f -> f.toString().endsWith(".java") && Files.isRegularFile(f)).toList();
        }
        for (Path f : files) {
            String src = Files.readString(f);
            String out = HEX.matcher(src).replaceAll(
                    m -> m.group(1) + (m.group(2).equals("1") ? "3" : "1") + m.group(3));
            if (!out.equals(src)) Files.writeString(f, out);
        }
    }
}
