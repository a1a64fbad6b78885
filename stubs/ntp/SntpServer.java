/*
 * Replacement for a public time server, which can't be reached here: answers SNTP (RFC 4330) requests
 * on a loopback UDP port with this machine's clock. Run it with `java ntp.SntpServer PORT`, or start it
 * from a test; SNTPClient finds it through the settings sntp.host and sntp.port.
 */
package ntp;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SntpServer extends Thread {
    private final DatagramSocket socket;

    public SntpServer(int port) throws IOException {
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        setDaemon(true);
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try {
                NtpV3Impl request = new NtpV3Impl();
                DatagramPacket packet = request.getDatagramPacket();
                socket.receive(packet);
                TimeStamp received = TimeStamp.getCurrentTime();
                request.setDatagramPacket(packet);
                NtpV3Impl reply = new NtpV3Impl();
                reply.setMode(NtpV3Packet.MODE_SERVER);
                reply.setVersion(request.getVersion());
                // Claims stratum 1, though the time comes from this machine's clock rather than a
                // reference clock.
                reply.setStratum(1);
                reply.setReferenceTime(received);
                reply.setOriginateTimeStamp(request.getTransmitTimeStamp());
                reply.setReceiveTimeStamp(received);
                reply.setTransmitTime(TimeStamp.getCurrentTime());
                DatagramPacket answer = reply.getDatagramPacket();
                answer.setSocketAddress(packet.getSocketAddress());
                socket.send(answer);
            } catch (IOException e) {
                // a bad packet, or the socket closed
            }
        }
    }

    public static void main(String[] args) throws IOException {
        new SntpServer(Integer.parseInt(args[0])).run();
    }
}
