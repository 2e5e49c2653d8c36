/*
 * Finds printers on the local network by broadcasting a UDP request and collecting the replies for
 * a fixed time. For each interface selected in mWire, one socket bound to a fixed local port is
 * shared by a SenderCallable, which rebroadcasts every SLEEP_TIME milliseconds, and a
 * ReceiverCallable, which adds a SearchResponse to a shared list for each datagram. invokeAll
 * stops all tasks at the timeout, and the senders' finally blocks close the shared sockets, which
 * also ends a receiver blocked in receive. search reduces the replies to address and port sets
 * stored in BXLNetwork, while searchNetworkPrinter renders them as comma-joined JSON.
 */
package com.bixolon.commonlib.connectivity.searcher;

import com.bixolon.commonlib.log.LogService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkSearcher
{
	/**
	 * Each interface has its own local and remote port pair. Binding a local port that another
	 * socket holds throws SocketException, and that exception reaches the caller.
	 */
	public static final int WIRED_LOCAL_PORT     = 48780;      
	public static final int WIRED_REMOTE_PORT    = 48781;       

	public static final int WIRELESS_LOCAL_PORT     = 9000;      
	public static final int WIRELESS_REMOTE_PORT    = 3337;      

	public static final String WIRED_SEARCH_REQUEST  	= "FIND";
	public static final String WIRED_SEARCH_RESPONSE	= "IMIN";
	public static final String WIRELESS_SEARCH_REQUEST  	= "__[I_F]__[PRT_REG]";
	public static final String WIRELESS_SEARCH_RESPONSE	= "__[I_F]__[REG_RSP]";

	public static final int SLEEP_TIME 			= 500; 
	public static final String TAG 				= NetworkSearcher.class.getSimpleName();
	
	/**
	 * These are bit flags tested against mWire: 1 selects the wireless pair, 2 the wired pair, and
	 * 3, the BXLNetwork default, selects both.
	 */
	public static final byte SEARCH_WIFI 			= 1;
	public static final byte SEARCH_ETHERNET 	= 2;

	/**
	 * Broadcasts search requests and collects the addresses of the printers that answer.
	 * @param timeout search duration in milliseconds
	 * @param mWire interfaces to search (SEARCH_WIFI, SEARCH_ETHERNET)
	 * @return the searched printer addresses
	 * @throws InterruptedException
	 * @throws SocketException
	 */
	public Set<CharSequence> search(int timeout, byte mWire) throws InterruptedException, SocketException {

		List<Callable<Void>> todo = new LinkedList<Callable<Void>>();
		List<SearchResponse> searchResponseList = new CopyOnWriteArrayList<SearchResponse>();

		DatagramSocket socketEthernet = null;
		// Example: mWire 3 gives 3 & 2 = 2, so the wired pair is queued here, and 3 & 1 = 1 queues
		// the wireless pair below, four tasks in all. mWire 0 queues none, and the search returns
		// an empty set.
		if( (mWire & SEARCH_ETHERNET) == SEARCH_ETHERNET  ){
			
			// Sender and receiver share this one socket, so requests go out from the same local
			// port that replies arrive on.
			socketEthernet = new DatagramSocket(WIRED_LOCAL_PORT);
			todo.add(new SenderCallable(socketEthernet, WIRED_SEARCH_REQUEST.getBytes(), WIRED_REMOTE_PORT));
			todo.add(new ReceiverCallable(socketEthernet, WIRED_SEARCH_RESPONSE.getBytes(), timeout, searchResponseList));
		}

		if( (mWire & SEARCH_WIFI) == SEARCH_WIFI ){
			
			DatagramSocket socketWifi;
			try {
				socketWifi = new DatagramSocket(WIRELESS_LOCAL_PORT);
			} catch (SocketException e) {
				// The wired socket bound above would otherwise keep its port.
				if (socketEthernet != null) socketEthernet.close();
				throw e;
			}
			todo.add(new SenderCallable(socketWifi, WIRELESS_SEARCH_REQUEST.getBytes(), WIRELESS_REMOTE_PORT));
			todo.add(new ReceiverCallable(socketWifi, WIRELESS_SEARCH_RESPONSE.getBytes(), timeout, searchResponseList));
		}
		ExecutorService executor = Executors.newCachedThreadPool();
		try {
			List<Future<Void>> futures = null;
			// Returns when every task has ended or timeout milliseconds have passed, and cancels
			// the rest; the senders loop until interrupted, so they normally end here.
			futures = executor.invokeAll(todo, timeout, TimeUnit.MILLISECONDS);
			
			HashSet<CharSequence> addressSet = new HashSet<CharSequence>();
			HashSet<CharSequence> portSet = new HashSet<CharSequence>();
			for (Future<Void> f : futures) {
				try {
					f.get(); // wrap the exceptions
				} catch (CancellationException | ExecutionException e) {
					// Cancelled senders raise CancellationException, and a receive timeout or
					// closed socket surfaces as ExecutionException. Both are only logged, so the
					// replies collected so far are still used.
					LogService.LogW(2, TAG, e.toString());
				}
			}
			// Up to two receivers add to searchResponseList, even after cancellation while this loop
			// runs; the copy-on-write list takes both adds and iterates over a snapshot.
			for(SearchResponse resp : searchResponseList) {
				addressSet.add(resp.getIpAddress());
				// Addresses and ports go into separate sets, so which port belongs to which
				// address is not kept. A port such as 9100 is stored as the string "9100".
				portSet.add( String.format("%d", resp.getPort()) );
			}
			// The static sets in BXLNetwork are replaced after every completed search, with empty
			// sets when nothing answered.
			BXLNetwork.setSearchedAddress(addressSet);
			BXLNetwork.setSearchedPort(portSet);
			return Collections.unmodifiableSet(addressSet);
		} finally {
			executor.shutdown();

			// Wait until all threads are finished
			boolean finished = false;
			while (!finished) {
				try {
					finished = executor.awaitTermination(timeout, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					LogService.LogW(2, TAG, e.getMessage());
					break;
				}
			}
		}
	}

	/**
	 * Broadcasts search requests and returns the answering printers as comma separated Json objects.
	 * @param timeout search duration in milliseconds
	 * @param mWire interfaces to search (SEARCH_WIFI, SEARCH_ETHERNET)
	 * @return the searched printers with address and port number
	 * @throws InterruptedException
	 * @throws SocketException
	 */
	public String searchNetworkPrinter(int timeout, byte mWire) throws InterruptedException, SocketException {

		List<Callable<Void>> todo = new LinkedList<Callable<Void>>();
		List<SearchResponse> searchResponseList = new CopyOnWriteArrayList<SearchResponse>();

		DatagramSocket socketEthernet = null;
		if( (mWire & SEARCH_ETHERNET) == SEARCH_ETHERNET  ){
			
			socketEthernet = new DatagramSocket(	WIRED_LOCAL_PORT);
			todo.add(new SenderCallable(socketEthernet, WIRED_SEARCH_REQUEST.getBytes(), WIRED_REMOTE_PORT));
			todo.add(new ReceiverCallable(socketEthernet, WIRED_SEARCH_RESPONSE.getBytes(), timeout, searchResponseList));
		}

		if( (mWire & SEARCH_WIFI) == SEARCH_WIFI ){
			
			DatagramSocket socketWifi;
			try {
				socketWifi = new DatagramSocket(	WIRELESS_LOCAL_PORT);
			} catch (SocketException e) {
				// The wired socket bound above would otherwise keep its port.
				if (socketEthernet != null) socketEthernet.close();
				throw e;
			}
			todo.add(new SenderCallable(socketWifi, WIRELESS_SEARCH_REQUEST.getBytes(), WIRELESS_REMOTE_PORT));
			todo.add(new ReceiverCallable(socketWifi, WIRELESS_SEARCH_RESPONSE.getBytes(), timeout, searchResponseList));
		}
		ExecutorService executor = Executors.newCachedThreadPool();
		try {
			List<Future<Void>> futures = null;
			futures = executor.invokeAll(todo, timeout, TimeUnit.MILLISECONDS);
		
            JSONObject object = new JSONObject();
			for (Future<Void> f : futures) {
				try {
					f.get(); // wrap the exceptions
				} catch (CancellationException | ExecutionException e) {
					LogService.LogE(2, TAG, e.toString());
				}
			}
			String resultList = "";
			// size() and get() are evaluated on each pass, so a reply that a receiver adds before
			// the loop finishes is still included.
			for(int i = 0 ; i < searchResponseList.size() ; i++) {
				try {
					object = new JSONObject();
					object.put("address", searchResponseList.get(i).getIpAddress());
					object.put("portNumber", Short.toString(searchResponseList.get(i).getPort()));
					
					String tempJsonString = object.toString();
					// Duplicates are found by searching the text built so far. Two replies from
					// the same address and port give identical JSON, so the second is skipped;
					// with no replies the result stays an empty string.
					if (resultList.indexOf(tempJsonString) == -1) {
						//duplicate remove
					    if(resultList.length() > 0) {
					    	resultList += ",";
					    }
					    resultList += tempJsonString;
					}
				} catch (JSONException e) {
					// A reply that cannot be put into JSON is skipped, and the others still
					// appear.
					e.printStackTrace();
				}
			}
			return resultList;
		} finally {
			executor.shutdown();

			// Wait until all threads are finished
			boolean finished = false;
			while (!finished) {
				try {
					finished = executor.awaitTermination(timeout, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					LogService.LogE(2, TAG, e.getMessage());
					break;
				}
			}
		}


	}

	// ////////////////////////////////////////////////////////////////////////
	public class SenderCallable implements Callable<Void> {
		public final DatagramSocket socket;
		public final byte[] data;
		public final int remotePort;

		public SenderCallable(DatagramSocket socket, byte[] data, int remotePort) {
			this.socket = socket;
			this.data = data;
			this.remotePort = remotePort;
		}
		@Override
		public Void call() throws IOException, InterruptedException {
			socket.setBroadcast(true);
			DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName("255.255.255.255"), remotePort);
			try {
				while (!Thread.currentThread().isInterrupted()) {
					socket.send(packet);
					// An interrupt during the sleep throws InterruptedException and ends the loop.
					// The finally block then closes the socket shared with the receiver, so its
					// blocked receive fails too.
					Thread.sleep(SLEEP_TIME);
				}
			} finally {
				socket.close();
			}
			return null;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	public class ReceiverCallable implements Callable<Void> {
		public final DatagramSocket socket;
		public final int timeout;
		public final byte[] searchResponse;
		public final List<SearchResponse> searchResponseList;

		public ReceiverCallable(DatagramSocket socket, byte[] searchResponse, int timeout, List<SearchResponse> searchResponseList) {
			this.socket = socket;
			this.searchResponse = searchResponse;
			this.timeout = timeout;
			this.searchResponseList = searchResponseList;
		}

		@Override
		public Void call() throws IOException {
			// The receive timeout equals the search duration, so a receiver that hears nothing
			// ends with SocketTimeoutException instead of waiting indefinitely.
			socket.setSoTimeout(timeout);
			try {
				while (!Thread.currentThread().isInterrupted()) {
					// A new 1024-byte buffer for each packet means the array handed to an earlier
					// SearchResponse is never overwritten by a later receive.
					byte[] buffer = new byte[256*4];

					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					socket.receive(packet);

					SearchResponse result = new SearchResponse(searchResponse, buffer);
					searchResponseList.add(result);
					LogService.LogD(2, TAG, "SearchResponse: " + result);
				}
			} finally {
				socket.close();
			}
			return null;
		}
	}

}
