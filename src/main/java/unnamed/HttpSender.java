/*
 * Exchanges a byte payload with an HTTP server over Connector connections and returns the server's
 * reply, reporting progress to a listener. send either carries the payload URL-encoded in the
 * query (one request, or numbered parts that each need an "&0&" answer) or writes it to the
 * request body in chunks. Either way the last connection is left open for receive to read the
 * reply. The connection, streams, counters and flags are shared fields, so one exchange runs at a
 * time, and closeStreams must follow each exchange to release the connection and clear a cancel.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpSender {
	/**
	 * When true, send puts the payload in the URL query; when false, it streams it in the request
	 * body.
	 */
	private boolean queryMode = true;
	private HttpConnection connection = null;
	private boolean cancelled = false;
	private OutputStream outputStream = null;
	private InputStream inputStream = null;
	private String baseUrl;
	/**
	 * Set when an exchange starts and cleared only by closeStreams; cancel has an effect only
	 * while it is set.
	 */
	private boolean active = false;
	/**
	 * Guards the one-time warm-up request that each instance makes before its first real request.
	 */
	private boolean firstRequest = true;
	private ProgressListener listener;
	/**
	 * Bytes per write when streaming; receive reads with a buffer twice this size, 1024 bytes by
	 * default.
	 */
	private int chunkSize = 512;
	private long totalSent = 0;
	/**
	 * Grows over the instance's lifetime and is never reset in this class.
	 */
	private long totalTransferred = 0;
	private int bytesSent = 0;
	private int bytesReceived = 0;

	public HttpSender(String url, ProgressListener progressListener) {
		baseUrl = escapeUrl(url);
		listener = progressListener;
	}

	/**
	 * Percent-encodes only space, '!', '(' and ')' and copies every other character, so "a b(1)"
	 * becomes "a%20b%281%29".
	 */
	private static String escapeUrl(String input) {
		StringBuffer sb = new StringBuffer();
		String escaped = null;
		int len = input.length();

		for (int i = 0; i < len; i++) {
			char c = input.charAt(i);

			escaped = switch (c) {
				case ' ' -> "%20";
				case '!' -> "%21";
				case '(' -> "%28";
				case ')' -> "%29";
				default -> "" + c;
			};

			sb.append(escaped);
		}

		return sb.toString();
	}

	/**
	 * Returns the reply to data, or an empty array when a cancel is seen before the reply is read.
	 * IOExceptions raised while sending become ConnectionException, but those thrown by receive
	 * propagate as IOException because that call lies outside the try.
	 */
	public final byte[] send(byte[] data, boolean showProgress) throws ConnectionException, IOException {
		try {
			if (queryMode) {
				active = true;
				bytesSent = 0;
				if (showProgress) {
					listener.onProgress(true, 0, data.length);
				}

				// Warm-up: the "?firstConnection" request is read to end of stream and closed,
				// then a 100 ms pause follows before the real request.
				if (firstRequest) {
					firstRequest = false;
					connection =
							(HttpConnection) Connector
									.open(new StringBuffer().append(baseUrl)
											.append("?firstConnection").toString(), Connector.READ_WRITE);
					inputStream = connection.openDataInputStream();

					int readByte;
					for (readByte = 0; readByte != -1; readByte = inputStream.read()) {
					}

					inputStream.close();
					inputStream = null;
					connection.close();
					connection = null;
					StringUtils.sleep(100);
				}

				// Progress in the split path counts encoded characters, so it is reported against
				// encodedLength rather than data.length.
				String dataString = StringUtils.encode(new String(data));
				int encodedLength = dataString.length();

				if (dataString.length() > 1600) {
					// Long payloads go out in numbered parts; each part but the last
					// must be answered with "&<code>&", where 0 means accepted.
					int randNumber = (new Random()).nextInt();
					// If split returns three parts, parts 0 and 1 are sent and acknowledged in the
					// loop, and part 2 goes out after it with SPLIT_PART=2 and SPLIT_QUANTITY=3;
					// every part carries the same SPLIT_RAND value.
					String[] dataPacks = StringUtils.split(1600, dataString);
					int dataPacksLength = dataPacks.length;

					int i;
					// The last part is left out of this loop. After the loop, i points at it, unless a
					// cancel ended the loop; then the reply is not read.
					for (i = 0; i < dataPacksLength - 1 && !cancelled; i++) {
						String addrArgs =
								new StringBuffer().append("?input=").append(dataPacks[i])
										.append("&SPLIT_PART=").append(i)
										.append("&SPLIT_QUANTITY=").append(dataPacksLength)
										.append("&SPLIT_RAND=").append(randNumber).toString();
						connection =
								(HttpConnection) Connector
										.open(new StringBuffer().append(baseUrl)
												.append(addrArgs).toString(), Connector.READ_WRITE);
						int responseCode = connection.getResponseCode();
						if (responseCode != 200) {
							throw new IOException(
									"No connection established!\nResponse-Code: "
											+ responseCode);
						}

						// The answer must declare a positive length, because the reply buffer is
						// sized from it.
						int dataLength = (int) connection.getLength();
						int dataIndex = 0;
						int readBytes = 0;
						if (dataLength <= 0) {
							throw new IOException("Wrong HTTP-Header detected!");
						}
						byte[] reply = new byte[dataLength];

						inputStream = connection.openDataInputStream();

						while (!cancelled && dataIndex < dataLength
								&& readBytes != -1) {
							readBytes = inputStream
									.read(reply, dataIndex, dataLength - dataIndex);
							dataIndex += readBytes;
						}

						// Closes this part only: a cancel stays set for the parts after it.
						inputStream.close();
						inputStream = null;
						connection.close();
						connection = null;
						totalTransferred += dataIndex;
						String response = new String(reply);
						// An answer of "&0&" yields returnCmd "0" and passes; "&3&" parses but
						// fails the zero check below; a bare "0" fails here.
						if (!response.startsWith("&") || !response.endsWith("&")) {
							throw new IOException(
									"Ein \u00dcbertragungsfehler ist aufgetereten!\nDie empfangenen Daten sind ung\u00fcltig.");
						}

						String returnCmd = response.substring(1, response.length() - 1);
						System.out.println(
								new StringBuffer().append("ReturnCmd = ").append(returnCmd)
										.toString());
						int returnCode;
						try {
							returnCode = Integer.parseInt(returnCmd);
						} catch (Exception e) {
							throw new IOException(
									"Ein \u00dcbertragungsfehler ist aufgetereten!\nDie empfangenen Daten sind ung\u00fcltig.");
						}

						if (returnCode != 0) {
							throw new IOException("Connection has been interrupted!");
						}

						bytesSent += dataPacks[i].length();
						if (showProgress) {
							listener.onProgress(true, bytesSent, encodedLength);
						}

						// A 40 ms pause separates consecutive parts.
						StringUtils.sleep(40);
					}

					// The final part's connection stays open; receive, called on return, reads the
					// actual reply from it without another answer check here.
					String addrArgs =
							new StringBuffer().append("?input=").append(dataPacks[i])
									.append("&SPLIT_PART=").append(i)
									.append("&SPLIT_QUANTITY=").append(dataPacksLength)
									.append("&SPLIT_RAND=").append(randNumber).toString();
					connection =
							(HttpConnection) Connector
									.open(new StringBuffer().append(baseUrl)
											.append(addrArgs).toString(), Connector.READ_WRITE);
					bytesSent += dataPacks[i].length();
					if (showProgress) {
						listener.onProgress(true, bytesSent, encodedLength);
					}
				} else {
					// A short payload goes in a single request whose reply receive reads; progress
					// jumps straight to complete.
					String addrArgs = new StringBuffer().append("?input=")
							.append(new String(dataString)).toString();
					connection =
							(HttpConnection) Connector
									.open(new StringBuffer().append(baseUrl)
											.append(addrArgs).toString(), Connector.READ_WRITE);
					if (showProgress) {
						listener.onProgress(true, data.length, data.length);
					}
				}

				// In the single-request path bytesSent stays zero, so only the split path adds to
				// totalTransferred here.
				totalTransferred += bytesSent;
			} else {
				this.sendStreaming(data, showProgress);
			}
		} catch (IOException e) {
			throw new ConnectionException();
		}

		return !this.cancelled ? this.receive() : new byte[0];
	}

	/**
	 * Reuses an open connection, or else makes the warm-up request to the bare base URL once and
	 * opens a new one. It writes data in chunkSize slices and updates bytesSent and progress after
	 * each: 1300 bytes with a chunk size of 512 go out as 512, 512 and 276. The output stream
	 * stays open so receive reads the reply from the same connection.
	 */
	private void sendStreaming(byte[] data, boolean showProgress) throws IOException {
		bytesSent = 0;
		active = true;
		if (connection == null) {
			if (firstRequest) {
				firstRequest = false;
				connection =
						(HttpConnection) Connector.open(baseUrl, Connector.READ_WRITE);
				inputStream = connection.openDataInputStream();

				int readByte;
				for (readByte = 0; readByte != -1; readByte = inputStream.read()) {
				}

				inputStream.close();
				inputStream = null;
				connection.close();
				connection = null;

				try {
					Thread.sleep(100L);
				} catch (Exception e) {
				}
			}

			connection = (HttpConnection) Connector.open(baseUrl, Connector.READ_WRITE);
		}

		if (!cancelled) {
			outputStream = connection.openOutputStream();
			int dataSize = data.length;
			// The local copy shrinks only for the last short slice, leaving the field unchanged
			// for later calls.
			int chunkSize = this.chunkSize;
			if (showProgress) {
				listener.onProgress(true, bytesSent, dataSize);
			}

			while (!cancelled && bytesSent < dataSize) {
				if (dataSize - bytesSent < this.chunkSize) {
					chunkSize = dataSize - bytesSent;
				}

				outputStream.write(data, bytesSent, chunkSize);
				bytesSent += chunkSize;
				if (showProgress) {
					listener.onProgress(true, bytesSent, dataSize);
				}
			}

			totalSent += bytesSent;
		}
	}

	/**
	 * Reads the reply from the connection left open by sending, or from a fresh one after the
	 * warm-up request. A status other than 200 or a non-positive content length throws.
	 */
	private byte[] receive() throws IOException {
		active = true;
		bytesReceived = 0;
		if (connection == null) {
			if (firstRequest) {
				firstRequest = false;
				connection =
						(HttpConnection) Connector
								.open(new StringBuffer().append(baseUrl)
										.append("?firstConnection").toString(), Connector.READ_WRITE);
				inputStream = connection.openDataInputStream();

				int readByte;
				for (readByte = 0; readByte != -1; readByte = inputStream.read()) {
				}

				inputStream.close();
				inputStream = null;
				connection.close();
				connection = null;

				try {
					Thread.sleep(100L);
				} catch (Exception e) {
				}
			}

			connection = (HttpConnection) Connector.open(baseUrl, Connector.READ_WRITE);
		}

		int responseCode;
		if ((responseCode = connection.getResponseCode()) != 200) {
			throw new IOException("No connection established!\nResponse-Code: " + responseCode);
		}

		inputStream = connection.openDataInputStream();
		int contentLength = (int) connection.getLength();
		if (contentLength > 0) {
			byte[] received = new byte[contentLength];
			int readBytes = 0;
			// Each read takes at most this many bytes and copies them into received at the running
			// offset.
			byte[] buffer = new byte[chunkSize << 1];
			listener.onProgress(false, bytesReceived, contentLength);

			while (!cancelled && bytesReceived < contentLength && readBytes != -1) {
				readBytes = inputStream.read(buffer, 0, buffer.length);
				if (readBytes == -1) {
					break;
				}
				System.arraycopy(buffer, 0, received, bytesReceived, readBytes);
				bytesReceived += readBytes;
				listener.onProgress(false, bytesReceived, contentLength);
			}

			totalTransferred += bytesReceived;
			// A short read returns an empty array if it was cancelled and throws otherwise; a full
			// read returns the data.
			if (bytesReceived != contentLength) {
				if (cancelled) {
					return new byte[0];
				} else {
					throw new IOException("Connection has been interrupted!");
				}
			} else if (received.length > 0) {
				return received;
			} else if (cancelled) {
				return new byte[0];
			} else {
				throw new IOException("Connection has been interrupted!");
			}
		} else {
			throw new IOException("Wrong HTTP-Header detected!");
		}
	}

	/**
	 * Closes input, output and connection in that order, each in its own try, so a failure closing
	 * one does not skip the rest; cancelled and active are cleared whatever happens.
	 */
	public final void closeStreams() {
		try {
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
		} catch (Exception e) {
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
					outputStream = null;
				}
			} catch (Exception e) {
			} finally {
				try {
					if (connection != null) {
						connection.close();
						connection = null;
					}
				} catch (Exception e) {
				} finally {
					cancelled = false;
					active = false;
				}

			}

		}

	}

	/**
	 * Only sets a flag that the loops check between reads and writes, so a read or open already
	 * blocked finishes first.
	 */
	public final void cancel() {
		if (this.active) {
			this.cancelled = true;
		}
	}

	/**
	 * Switches sending back to the query-string path.
	 */
	public final void reset() {
		this.queryMode = true;
	}
}
