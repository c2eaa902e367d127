/*
 * Checks NtpPacket's round trip from bytes to fields and back, and its unsigned-byte helper.
 */
package br.com.calretec.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NtpPacketTest {

    @Test
    public void encodedPacketDecodesToTheSameFieldsAndKeepsTheRootDelay() {
        byte[] reply = new NtpPacket().toBytes();
        // Byte 1 of an NTP header is the stratum.
        reply[1] = 2;
        // Root delay is 16.16 fixed point: 0x0001 gives 1 s, and 0x8000 / 65536 gives 0.5 s.
        reply[4] = 0; reply[5] = 1; reply[6] = (byte) 0x80; reply[7] = 0;   // root delay 1.5 s
        // Offset 32 holds the receive timestamp.
        NtpPacket.writeTimestamp(reply, 32, 3_900_000_000.25d);

        NtpPacket decoded = new NtpPacket(reply);
        byte[] again = decoded.toBytes();

        // 0x1B packs leap 0, version 3 and mode 3 (client).
        assertEquals(0x1B, reply[0]);
        assertArrayEquals(new byte[]{0, 1, (byte) 0x80, 0}, new byte[]{again[4], again[5], again[6], again[7]});
        assertEquals(3_900_000_000.25d, decoded.receiveTimestamp, 1e-6);
        assertEquals(decoded.transmitTimestamp, new NtpPacket(again).transmitTimestamp, 1e-6);
    }

    @Test
    public void unsignedByteMapsNegativeBytesAbove127() {
        // The byte -16 is 0xF0, and 256 - 16 = 240.
        assertEquals(240, NtpPacket.unsignedByte((byte) -16));
        assertEquals(5, NtpPacket.unsignedByte((byte) 5));
    }
}
