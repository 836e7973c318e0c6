package com.SoldeBex.segy;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;

/**
 * Writes small SEG-Y files for the tests, byte by byte and independent of the program's writers.
 * Trace t carries FFID ffid[t] at byte 9, coordinate scalar -100 at byte 71, CdpX 1000+10t and
 * CdpY 2000+10t (stored times 100) at bytes 181/185, Inline 1000+t at 189, Crossline 10+t at 193.
 */
public class SegyTestData {

    static {
        // SegyFile.openFile asks AppSettings about the system for a missing file: keep its home
        // and preferences in a throw-away folder.
        if (!System.getProperty("user.home").contains("soldebex-home")) {
            try {
                Path home = java.nio.file.Files.createTempDirectory("soldebex-home");
                System.setProperty("user.home", home.toString());
                System.setProperty("java.util.prefs.userRoot", home.resolve(".prefs").toString());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static float sample(int trace, int i) {
        return (trace + 1) * (i - 3) * 0.25f;
    }

    public static String write(Path file, ByteOrder order, int format, int ns, int intervalUs, int[] ffid) throws Exception {
        int bytesPer = format == 3 ? 2 : 4;
        ByteBuffer b = ByteBuffer.allocate(3600 + ffid.length * (240 + bytesPer * ns)).order(order);
        for (int i = 0; i < 3200; i++) b.put(i, (byte) 0x40);
        b.putShort(3216, (short) intervalUs);
        b.putShort(3220, (short) ns);
        b.putShort(3224, (short) format);
        for (int t = 0; t < ffid.length; t++) {
            int p = 3600 + t * (240 + bytesPer * ns);
            b.putInt(p + 8, ffid[t]);
            b.putShort(p + 70, (short) -100);
            b.putInt(p + 180, 100000 + 1000 * t);
            b.putInt(p + 184, 200000 + 1000 * t);
            b.putInt(p + 188, 1000 + t);
            b.putInt(p + 192, 10 + t);
            for (int i = 0; i < ns; i++) {
                int q = p + 240 + bytesPer * i;
                float v = sample(t, i);
                if (format == 3) b.putShort(q, (short) (4 * v));
                else if (format == 5) b.putFloat(q, v);
                else b.order(ByteOrder.BIG_ENDIAN).putInt(q, ibm(v)).order(order);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file.toFile())) {
            out.write(b.array());
        }
        return file.toString();
    }

    /** IBM base-16 float, always big-endian on disk. */
    public static int ibm(float f) {
        if (f == 0) return 0;
        int sign = f < 0 ? 0x80000000 : 0;
        double a = Math.abs(f);
        int exp = 64;
        while (a >= 1) { a /= 16; exp++; }
        while (a < 1.0 / 16) { a *= 16; exp--; }
        return sign | (exp << 24) | (int) Math.round(a * 0x1000000);
    }

    /** Opens the file with the basic dictionary layout as its listener. */
    public static SegyFile open(String path) {
        SegyFile f = new SegyFile();
        f.openFile(path, false);
        SegyDictionaryModel dict = new SegyDictionaryModel();
        dict.setBasicLayout();
        f.setListener(dict);
        return f;
    }
}
