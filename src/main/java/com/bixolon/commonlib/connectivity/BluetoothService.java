package com.bixolon.commonlib.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bixolon.commonlib.log.LogService;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Bluetooth Connectivity package.<BR>
 * 블루투스 통신 클래스 <BR>
 * 해당 클래스를 선언하기 위해서는 <code>Context</code> 객체를 매개변수로 갖는 생성자가 필요합니다.<BR>
 * 
 */
public class BluetoothService extends ConnectivityManager {
	/** Class Name Tag **/
	public static final String TAG = "BluetoothService";

	/** SPP service UUID : 다른 장치와의 연결을 위해 필요하다 */
	public static final UUID SERIAL_PORT_PROFILE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// Instance Variable
	public BluetoothSocket bluetoothSocket = null;
	public InputStream inputStream = null;
	public OutputStream outputStream = null;
	public ConnectionCallable connectionCallable = null;		// Bluetooth 연결을 위해 필요한 쓰레드
	public ConnectedThread connectedThread = null;

	/**
	 * Construct BluetoothService with context<BR>
	 * <code> Android Context </code>
	 * 
	 * @param context
	 *            활용 Android context
	 */
	public BluetoothService(Context context) {
		super(context);
		initializeResource();
	}

	/**
	 * 인자로 전달된 주소(address)에 해당하는 블루투스 장치와 연결 <BR>
	 * 블루투스 연결을 수행합니다. 지정된 블루투스 주소를 갖는 장치와 연결을 수행하며, 최대 대기시간 동안 연결을 수행합니다.</BR>
	 * 정해진 최대 대기시간(timeout)내에 연결에 성공하여야 오류가 발생하지 않습니다.
	 * 
	 * @param address
	 *            Bluetooth Address
	 * @param port
	 *            not applicable
	 * @param timeout
	 *            the maximum timeout value for connect operation.
	 * @param isSecure
	 *            if secure connection
	 * @return connect status
	 */
	@Override
	public int connect(String address, int port, int timeout, boolean isSecure) {
		synchronized (this) {
			// 블루투스가 활성화 되어있지 않다면 예외처리
			if (bluetoothAdapter == null) {
				LogService.LogE(2, TAG, "Bluetooth is not available");
				return 1021;
			}

			if (!bluetoothAdapter.isEnabled()) {
				LogService.LogE(2, TAG, "Bluetooth is not enabled");
				return 1022;
			}

			// 이미 연결이 설정되어 있으면 예외 처리
			if (getConnectionState() == 2) {
				LogService.LogE(2, TAG, "Device already opened");
				return 1;
			}

			// 정상적인 주소면 연결 시도 하고, 비정상인 경우 예외 처리
			if (address != null && !address.isEmpty()) {
				LogService.LogD(2, TAG, "Bluetooth Connect to : " + address + ", " + timeout + ", " + isSecure);

				// Resets every per-connection field first, so nothing from an earlier or
				// half-failed attempt leaks into this one. This also clears the port-read
				// listeners and recreates the executor if a prior disconnect set it to null.
				initializeResource();

				try {
					// 연결할 장치 설정
					bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address.toUpperCase(Locale.getDefault()));
					// The constructor already builds the RFCOMM socket from bluetoothDevice, so
					// the device must be set before this line. If socket creation fails, call()
					// returns false.
					connectionCallable = new ConnectionCallable(isSecure);

					// Stays false on timeout, interruption or an exception from the callable, and
					// all of these take the 1000 failure path below.
					boolean result = false;
					try {
						// 현재 연결 시도 중임을 알리기 위해 연결 상태를 변경합니다.
						setConnectionState(1);

						// 장치 연결 시도 및 최대 대기시간 지정
						if (timeout > 0)
							result = executorService.submit(connectionCallable).get(timeout, TimeUnit.MILLISECONDS);
						else
							result = executorService.submit(connectionCallable).get();
					} catch (Exception e) {
						LogService.LogE(2, TAG, "Connection fail : " + e);
					}

					// A timed-out attempt can still be blocked in connect() on the executor
					// thread. Closing the socket here is what releases it.
					if (!result) {
						// 소켓(OutputStream, InputStream 포함) 닫음
						initializeResource();

						return 1000;
					}

					// 예외 상황 처리를 위해 필요한 리시버 등록
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
					intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
					// The receiver is registered only after a successful connect, and disconnect()
					// unregisters it only while state is 2. A failed attempt therefore never
					// leaves a registration behind.
					mContext.registerReceiver(mReceiver, intentFilter);

					// 연결이 완료되었음을 알리기 위해 연결 상태를 변경합니다.
					setConnectionState(2);

					// 성공적으로 연결 수행 후 연결된 장치의 정보를 저장
					mAddress = bluetoothDevice.getAddress();

					// The reader runs on the same single-thread executor as the finished connect
					// callable, so it can start only after that callable has returned.
					connectedThread = new ConnectedThread();
					executorService.execute(connectedThread);

					// Error 초기화
					threadException = false;

					// 연결 됨을 이벤트 리스너에 알림
					firePowerStateEvent(1000, false);

					return 0;
				} catch (Exception e) {
					// Failures here can happen after setConnectionState(1), and no reset is done
					// on this path. The state can stay at 1 until the next connect resets it.
					LogService.LogE(2, TAG, "Connection fail : " + e);
					return 1000;
				}
			} else {
				LogService.LogE(2, TAG, "Invalid parameter");
				return 1004;
			}
		}
	}

	/**
	 * 블루투스 연결 해제 <BR>
	 * 블루투스 장치와의 연결을 해제합니다.
	 * 
	 * @return disconnect status
	 */
	@Override
	public int disconnect() {
		synchronized (this) {
			if (getConnectionState() == 2) {
				LogService.LogD(2, TAG, "Disconnect to " + mAddress);

				// Bluetooth Disconnected event 발생
				firePowerStateEvent(1001, threadException);

				// Zeroes state, so the reader loop exits and later writes return 1006.
				initializeResource();

				try {
					// Waits at most one second for the reader to finish. A reader still blocked
					// after that is forced down by shutdownNow.
					executorService.shutdown();
					executorService.awaitTermination(1000L, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					LogService.LogE(1, TAG, "stop : " + e.toString());
				} finally {
					if (!executorService.isTerminated()) executorService.shutdownNow();
					// Set to null so the next initializeResource() builds a fresh executor, since
					// a shut-down one cannot accept work.
					executorService = null;
				}

				try {
					mContext.unregisterReceiver(mReceiver);
				} catch (Exception e) {
					LogService.LogE(1, TAG, "unregisterReceiver : " + e);
				}

				return 0;
			} else {
				LogService.LogE(1, TAG, "Device not connected");
				return 1006;
			}
		}
	}

	/**
	 * BluetoothDevice의 Name 반환<BR>
	 * 
	 * @return Bluetooth Device Name
	 */
	@Override
	public String getBluetoothDeviceName() {
		// Returns null whenever the link is not fully connected (state 2), even if a device object
		// is still held.
		if (getConnectionState() == 2 && bluetoothDevice != null) {
			return bluetoothDevice.getName();
		}
		return null;
	}

	/**
	 * 현재 연결 된 인터페이스 타입을 반환 <BR>
	 * 
	 * @return interface type
	 */
	@Override
	public int getConnectionType() {
		return 0;
	}

	/**
	 * ConneectivityManager init<BR>
	 * Member 변수 초기화 및 기반 클래스 초기화 수행<BR>
	 */
	@Override
	public void initializeResource() {
		try {
			// Bluetooth 장치가 없는 경우를 대비
			if (bluetoothAdapter == null) {
				bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			}

			// 블루투스 연결에 연관된 쓰레드 중지
			if (connectedThread != null) connectedThread.interrupt();

			if (inputStream != null) inputStream.close();

			if (outputStream != null) outputStream.close();

			// Closing the socket also unblocks any pending connect() or read on it. The first
			// close that throws skips the remaining closes, but the finally block still drops
			// every reference.
			if (bluetoothSocket != null) bluetoothSocket.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			bluetoothDevice = null;
			bluetoothSocket = null;
			inputStream = null;
			outputStream = null;

			connectionCallable = null;
			connectedThread = null;

			super.initializeResource();
		}
	}

	/**
	 * Bluetooth data write method<BR>
	 * 
	 * @param data
	 *            string data to print
	 * @return write status
	 */
	@Override
	public int write(String data) {
		synchronized (this) {
			if (data == null || data.length() == 0) return 1004;

			// Encodes with the platform default charset.
			return write(data.getBytes());
		}
	}

	/**
	 * Bluetooth data write method<BR>
	 * 
	 * @param data
	 *            byte array data to print
	 * @return write status
	 */
	@Override
	public int write(byte[] data) {
		synchronized (this) {
			if (getConnectionState() != 2) {
				return 1006;
			}

			if (connectedThread == null) return 1006;

			if (data == null || data.length == 0) return 1004;

			// Called while holding this monitor, so writes are serialized against connect and
			// disconnect.
			return connectedThread.write(data);
		}
	}

	/**
	 * Bluetooth 연결 Thread<BR>
	 * 블루투스 연결을 위한 쓰레드
	 */
	public class ConnectionCallable implements Callable<Boolean> {
		/**
		 * Connection을 위해 제공되는 Callable 임
		 * 
		 * @param isSecure
		 *            secure 방식 혹은 insecure 방식에 따라 연결 결정 됨
		 */
		public ConnectionCallable(boolean isSecure) {
			// Get a BluetoothSocket for a connection with the
			// given BluetoothDevice
			try {
				// 설정된 연결 방식에 따라 블루투스 소켓 생성
				// createRfcommSocketToServiceRecord 함수 및
				// createInsecureRfcommSocketToServiceRecord 함수는 SPP profile UUID 값을 사용해야 한다.
				bluetoothSocket =
						isSecure ? bluetoothDevice.createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE_UUID) : bluetoothDevice.createInsecureRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE_UUID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Callacble 수행부
		 * 블루투스 장치와의 연결을 수행하며, 성공 시 inputStream 및 outputStream을 초기화 합니다.
		 */
		public Boolean call() {
			try {
				if (bluetoothSocket == null) {
					return false;
				}

				// 장치 검색을 취소하여 연결을 최적화 및 조건에 따라 즉시 연결을 실패하게 구성
				bluetoothAdapter.cancelDiscovery();

				// 설정한 bluetoothDevice에 대한 연결 수행
				bluetoothSocket.connect();

				// 연결된 블루투스 소켓에 대한 데이터 inputStream, outputStream 생성
				inputStream = bluetoothSocket.getInputStream();
				outputStream = bluetoothSocket.getOutputStream();
			} catch (Exception e) {
				LogService.LogE(3, TAG, e.toString());
				return false;
			}

			return true;
		}
	}

	/**
	 * Bluetooth data 수신 Thread<BR>
	 * 데이터 수신과 관리를 위한 쓰레드
	 */
	public class ConnectedThread extends Thread {

		/**
		 * Instances are created only inside connect(), after the streams exist.
		 */
		private ConnectedThread() {
		}

		/**
		 * Thread 명령 수신부
		 * 데이터 수신을 수행하고 {@link ConnectivityManager#bxlQueue bxlQueue} 에 삽입합니다.
		 */
		public void run() {

			// Priority 설정
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

			// Thread가 인터럽트 되기 전까지 반복
			while (!Thread.currentThread().isInterrupted()) {
				try {
					// Re-checked every pass, because disconnect() nulls the stream and resets
					// state from other threads.
					if (inputStream == null
							|| getConnectionState() != 2){
						break;
					}

					// 데이터 수신부
					int nBytes = inputStream.available();
					if (inputStream == null || nBytes <= 0) {
						// 데이터 수신이 없을 경우 일정시간 대기
						sleep(50);
						continue;
					}

					byte[] buffer = new byte[nBytes];

					int n = 0;
					// read() can return fewer bytes than asked, so this loops until all nBytes
					// reported by available() are in the buffer.
					do {
						// 통신 인터페이스를 통해 데이터 수신
						n += inputStream.read(buffer, n, nBytes - n);
					} while (n < nBytes);

					// 수신한 데이터 큐잉 작업 및 로그 출력
					if (bxlQueue != null) bxlQueue.pushBack(buffer);
					LogService.DumpRx("[" + mAddress + "->HOST]", buffer, nBytes);
					// Wipes this local buffer after the log call. The queue is handed the same
					// array, so this also depends on pushBack copying the bytes.
					bufferClear(buffer);
				} catch (Exception e) {
					LogService.LogE(2, TAG, "ReadThread Exception : " + e.toString());

					threadException = true;

					// Calls back into disconnect() from the reader thread. That call's
					// awaitTermination then waits up to one second for this very thread to end.
					disconnect();

					break;
				}
			}
		}

		/**
		 * Bluetooth 데이터 송신 수행
		 * 
		 * @param data
		 *            byte 배열 형태로 전달되는 데이터
		 * @return 송신 결과 상태 값
		 */
		public int write(byte[] data) {
			int n = 0;

			try {
				do {
					int size = 0;
					// Splits data into maxPacketSize chunks. For example, 5000 bytes at the
					// default 2048 go out as 2048, 2048 and 904, with delayTime ms between chunks.
					if (data.length - n > maxPacketSize) {
						size = maxPacketSize;
					} else {
						size = data.length - n;
					}

					outputStream.write(data, n, size);
					outputStream.flush();

					n += size;
					if (n >= data.length) {
						LogService.DumpTx("[HOST->" + mAddress + "]", data, data.length);
						return 0;
					}

					sleep(delayTime);
				} while (getConnectionState() == 2);

				LogService.LogE(2, TAG, "Device connection loss");
				return 4;
			} catch (Exception e) {
				LogService.LogE(2, TAG, "Write fail : " + e);

				threadException = true;

				disconnect();

				return 50;
			}
		}
	}

	/**
	 * BroadcastReceiver 예외 상황에 따른 처리를 위해 활용 <BR>
	 */
	public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			// mAddress is set only on a successful connect. ACL events for any other device are
			// ignored.
			if (!mAddress.equals(device.getAddress())) return;

			if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
				// Disconnected를 요청하면
				LogService.LogV(1, TAG, "mReceiver action : " + BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				// Disconnected 명령이 수행 되면
				LogService.LogE(1, TAG, "mReceiver action : " + BluetoothDevice.ACTION_ACL_DISCONNECTED);
				LogService.LogE(1, TAG, "Device Address : " + device.getAddress());

				// Marks the disconnect as unexpected, so the 1001 power-state event reports the
				// error flag.
				threadException = true;

				// Disconnect 수행
				LogService.LogE(1, TAG, "Device connection was lost");
				disconnect();
			}

		}
	};
}
