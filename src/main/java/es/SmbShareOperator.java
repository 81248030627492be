/*
 * Lists shares with a hand-built DCE/RPC exchange over the srvsvc pipe. execute connects to IPC$,
 * opens the pipe, sends a bind and checks for a bind ack, then sends one NetrShareEnum request. It
 * joins the response fragments and decodes the NDR reply into the listing. The share and the pipe
 * stay in fields so close() can release whichever was opened, even after execute failed partway.
 */
package es;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ImpersonationLevel;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.NamedPipe;
import com.hierynomus.smbj.share.PipeShare;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

/**
 * Reads a server's share list over SMB2: the server service (srvsvc) is called through the
 * IPC$ pipe with DCE/RPC, NetrShareEnum at level 1 (names and types).
 */
class SmbShareOperator implements ShareOperator {
    /**
     * uuid writes the first three fields little-endian and the last eight bytes big-endian, the
     * layout a UUID takes on the wire in DCE/RPC.
     */
    private static final byte[] SRVSVC_UUID = uuid(0x4b324fc8, 0x1670, 0x01d3, 0x12785a47bf6ee188L);
    private static final byte[] NDR_UUID = uuid(0x8a885d04, 0x1ceb, 0x11c9, 0x9fe808002b104860L);
    private static final int PTYPE_REQUEST = 0;
    private static final int PTYPE_RESPONSE = 2;
    private static final int PTYPE_BIND = 11;
    private static final int PTYPE_BIND_ACK = 12;
    private static final int OPNUM_SHARE_ENUM = 15;

    private final String server;
    private final Session session;
    private PipeShare ipc;
    private NamedPipe pipe;

    SmbShareOperator(String server, Session session) {
        this.server = server;
        this.session = session;
    }

    @Override
    public void execute(DirectoryListing result) throws IOException {
        ipc = (PipeShare) session.connectShare("IPC$");
        pipe = ipc.open("srvsvc", SMB2ImpersonationLevel.Impersonation,
                EnumSet.of(AccessMask.GENERIC_READ, AccessMask.GENERIC_WRITE), null,
                EnumSet.of(SMB2ShareAccess.FILE_SHARE_READ, SMB2ShareAccess.FILE_SHARE_WRITE),
                SMB2CreateDisposition.FILE_OPEN, null);
        // A reply of any other packet type yields null and ends the call with an IOException.
        ByteBuffer ack = reply(pipe.transact(bind()), PTYPE_BIND_ACK);
        if (ack == null) {
            throw new IOException("srvsvc bind refused");
        }
        ByteBuffer response = responseBody(pipe.transact(request()));
        if (response == null) {
            throw new IOException("srvsvc NetrShareEnum failed");
        }
        readShares(response, result);
    }

    @Override
    public void close() throws IOException {
        if (pipe != null) {
            pipe.close();
        }
        if (ipc != null) {
            ipc.close();
        }
    }

    private static byte[] uuid(int a, int b, int c, long d) {
        ByteBuffer buf = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(a).putShort((short) b).putShort((short) c);
        buf.order(ByteOrder.BIG_ENDIAN).putLong(d);
        return buf.array();
    }

    /**
     * Writes the 16-byte common header and leaves the buffer just past it; length must be the
     * whole packet, since it goes into the fragment length field.
     */
    private static ByteBuffer header(int type, int length) {
        ByteBuffer buf = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        buf.put((byte) 5).put((byte) 0).put((byte) type).put((byte) 3); // version 5.0, first and last fragment
        buf.putInt(0x10); // little-endian integers, ASCII, IEEE floats
        buf.putShort((short) length).putShort((short) 0).putInt(1); // no auth, call id 1
        return buf;
    }

    private static byte[] bind() {
        // 72 bytes: 16 for the header, 8 for the fragment sizes and group, 4 for the context
        // count, 4 for the context id and syntax count, 20 for the interface id with version 3.0,
        // and 20 for the transfer syntax with version 2.
        ByteBuffer buf = header(PTYPE_BIND, 72);
        buf.putShort((short) 4280).putShort((short) 4280).putInt(0); // fragment sizes, new group
        buf.put((byte) 1).put((byte) 0).putShort((short) 0); // one context
        buf.putShort((short) 0).put((byte) 1).put((byte) 0); // context 0, one transfer syntax
        buf.put(SRVSVC_UUID).putShort((short) 3).putShort((short) 0);
        buf.put(NDR_UUID).putInt(2);
        return buf.array();
    }

    private byte[] request() {
        // The stub is built in a 1024-byte buffer, so a server name long enough to push it past
        // that throws BufferOverflowException.
        ByteBuffer buf = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        // For server "nas" the name is two backslashes, nas and a NUL, 6 characters; that count is
        // written as both maximum and actual count and is followed by 12 bytes of UTF-16LE text.
        String name = "\\\\" + server + "\0";
        buf.putInt(0x20000); // server name pointer
        buf.putInt(name.length()).putInt(0).putInt(name.length());
        buf.put(name.getBytes(StandardCharsets.UTF_16LE));
        // NDR aligns the next 32-bit value to 4 bytes. The text starts at offset 16, so a
        // 6-character name (12 bytes) needs no padding, while a 5-character one (10 bytes) needs
        // 2.
        while (buf.position() % 4 != 0) {
            buf.put((byte) 0);
        }
        buf.putInt(1).putInt(1).putInt(0x20004); // level 1, its container
        buf.putInt(0).putInt(0); // no entries, no buffer
        buf.putInt(-1); // no length limit
        buf.putInt(0x20008).putInt(0); // resume handle 0
        byte[] body = java.util.Arrays.copyOf(buf.array(), buf.position());
        ByteBuffer pdu = header(PTYPE_REQUEST, 24 + body.length);
        pdu.putInt(body.length).putShort((short) 0).putShort((short) OPNUM_SHARE_ENUM);
        pdu.put(body);
        return pdu.array();
    }

    /** The bodies of all fragments of a response joined, or null for another answer. */
    private ByteBuffer responseBody(byte[] pdu) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            ByteBuffer body = reply(pdu, PTYPE_RESPONSE);
            if (body == null) {
                return null;
            }
            // The slice starts at a nonzero array offset, so the offset and the position are both
            // added to copy only the body.
            out.write(body.array(), body.arrayOffset() + body.position(), body.remaining());
            // Bit 2 of the flags byte marks the last fragment. Any earlier fragment is followed by
            // another read from the pipe, into a buffer the size of the fragment limit sent in the
            // bind.
            if ((pdu[3] & 2) != 0) { // last fragment
                break;
            }
            byte[] next = new byte[4280];
            pdu = java.util.Arrays.copyOf(next, pipe.read(next));
        }
        return ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** The body after the header of an answer of the given type, or null for another answer. */
    private static ByteBuffer reply(byte[] pdu, int type) {
        ByteBuffer buf = ByteBuffer.wrap(pdu).order(ByteOrder.LITTLE_ENDIAN);
        if (pdu.length < 16 || pdu[2] != type) {
            return null;
        }
        // A response header has 8 more bytes than the common 16 (allocation hint, context id,
        // cancel count and a reserved byte), so its body starts at 24. slice() drops the byte
        // order, so it is set again.
        buf.position(type == PTYPE_RESPONSE ? 24 : 16);
        return buf.slice().order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void readShares(ByteBuffer buf, DirectoryListing result) {
        buf.getInt(); // level
        buf.getInt(); // union switch
        // A null container pointer leaves the listing empty and status at its earlier value.
        if (buf.getInt() == 0) { // container pointer
            return;
        }
        int count = buf.getInt();
        // With a null array only the status is left to read. It is the last 32-bit value of the
        // stub, so the fields before it are skipped rather than parsed.
        if (buf.getInt() == 0) { // array pointer
            result.status = buf.getInt(buf.limit() - 4);
            return;
        }
        buf.getInt(); // array size
        int[] types = new int[count];
        boolean[] hasName = new boolean[count];
        boolean[] hasRemark = new boolean[count];
        // NDR sends every fixed part first (name pointer, type and remark pointer per share) and
        // the strings afterwards in the same order, so the two loops must read in this sequence. A
        // remark is read only to move past it.
        for (int i = 0; i < count; i++) {
            hasName[i] = buf.getInt() != 0;
            types[i] = buf.getInt();
            hasRemark[i] = buf.getInt() != 0;
        }
        for (int i = 0; i < count; i++) {
            String name = hasName[i] ? readString(buf) : "";
            if (hasRemark[i]) {
                readString(buf);
            }
            result.add(name, types[i]);
        }
        result.status = buf.getInt(buf.limit() - 4);
    }

    private static String readString(ByteBuffer buf) {
        buf.getInt(); // maximum count
        buf.getInt(); // offset
        int chars = buf.getInt();
        byte[] text = new byte[chars * 2];
        buf.get(text);
        // Padding after the text keeps the next string's header on a 4-byte boundary; for example,
        // "C$" plus NUL is 6 bytes, so 2 bytes are skipped.
        while (buf.position() % 4 != 0) {
            buf.get();
        }
        String s = new String(text, StandardCharsets.UTF_16LE);
        return s.endsWith("\0") ? s.substring(0, s.length() - 1) : s;
    }
}
