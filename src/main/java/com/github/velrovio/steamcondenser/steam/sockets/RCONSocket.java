/*
 * Talks to a game server over TCP using the Source RCON protocol, through the channel and buffer
 * fields inherited from SteamSocket. send opens and connects a SocketChannel when none is
 * connected, then writes the packet bytes. getReply reads a four-byte little-endian length,
 * collects that many bytes and hands them to RCONPacketFactory. Both methods share the inherited
 * buffer, which send replaces with outgoing bytes and receivePacket refills on each read.
 */
package com.github.velrovio.steamcondenser.steam.sockets;

import com.github.koraktor.steamcondenser.exceptions.RCONBanException;
import com.github.koraktor.steamcondenser.exceptions.SteamCondenserException;
import com.github.koraktor.steamcondenser.steam.packets.rcon.RCONPacket;
import com.github.koraktor.steamcondenser.steam.packets.rcon.RCONPacketFactory;
import com.github.koraktor.steamcondenser.steam.sockets.SteamSocket;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

/**
 * This class handles TCP connections and packet exchanges with game servers
 * using the Source RCON protocol
 *
 * @see RCONPacket
 */
public class RCONSocket extends SteamSocket {

	/**
	 * Logger object for this class
	 */
	protected static final Logger LOG = Logger
			.getLogger(RCONSocket.class.getName());

	/**
	 * Creates a new RCONSocket instance with the specified IP address and port.
	 * A connection will only be initialized by calling the send(RCONPacket)
	 * method.
	 *
	 * @param ipAddress
	 *            The IP address of the server
	 * @param portNumber
	 *            The port number the RCON server uses
	 */
	public RCONSocket(final InetAddress ipAddress, final int portNumber) {
		super(ipAddress, portNumber);
	}

	/**
	 * Closes the socket connection
	 *
	 * This method closes the current socket only if there is one and if there
	 * is an open connection.
	 */
	@Override
	public void close() {
		// The cast relies on send being the only code that stores a channel. Without the connected
		// check, an unopened or dropped socket would still reach SteamSocket.close.
		if ((channel != null) && ((SocketChannel) channel).isConnected()) {
			super.close();
		}
	}

	/**
	 * Establishes a connection if necessary and sends the RCON packet
	 *
	 * @param dataPacket
	 *            The RCON packet to send
	 * @throws SteamCondenserException
	 *             Something went wrong during the communication
	 */
	public void send(final RCONPacket dataPacket)
			throws SteamCondenserException {
		try {
			if ((channel == null)
					|| !((SocketChannel) channel).isConnected()) {
				// A new channel is opened when none exists or the previous one disconnected, so a
				// dropped link reconnects on the next send.
				channel = SocketChannel.open();
				((SocketChannel) channel).socket().connect(remoteSocket,
						timeout);
				// The switch to non-blocking mode comes only after connect, so the connect itself
				// still honours the timeout.
				channel.configureBlocking(false);
			}

			buffer = ByteBuffer.wrap(dataPacket.getBytes());
			((SocketChannel) channel).write(buffer);
		} catch (final IOException e) {
			throw new SteamCondenserException(e.getMessage(), e);
		}
	}

	/**
	 * Receives a reply from the RCON server and transforms it into a RCONPacket
	 *
	 * @return RCONPacket The reply to the previously send request
	 * @throws SteamCondenserException
	 *             If something goes wrong
	 * @throws TimeoutException
	 *             If an attempt to read from the socket times out
	 */
	@Override
	public RCONPacket getReply() throws SteamCondenserException,
	TimeoutException {
		final int packetSize;
		int remainingBytes;
		final byte[] packetData;

		// No data at all means the server has banned this client
		if (this.receivePacket(4) == 0) {
			try {
				// The channel is closed so the next send reconnects instead of reusing it. Close
				// failures are ignored because the ban is reported either way.
				channel.close();
			} catch (final IOException e) {
				// ignore
			}

			throw new RCONBanException();
		}

		// The packet size is sent in little-endian byte order
		remainingBytes = packetSize = Integer.reverseBytes(buffer.getInt());

		// A negative size cannot size an array, so the connection is dropped and an error is
		// raised.
		if (packetSize < 0) {
			try {
				channel.close();
			} catch (final IOException e) {
				// ignore
			}

			throw new SteamCondenserException("Invalid RCON packet size: "
					+ packetSize);
		}

		packetData = new byte[packetSize];

		do {
			final int receivedBytes = this.receivePacket(remainingBytes);
			// Each chunk lands at offset packetSize minus remainingBytes. With a size of 10, a
			// first read of 6 bytes fills offsets 0 to 5 and leaves 4, so the next chunk starts at
			// 6.
			System.arraycopy(buffer.array(), 0, packetData, packetSize
					- remainingBytes, receivedBytes);
			remainingBytes -= receivedBytes;
		} while (remainingBytes > 0);

		// The factory receives only the packet body, without the four length bytes.
		final RCONPacket packet = RCONPacketFactory
				.getPacketFromData(packetData);

		LOG.info("Received packet of type \"" + packet.getClass() + "\".");

		return packet;
	}

}
