// Stand-in for the GameProtect packet channel, which can't be had here: with no engine it loops back.
package com.bytedance.gameprotect;

import android.util.Log;

import java.util.ArrayDeque;

public final class GPPacketChannel {
    private static final String TAG = "GPPacketChannel";
    private final ArrayDeque<byte[]> packets = new ArrayDeque<>();
    private final ArrayDeque<byte[]> texts = new ArrayDeque<>();
    private byte[] echo;

    public static GPPacketChannel open() {
        Log.i(TAG, "open");
        return new GPPacketChannel();
    }

    public int writePacket(byte[] data) {
        return write(packets, data);
    }

    public int writePacketText(byte[] data) {
        return write(texts, data);
    }

    public byte[] readPacket() {
        return read(packets);
    }

    public byte[] readPacketText() {
        return read(texts);
    }

    public synchronized void testEchoRequest(int number) {
        echo = ("echo " + number).getBytes();
    }

    private synchronized int write(ArrayDeque<byte[]> queue, byte[] data) {
        queue.add(data);
        Log.i(TAG, "write " + data.length + " bytes");
        return data.length;
    }

    private synchronized byte[] read(ArrayDeque<byte[]> queue) {
        byte[] packet = echo != null ? echo : queue.poll();
        echo = null;
        return packet;
    }
}
