/*
 * Builds and parses 48-byte NTP-style packets, holding header fields and four timestamps as
 * seconds in doubles. The no-argument constructor makes a request whose transmit time is the
 * current clock, and toBytes serializes it. The byte-array constructor decodes a received packet.
 * Timestamps are stored with 32 integer and 32 fractional bits through readTimestamp and
 * writeTimestamp.
 */
package br.com.calretec.net;

public class NtpPacket {
    public double originateTimestamp;
    public double receiveTimestamp;
    private byte leapIndicator;
    private byte version;
    private final byte mode;
    private short stratum;
    private byte poll;
    private byte precision;
    private double rootDelay;
    private double rootDispersion;
    private final byte[] referenceId;
    private double referenceTimestamp;
    public double transmitTimestamp;

    /**
     * Converts milliseconds to fractional seconds and adds a fixed offset of 2208988800 seconds.
     */
    public static double currentNtpTime() {
        return (System.currentTimeMillis() / 1000.0d) + 2.2089888E9d;
    }

    /**
     * These defaults make toBytes write a header byte of 27: leap 0, version 3 shifted left by 3
     * gives 24, plus mode 3.
     */
    public NtpPacket() {
        this.leapIndicator = 0;
        this.version = 3;
        this.stratum = 0;
        this.poll = 0;
        this.precision = 0;
        this.rootDelay = 0.0d;
        this.rootDispersion = 0.0d;
        this.referenceId = new byte[]{0, 0, 0, 0};
        this.referenceTimestamp = 0.0d;
        this.originateTimestamp = 0.0d;
        this.receiveTimestamp = 0.0d;
        this.mode = 3;
        this.transmitTimestamp = currentNtpTime();
    }

    /**
     * data must hold at least 48 bytes, or an ArrayIndexOutOfBoundsException is thrown. Fields
     * first get defaults and are then overwritten from the bytes.
     */
    public NtpPacket(byte[] data) {
        this.stratum = 0;
        this.poll = 0;
        this.precision = 0;
        this.rootDelay = 0.0d;
        this.rootDispersion = 0.0d;
        this.referenceId = new byte[]{0, 0, 0, 0};
        this.referenceTimestamp = 0.0d;
        this.originateTimestamp = 0.0d;
        this.receiveTimestamp = 0.0d;
        byte b = data[0];
        // Splits byte 0 into three fields. For 0x24, leap is 0, version is 4 and mode is 4.
        this.leapIndicator = (byte) ((b >> 6) & 3);
        this.version = (byte) ((b >> 3) & 7);
        this.mode = (byte) (b & 7);
        this.stratum = unsignedByte(data[1]);
        this.poll = data[2];
        this.precision = data[3];
        // Reads 16.16 fixed point with a signed high byte, so a byte 4 of 0xFF contributes -256.
        // Root dispersion below treats all four of its bytes as unsigned.
        this.rootDelay = unsignedByte(data[5]) + (data[4] * 256.0d);
        this.rootDelay += unsignedByte(data[6]) / 256.0d;
        this.rootDelay += unsignedByte(data[7]) / 65536.0d;
        this.rootDispersion = unsignedByte(data[9]) + (unsignedByte(data[8]) * 256.0d);
        this.rootDispersion += unsignedByte(data[10]) / 256.0d;
        this.rootDispersion += unsignedByte(data[11]) / 65536.0d;
        this.referenceId[0] = data[12];
        this.referenceId[1] = data[13];
        this.referenceId[2] = data[14];
        this.referenceId[3] = data[15];
        this.referenceTimestamp = readTimestamp(data, 16);
        this.originateTimestamp = readTimestamp(data, 24);
        this.receiveTimestamp = readTimestamp(data, 32);
        this.transmitTimestamp = readTimestamp(data, 40);
    }

    public byte[] toBytes() {
        byte[] data = new byte[48];
        data[0] = (byte) ((this.leapIndicator << 6) | (this.version << 3) | this.mode);
        data[1] = (byte) this.stratum;
        data[2] = this.poll;
        data[3] = this.precision;
        // Reverses the parsing by scaling by 65536 into 16.16 fixed point, high byte first. For
        // example, 1.5 seconds becomes 98304, written as 0, 1, 128, 0.
        int rootDelayFixed = (int) (this.rootDelay * 65536.0d);
        data[4] = (byte) ((rootDelayFixed >> 24) & 255);
        data[5] = (byte) ((rootDelayFixed >> 16) & 255);
        data[6] = (byte) ((rootDelayFixed >> 8) & 255);
        data[7] = (byte) (rootDelayFixed & 255);
        long rootDispersionFixed = (long) (this.rootDispersion * 65536.0d);
        data[8] = (byte) ((rootDispersionFixed >> 24) & 255);
        data[9] = (byte) ((rootDispersionFixed >> 16) & 255);
        data[10] = (byte) ((rootDispersionFixed >> 8) & 255);
        data[11] = (byte) (rootDispersionFixed & 255);
        data[12] = this.referenceId[0];
        data[13] = this.referenceId[1];
        data[14] = this.referenceId[2];
        data[15] = this.referenceId[3];
        writeTimestamp(data, 16, this.referenceTimestamp);
        writeTimestamp(data, 24, this.originateTimestamp);
        writeTimestamp(data, 32, this.receiveTimestamp);
        writeTimestamp(data, 40, this.transmitTimestamp);
        return data;
    }

    /**
     * Sums eight big-endian bytes with weights from 2^24 down to 2^-32. The bytes
     * 0,0,1,0,128,0,0,0 give 256 + 0.5 = 256.5.
     */
    public static double readTimestamp(byte[] data, int index) {
        double d = 0.0d;
        for (int i = 0; i < 8; i++) {
            d += unsignedByte(data[index + i]) * Math.pow(2.0d, (3 - i) * 8);
        }
        return d;
    }

    /**
     * Maps a signed byte to the range 0 to 255. For example, -112 (0x90) becomes 16 + 128 = 144.
     */
    public static short unsignedByte(byte b) {
        return (b & 128) == 128 ? (short) ((b & 127) + 128) : (short) b;
    }

    /**
     * Peels off one byte per weight, starting at 2^24. For 256.5, step i = 2 writes 1 and leaves
     * 0.5, and i = 4 writes 128 and leaves 0. The cast goes through int, so quotients from 128 to
     * 255 wrap to negative bytes, and unsignedByte restores them before subtracting.
     */
    public static void writeTimestamp(byte[] data, int index, double d) {
        for (int i = 0; i < 8; i++) {
            double pow = Math.pow(2.0d, (3 - i) * 8);
            data[index + i] = (byte) (d / pow);
            d -= unsignedByte(data[index + i]) * pow;
        }
        // After the loop, the lowest fraction byte (weight 2^-32) is replaced by a random value
        // from 0 to 254.
        data[index + 7] = (byte) (Math.random() * 255.0d);
    }
}
