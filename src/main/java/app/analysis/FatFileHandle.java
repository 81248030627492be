/*
 * Implements files and folders on a FAT32 volume through the volume's device, cluster table and
 * boot sector. A folder parses its 32-byte entries into child handles on first use, joining
 * long-name entries to the 8.3 entry that follows them, and every add or remove rewrites the whole
 * listing from the handles' entry bytes. A file's data goes through a ClusterStream over its
 * cluster chain, while its size, start cluster and times change only in its in-memory entry until
 * flush makes the parent rewrite its listing.
 */
package app.analysis;

import com.pelvorix.fs.FileSystemException;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A file or folder on a FAT32 volume. A folder reads its entries, long names included, when it
 * is first used and writes them all back after each change; a file's bytes live in its cluster
 * chain, and its size and time go back to its folder when it is flushed.
 */
public class FatFileHandle implements UsbFileHandle {
    private static final int READ_ONLY = 0x01;
    private static final int HIDDEN = 0x02;
    private static final int VOLUME_LABEL = 0x08;
    private static final int DIRECTORY = 0x10;
    private static final int LONG_NAME = 0x0F;

    private final Fat32Volume volume;
    private FatFileHandle parent;
    /** The 32-byte entry in the parent folder; null for the root folder. */
    private final byte[] entry;
    private final String name;
    /**
     * Built lazily by stream() over the chain that starts at the start cluster.
     */
    private ClusterStream stream;
    /** A folder's children, and the entries it keeps as they are (the label, "." and ".."). */
    private List<FatFileHandle> children;
    /**
     * Filled together with children by loadChildren; these bytes go first, unchanged, on every
     * rewrite.
     */
    private List<byte[]> kept;

    FatFileHandle(Fat32Volume volume, FatFileHandle parent, byte[] entry, String name) {
        this.volume = volume;
        this.parent = parent;
        this.entry = entry;
        this.name = name;
    }

    private static int u16(byte[] b, int offset) {
        return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8;
    }

    /**
     * Writes the low 16 bits, low byte first; any higher bits are dropped.
     */
    private static void put16(byte[] b, int offset, int value) {
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >> 8);
    }

    private long getStartCluster() {
        if (entry == null) {
            return volume.bootSector.getRootDirStartCluster();
        }
        // The start cluster is split into a high half at 20 and a low half at 26; a high half of 1
        // and a low half of 2 give cluster 65538.
        return (long) u16(entry, 20) << 16 | u16(entry, 26);
    }

    private void setStartCluster(long cluster) {
        put16(entry, 20, (int) (cluster >> 16));
        put16(entry, 26, (int) cluster);
    }

    /** The cluster chain; an empty file gets its first cluster here. */
    private ClusterStream stream() {
        if (stream == null) {
            long cluster = getStartCluster();
            // A start cluster of 0 means there is no data yet; the new cluster is set only in the
            // entry bytes and reaches the disk when the parent rewrites its listing.
            if (cluster == 0) {
                cluster = volume.table.allocateClusters(new Long[0], 1)[0];
                setStartCluster(cluster);
            }
            stream = new ClusterStream(cluster, volume.device, volume.table, volume.bootSector);
        }
        return stream;
    }

    private static long getDosTime(byte[] raw, int timeOffset, int dateOffset) {
        int time = u16(raw, timeOffset);
        int date = u16(raw, dateOffset);
        // A zero date means no time was stored, which is reported as 0.
        if (date == 0) {
            return 0;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        // The date holds the year from 1980 in bits 9 and up, then the month from 1 to 12 and the
        // day; the time holds hour, minute and halved seconds. Calendar counts months from 0, so
        // one is taken off.
        c.set(1980 + (date >> 9), ((date >> 5) & 0x0F) - 1, date & 0x1F, time >> 11, (time >> 5) & 0x3F,
                (time & 0x1F) * 2);
        return c.getTimeInMillis();
    }

    private static void setDosTime(byte[] raw, int timeOffset, int dateOffset, long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        // Seconds are halved because the field counts in two-second steps, so 14:30:45 packs as
        // 14<<11 | 30<<5 | 22.
        put16(raw, timeOffset, c.get(Calendar.HOUR_OF_DAY) << 11 | c.get(Calendar.MINUTE) << 5 | c.get(Calendar.SECOND) / 2);
        put16(raw, dateOffset, (c.get(Calendar.YEAR) - 1980) << 9 | (c.get(Calendar.MONTH) + 1) << 5 | c.get(Calendar.DAY_OF_MONTH));
    }

    /** The name an 8.3 entry gives, with the lower-case marks that other systems set. */
    private static String getShortName(byte[] raw) {
        byte[] bytes = Arrays.copyOf(raw, 11);
        // A first byte of 0x05 stands for a real 0xE5 first character, because 0xE5 in that place
        // marks a deleted entry.
        if ((bytes[0] & 0xFF) == 0x05) {
            bytes[0] = (byte) 0xE5;
        }
        String base = new String(bytes, 0, 8, StandardCharsets.ISO_8859_1).trim();
        String ext = new String(bytes, 8, 3, StandardCharsets.ISO_8859_1).trim();
        // Bit 0x08 of byte 12 lower-cases the base and bit 0x10 the extension, so "README.TXT"
        // with 0x10 set shows as "README.txt".
        if ((raw[12] & 0x08) != 0) {
            base = base.toLowerCase(Locale.US);
        }
        if ((raw[12] & 0x10) != 0) {
            ext = ext.toLowerCase(Locale.US);
        }
        return ext.isEmpty() ? base : base + "." + ext;
    }

    /**
     * The byte offsets of the 13 UTF-16 characters that one long-name entry holds.
     */
    private static final int[] LONG_NAME_CHARS = {1, 3, 5, 7, 9, 14, 16, 18, 20, 22, 24, 28, 30};

    private static String getLongNamePart(byte[] raw) {
        StringBuilder part = new StringBuilder();
        for (int offset : LONG_NAME_CHARS) {
            int c = u16(raw, offset);
            // A 0 ends the name and 0xFFFF pads after it, so either one ends this part.
            if (c == 0 || c == 0xFFFF) {
                break;
            }
            part.append((char) c);
        }
        return part.toString();
    }

    private static int checksum(byte[] raw) {
        int sum = 0;
        for (int i = 0; i < 11; i++) {
            // Before each of the 11 name bytes is added, the sum is rotated right by one bit,
            // keeping 8 bits; long-name entries carry this value to tie them to their 8.3 entry.
            sum = (((sum & 1) << 7) + (sum >> 1) + (raw[i] & 0xFF)) & 0xFF;
        }
        return sum;
    }

    private synchronized void loadChildren() {
        // The listing is read only once; later changes work on children, not on the disk.
        if (children != null) {
            return;
        }
        List<FatFileHandle> found = new ArrayList<FatFileHandle>();
        kept = new ArrayList<byte[]>();
        ClusterStream s = stream();
        ByteBuffer data = ByteBuffer.allocate((int) s.getSize());
        s.read(0, data);
        byte[] bytes = data.array();
        StringBuilder longName = new StringBuilder();
        // Stops at the first entry whose first byte is 0, which ends a listing, or when less than
        // one full entry is left.
        for (int offset = 0; offset + 32 <= bytes.length && bytes[offset] != 0; offset += 32) {
            byte[] raw = Arrays.copyOfRange(bytes, offset, offset + 32);
            int attributes = raw[11] & 0xFF;
            // A deleted entry is skipped and drops any long name gathered before it; since it is
            // neither kept nor a child, the next rewrite leaves it out.
            if ((raw[0] & 0xFF) == 0xE5) {
                longName.setLength(0);
            } else if (attributes == LONG_NAME) {
                // Long-name parts are stored last part first, so each one is put in front:
                // "res_full.zip" comes first, then "holiday_pictu" goes before it.
                longName.insert(0, getLongNamePart(raw));
            } else if ((attributes & VOLUME_LABEL) != 0 || raw[0] == '.') {
                kept.add(raw);
                longName.setLength(0);
            } else {
                // When no long name was gathered, the 8.3 name is used.
                found.add(new FatFileHandle(volume, this, raw, longName.length() > 0 ? longName.toString() : getShortName(raw)));
                longName.setLength(0);
            }
        }
        children = found;
    }

    /** Writes the folder's entries back over its clusters, the rest zeroed. */
    private synchronized void writeChildren() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] raw : kept) {
            out.write(raw, 0, 32);
        }
        for (FatFileHandle child : children) {
            child.writeEntry(out);
        }
        ClusterStream s = stream();
        long clusterSize = volume.bootSector.getBytesPerCluster();
        // The listing keeps at least one cluster plus room for one more entry past the data; that
        // zeroed entry ends the listing when it is read back.
        s.setSize(Math.max(clusterSize, out.size() + 32));
        // Arrays.copyOf pads with zeros up to the stream's size, which clears any old entries past
        // the new end.
        s.write(0, ByteBuffer.wrap(Arrays.copyOf(out.toByteArray(), (int) s.getSize())));
    }

    /** The entry, after long-name entries when its 8.3 name does not give its name. */
    private void writeEntry(ByteArrayOutputStream out) {
        // Long-name entries are written only when the 8.3 name, as read back, differs from the
        // handle's name.
        if (!name.equals(getShortName(entry))) {
            // For example, a 25-character name needs (25 + 12) / 13 = 2 parts.
            int parts = (name.length() + 12) / 13;
            for (int part = parts; part >= 1; part--) {
                byte[] raw = new byte[32];
                // The parts go out last part first, and the first one written carries 0x40 as the
                // last-part mark.
                raw[0] = (byte) (part | (part == parts ? 0x40 : 0));
                raw[11] = LONG_NAME;
                raw[13] = (byte) checksum(entry);
                for (int i = 0; i < 13; i++) {
                    int index = (part - 1) * 13 + i;
                    // After the name's characters come one 0 and then 0xFFFF fill; for
                    // "report.doc" that is indexes 0 to 9 as characters, 10 as 0, and 11 and 12 as
                    // 0xFFFF.
                    put16(raw, LONG_NAME_CHARS[i], index < name.length() ? name.charAt(index) : index == name.length() ? 0 : 0xFFFF);
                }
                out.write(raw, 0, 32);
            }
        }
        out.write(entry, 0, 32);
    }

    /** A new entry: an 8.3 name ("NAME~N.EXT") that no sibling has, the time now. */
    private byte[] newEntry(String childName, int attributes, long cluster) {
        // Upper-cases the name and turns characters outside the allowed 8.3 set into "_", so "my
        // file.txt" becomes "MY_FILE.TXT".
        String upper = childName.toUpperCase(Locale.US).replaceAll("[^A-Z0-9.$%'`!#&@^_{}()~-]", "_");
        int dot = upper.lastIndexOf('.');
        // Any dots left in the base are removed; only the last dot splits off the extension.
        String base = (dot > 0 ? upper.substring(0, dot) : upper).replace(".", "");
        String ext = dot > 0 ? upper.substring(dot + 1) : "";
        byte[] raw = new byte[32];
        // Tries "~1", "~2" and so on until no sibling's first 11 bytes match: "MY_FILE.TXT" gives
        // "MY_FIL~1TXT", then "MY_FIL~2TXT". A tail is added even when the name would fit without
        // one.
        for (int n = 1; ; n++) {
            String tail = "~" + n;
            String shortBase = base.substring(0, Math.min(base.length(), 8 - tail.length())) + tail;
            byte[] shortName = String.format(Locale.US, "%-8s%-3s", shortBase, ext.substring(0, Math.min(3, ext.length())))
                    .getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(shortName, 0, raw, 0, 11);
            boolean taken = false;
            // Needs children to be loaded; both callers call getChild first, which loads them.
            for (FatFileHandle child : children) {
                taken |= Arrays.equals(Arrays.copyOf(child.entry, 11), shortName);
            }
            if (!taken) {
                break;
            }
        }
        raw[11] = (byte) attributes;
        long now = System.currentTimeMillis();
        // The creation time and the modified time are both set to now.
        setDosTime(raw, 14, 16, now);
        setDosTime(raw, 22, 24, now);
        // The last-access date copies the creation date.
        put16(raw, 18, u16(raw, 16));
        put16(raw, 20, (int) (cluster >> 16));
        put16(raw, 26, (int) cluster);
        return raw;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getSize() {
        // The size is built from the two 16-bit halves at 28 and 30; a folder reports 0.
        return isDirectory() ? 0 : (u16(entry, 28) | (long) u16(entry, 30) << 16);
    }

    @Override
    public UsbFileHandle getParent() {
        return parent;
    }

    @Override
    public UsbFileHandle[] listChildren() {
        loadChildren();
        // Each call returns a new array, so callers cannot change the cached list through it.
        return children.toArray(new UsbFileHandle[0]);
    }

    @Override
    public String[] listNames() {
        loadChildren();
        String[] names = new String[children.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = children.get(i).name;
        }
        return names;
    }

    /** The child of that name, in any case (as FAT compares names); null when there is none. */
    @Override
    public UsbFileHandle getChild(String childName) {
        loadChildren();
        for (FatFileHandle child : children) {
            if (child.name.equalsIgnoreCase(childName)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public UsbFileHandle createDirectory(String childName) {
        if (getChild(childName) != null) {
            // Names are compared ignoring case, so creating "Docs" fails when "docs" already
            // exists.
            throw new FileSystemException(childName + " exists");
        }
        // The folder gets its cluster at once, because its "." and ".." entries must be written
        // into it.
        long cluster = volume.table.allocateClusters(new Long[0], 1)[0];
        FatFileHandle dir = new FatFileHandle(volume, this, newEntry(childName, DIRECTORY, cluster), childName);
        dir.children = new ArrayList<FatFileHandle>();
        dir.kept = new ArrayList<byte[]>();
        for (String dots : new String[]{".", ".."}) {
            // Each dot entry starts as a copy of the new folder's entry, so it has the same times
            // and the folder attribute.
            byte[] raw = Arrays.copyOf(dir.entry, 32);
            System.arraycopy(String.format(Locale.US, "%-11s", dots).getBytes(StandardCharsets.US_ASCII), 0, raw, 0, 11);
            // "." points to the new folder's own cluster and ".." to this folder's, or to 0 when
            // this folder is the root.
            long target = dots.length() == 1 ? cluster : entry == null ? 0 : getStartCluster();
            put16(raw, 20, (int) (target >> 16));
            put16(raw, 26, (int) target);
            dir.kept.add(raw);
        }
        // The new folder's listing is written before it joins this folder, which then rewrites its
        // own listing.
        dir.writeChildren();
        addChild(dir);
        return dir;
    }

    @Override
    public void createFile(String childName) {
        if (getChild(childName) != null) {
            throw new FileSystemException(childName + " exists");
        }
        // 0x20 is the archive attribute; a start cluster of 0 means the file has no cluster until
        // stream() is first used.
        addChild(new FatFileHandle(volume, this, newEntry(childName, 0x20, 0), childName));
    }

    @Override
    public void read(long startByte, ByteBuffer dest) {
        stream().read(startByte, dest);
    }

    /** Writes at the offset, the file growing to hold the bytes. */
    @Override
    public void write(long startByte, ByteBuffer src) {
        // For example, writing 100 bytes at offset 4000 sets end to 4100, so the chain and the
        // recorded size grow to 4100 if they are smaller.
        long end = startByte + src.remaining();
        ClusterStream s = stream();
        if (end > s.getSize()) {
            s.setSize(end);
        }
        s.write(startByte, src);
        if (end > getSize()) {
            // Only the in-memory entry changes here; flush or close puts it on disk.
            put16(entry, 28, (int) end);
            put16(entry, 30, (int) (end >> 16));
        }
    }

    /** Puts the size and the time now in the folder's entry for this file. */
    @Override
    public void flush() {
        if (parent != null) {
            // Stamps the modified time with now and then rewrites the whole parent listing; the
            // root has no parent, so nothing is written for it.
            setDosTime(entry, 22, 24, System.currentTimeMillis());
            parent.writeChildren();
        }
    }

    @Override
    public void close() {
        flush();
    }

    @Override
    public void removeChild(UsbFileHandle child) {
        loadChildren();
        // Removal matches by identity, since this class defines no equals, so the handle must be
        // one taken from this folder's listing.
        children.remove(child);
        writeChildren();
    }

    @Override
    public void addChild(UsbFileHandle child) {
        loadChildren();
        ((FatFileHandle) child).parent = this;
        children.add((FatFileHandle) child);
        writeChildren();
    }

    /** Deletes the file, or the folder with all it holds, and frees its clusters. */
    @Override
    public void delete() {
        if (isDirectory()) {
            // Children are deleted first, depth first, so their clusters are freed before the
            // folder's own.
            for (UsbFileHandle child : listChildren()) {
                child.delete();
            }
        }
        // This check comes first because stream() would give a file with no clusters a new one
        // only to free it.
        if (getStartCluster() != 0) {
            stream().setSize(0);
        }
        parent.removeChild(this);
    }

    @Override
    public long getCreationTime() {
        return entry == null ? 0 : getDosTime(entry, 14, 16);
    }

    @Override
    public long getModifiedTime() {
        return entry == null ? 0 : getDosTime(entry, 22, 24);
    }

    @Override
    public boolean isDirectory() {
        // The root, which has no entry, always counts as a folder.
        return entry == null || (entry[11] & DIRECTORY) != 0;
    }

    @Override
    public boolean isHidden() {
        return entry != null && (entry[11] & HIDDEN) != 0;
    }

    @Override
    public boolean isReadOnly() {
        return entry != null && (entry[11] & READ_ONLY) != 0;
    }
}
