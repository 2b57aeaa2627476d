/*
 * Rebuilds packets from chunks of a byte stream, cutting them at a fixed marker sequence. feed
 * appends each chunk to buffer, and splitPackets cuts it into pieces that each start at a marker
 * and end just before the next one. isValidPacket checks each piece's length against the
 * subclass's header and payload lengths and compares its last byte with an 8-bit sum; valid pieces
 * go to onPacket. Only an invalid last piece stays in buffer to wait for more bytes, and bytes
 * before the first marker are dropped. If no marker is found at all, the buffer is kept unchanged.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>パケットストリームの解析器</p>
 * このクラスを継承し、パケットフォーマットを指定して使います
 */
public abstract class PacketStreamParser {

	protected byte[] buffer;

	private final byte[] marker;

	private final int markerLength;

	public PacketStreamParser(byte[] marker) {
		this.marker = marker;
		this.markerLength = marker.length;
	}

	/**
	 * When the buffer is empty, the caller's array is taken as is rather than copied; otherwise a
	 * new array joins the old and new bytes.
	 */
	protected void appendBuffer(byte[] tempBuffer) {
		if (buffer == null || buffer.length == 0) {
			buffer = tempBuffer;
		} else {
			byte[] temp = new byte[buffer.length + tempBuffer.length];
			System.arraycopy(buffer, 0, temp, 0, buffer.length);
			System.arraycopy(tempBuffer, 0, temp, buffer.length, tempBuffer.length);
			buffer = temp;
		}
	}

	/**
	 * バッファをクリアします
	 */
	public void clearBuffer() { buffer = null; }

	/**
	 * データから開始印の位置を探します
	 * @param data バイト列
	 * @param start 検索開始位置
	 * @return 開始印の位置
	 */
	public synchronized int indexOfMarker(byte[] data, int start) {
		// Data must be strictly longer than the marker: with a 2-byte marker, 2 bytes of data give
		// -1.
		if (markerLength > data.length - 1) {
			return -1;
		}
        for (int i = start; i < data.length; i++) {
            if ((marker[0] & 0xFF) != (data[i] & 0xFF)) {
                continue;
            }
            // A marker start too close to the end cannot be complete, so the search stops.
            if ((data.length - i) < markerLength) {
                break;
            }

            boolean match = true;
            for (int j = 1; j < markerLength; j++) {
                if ((data[i + j] & 0xFF) != (marker[j] & 0xFF)) {
                    match = false;
                    break;
                }
            }
            if (match) {
                return i;
            }
		}
		return -1;
	}

	/**
	 * データパケットの有効性をチェックします
	 * @param data バイト列
	 * @return 有効性
	 */
	public boolean isValidPacket(byte[] data) {
		if(data == null) return false;
		final int headerLength = getHeaderLength();
		if(data.length < headerLength) {
			return false;
		}
		final int payloadLength = getPayloadLength(data);
		if(data.length < payloadLength + headerLength) {
			return false;
		}
		// The last byte must equal the low 8 bits of the sum of all earlier bytes: 0x80 and 0x90
		// sum to 0x110, so the checksum must be 0x10.
		final int checksum = data[data.length - 1] & 0xFF;
		int calc_checksum = 0;
		for(int i = 0; i < data.length - 1; i++) {
			int val = data[i] & 0xFF;
			calc_checksum += val;
		}
		calc_checksum &= 0xFF; // 溢出部分を除去
		boolean isValid = checksum == calc_checksum;
		// Runs for every failing checksum, including the trailing piece that feed keeps for later.
		if(!isValid) onInvalidPacket(data);
		return isValid;
	}

	/**
	 * データパケットの内容を処理します。<br/>
	 * @param data データ
	 */
	public synchronized void feed(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
		appendBuffer(data);

		CopyOnWriteArrayList<byte[]> packets = splitPackets(buffer);
		if(packets == null) return;

		byte[] lastData = null;
		for(int i = 0; i < packets.size(); i++) {
			byte[] packet = packets.get(i);
			if(isValidPacket(packet)) {
				onPacket(packet);
			} else if (i == packets.size() - 1) {
				// Only a trailing invalid packet is kept, so a partial packet waits for
				// more bytes. Earlier invalid packets are dropped.
				lastData = packet;
			}
		}
		// Becomes null when the last piece was valid, so the next feed starts from new data only.
		buffer = lastData;
	}

	/**
	 * データを分割します
	 */
	public synchronized CopyOnWriteArrayList<byte[]> splitPackets(byte[] data) {
		CopyOnWriteArrayList<byte[]> list = null;
		int next = 0;
		while(true) {
			int begin = indexOfMarker(data, next);
            if (begin < 0) {
                break;
            }

			if(list == null) list = new CopyOnWriteArrayList<byte[]>();
			// Searches only past the current marker, so the marker itself cannot match again; -1
			// means this piece runs to the end of data.
			next = indexOfMarker(data, begin + markerLength);
			if (next == -1) {
				byte[] bs = new byte[data.length - begin];
				System.arraycopy(data, begin, bs, 0, bs.length);
				list.add(bs);
				break;
			}
			if (next <= 0) {
				continue;
			}
			byte[] bs = new byte[next - begin];
			System.arraycopy(data, begin, bs, 0, bs.length);
			list.add(bs);
			if (next < begin) {
				break;
			}
		}
		return list;
	}

	/**
	 * パケットヘッダの長さを取得します
	 * @return パケットヘッダの長さ
	 */
	public abstract int getHeaderLength();

	/**
	 * パケットデータ長さを取得します
	 * @param data パケットデータ
	 * @return パケットデータ長さ
	 */
	public abstract int getPayloadLength(byte[] data);

	/**
	 * この関数は正確なデータを読み取る時に呼ばれます。
	 * @param packet データ
	 */
	public abstract Object onPacket(byte[] packet);

	/**
	 * ミスリードしたデータを受信した時に呼ばれます。
	 * @param data 不正データ
	 */
	public abstract void onInvalidPacket(byte[] data);
}
