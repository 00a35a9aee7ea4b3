// Copies the Kotlin Android Extensions compiler plugin with its references to the shaded IntelliJ
// classes (org.jetbrains.kotlin.com.intellij, as kotlin-compiler-embeddable has them) pointed at the
// unshaded ones (com.intellij) that kotlin-maven-plugin's compiler has.
// Usage: java build/Relocate.java <plugin jar> <relocated jar>
import java.io.*;
import java.util.zip.*;

public class Relocate {
    static final String FROM = "org/jetbrains/kotlin/com/intellij/", TO = "com/intellij/";

    public static void main(String[] args) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(e.getName().endsWith(".class") ? relocate(data) : data);
            }
        }
    }

    static String rename(String s) {
        return s.replace(FROM, TO).replace(FROM.replace('/', '.'), TO.replace('/', '.'));
    }

    /** Rewrites the class file's UTF-8 constants; everything after the constant pool is copied. */
    static byte[] relocate(byte[] cls) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(cls));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            int size;
            switch (tag) {
                case 1: out.writeUTF(rename(in.readUTF())); continue;
                case 5: case 6: size = 8; i++; break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: size = 4; break;
                case 15: size = 3; break;
                case 7: case 8: case 16: case 19: case 20: size = 2; break;
                default: throw new IOException("constant pool tag " + tag);
            }
            byte[] b = new byte[size];
            in.readFully(b);
            out.write(b);
        }
        out.write(in.readAllBytes());
        return buf.toByteArray();
    }
}
